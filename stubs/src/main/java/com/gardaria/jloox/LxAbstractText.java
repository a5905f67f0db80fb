/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractText extends LxElement {
    protected LxAbstractText() {
    }

    public String getText() {
        return (String) prop("text");
    }

    public void setText(String v) {
        setProp("text", v);
    }

    public java.awt.Font getFont() {
        return (java.awt.Font) prop("font");
    }

    public void setFont(java.awt.Font v) {
        setProp("font", v);
    }
}
