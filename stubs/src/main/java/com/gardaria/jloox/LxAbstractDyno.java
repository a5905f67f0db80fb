/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractDyno extends LxAbstractGroup implements LxVariable {
    private static final String[] PART_LABELS = { "COLOR", "BOX", "INDICATOR", "VALUE", "MINIMUM",
        "MAXIMUM", "CENTER", "ON", "OFF", "UP", "DOWN" };

    protected LxAbstractDyno() {
    }

    public static String getPartLabel(int i) {
        return PART_LABELS[i];
    }

    public static String[] getPartLabels() {
        return PART_LABELS.clone();
    }

    public void addVariableListener(LxVariableListener l) {
    }

    public double toPercent() {
        return 0;
    }

    void operatePress(double x, double y) {
    }

    void operateDrag(double x, double y) {
    }

    void operateRelease(double x, double y) {
    }
}
