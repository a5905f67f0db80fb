/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JViewport;
import javax.swing.KeyStroke;

/**
 * A view of a graph: draws its visible components at a zoom factor. In edit mode 2 (editing) a
 * click selects, a shift-click adds to the selection, a drag on empty space selects what the
 * rectangle holds, a drag moves the selection and a double-click shows the attributes of the
 * component; in edit mode 1 (operating) a click works a dyno and reaches the component's
 * LxMouseAdapters. Fires the property changes "graph" and "zoom".
 */
public abstract class LxAbstractView extends JComponent {
    private LxAbstractGraph _graph;
    /** Where the view goes in its graph's views when attached: last for a new view, back in place after a detach. */
    private int _graphIndex = Integer.MAX_VALUE;
    private double _zoom = 1;
    private int _editMode = 2, _dragMode, _dropMode;
    private boolean _handlesOnDrag = true, _dragging;
    private LxLayers _layers = new LxLayers();
    private JPopupMenu _popup;
    protected final Map<RenderingHints.Key, Object> _hints = new HashMap<RenderingHints.Key, Object>();
    private Point _press, _last;
    private Rectangle _band;
    private LxComponent _operated;
    private final LxAbstractAction[] _actions = {
        new ZoomAction("zoom-in", "Zoom in", 2), new ZoomAction("zoom-out", "Zoom out", 0.5),
        new ZoomAction("zoom-reset", "Zoom 100%", 0) };

    protected LxAbstractView() {
        for (int i = 0; i < LxLayers.COUNT; i++) {
            _layers.setLayer(i, true);
        }
        setOpaque(true);
        setBackground(Color.white);
        setFocusable(true);
        setPreferredSize(new Dimension(1280, 1024));
        MouseAdapter m = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                _pressed(e);
            }

            public void mouseDragged(MouseEvent e) {
                _dragged(e);
            }

            public void mouseReleased(MouseEvent e) {
                _released(e);
            }
        };
        addMouseListener(m);
        addMouseMotionListener(m);
        registerKeyboardAction(e -> {
            if (_graph != null && _editMode == 2) {
                _graph.getAction("delete-selection").actionPerformed(e);
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), WHEN_FOCUSED);
    }

    // ---- graph ----

    public LxAbstractGraph getGraph() {
        return _graph;
    }

    /** Shows graph (null: none); the view takes back its place among the graph's views. */
    public void setGraph(LxAbstractGraph graph) {
        LxAbstractGraph old = _graph;
        if (old == graph) {
            return;
        }
        if (old != null) {
            _graphIndex = old.detach(this);
        }
        _graph = graph;
        if (graph != null) {
            graph.attach(this, _graphIndex);
        }
        firePropertyChange("graph", old, graph);
        repaint();
    }

    public LxLayers getLayers() {
        return (LxLayers) _layers.clone();
    }

    /** Shows only the components on one of these layers. */
    public void setLayers(LxLayers layers) {
        _layers = (LxLayers) layers.clone();
        repaint();
    }

    // ---- zoom ----

    public double getZoomFactor() {
        return _zoom;
    }

    public void setZoomFactor(double zoom) {
        double old = _zoom;
        _zoom = zoom;
        Dimension d = getPreferredSize();
        setPreferredSize(new Dimension((int) (d.width * zoom / old), (int) (d.height * zoom / old)));
        revalidate();
        repaint();
        firePropertyChange("zoom", old, zoom);
    }

    /** Zooms so that the drawing, with these margins in pixels, fits the visible part of the view. */
    public void fitToGraph(int marginX, int marginY) {
        if (_graph == null) {
            return;
        }
        Rectangle2D b = _graph.getBounds2D();
        Dimension d = getParent() instanceof JViewport ? getParent().getSize() : getSize();
        if (d.width <= 0 || d.height <= 0) {
            d = getPreferredSize();
        }
        double w = b.getMaxX(), h = b.getMaxY();
        if (w > 0 && h > 0) {
            setZoomFactor(Math.min((d.width - 2.0 * marginX) / w, (d.height - 2.0 * marginY) / h));
        }
    }

    // ---- modes and settings ----

    public int getEditMode() {
        return _editMode;
    }

    /** 2: editing; 1: operating the components; 0: only showing. */
    public void setEditMode(int mode) {
        _editMode = mode;
    }

    public void setDragMode(int mode) {
        _dragMode = mode;
    }

    public void setDropMode(int mode) {
        _dropMode = mode;
    }

    public void setHandlesVisibleOnDrag(boolean visible) {
        _handlesOnDrag = visible;
    }

    public void setAntialiasingActivated(boolean on) {
        _hints.put(RenderingHints.KEY_ANTIALIASING, on ? RenderingHints.VALUE_ANTIALIAS_ON
            : RenderingHints.VALUE_ANTIALIAS_OFF);
        repaint();
    }

    /** Shown on a popup trigger where no component is. */
    public void setPopupMenu(JPopupMenu popup) {
        _popup = popup;
    }

    /** No component is drawn with the mouse in this view. */
    public boolean isInteractivelyCreating() {
        return false;
    }

    // ---- finding ----

    /** The top-most visible component of the graph at this point of the view, or null. */
    public LxComponent getLxComponentAt(int x, int y) {
        if (_graph == null) {
            return null;
        }
        double gx = x / _zoom, gy = y / _zoom;
        for (int i = _graph.getComponentCount() - 1; i >= 0; i--) {
            LxComponent c = _graph.getComponent(i);
            if (isShown(c) && c.contains(gx, gy)) {
                return c;
            }
        }
        return null;
    }

    public LxComponent getLxComponentAt(Point p) {
        return getLxComponentAt(p.x, p.y);
    }

    private boolean isShown(LxComponent c) {
        return c.isVisible() && c.getLayers().intersects(_layers);
    }

    // ---- drawing ----

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.addRenderingHints(_hints);
        g2.scale(_zoom, _zoom);
        if (_graph != null) {
            for (LxComponent c : _graph.getComponents()) {
                if (isShown(c) && (!c.isBlinkingEnabled() || _graph.isBlinkOn())) {
                    c.paint(g2);
                }
            }
            if (_editMode == 2 && (_handlesOnDrag || !_dragging)) {
                for (LxComponent c : _graph.getSelectedObjects()) {
                    if (isShown(c)) {
                        paintSelection(c, g2);
                    }
                }
            }
        }
        g2.dispose();
        if (_band != null) {
            g.setColor(Color.gray);
            g.drawRect(_band.x, _band.y, _band.width, _band.height);
        }
    }

    /** Draws the handles of c (in c's parent frame on g); drawn in XOR, so that a second call erases them. */
    public void paintSelection(LxComponent c, Graphics2D g) {
        Graphics2D g2 = (Graphics2D) g.create();
        if (Lx.isUseXORForSelection()) {
            g2.setXORMode(Color.white);
        }
        g2.setColor(c.isLocked() ? Color.gray : Color.blue);
        double s = 5 / g2.getTransform().getScaleX();
        g2.setStroke(new BasicStroke((float) (1 / g2.getTransform().getScaleX())));
        for (int i = 0; i < c.getHandleCount(); i++) {
            Point2D p = c.getHandlePosition(i);
            g2.draw(new Rectangle2D.Double(p.getX() - s / 2, p.getY() - s / 2, s, s));
        }
        g2.dispose();
    }

    // ---- mouse ----

    private void _pressed(MouseEvent e) {
        requestFocusInWindow();
        _press = _last = e.getPoint();
        _dragging = false;
        if (_graph == null) {
            return;
        }
        LxComponent c = getLxComponentAt(e.getX(), e.getY());
        if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
            if (c == null && _popup != null && e.isPopupTrigger()) {
                _popup.show(this, e.getX(), e.getY());
            }
            if (c != null && _editMode == 2 && !c.isSelected()) {
                // the component's popup acts on the selection: make it the component under the mouse
                _graph.unselectAll();
                c.setSelected(true);
            }
            _press = null;
            return;
        }
        if (_editMode == 1) {
            _operated = c;
            if (c instanceof LxAbstractDyno && c.isSensitive()) {
                ((LxAbstractDyno) c).operatePress(e.getX() / _zoom, e.getY() / _zoom);
            }
        } else if (_editMode == 2) {
            boolean shift = (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0;
            if (c == null) {
                if (!shift) {
                    _graph.unselectAll();
                }
                _band = new Rectangle(e.getX(), e.getY(), 0, 0);
            } else if (shift) {
                c.setSelected(!c.isSelected());
            } else if (!c.isSelected()) {
                _graph.unselectAll();
                c.setSelected(true);
            }
            if (c != null && e.getClickCount() == 2 && c.isDefaultDoubleClickBehaviorEnabled()) {
                _graph.showAttributes(c);
            }
        }
    }

    private void _dragged(MouseEvent e) {
        if (_press == null || _graph == null) {
            return;
        }
        if (_editMode == 1) {
            if (_operated instanceof LxAbstractDyno && _operated.isSensitive()) {
                ((LxAbstractDyno) _operated).operateDrag(e.getX() / _zoom, e.getY() / _zoom);
            }
        } else if (_editMode == 2 && _band != null) {
            _band = new Rectangle(Math.min(_press.x, e.getX()), Math.min(_press.y, e.getY()),
                Math.abs(e.getX() - _press.x), Math.abs(e.getY() - _press.y));
            repaint();
        } else if (_editMode == 2) {
            if (!_dragging) {
                _dragging = true;
                _graph.startUndoEdit("move");
            }
            double dx = (e.getX() - _last.x) / _zoom, dy = (e.getY() - _last.y) / _zoom;
            for (LxComponent c : _graph.getUnlockedSelectedObjects()) {
                if (c.isUserMovable()) {
                    c.setLocation(new Point2D.Double(c.getX() + dx, c.getY() + dy));
                }
            }
        }
        _last = e.getPoint();
    }

    private void _released(MouseEvent e) {
        if (_graph == null) {
            return;
        }
        if (e.isPopupTrigger() && _editMode == 2 && _popup != null
            && getLxComponentAt(e.getX(), e.getY()) == null) {
            _popup.show(this, e.getX(), e.getY());
        }
        if (_editMode == 1 && _operated != null) {
            LxComponent c = _operated;
            _operated = null;
            if (c instanceof LxAbstractDyno && c.isSensitive()) {
                ((LxAbstractDyno) c).operateRelease(e.getX() / _zoom, e.getY() / _zoom);
            }
            c.fireMouseReleased(new LxMouseEvent(this, e, c, (int) (e.getX() / _zoom), (int) (e.getY() / _zoom)));
        }
        if (_band != null) {
            Rectangle2D r = new Rectangle2D.Double(_band.x / _zoom, _band.y / _zoom, _band.width / _zoom,
                _band.height / _zoom);
            _band = null;
            if (r.getWidth() > 0 && r.getHeight() > 0) {
                for (LxComponent c : _graph.getComponents()) {
                    if (isShown(c) && r.contains(c.getBounds2D())) {
                        c.setSelected(true);
                    }
                }
            }
            repaint();
        }
        if (_dragging) {
            _dragging = false;
            _graph.finishUndoEdit();
            repaint();
        }
        _press = null;
    }

    // ---- actions ----

    /** zoom-in, zoom-out and zoom-reset. */
    public Action[] getActions() {
        return _actions.clone();
    }

    public Action getAction(String name) {
        for (LxAbstractAction a : _actions) {
            if (a.getActionName().equals(name)) {
                return a;
            }
        }
        return null;
    }

    private final class ZoomAction extends LxAbstractAction {
        private final double _factor;

        ZoomAction(String name, String label, double factor) {
            super(name, label, null, null, true);
            _factor = factor;
        }

        public void processAction(ActionEvent e) {
            setZoomFactor(_factor == 0 ? 1 : _zoom * _factor);
        }
    }
}
