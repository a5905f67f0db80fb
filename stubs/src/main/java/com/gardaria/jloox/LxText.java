/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * The plain text; a new one reads "Text" in the default font.
 */
public class LxText extends LxAbstractText {
    public LxText() {
        init("text", "Text");
    }
}
