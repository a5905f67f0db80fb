/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.List;

/**
 * A free-form copy of a vectorial shape that can turn: its outline ("path", as in
 * LxAbstractGeneralPath) and its handles ("handles": x0, y0, x1, y1, ..., the original's handle
 * positions, same numbering) turn and scale together.
 */
public class LxCustomShape extends LxVectorial implements LxRotatable {
    /** Values of the original that a copy does not take over. */
    private static final List<String> OWN = Arrays.asList("x", "y", "width", "height", "style", "path", "handles");

    /** For the file reader. */
    LxCustomShape() {
        _props.remove("x");
        _props.remove("y");
        _props.remove("width");
        _props.remove("height");
        init("path", new double[0]);
        init("handles", new double[0]);
    }

    /** A copy of v's outline, handles, style (a clone), name and flags; in no graph. */
    public LxCustomShape(LxVectorial v) {
        this();
        for (String key : _props.keySet()) {
            if (!OWN.contains(key) && v._props.containsKey(key)) {
                _props.put(key, copyValue(v._props.get(key)));
            }
        }
        init("style", v.getStyle().clone());
        init("path", LxAbstractGeneralPath.pathData(v.getShape(), null));
        double[] h = new double[2 * v.getHandleCount()];
        for (int i = 0; i < v.getHandleCount(); i++) {
            Point2D p = v.getHandlePosition(i);
            h[2 * i] = p.getX();
            h[2 * i + 1] = p.getY();
        }
        init("handles", h);
    }

    private double[] path() {
        return (double[]) prop("path");
    }

    private double[] handles() {
        return (double[]) prop("handles");
    }

    public Shape getShape() {
        return LxAbstractGeneralPath.path(path());
    }

    public Rectangle2D getBounds2D() {
        return LxAbstractGeneralPath.path(path()).getBounds2D();
    }

    public void setBounds(double x, double y, double width, double height) {
        transform("bounds", LxAbstractGeneralPath.boxTransform(getBounds2D(), x, y, width, height));
    }

    public int getHandleCount() {
        return handles().length / 2;
    }

    public Point2D getHandlePosition(int i) {
        double[] h = handles();
        return 2 * i + 1 < h.length ? new Point2D.Double(h[2 * i], h[2 * i + 1]) : super.getHandlePosition(i);
    }

    public Point2D getRotationCenter() {
        return new Point2D.Double(getCenterX(), getCenterY());
    }

    public void rotate(double angle, double x, double y) {
        transform("rotate", AffineTransform.getRotateInstance(angle, x, y));
    }

    /** Transforms outline and handles, as one undoable edit. */
    private void transform(String name, AffineTransform at) {
        double[] h = handles(), q = new double[h.length];
        at.transform(h, 0, q, 0, h.length / 2);
        LxAbstractGraph g = getSink();
        if (g != null) {
            g.startUndoEdit(name);
        }
        try {
            setProp("path", LxAbstractGeneralPath.transformPath(path(), at));
            setProp("handles", q);
        } finally {
            if (g != null) {
                g.finishUndoEdit();
            }
        }
    }

    protected void draw(Graphics2D g) {
        drawShape(g, getShape(), true);
    }
}
