/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A group that shows a value: its parts are the children named after a part label (BOX,
 * INDICATOR, ...), drawn by paintChild overrides. The value and its settings are values of the
 * component ("minimum", "maximum", "value", ...); the listeners are told each time the value
 * changes by a setter, by operating the dyno in a view (edit mode 1) or by following another
 * variable. Undo and redo put values back without telling the listeners (the followers' own
 * changes are undone with them). A VALUE, MINIMUM or MAXIMUM text shows the value or a bound in
 * the pattern "pattern" (DecimalFormat); a COLOR part (and the INDICATOR when "colorIndicator" is
 * on) takes the value colour, between "minimumColor" and "maximumColor".
 */
public abstract class LxAbstractDyno extends LxAbstractGroup implements LxVariable {
    private static final String[] PART_LABELS = { "COLOR", "BOX", "INDICATOR", "VALUE", "MINIMUM",
        "MAXIMUM", "CENTER", "ON", "OFF", "UP", "DOWN" };
    static final String COLOR = PART_LABELS[0], BOX = PART_LABELS[1], INDICATOR = PART_LABELS[2],
        VALUE = PART_LABELS[3], MINIMUM = PART_LABELS[4], MAXIMUM = PART_LABELS[5],
        CENTER = PART_LABELS[6], ON = PART_LABELS[7], OFF = PART_LABELS[8], UP = PART_LABELS[9],
        DOWN = PART_LABELS[10];

    /** Not saved, not copied. */
    private List<LxVariableListener> _listeners;
    private boolean _firing;

    protected LxAbstractDyno() {
    }

    public static String getPartLabel(int i) {
        return PART_LABELS[i];
    }

    public static String[] getPartLabels() {
        return PART_LABELS.clone();
    }

    public void addVariableListener(LxVariableListener l) {
        if (_listeners == null) {
            _listeners = new ArrayList<LxVariableListener>();
        }
        if (l != null && !_listeners.contains(l)) {
            _listeners.add(l);
        }
    }

    /** (value - minimum) / (maximum - minimum), within 0..1; 0 when the range is empty or infinite. */
    public double toPercent() {
        double p = (value() - min()) / (max() - min());
        return Double.isNaN(p) || Double.isInfinite(p) ? 0 : Math.max(0, Math.min(1, p));
    }

    // ---- value (package helpers; subclasses hold the public API) ----

    double min() {
        return num("minimum");
    }

    double max() {
        return num("maximum");
    }

    double value() {
        return num("value");
    }

    /** Sets the value, kept within the range. */
    void putValue(double v) {
        change("value", Double.valueOf(clamp(v, min(), max())));
    }

    /** Sets the range and the value (kept within it) as one change. */
    void putAll(double min, double max, double value) {
        change("minimum", Double.valueOf(min), "maximum", Double.valueOf(max), "value",
            Double.valueOf(clamp(value, min, max)));
    }

    static double clamp(double v, double min, double max) {
        return Math.max(min, Math.min(max, v));
    }

    /** v rounded to the increment (counted from the minimum) when it is above 0, within the range. */
    double stepped(double v) {
        double inc = num("increment");
        if (inc > 0 && !Double.isInfinite(min())) {
            v = min() + Math.round((v - min()) / inc) * inc;
        }
        return clamp(v, min(), max());
    }

    /** Takes the place of the event's variable in this dyno's range. */
    void follow(LxVariableEvent e) {
        if (e.getVariable() != this) {
            putValue(min() + e.getVariable().toPercent() * (max() - min()));
        }
    }

    /** Sets key/value pairs as one undoable change, and tells the listeners, if something changes. */
    void change(Object... keysAndValues) {
        boolean changed = false;
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            changed |= !_props.containsKey(key) || !Objects.equals(prop(key), keysAndValues[i + 1]);
        }
        if (!changed) {
            return;
        }
        LxAbstractGraph g = getGraph();
        if (g != null) {
            g.startUndoEdit("value");
        }
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                setProp((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            fireValueChanged();
        } finally {
            if (g != null) {
                g.finishUndoEdit();
            }
        }
    }

    /** Tells the listeners; a listener that changes this dyno back (a loop of followers) is not told again. */
    void fireValueChanged() {
        if (_listeners == null || _firing) {
            return;
        }
        _firing = true;
        try {
            for (LxVariableListener l : new ArrayList<LxVariableListener>(_listeners)) {
                l.valueChanged(new LxVariableEvent(this));
            }
        } finally {
            _firing = false;
        }
    }

    // ---- operating in a view (edit mode 1); graph coordinates ----

    void operatePress(double x, double y) {
    }

    void operateDrag(double x, double y) {
    }

    void operateRelease(double x, double y) {
    }

    /** A point of the graph in this dyno's frame (the frame of its children). */
    Point2D local(double x, double y) {
        Point2D o = toGraph(new Point2D.Double(originX(), originY()));
        return new Point2D.Double(x - o.getX(), y - o.getY());
    }

    /**
     * The fraction of the range that turns an indicator resting at angle rest (degrees, 0 = east,
     * counter-clockwise) about pivot towards p, for the sweep from "minimumAngle" to "maximumAngle";
     * a point outside the sweep gives the nearer end. NaN when there is no sweep.
     */
    double turnFraction(Point2D p, Point2D pivot, double rest) {
        double sweep = num("maximumAngle") - num("minimumAngle");
        if (sweep == 0 || p.distance(pivot) == 0) {
            return Double.NaN;
        }
        double a = Math.toDegrees(Math.atan2(pivot.getY() - p.getY(), p.getX() - pivot.getX()));
        double d = sweep / 2 + Math.IEEEremainder(a - rest - sweep / 2, 360);
        return clamp(d / sweep, 0, 1);
    }

    /** Sets the value at fraction f of the range, rounded to the increment (nothing when f is NaN). */
    void putFraction(double f) {
        if (!Double.isNaN(f)) {
            putValue(stepped(min() + f * (max() - min())));
        }
    }

    // ---- parts ----

    /** The first child named name, or null. */
    LxComponent part(String name) {
        for (LxComponent c : _children) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        return null;
    }

    /** The bounds of part name in this dyno's frame; the bounds of all the children when there is none. */
    Rectangle2D partBounds(String name) {
        LxComponent c = part(name);
        if (c != null) {
            return c.getBounds2D();
        }
        Rectangle2D b = getBounds2D();
        return new Rectangle2D.Double(b.getX() - originX(), b.getY() - originY(), b.getWidth(), b.getHeight());
    }

    // ---- drawing ----

    protected void paintChild(Graphics2D g, LxComponent child) {
        look(child).paint(g);
    }

    /** Draws part as it looks now, through transform at (null: none). */
    void paintPart(Graphics2D g, LxComponent part, AffineTransform at) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (at != null) {
            g2.transform(at);
        }
        look(part).paint(g2);
        g2.dispose();
    }

    /** The part as it must be drawn: a copy showing the value, a bound or the value colour, else the part. */
    LxComponent look(LxComponent part) {
        String name = part.getName();
        if (part instanceof LxAbstractText && (name.equals(VALUE) || name.equals(MINIMUM) || name.equals(MAXIMUM))) {
            LxAbstractText copy = (LxAbstractText) part.clone();
            copy.setText(format(name.equals(VALUE) ? value() : name.equals(MINIMUM) ? min() : max()));
            return copy;
        }
        if (_props.containsKey("minimumColor")
            && (name.equals(COLOR) || name.equals(INDICATOR) && bool("colorIndicator"))) {
            LxComponent copy = (LxComponent) part.clone();
            tint(copy, valueColor());
            return copy;
        }
        return part;
    }

    /** Paints c (a copy), or every element of it, with color; an open line, which has no inside, gets it as its line colour. */
    static void tint(LxComponent c, Color color) {
        if (c instanceof LxElement) {
            ((LxElement) c).setPaint(color);
            if (c instanceof LxAbstractPolyline && !((LxAbstractPolyline) c).isClosed()) {
                ((LxElement) c).setLineColor(color);
            }
        } else if (c instanceof LxAbstractGroup) {
            for (LxComponent child : ((LxAbstractGroup) c)._children) {
                tint(child, color);
            }
        }
    }

    String format(double v) {
        Object p = prop("pattern");
        try {
            return new DecimalFormat(p instanceof String ? (String) p : "#0.##").format(v);
        } catch (IllegalArgumentException e) {
            return String.valueOf(v);
        }
    }

    /** The minimum colour below the threshold value and the maximum one from it, or the blend by toPercent(). */
    Color valueColor() {
        Color a = prop("minimumColor") instanceof Color ? (Color) prop("minimumColor") : Color.black;
        Color b = prop("maximumColor") instanceof Color ? (Color) prop("maximumColor") : Color.black;
        if (bool("threshold")) {
            return value() < num("thresholdValue") ? a : b;
        }
        double p = toPercent();
        return new Color(mix(a.getRed(), b.getRed(), p), mix(a.getGreen(), b.getGreen(), p),
            mix(a.getBlue(), b.getBlue(), p), mix(a.getAlpha(), b.getAlpha(), p));
    }

    private static int mix(int a, int b, double p) {
        return (int) Math.round(a + (b - a) * p);
    }

    /** A copy without the listeners. */
    public Object clone() {
        LxAbstractDyno c = (LxAbstractDyno) super.clone();
        c._listeners = null;
        c._firing = false;
        return c;
    }
}
