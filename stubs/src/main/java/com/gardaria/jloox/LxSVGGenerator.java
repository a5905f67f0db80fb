/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public class LxSVGGenerator {
    public LxSVGGenerator() {
    }

    public boolean getGenerateHiddenComponents() {
        return false;
    }

    public boolean getShareStyles() {
        return false;
    }

    public String getStandAlone() {
        return "no";
    }

    public void saveAsSVG(LxAbstractGraph graph, String name) throws java.io.IOException {
    }

    public void setGenerateExtraData(boolean b) {
    }

    public void setGenerateHiddenComponents(boolean b) {
    }

    public void setGenerateObjectScript(boolean b) {
    }

    public void setGenerateScriptSection(boolean b) {
    }

    public void setShareStyles(boolean b) {
    }

    public void setStandAlone(String s) {
    }
}
