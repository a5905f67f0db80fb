/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Font;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

/**
 * A drawing: its components in stacking order, their selection, its views, the edits that undo
 * its changes, a modified flag, and its files (see LxFile).
 */
public abstract class LxAbstractGraph implements LxContainer, ItemSelectable {
    /** Shared by every graph, so that a copy in one drawing can be pasted into another. */
    private static LxComponent[] _clipboard = new LxComponent[0];

    List<LxComponent> _children = new ArrayList<LxComponent>();
    private final List<LxAbstractView> _views = new ArrayList<LxAbstractView>();
    private final List<ItemListener> _itemListeners = new ArrayList<ItemListener>();
    private final List<ItemListener> _unlockedListeners = new ArrayList<ItemListener>();
    private final List<ChangeListener> _modifiedListeners = new ArrayList<ChangeListener>();
    private final List<UndoableEditListener> _editListeners = new ArrayList<UndoableEditListener>();
    private final List<LxContainerAdapter> _containerListeners = new ArrayList<LxContainerAdapter>();
    private boolean _modified;
    private CompoundEdit _compound;
    private int _depth;
    private String _encoding = Lx.getDefaultEncoding();
    private boolean _arcClosure = true;
    private Font _font = Lx.getDefaultFont();
    private LxAttributesPanel _attributes;
    private final Timer _animation = new Timer(50, e -> _animate());
    private int _ticks;
    private boolean _blinkOn = true;
    private final LxAbstractAction[] _actions = {
        new GraphAction("delete-selection", "Delete") {
            public void processAction(ActionEvent e) {
                startUndoEdit("delete");
                for (LxComponent c : getUnlockedSelectedObjects()) {
                    remove(c);
                }
                finishUndoEdit();
            }
        },
        new GraphAction("copy", "Copy") {
            public void processAction(ActionEvent e) {
                copySelection();
            }
        },
        new GraphAction("paste", "Paste") {
            public void processAction(ActionEvent e) {
                pasteFromClipboard();
            }
        } };

    protected LxAbstractGraph() {
    }

    // ---- components ----

    public LxComponent getComponent(int index) {
        return _children.get(index);
    }

    public int getComponentCount() {
        return _children.size();
    }

    public LxComponent[] getComponents() {
        return _children.toArray(new LxComponent[_children.size()]);
    }

    public int getComponentIndex(LxComponent c) {
        return _children.indexOf(c);
    }

    /** The component of the drawing, at any depth, with this name; null when none. */
    public LxComponent getComponent(String name) {
        return LxAbstractGroup.find(_children, name);
    }

    public void add(LxComponent c) {
        add(c, _children.size());
    }

    /** Puts c on the drawing at a stacking index (taking it out of where it was). */
    public void add(LxComponent c, int index) {
        if (c.getParent() != null) {
            LxEdits.remove(c);
        }
        LxEdits.insert(this, c, Math.max(0, Math.min(index, _children.size())));
    }

    public void remove(LxComponent c) {
        if (c.getParent() == this) {
            LxEdits.remove(c);
        }
    }

    public void removeAll() {
        for (LxComponent c : getComponents()) {
            remove(c);
        }
    }

    /** Moves c one place up in the stacking order. */
    public void stepUp(LxComponent c) {
        int i = _children.indexOf(c);
        if (i >= 0 && i < _children.size() - 1) {
            startUndoEdit("step up");
            add(c, i + 1);
            finishUndoEdit();
        }
    }

    public Rectangle2D getBounds2D() {
        Rectangle2D r = null;
        for (LxComponent c : _children) {
            if (r == null) {
                r = (Rectangle2D) c.getBounds2D().clone();
            } else {
                r.add(c.getBounds2D());
            }
        }
        return r != null ? r : new Rectangle2D.Double();
    }

    /** Releases what the drawing held: an unfinished undo edit. */
    public void cleanUp() {
        _compound = null;
        _depth = 0;
    }

    // ---- selection ----

    public LxComponent[] getSelectedObjects() {
        List<LxComponent> l = new ArrayList<LxComponent>();
        for (LxComponent c : _children) {
            if (c.isSelected()) {
                l.add(c);
            }
        }
        return l.toArray(new LxComponent[l.size()]);
    }

    public int getSelectedObjectCount() {
        return getSelectedObjects().length;
    }

    public LxComponent getSelectedObject(int i) {
        return getSelectedObjects()[i];
    }

    /** The selected components that are not locked, bottom first. */
    public LxComponent[] getUnlockedSelectedObjects() {
        List<LxComponent> l = new ArrayList<LxComponent>();
        for (LxComponent c : _children) {
            if (c.isSelected() && !c.isLocked()) {
                l.add(c);
            }
        }
        return l.toArray(new LxComponent[l.size()]);
    }

    public int getUnlockedSelectedObjectCount() {
        return getUnlockedSelectedObjects().length;
    }

    public void unselectAll() {
        for (LxComponent c : getComponents()) {
            c.setSelected(false);
        }
    }

    public void addItemListener(ItemListener l) {
        _itemListeners.add(l);
    }

    public void removeItemListener(ItemListener l) {
        _itemListeners.remove(l);
    }

    /** Told each time a component becomes, or stops being, selected and unlocked. */
    public void addUnlockedItemListener(ItemListener l) {
        _unlockedListeners.add(l);
    }

    void fireSelected(LxComponent c) {
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, c,
            c.isSelected() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (ItemListener l : new ArrayList<ItemListener>(_itemListeners)) {
            l.itemStateChanged(e);
        }
        if (!c.isLocked()) {
            fireUnlocked(c);
        }
        if (_attributes != null && c.isSelected()) {
            _attributes.setStyle(c);
        }
        repaint();
    }

    void fireUnlocked(LxComponent c) {
        ItemEvent e = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, c,
            c.isSelected() && !c.isLocked() ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        for (ItemListener l : new ArrayList<ItemListener>(_unlockedListeners)) {
            l.itemStateChanged(e);
        }
    }

    public void addContainerListener(LxContainerAdapter l) {
        _containerListeners.add(l);
    }

    void fireRemoved(LxComponent c) {
        LxContainerEvent e = new LxContainerEvent(this, c);
        for (LxContainerAdapter l : new ArrayList<LxContainerAdapter>(_containerListeners)) {
            l.componentRemoved(e);
        }
    }

    /** Every selected, unlocked component is put on the given layers. */
    public void applyLayersToSelection(LxLayers layers) {
        startUndoEdit("layers");
        for (LxComponent c : getUnlockedSelectedObjects()) {
            c.setLayers(layers);
        }
        finishUndoEdit();
    }

    // ---- clipboard ----

    public void copySelection() {
        copyToClipboard(getSelectedObjects());
    }

    public void copyToClipboard(LxComponent[] components) {
        _clipboard = copies(components);
    }

    /** Puts copies of the clipboard on top, at the same place, as the only selection. */
    public void pasteFromClipboard() {
        LxComponent[] copies = copies(_clipboard);
        unselectAll();
        startUndoEdit("paste");
        for (LxComponent c : copies) {
            add(c);
        }
        finishUndoEdit();
        for (LxComponent c : copies) {
            c.setSelected(true);
        }
    }

    /** Copies of the components; references among them (links, clips, trajectories) follow the copies. */
    static LxComponent[] copies(LxComponent[] components) {
        Map<LxComponent, LxComponent> map = new IdentityHashMap<LxComponent, LxComponent>();
        LxComponent[] result = new LxComponent[components.length];
        for (int i = 0; i < components.length; i++) {
            result[i] = (LxComponent) components[i].clone();
            pair(components[i], result[i], map);
        }
        for (LxComponent copy : map.values()) {
            for (Map.Entry<String, Object> e : copy._props.entrySet()) {
                Object v = e.getValue();
                if (v instanceof LxComponent && map.containsKey(v)) {
                    e.setValue(map.get(v));
                } else if (v instanceof LxHandle && map.containsKey(((LxHandle) v).getComponent())) {
                    e.setValue(new LxHandle(map.get(((LxHandle) v).getComponent()), ((LxHandle) v).getIndex()));
                }
            }
        }
        return result;
    }

    private static void pair(LxComponent original, LxComponent copy, Map<LxComponent, LxComponent> map) {
        map.put(original, copy);
        if (original instanceof LxAbstractGroup) {
            for (int i = 0; i < ((LxAbstractGroup) original).getComponentCount(); i++) {
                pair(((LxAbstractGroup) original).getComponent(i), ((LxAbstractGroup) copy).getComponent(i), map);
            }
        }
    }

    // ---- undo and modified ----

    public void addUndoableEditListener(UndoableEditListener l) {
        _editListeners.add(l);
    }

    public void removeUndoableEditListener(UndoableEditListener l) {
        _editListeners.remove(l);
    }

    /** Gathers the changes until the matching finishUndoEdit into one edit with this name. */
    public void startUndoEdit(String name) {
        if (_depth++ == 0) {
            _compound = new NamedEdit(name);
        }
    }

    /** The edit of startUndoEdit: its name, not that of its last change, is shown. */
    private static final class NamedEdit extends CompoundEdit {
        private final String _name;

        NamedEdit(String name) {
            _name = name;
        }

        public String getPresentationName() {
            return _name;
        }

        public String getUndoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.undoText") + " " + _name;
        }

        public String getRedoPresentationName() {
            return UIManager.getString("AbstractUndoableEdit.redoText") + " " + _name;
        }
    }

    public void finishUndoEdit() {
        if (_depth > 0 && --_depth == 0 && _compound != null) {
            CompoundEdit done = _compound;
            _compound = null;
            done.end();
            if (done.isSignificant()) {
                fireEdit(done);
            }
        }
    }

    void postEdit(UndoableEdit edit) {
        setModified(true);
        if (_compound != null) {
            _compound.addEdit(edit);
        } else {
            fireEdit(edit);
        }
    }

    private void fireEdit(UndoableEdit edit) {
        UndoableEditEvent e = new UndoableEditEvent(this, edit);
        for (UndoableEditListener l : new ArrayList<UndoableEditListener>(_editListeners)) {
            l.undoableEditHappened(e);
        }
    }

    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        if (_modified != modified) {
            _modified = modified;
            ChangeEvent e = new ChangeEvent(this);
            for (ChangeListener l : new ArrayList<ChangeListener>(_modifiedListeners)) {
                l.stateChanged(e);
            }
        }
    }

    public void addModifiedListener(ChangeListener l) {
        _modifiedListeners.add(l);
    }

    // ---- views ----

    /** A new view of this drawing. */
    public LxAbstractView addView() {
        LxView view = new LxView();
        view.setGraph(this);
        return view;
    }

    public LxAbstractView getView(int i) {
        return i < _views.size() ? _views.get(i) : null;
    }

    public int getViewCount() {
        return _views.size();
    }

    void attach(LxAbstractView view, int index) {
        if (!_views.contains(view)) {
            _views.add(Math.max(0, Math.min(index, _views.size())), view);
        }
        _animation.start();
    }

    int detach(LxAbstractView view) {
        int i = _views.indexOf(view);
        _views.remove(view);
        if (_views.isEmpty()) {
            _animation.stop();
        }
        return i;
    }

    void repaint() {
        for (LxAbstractView v : _views) {
            v.repaint();
        }
    }

    boolean isBlinkOn() {
        return _blinkOn;
    }

    /** The milliseconds between two steps of the animations (trajectories, blinking). */
    public void setAnimationPeriod(int period) {
        _animation.setDelay(Math.max(1, period));
    }

    private void _animate() {
        boolean blinking = false;
        for (LxComponent c : all(_children, new ArrayList<LxComponent>())) {
            if (c.getTrajectory() != null && c.getTrajectoryIncrement() != 0) {
                c.animate();
            }
            blinking |= c.isBlinkingEnabled();
        }
        if (++_ticks % 10 == 0 && (blinking || !_blinkOn)) {
            _blinkOn = !_blinkOn;
            repaint();
        }
    }

    static List<LxComponent> all(List<LxComponent> list, List<LxComponent> into) {
        for (LxComponent c : list) {
            into.add(c);
            if (c instanceof LxAbstractGroup) {
                all(((LxAbstractGroup) c)._children, into);
            }
        }
        return into;
    }

    // ---- defaults and attributes ----

    public boolean getDefaultArcClosure() {
        return _arcClosure;
    }

    /** Whether new arcs are closed by a chord (true) or as a pie (false). */
    public void setDefaultArcClosure(boolean chord) {
        _arcClosure = chord;
    }

    public Font getDefaultFont() {
        return _font;
    }

    public void setDefaultFont(Font font) {
        _font = font;
    }

    public void setEncoding(String encoding) {
        _encoding = encoding != null ? encoding : Lx.getDefaultEncoding();
    }

    /** The panel that shows the selection's attributes and applies its changes to the selection. */
    public void setAttributesPanel(LxAttributesPanel panel) {
        _attributes = panel;
        panel.addAttributesListener(new LxAttributesListener() {
            public void applyAttributes(LxAttributesEvent e) {
                _applyAttributes("attributes", -1);
            }

            public void lineArrowsChanged(LxAttributesEvent e) {
                _applyAttributes("line arrows", 5);
            }

            public void lineColorChanged(LxAttributesEvent e) {
                _applyAttributes("line colour", 2);
            }

            public void lineDashesChanged(LxAttributesEvent e) {
                _applyAttributes("line dashes", 3);
            }

            public void lineThicknessChanged(LxAttributesEvent e) {
                _applyAttributes("line thickness", 4);
            }

            public void paintChanged(LxAttributesEvent e) {
                _applyAttributes("paint", 0);
            }

            public void transparencyChanged(LxAttributesEvent e) {
                _applyAttributes("transparency", 1);
            }
        });
    }

    /** Applies one attribute of the panel (or all, -1) to the selected, unlocked elements. */
    private void _applyAttributes(String name, int which) {
        startUndoEdit(name);
        for (LxComponent c : all(java.util.Arrays.asList(getUnlockedSelectedObjects()), new ArrayList<LxComponent>())) {
            if (c instanceof LxElement) {
                LxElement el = (LxElement) c;
                if (which < 0 || which == 0) {
                    el.setPaint(_attributes.getPaint());
                }
                if (which < 0 || which == 1) {
                    el.setTransparency(_attributes.getTransparency());
                }
                if (which < 0 || which == 2) {
                    el.setLineColor(_attributes.getLineColor());
                }
                if (which < 0 || which == 3) {
                    el.setLineDashes(_attributes.getLineDashes());
                }
                if (which < 0 || which == 4) {
                    el.setLineThickness(_attributes.getLineThickness());
                }
                if ((which < 0 || which == 5) && el instanceof LxArrowElement) {
                    ((LxArrowElement) el).setLineArrow(_attributes.getLineArrow());
                }
            }
        }
        finishUndoEdit();
    }

    /** Shows the attributes panel with c's attributes (a double-click on c). */
    void showAttributes(LxComponent c) {
        if (_attributes != null) {
            _attributes.setStyle(c);
            java.awt.Window w = SwingUtilities.getWindowAncestor(_attributes);
            if (w != null) {
                w.setVisible(true);
                w.toFront();
            }
        }
    }

    // ---- actions ----

    /** delete-selection, copy and paste. */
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

    private abstract static class GraphAction extends LxAbstractAction {
        GraphAction(String name, String label) {
            super(name, label, null, null, true);
        }
    }

    // ---- files ----

    /** Writes the drawing to name (a file: URL or a path): .jlz gzipped, else plain. */
    public boolean save(String name) {
        try {
            File f = name.startsWith("file:") ? new File(new URL(name).toURI()) : new File(name);
            OutputStream out = new FileOutputStream(f);
            if (f.getName().toLowerCase().endsWith(".jlz")) {
                out = new GZIPOutputStream(out);
            }
            Writer w = new OutputStreamWriter(out, _encoding);
            try {
                LxFile.write(getComponents(), w);
            } finally {
                w.close();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the drawing read from in, of format ext (JLX, JLZ gzipped, or SVG); returns null, or what
     * went wrong, in which case nothing is added.
     */
    public String read(InputStream in, String ext) {
        try {
            if ("JLZ".equalsIgnoreCase(ext)) {
                in = new GZIPInputStream(in);
            } else if ("SVG".equalsIgnoreCase(ext)) {
                return org.csiro.svg.viewer.SVG2JLX.read(this, in);
            } else if (!"JLX".equalsIgnoreCase(ext)) {
                return "Unknown format: " + ext;
            }
            List<LxComponent> list = LxFile.read(new InputStreamReader(in, _encoding));
            for (LxComponent c : list) {
                add(c);
            }
            return null;
        } catch (Exception e) {
            return "Bad file: " + e.getMessage();
        }
    }
}
