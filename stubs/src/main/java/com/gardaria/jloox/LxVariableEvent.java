/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.EventObject;

/**
 * Tells that a variable's value changed; the source is the variable.
 */
public class LxVariableEvent extends EventObject {
    public LxVariableEvent(LxVariable source) {
        super(source);
    }

    public LxVariable getVariable() {
        return (LxVariable) getSource();
    }
}
