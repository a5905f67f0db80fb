/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

/**
 * A drawable object of a graph. Its state is a map of named values (geometry, name, flags, layers,
 * trajectory, clip, and what subclasses add): every setter goes through setProp, so that each
 * change is drawn, saved by the graph's file format, copied by clone() and undoable. Values are
 * Double, Boolean, String, Color, Font, float[], double[], Point2D, LxLayers, LxAbstractStyle,
 * LxComponent or LxHandle. Coordinates are in the parent's frame: graph coordinates for a
 * component of the graph, relative to the group's origin for a child of a group.
 */
public abstract class LxComponent implements Cloneable {
    /** Names of the component's toggle actions and the flag each one flips. */
    private static final String[][] TOGGLES = {
        { "toggle-lock", "locked", "Locked" }, { "toggle-visible", "visible", "Visible" },
        { "toggle-resizable", "resizable", "Resizable" }, { "toggle-movable", "movable", "Movable" },
        { "toggle-sensitive", "sensitive", "Sensitive" }, { "toggle-zoomable", "zoomable", "Zoomable" },
        { "toggle-blink-enable", "blinking", "Blinking" }, { "toggle-opaque", "opaque", "Opaque" } };

    Map<String, Object> _props = new LinkedHashMap<String, Object>();
    LxContainer _parent;
    /** The graph this component (or the root of its group) was last taken out of. */
    LxAbstractGraph _formerGraph;
    private boolean _selected;
    private Object _userData;
    private JPopupMenu _popupMenu;
    private List<LxMouseAdapter> _mouseListeners;
    private Map<String, LxAbstractAction> _actions;

    protected LxComponent() {
        init("name", "");
        init("x", 0.0);
        init("y", 0.0);
        init("width", 0.0);
        init("height", 0.0);
        for (int i = 0; i < TOGGLES.length; i++) {
            init(TOGGLES[i][1], Boolean.valueOf(!"locked".equals(TOGGLES[i][1])
                && !"blinking".equals(TOGGLES[i][1]) && !"opaque".equals(TOGGLES[i][1])));
        }
        init("selectable", Boolean.TRUE);
        LxLayers layers = new LxLayers();
        layers.setLayer(0, true);
        init("layers", layers);
        init("trajectory", null);
        init("trajectoryIncrement", 0.0);
        init("trajectoryOffset", new Point2D.Double());
        init("trajectoryStep", 0.0);
        init("clip", null);
    }

    // ---- values ----

    /** Sets a value without recording it: for constructors and readers. */
    protected void init(String key, Object value) {
        _props.put(key, value);
    }

    protected Object prop(String key) {
        return _props.get(key);
    }

    protected double num(String key) {
        Object o = _props.get(key);
        return o instanceof Number ? ((Number) o).doubleValue() : 0;
    }

    protected boolean bool(String key) {
        return Boolean.TRUE.equals(_props.get(key));
    }

    /** Sets a value: redrawn, and recorded as an undoable edit by the graph. */
    protected void setProp(String key, Object value) {
        LxEdits.set(this, _props, key, value);
    }

    /** Called after a value changed, also by undo and redo. */
    protected void propertyChanged(String key) {
        if ("locked".equals(key) && _selected) {
            LxAbstractGraph g = getGraph();
            if (g != null) {
                g.fireUnlocked(this);
            }
        }
    }

    // ---- place in the drawing ----

    public LxContainer getParent() {
        return _parent;
    }

    /** The graph this component is drawn in, or null. */
    public LxAbstractGraph getGraph() {
        LxContainer p = _parent;
        while (p instanceof LxComponent) {
            p = ((LxComponent) p)._parent;
        }
        return (LxAbstractGraph) p;
    }

    /** The graph that records this component's changes: its own, else the one it left. */
    LxAbstractGraph getSink() {
        LxComponent c = this;
        while (c._parent instanceof LxComponent) {
            c = (LxComponent) c._parent;
        }
        if (c._parent != null) {
            return (LxAbstractGraph) c._parent;
        }
        return c._formerGraph != null ? c._formerGraph : LxEdits.forced;
    }

    void repaint() {
        LxAbstractGraph g = getGraph();
        if (g != null) {
            g.repaint();
        }
    }

    /** Converts a point of this component's parent frame into graph coordinates. */
    public Point2D toGraph(Point2D p) {
        double x = p.getX(), y = p.getY();
        for (LxContainer q = _parent; q instanceof LxAbstractGroup; q = ((LxComponent) q)._parent) {
            x += ((LxAbstractGroup) q).originX();
            y += ((LxAbstractGroup) q).originY();
        }
        return new Point2D.Double(x, y);
    }

    // ---- geometry ----

    public Rectangle2D getBounds2D() {
        return new Rectangle2D.Double(num("x"), num("y"), num("width"), num("height"));
    }

    /** Places the component; the one setter of geometry that subclasses override. */
    public void setBounds(double x, double y, double width, double height) {
        setProp("x", x);
        setProp("y", y);
        setProp("width", width);
        setProp("height", height);
    }

    public double getX() {
        return getBounds2D().getX();
    }

    public double getY() {
        return getBounds2D().getY();
    }

    public double getWidth() {
        return getBounds2D().getWidth();
    }

    public double getHeight() {
        return getBounds2D().getHeight();
    }

    public void setX(double x) {
        setBounds(x, getY(), getWidth(), getHeight());
    }

    public void setY(double y) {
        setBounds(getX(), y, getWidth(), getHeight());
    }

    public void setWidth(double width) {
        setBounds(getX(), getY(), width, getHeight());
    }

    public Point2D getLocation() {
        return new Point2D.Double(getX(), getY());
    }

    public void setLocation(Point2D p) {
        setBounds(p.getX(), p.getY(), getWidth(), getHeight());
    }

    public double getCenterX() {
        return getX() + getWidth() / 2;
    }

    public double getCenterY() {
        return getY() + getHeight() / 2;
    }

    /** Moves the component so that its centre turns by angle (radians) about pivot. */
    public void rotateCenter(double angle, Point2D pivot) {
        Point2D c = AffineTransform.getRotateInstance(angle, pivot.getX(), pivot.getY())
            .transform(new Point2D.Double(getCenterX(), getCenterY()), null);
        setLocation(new Point2D.Double(c.getX() - getWidth() / 2, c.getY() - getHeight() / 2));
    }

    /** The outline, in the parent's frame. */
    public Shape getShape() {
        return getBounds2D();
    }

    public boolean contains(double x, double y) {
        return getShape().contains(x, y);
    }

    // ---- handles ----

    public int getHandleCount() {
        return 9;
    }

    /** Handle i in the parent's frame: the corners and middles of the sides clockwise from the top left, then the centre. */
    public Point2D getHandlePosition(int i) {
        final double[] fx = { 0, .5, 1, 1, 1, .5, 0, 0, .5 };
        final double[] fy = { 0, 0, 0, .5, 1, 1, 1, .5, .5 };
        Rectangle2D b = getBounds2D();
        return new Point2D.Double(b.getX() + fx[i] * b.getWidth(), b.getY() + fy[i] * b.getHeight());
    }

    public LxHandle getHandle(int i) {
        return i >= 0 && i < getHandleCount() ? new LxHandle(this, i) : null;
    }

    public int getHandleIndex(LxHandle h) {
        return h != null && h.getComponent() == this ? h.getIndex() : -1;
    }

    // ---- drawing ----

    /** Draws the component in its parent's frame, clipped to its clip component if it has one. */
    public void paint(Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        LxComponent clip = getClipComponent();
        if (clip != null) {
            Point2D o = clip.toGraph(new Point2D.Double());
            Point2D m = toGraph(new Point2D.Double());
            g2.clip(AffineTransform.getTranslateInstance(o.getX() - m.getX(), o.getY() - m.getY())
                .createTransformedShape(clip.getShape()));
        }
        draw(g2);
        g2.dispose();
    }

    /** Draws the component itself, in its parent's frame. */
    protected void draw(Graphics2D g) {
    }

    // ---- name, flags, data ----

    public String getName() {
        Object o = prop("name");
        return o == null ? "" : (String) o;
    }

    public void setName(String name) {
        setProp("name", name == null ? "" : name);
    }

    public String toString() {
        String name = getName();
        String type = getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1);
        return name.length() > 0 ? type + " " + name : type;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        if (_selected == selected || (selected && !isSelectable())) {
            return;
        }
        _selected = selected;
        LxAbstractGraph g = getGraph();
        if (g != null) {
            g.fireSelected(this);
        }
    }

    public boolean isLocked() {
        return bool("locked");
    }

    public void setLocked(boolean b) {
        setProp("locked", b);
    }

    public boolean isVisible() {
        return bool("visible");
    }

    public void setVisible(boolean b) {
        setProp("visible", b);
    }

    public boolean isSelectable() {
        return bool("selectable");
    }

    public void setSelectable(boolean b) {
        setProp("selectable", b);
    }

    public boolean isUserResizable() {
        return bool("resizable");
    }

    public void setUserResizable(boolean b) {
        setProp("resizable", b);
    }

    public boolean isUserMovable() {
        return bool("movable");
    }

    public void setUserMovable(boolean b) {
        setProp("movable", b);
    }

    public boolean isSensitive() {
        return bool("sensitive");
    }

    public void setSensitive(boolean b) {
        setProp("sensitive", b);
    }

    public boolean isZoomable() {
        return bool("zoomable");
    }

    public void setZoomable(boolean b) {
        setProp("zoomable", b);
    }

    public boolean isBlinkingEnabled() {
        return bool("blinking");
    }

    public void setBlinkingEnabled(boolean b) {
        setProp("blinking", b);
    }

    public boolean isOpaque() {
        return bool("opaque");
    }

    public void setOpaque(boolean b) {
        setProp("opaque", b);
    }

    /** A double-click opens the attributes of this component. */
    public boolean isDefaultDoubleClickBehaviorEnabled() {
        return true;
    }

    public boolean getLayer(int layer) {
        return ((LxLayers) prop("layers")).getLayer(layer);
    }

    public LxLayers getLayers() {
        return (LxLayers) ((LxLayers) prop("layers")).clone();
    }

    public void setLayers(LxLayers layers) {
        setProp("layers", layers.clone());
    }

    public Object getUserData() {
        return _userData;
    }

    public void setUserData(Object data) {
        _userData = data;
    }

    public JPopupMenu getPopupMenu() {
        return _popupMenu;
    }

    public void setPopupMenu(JPopupMenu menu) {
        _popupMenu = menu;
    }

    public LxComponent getClipComponent() {
        return (LxComponent) prop("clip");
    }

    /** Draws this component only inside the outline of clip; null draws it whole. */
    public void setClipComponent(LxComponent clip) {
        setProp("clip", clip);
    }

    // ---- trajectory ----

    public LxComponent getTrajectory() {
        return (LxComponent) prop("trajectory");
    }

    public void setTrajectory(LxComponent trajectory) {
        setProp("trajectory", trajectory);
    }

    public double getTrajectoryIncrement() {
        return num("trajectoryIncrement");
    }

    /** The fraction of the trajectory advanced at each animation step; its sign is the direction. */
    public void setTrajectoryIncrement(double increment) {
        setProp("trajectoryIncrement", increment);
    }

    public Point2D getTrajectoryOffset() {
        return (Point2D) ((Point2D) prop("trajectoryOffset")).clone();
    }

    public void setTrajectoryOffset(Point2D offset) {
        setProp("trajectoryOffset", new Point2D.Double(offset.getX(), offset.getY()));
    }

    public double getTrajectoryStep() {
        return num("trajectoryStep");
    }

    /** Puts the centre of this component at fraction v (-1 to 1, negative from the end) of its trajectory's outline, plus the offset. */
    public void doTrajectoryStep(double v) {
        Point2D p = trajectoryPoint(v);
        if (p != null) {
            setProp("trajectoryStep", v);
            setLocation(new Point2D.Double(p.getX() - getWidth() / 2, p.getY() - getHeight() / 2));
        }
    }

    /** One animation step: advances along the trajectory without recording an edit. */
    void animate() {
        double v = getTrajectoryStep() + getTrajectoryIncrement();
        v = v > 1 ? v - 1 : v < -1 ? v + 1 : v;
        Point2D p = trajectoryPoint(v);
        if (p != null) {
            _props.put("trajectoryStep", v);
            Rectangle2D b = getBounds2D();
            LxAbstractGraph sink = getSink(), former = _formerGraph;
            LxContainer parent = _parent;
            _parent = null;
            _formerGraph = null;
            try {
                setBounds(p.getX() - b.getWidth() / 2, p.getY() - b.getHeight() / 2, b.getWidth(), b.getHeight());
            } finally {
                _parent = parent;
                _formerGraph = former;
            }
            if (sink != null) {
                sink.repaint();
            }
        }
    }

    /** The point at fraction v of the trajectory's outline plus the offset, in this component's parent frame. */
    private Point2D trajectoryPoint(double v) {
        LxComponent t = getTrajectory();
        if (t == null) {
            return null;
        }
        Point2D to = t.toGraph(new Point2D.Double()), mo = toGraph(new Point2D.Double());
        List<double[]> pts = new ArrayList<double[]>();
        double[] c = new double[6], start = null;
        PathIterator it = t.getShape().getPathIterator(null, 0.5);
        for (; !it.isDone(); it.next()) {
            int type = it.currentSegment(c);
            if (type == PathIterator.SEG_CLOSE) {
                if (start != null) {
                    pts.add(start);
                }
            } else {
                double[] p = { c[0] + to.getX() - mo.getX(), c[1] + to.getY() - mo.getY() };
                if (type == PathIterator.SEG_MOVETO) {
                    if (start != null) {
                        break;
                    }
                    start = p;
                }
                pts.add(p);
            }
        }
        if (pts.isEmpty()) {
            return null;
        }
        double total = 0;
        for (int i = 1; i < pts.size(); i++) {
            total += Point2D.distance(pts.get(i - 1)[0], pts.get(i - 1)[1], pts.get(i)[0], pts.get(i)[1]);
        }
        double f = v - Math.floor(v), want = f * total;
        double[] p = pts.get(0);
        for (int i = 1; i < pts.size(); i++) {
            double[] a = pts.get(i - 1), b = pts.get(i);
            double d = Point2D.distance(a[0], a[1], b[0], b[1]);
            if (d > 0 && want <= d) {
                p = new double[] { a[0] + (b[0] - a[0]) * want / d, a[1] + (b[1] - a[1]) * want / d };
                break;
            }
            want -= d;
            p = b;
        }
        Point2D off = (Point2D) prop("trajectoryOffset");
        return new Point2D.Double(p[0] + off.getX(), p[1] + off.getY());
    }

    // ---- listeners and actions ----

    public void addMouseListener(LxMouseAdapter listener) {
        if (_mouseListeners == null) {
            _mouseListeners = new ArrayList<LxMouseAdapter>();
        }
        _mouseListeners.add(listener);
    }

    void fireMouseReleased(LxMouseEvent event) {
        if (_mouseListeners != null) {
            for (LxMouseAdapter l : new ArrayList<LxMouseAdapter>(_mouseListeners)) {
                l.mouseReleased(event);
            }
        }
    }

    /** The component's own actions: toggle-lock, toggle-visible and the other flag toggles. */
    public LxAbstractAction getAction(String name) {
        if (_actions == null) {
            _actions = new LinkedHashMap<String, LxAbstractAction>();
            for (int i = 0; i < TOGGLES.length; i++) {
                _actions.put(TOGGLES[i][0], new FlagAction(TOGGLES[i][0], TOGGLES[i][1], TOGGLES[i][2]));
            }
        }
        LxAbstractAction action = _actions.get(name);
        if (action instanceof FlagAction) {
            ((FlagAction) action).setState(bool(((FlagAction) action)._key));
        }
        return action;
    }

    /** Flips one flag of this component. */
    private final class FlagAction extends LxAbstractToggleAction {
        private final String _key;

        FlagAction(String name, String key, String label) {
            super(name, label, label, null, null, null, null, true, false);
            _key = key;
        }

        public void processAction(ActionEvent event) {
            setProp(_key, !bool(_key));
            setState(bool(_key));
        }
    }

    // ---- copies ----

    /** A copy that is in no container and not selected; a group copies its children, an element its style. */
    public Object clone() {
        try {
            LxComponent c = (LxComponent) super.clone();
            c._props = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : _props.entrySet()) {
                c._props.put(e.getKey(), copyValue(e.getValue()));
            }
            c._parent = null;
            c._formerGraph = null;
            c._selected = false;
            c._mouseListeners = null;
            c._actions = null;
            return c;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    static Object copyValue(Object v) {
        if (v instanceof float[]) {
            return ((float[]) v).clone();
        }
        if (v instanceof double[]) {
            return ((double[]) v).clone();
        }
        if (v instanceof Point2D) {
            return ((Point2D) v).clone();
        }
        if (v instanceof LxLayers) {
            return ((LxLayers) v).clone();
        }
        return v;
    }
}
