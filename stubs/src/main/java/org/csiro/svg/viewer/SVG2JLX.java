/*
 * Stand-in for the SVG reader org.csiro.svg.viewer.SVG2JLX, which cannot be had. See README.md.
 */
package org.csiro.svg.viewer;

import com.gardaria.jloox.LxAbstractGraph;

import javax.swing.JProgressBar;

public class SVG2JLX {
    public SVG2JLX(LxAbstractGraph graph) {
    }

    public boolean parse(String path) {
        return false;
    }

    public void build(JProgressBar bar) {
    }

    public String getErrorMessage() {
        return null;
    }
}
