/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * A component made of others. The children's coordinates are relative to the group's origin (the
 * "x" and "y" values); the group's bounds are the union of its children, so getX() and getY() are
 * where the group starts, and setBounds moves and scales the children.
 */
public abstract class LxAbstractGroup extends LxComponent implements LxContainer {
    List<LxComponent> _children = new ArrayList<LxComponent>();

    protected LxAbstractGroup() {
    }

    double originX() {
        return num("x");
    }

    double originY() {
        return num("y");
    }

    public LxComponent getComponent(int index) {
        return _children.get(index);
    }

    public int getComponentCount() {
        return _children.size();
    }

    public LxComponent[] getComponents() {
        return _children.toArray(new LxComponent[_children.size()]);
    }

    /** The child, or a child of a child, with this name; null when none. */
    public LxComponent getComponent(String name) {
        return find(_children, name);
    }

    static LxComponent find(List<LxComponent> list, String name) {
        for (LxComponent c : list) {
            if (c.getName().equals(name)) {
                return c;
            }
        }
        for (LxComponent c : list) {
            if (c instanceof LxAbstractGroup) {
                LxComponent found = ((LxAbstractGroup) c).getComponent(name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes c out of its container (graph or group) into this group, on top, where it was drawn;
     * the change is recorded by the graph c comes from.
     */
    public void add(LxComponent c) {
        LxAbstractGraph sink = c.getParent() != null ? c.getSink() : getSink();
        LxAbstractGraph saved = LxEdits.forced;
        LxEdits.forced = sink;
        if (sink != null) {
            sink.startUndoEdit("group");
        }
        try {
            Rectangle2D b = c.getBounds2D();
            Point2D at = c.toGraph(new Point2D.Double(b.getX(), b.getY()));
            LxEdits.remove(c);
            if (_children.isEmpty()) {
                Point2D mine = toGraph(new Point2D.Double());
                setProp("x", at.getX() - mine.getX());
                setProp("y", at.getY() - mine.getY());
            }
            Point2D origin = toGraph(new Point2D.Double(originX(), originY()));
            c.setBounds(at.getX() - origin.getX(), at.getY() - origin.getY(), b.getWidth(), b.getHeight());
            LxEdits.insert(this, c, _children.size());
            double dx = Math.min(0, c.getX()), dy = Math.min(0, c.getY());
            if (dx < 0 || dy < 0) {
                for (LxComponent child : _children) {
                    Rectangle2D r = child.getBounds2D();
                    child.setBounds(r.getX() - dx, r.getY() - dy, r.getWidth(), r.getHeight());
                }
                setProp("x", originX() + dx);
                setProp("y", originY() + dy);
            }
        } finally {
            LxEdits.forced = saved;
            if (sink != null) {
                sink.finishUndoEdit();
            }
        }
    }

    /** Takes every child out; each keeps its place, now in this group's parent frame. */
    public void removeAll() {
        for (LxComponent c : getComponents()) {
            Rectangle2D r = c.getBounds2D();
            LxEdits.remove(c);
            c.setBounds(r.getX() + originX(), r.getY() + originY(), r.getWidth(), r.getHeight());
        }
    }

    public Rectangle2D getBounds2D() {
        if (_children.isEmpty()) {
            return new Rectangle2D.Double(originX(), originY(), 0, 0);
        }
        Rectangle2D r = null;
        for (LxComponent c : _children) {
            Rectangle2D b = c.getBounds2D();
            if (r == null) {
                r = (Rectangle2D) b.clone();
            } else {
                r.add(b);
            }
        }
        r.setRect(r.getX() + originX(), r.getY() + originY(), r.getWidth(), r.getHeight());
        return r;
    }

    /** Moves the group to (x, y) and scales its children to width and height. */
    public void setBounds(double x, double y, double width, double height) {
        Rectangle2D b = getBounds2D();
        double sx = b.getWidth() > 0 ? width / b.getWidth() : 1;
        double sy = b.getHeight() > 0 ? height / b.getHeight() : 1;
        double lx = b.getX() - originX(), ly = b.getY() - originY();
        if (sx != 1 || sy != 1) {
            for (LxComponent c : _children) {
                Rectangle2D r = c.getBounds2D();
                c.setBounds(lx + (r.getX() - lx) * sx, ly + (r.getY() - ly) * sy,
                    r.getWidth() * sx, r.getHeight() * sy);
            }
        }
        setProp("x", x - lx);
        setProp("y", y - ly);
    }

    public Shape getShape() {
        Area a = new Area();
        for (LxComponent c : _children) {
            a.add(new Area(c.getShape()));
        }
        a.transform(java.awt.geom.AffineTransform.getTranslateInstance(originX(), originY()));
        return a;
    }

    public boolean contains(double x, double y) {
        for (LxComponent c : _children) {
            if (c.isVisible() && c.contains(x - originX(), y - originY())) {
                return true;
            }
        }
        return false;
    }

    /** Draws the visible children in order, in the group's frame. */
    protected void draw(Graphics2D g) {
        g.translate(originX(), originY());
        for (LxComponent c : _children) {
            if (c.isVisible()) {
                paintChild(g, c);
            }
        }
        g.translate(-originX(), -originY());
    }

    /** Draws one child; dynos draw their parts their own way. */
    protected void paintChild(Graphics2D g, LxComponent child) {
        child.paint(g);
    }

    public Object clone() {
        LxAbstractGroup c = (LxAbstractGroup) super.clone();
        c._children = new ArrayList<LxComponent>();
        for (LxComponent child : _children) {
            LxComponent copy = (LxComponent) child.clone();
            copy._parent = c;
            c._children.add(copy);
        }
        return c;
    }
}
