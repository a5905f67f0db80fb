/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;

/**
 * What dials, knobs and sliders share: a value in a range, the increment of operation, the
 * pattern of the VALUE text, the COLOR part's colours and threshold, and the following of another
 * variable.
 */
abstract class LxValueDyno extends LxAbstractDyno implements LxVariableListener {
    LxValueDyno() {
        init("minimum", 0.0);
        init("maximum", 1.0);
        init("value", 0.0);
        init("increment", 0.0);
        init("pattern", "#0.##");
        init("minimumColor", Color.black);
        init("maximumColor", Color.black);
        init("colorIndicator", Boolean.FALSE);
        init("threshold", Boolean.FALSE);
        init("thresholdValue", 0.5);
    }

    /** Follows the variable: the value takes the same place in this dyno's range. */
    public void valueChanged(LxVariableEvent e) {
        follow(e);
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

    public Color getMinimumColor() {
        return (Color) prop("minimumColor");
    }

    public void setMinimumColor(Color v) {
        setProp("minimumColor", v);
    }

    public Color getMaximumColor() {
        return (Color) prop("maximumColor");
    }

    public void setMaximumColor(Color v) {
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

    /** Sets the range and the value, kept within it. */
    public void setAll(double min, double max, double value) {
        putAll(min, max, value);
    }
}
