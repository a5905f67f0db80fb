/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells that an attribute of an LxAttributesPanel changed; the source is the panel.
 */
public class LxAttributesEvent extends EventObject {
    public LxAttributesEvent(LxAttributesPanel source) {
        super(source);
    }
}
