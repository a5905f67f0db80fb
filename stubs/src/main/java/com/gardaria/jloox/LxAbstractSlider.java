/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractSlider extends LxAbstractDyno {
    protected LxAbstractSlider() {
    }

    public double getIncrement() {
        return num("increment");
    }

    public void setIncrement(double v) {
        setProp("increment", v);
    }

    public String getPattern() {
        return (String) prop("pattern");
    }

    public void setPattern(String v) {
        setProp("pattern", v);
    }

    public java.awt.Color getMinimumColor() {
        return (java.awt.Color) prop("minimumColor");
    }

    public void setMinimumColor(java.awt.Color v) {
        setProp("minimumColor", v);
    }

    public java.awt.Color getMaximumColor() {
        return (java.awt.Color) prop("maximumColor");
    }

    public void setMaximumColor(java.awt.Color v) {
        setProp("maximumColor", v);
    }

    public boolean getColorIndicator() {
        return bool("colorIndicator");
    }

    public void setColorIndicator(boolean v) {
        setProp("colorIndicator", v);
    }

    public boolean getThreshold() {
        return bool("threshold");
    }

    public void setThreshold(boolean v) {
        setProp("threshold", v);
    }

    public double getThresholdValue() {
        return num("thresholdValue");
    }

    public void setThresholdValue(double v) {
        setProp("thresholdValue", v);
    }

    public double getMinimum() {
        return num("minimum");
    }

    public double getMaximum() {
        return num("maximum");
    }

    public void setAll(double min, double max, double value) {
        setProp("minimum", min);
        setProp("maximum", max);
        setProp("value", value);
    }

    public boolean isAnchorTopLeft() {
        return bool("anchorTopLeft");
    }

    public void setAnchorTopLeft(boolean v) {
        setProp("anchorTopLeft", v);
    }

    public boolean isHorizontalSlider() {
        return bool("horizontalSlider");
    }

    public void setHorizontalSlider(boolean v) {
        setProp("horizontalSlider", v);
    }

    public void setValue(double v) {
        setProp("value", v);
    }
}
