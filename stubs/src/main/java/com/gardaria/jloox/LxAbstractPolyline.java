/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line through points ("points": x0, y0, x1, y1, ... in the parent's frame); its bounds are the
 * box of the points, and setBounds moves and scales them. When closed, the last point joins the
 * first and the inside is filled with the paint; when open, the ends may carry arrow heads.
 */
public abstract class LxAbstractPolyline extends LxArrowElement implements LxRotatable {
    protected LxAbstractPolyline() {
        _props.remove("x");
        _props.remove("y");
        _props.remove("width");
        _props.remove("height");
        init("points", new double[0]);
        init("closed", Boolean.FALSE);
    }

    /** The points, x0, y0, x1, y1, ... */
    double[] points() {
        return (double[]) prop("points");
    }

    public void addPoint(double x, double y) {
        double[] p = points();
        double[] q = java.util.Arrays.copyOf(p, p.length + 2);
        q[p.length] = x;
        q[p.length + 1] = y;
        setProp("points", q);
    }

    public boolean isClosed() {
        return bool("closed");
    }

    public void setClosed(boolean v) {
        setProp("closed", v);
    }

    public Rectangle2D getBounds2D() {
        double[] p = points();
        if (p.length < 2) {
            return new Rectangle2D.Double();
        }
        Rectangle2D r = new Rectangle2D.Double(p[0], p[1], 0, 0);
        for (int i = 2; i + 1 < p.length; i += 2) {
            r.add(p[i], p[i + 1]);
        }
        return r;
    }

    public void setBounds(double x, double y, double width, double height) {
        transform(LxAbstractGeneralPath.boxTransform(getBounds2D(), x, y, width, height));
    }

    private void transform(AffineTransform at) {
        double[] p = points(), q = new double[p.length];
        at.transform(p, 0, q, 0, p.length / 2);
        setProp("points", q);
    }

    public Point2D getRotationCenter() {
        return new Point2D.Double(getCenterX(), getCenterY());
    }

    public void rotate(double angle, double x, double y) {
        transform(AffineTransform.getRotateInstance(angle, x, y));
    }

    public Shape getShape() {
        double[] p = points();
        Path2D.Double path = new Path2D.Double();
        for (int i = 0; i + 1 < p.length; i += 2) {
            if (i == 0) {
                path.moveTo(p[i], p[i + 1]);
            } else {
                path.lineTo(p[i], p[i + 1]);
            }
        }
        if (isClosed() && p.length >= 4) {
            path.closePath();
        }
        return path;
    }

    /** Inside when closed; within 3 units of the line otherwise. */
    public boolean contains(double x, double y) {
        Shape s = getShape();
        return isClosed() && s.contains(x, y)
            || new BasicStroke(6 + getLineThickness()).createStrokedShape(s).contains(x, y);
    }

    protected void draw(Graphics2D g) {
        double[] p = points();
        fillAndStroke(g, getShape(), isClosed());
        int n = p.length;
        if (!isClosed() && n >= 4 && getLineColor() != null) {
            int arrow = getLineArrow();
            g.setColor(getLineColor());
            if ((arrow & START_ARROW) != 0) {
                drawArrow(g, p[2], p[3], p[0], p[1], getLineThickness());
            }
            if ((arrow & END_ARROW) != 0) {
                drawArrow(g, p[n - 4], p[n - 3], p[n - 2], p[n - 1], getLineThickness());
            }
        }
    }

    /** Draws, in the line colour, an arrow head at (tx, ty) pointing away from (fx, fy). */
    static void drawArrow(Graphics2D g, double fx, double fy, double tx, double ty, float thickness) {
        double a = Math.atan2(ty - fy, tx - fx), size = 8 + 2 * thickness;
        Path2D.Double head = new Path2D.Double();
        head.moveTo(tx, ty);
        head.lineTo(tx - size * Math.cos(a - 0.4), ty - size * Math.sin(a - 0.4));
        head.lineTo(tx - size * Math.cos(a + 0.4), ty - size * Math.sin(a + 0.4));
        head.closePath();
        g.fill(head);
    }
}
