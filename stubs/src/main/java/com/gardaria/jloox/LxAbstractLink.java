/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractLink extends LxArrowElement {
    protected LxAbstractLink() {
    }

    public LxHandle getHandle1() {
        return (LxHandle) prop("handle1");
    }

    public LxHandle getHandle2() {
        return (LxHandle) prop("handle2");
    }

    public void setHandles(LxHandle h1, LxHandle h2) {
        setProp("handle1", h1);
        setProp("handle2", h2);
    }

    public boolean isAutoReconnected() {
        return bool("autoReconnected");
    }

    public void setAutoReconnected(boolean v) {
        setProp("autoReconnected", v);
    }
}
