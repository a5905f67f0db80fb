/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line between two handles of components ("handle1", "handle2"). An end without a handle is
 * free: it stays at its point of "points" (x1, y1, x2, y2, in the parent's frame) and is the
 * link's own handle 0 or 1, which getHandle1/getHandle2 then return. When auto-reconnected and
 * both ends are attached, each drawing uses the pair of handles of the two components that are
 * nearest each other. Bounds are the box of the ends.
 */
public abstract class LxAbstractLink extends LxArrowElement {
    protected LxAbstractLink() {
        _props.remove("x");
        _props.remove("y");
        _props.remove("width");
        _props.remove("height");
        init("handle1", null);
        init("handle2", null);
        init("points", new double[4]);
        init("autoReconnected", Boolean.FALSE);
    }

    /** The handle of the first end: a component's, or this link's handle 0 when the end is free. */
    public LxHandle getHandle1() {
        LxHandle h = (LxHandle) prop("handle1");
        return h != null ? h : getHandle(0);
    }

    /** The handle of the second end: a component's, or this link's handle 1 when the end is free. */
    public LxHandle getHandle2() {
        LxHandle h = (LxHandle) prop("handle2");
        return h != null ? h : getHandle(1);
    }

    /** Attaches the ends to h1 and h2; null or a handle of this link frees that end where it is now. */
    public void setHandles(LxHandle h1, LxHandle h2) {
        Point2D[] e = ends();
        LxAbstractGraph g = getSink();
        if (g != null) {
            g.startUndoEdit("link");
        }
        try {
            setProp("points", new double[] { e[0].getX(), e[0].getY(), e[1].getX(), e[1].getY() });
            setProp("handle1", h1 == null || h1.getComponent() == this ? null : h1);
            setProp("handle2", h2 == null || h2.getComponent() == this ? null : h2);
        } finally {
            if (g != null) {
                g.finishUndoEdit();
            }
        }
    }

    public boolean isAutoReconnected() {
        return bool("autoReconnected");
    }

    public void setAutoReconnected(boolean v) {
        setProp("autoReconnected", v);
    }

    /** The two ends now, in the parent's frame. */
    Point2D[] ends() {
        double[] p = (double[]) prop("points");
        LxHandle h1 = (LxHandle) prop("handle1"), h2 = (LxHandle) prop("handle2");
        Point2D a = new Point2D.Double(p[0], p[1]), b = new Point2D.Double(p[2], p[3]);
        if (h1 != null && h2 != null && isAutoReconnected()) {
            LxComponent c1 = h1.getComponent(), c2 = h2.getComponent();
            double best = Double.MAX_VALUE;
            for (int i = 0; i < c1.getHandleCount(); i++) {
                for (int j = 0; j < c2.getHandleCount(); j++) {
                    Point2D pi = c1.getHandle(i).getPosition(), pj = c2.getHandle(j).getPosition();
                    if (pi.distance(pj) < best) {
                        best = pi.distance(pj);
                        h1 = c1.getHandle(i);
                        h2 = c2.getHandle(j);
                    }
                }
            }
        }
        Point2D o = toGraph(new Point2D.Double());
        if (h1 != null) {
            a = h1.getPosition();
            a.setLocation(a.getX() - o.getX(), a.getY() - o.getY());
        }
        if (h2 != null) {
            b = h2.getPosition();
            b.setLocation(b.getX() - o.getX(), b.getY() - o.getY());
        }
        return new Point2D[] { a, b };
    }

    public Rectangle2D getBounds2D() {
        Point2D[] e = ends();
        Rectangle2D r = new Rectangle2D.Double(e[0].getX(), e[0].getY(), 0, 0);
        r.add(e[1]);
        return r;
    }

    /** Moves and scales the free ends; attached ends follow their handles. */
    public void setBounds(double x, double y, double width, double height) {
        double[] p = ((double[]) prop("points")).clone();
        AffineTransform at = LxAbstractGeneralPath.boxTransform(getBounds2D(), x, y, width, height);
        Point2D[] e = ends();
        if (prop("handle1") == null) {
            at.transform(e[0], e[0]);
            p[0] = e[0].getX();
            p[1] = e[0].getY();
        }
        if (prop("handle2") == null) {
            at.transform(e[1], e[1]);
            p[2] = e[1].getX();
            p[3] = e[1].getY();
        }
        setProp("points", p);
    }

    public int getHandleCount() {
        return 2;
    }

    /** Handle 0 is the first end, any other the second. */
    public Point2D getHandlePosition(int i) {
        return ends()[i == 0 ? 0 : 1];
    }

    public Shape getShape() {
        Point2D[] e = ends();
        return new Line2D.Double(e[0], e[1]);
    }

    /** Within 3 units of the line. */
    public boolean contains(double x, double y) {
        Point2D[] e = ends();
        return Line2D.ptSegDist(e[0].getX(), e[0].getY(), e[1].getX(), e[1].getY(), x, y)
            <= 3 + getLineThickness() / 2;
    }

    protected void draw(Graphics2D g) {
        Point2D[] e = ends();
        fillAndStroke(g, new Line2D.Double(e[0], e[1]), false);
        if (getLineColor() != null) {
            g.setColor(getLineColor());
            if ((getLineArrow() & START_ARROW) != 0) {
                LxAbstractPolyline.drawArrow(g, e[1].getX(), e[1].getY(), e[0].getX(), e[0].getY(), getLineThickness());
            }
            if ((getLineArrow() & END_ARROW) != 0) {
                LxAbstractPolyline.drawArrow(g, e[0].getX(), e[0].getY(), e[1].getX(), e[1].getY(), getLineThickness());
            }
        }
    }
}
