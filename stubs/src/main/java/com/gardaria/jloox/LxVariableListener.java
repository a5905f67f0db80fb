/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.EventListener;

public interface LxVariableListener extends EventListener {
    void valueChanged(LxVariableEvent event);
}
