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
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

/**
 * A free path of lines and curves ("path": segments as PathIterator type then coordinates, in the
 * parent's frame); its bounds are the path's, and setBounds moves and scales it. When closed, the
 * end joins the start and the inside is filled with the paint.
 */
public abstract class LxAbstractGeneralPath extends LxVectorial implements LxRotatable {
    protected LxAbstractGeneralPath() {
        _props.remove("x");
        _props.remove("y");
        _props.remove("width");
        _props.remove("height");
        init("path", new double[0]);
        init("closed", Boolean.FALSE);
    }

    public boolean isClosed() {
        return bool("closed");
    }

    public void setClosed(boolean v) {
        setProp("closed", v);
    }

    /** Replaces the path by the outline of s. */
    public void setPath(Shape s) {
        setProp("path", pathData(s, null));
    }

    public Shape getShape() {
        Path2D.Double p = path((double[]) prop("path"));
        if (isClosed() && p.getCurrentPoint() != null) {
            p.closePath();
        }
        return p;
    }

    public Rectangle2D getBounds2D() {
        return path((double[]) prop("path")).getBounds2D();
    }

    public void setBounds(double x, double y, double width, double height) {
        setProp("path", transformPath((double[]) prop("path"), boxTransform(getBounds2D(), x, y, width, height)));
    }

    public Point2D getRotationCenter() {
        return new Point2D.Double(getCenterX(), getCenterY());
    }

    public void rotate(double angle, double x, double y) {
        setProp("path", transformPath((double[]) prop("path"), AffineTransform.getRotateInstance(angle, x, y)));
    }

    /** Inside when closed; within 3 units of the line otherwise. */
    public boolean contains(double x, double y) {
        Shape s = getShape();
        return isClosed() && s.contains(x, y)
            || new BasicStroke(6 + getLineThickness()).createStrokedShape(s).contains(x, y);
    }

    protected void draw(Graphics2D g) {
        drawShape(g, getShape(), isClosed());
    }

    // ---- path data, shared with LxCustomShape ----

    /** Number of coordinates of each PathIterator segment type. */
    private static final int[] COORDS = { 2, 2, 4, 6, 0 };

    /** The segments of s (transformed by at, may be null) as type, coordinates, type, ... */
    static double[] pathData(Shape s, AffineTransform at) {
        double[] d = new double[16], c = new double[6];
        int n = 0;
        for (PathIterator it = s.getPathIterator(at); !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (n + 7 > d.length) {
                d = Arrays.copyOf(d, d.length * 2);
            }
            d[n++] = type;
            for (int i = 0; i < COORDS[type]; i++) {
                d[n++] = c[i];
            }
        }
        return Arrays.copyOf(d, n);
    }

    /** The path the data describe. */
    static Path2D.Double path(double[] d) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < d.length;) {
            int type = (int) d[i++];
            switch (type) {
            case PathIterator.SEG_MOVETO:
                p.moveTo(d[i], d[i + 1]);
                break;
            case PathIterator.SEG_LINETO:
                p.lineTo(d[i], d[i + 1]);
                break;
            case PathIterator.SEG_QUADTO:
                p.quadTo(d[i], d[i + 1], d[i + 2], d[i + 3]);
                break;
            case PathIterator.SEG_CUBICTO:
                p.curveTo(d[i], d[i + 1], d[i + 2], d[i + 3], d[i + 4], d[i + 5]);
                break;
            default:
                p.closePath();
            }
            i += COORDS[type];
        }
        return p;
    }

    static double[] transformPath(double[] d, AffineTransform at) {
        return pathData(path(d), at);
    }

    /** The transform taking box from onto (x, y, width, height); an empty side is moved, not scaled. */
    static AffineTransform boxTransform(Rectangle2D from, double x, double y, double width, double height) {
        double sx = from.getWidth() > 0 ? width / from.getWidth() : 1;
        double sy = from.getHeight() > 0 ? height / from.getHeight() : 1;
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        at.scale(sx, sy);
        at.translate(-from.getX(), -from.getY());
        return at;
    }
}
