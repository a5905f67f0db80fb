/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoableEdit;

/**
 * The two undoable steps every change of a drawing is made of: a property set, and a component
 * put into or taken out of a container. Each is done, then posted to the graph that records it
 * (see LxComponent.getSink), so that undoing the steps in reverse order gives back the state.
 */
final class LxEdits {
    /** While set, a graph other than the components' own records their changes. */
    static LxAbstractGraph forced = null;

    private LxEdits() {
    }

    /** Sets key in map (a component's or a style's values) and records the change. */
    static void set(LxComponent owner, Map<String, Object> map, String key, Object value) {
        Object old = map.get(key);
        if (map.containsKey(key) && Objects.deepEquals(old, value)) {
            return;
        }
        map.put(key, value);
        owner.propertyChanged(key);
        owner.repaint();
        post(owner.getSink(), new Property(owner, map, key, old, value));
    }

    static void post(LxAbstractGraph sink, UndoableEdit edit) {
        if (sink != null) {
            sink.postEdit(edit);
        }
    }

    static List<LxComponent> children(LxContainer container) {
        return container instanceof LxAbstractGraph ? ((LxAbstractGraph) container)._children
            : ((LxAbstractGroup) container)._children;
    }

    static LxAbstractGraph sinkOf(LxContainer container) {
        return container instanceof LxAbstractGraph ? (LxAbstractGraph) container
            : ((LxComponent) container).getSink();
    }

    /** Puts c into container at index, and records it. */
    static void insert(LxContainer container, LxComponent c, int index) {
        LxAbstractGraph sink = sinkOf(container);
        rawInsert(container, c, index);
        post(sink, new Child(container, c, index, true));
    }

    /** Takes c out of its container, and records it. */
    static void remove(LxComponent c) {
        LxContainer container = c.getParent();
        if (container == null) {
            return;
        }
        LxAbstractGraph sink = sinkOf(container);
        int index = children(container).indexOf(c);
        rawRemove(container, c);
        post(sink, new Child(container, c, index, false));
    }

    static void rawInsert(LxContainer container, LxComponent c, int index) {
        children(container).add(index, c);
        c._parent = container;
        c._formerGraph = null;
        c.repaint();
    }

    static void rawRemove(LxContainer container, LxComponent c) {
        c.setSelected(false);
        c.repaint();
        LxAbstractGraph sink = sinkOf(container);
        children(container).remove(c);
        c._parent = null;
        c._formerGraph = sink;
        if (container instanceof LxAbstractGraph) {
            ((LxAbstractGraph) container).fireRemoved(c);
        }
    }

    /** A property set: undo puts the old value back. */
    static final class Property extends AbstractUndoableEdit {
        private final LxComponent _owner;
        private final Map<String, Object> _map;
        private final String _key;
        private final Object _old, _new;

        Property(LxComponent owner, Map<String, Object> map, String key, Object old, Object value) {
            _owner = owner;
            _map = map;
            _key = key;
            _old = old;
            _new = value;
        }

        public void undo() {
            super.undo();
            apply(_old);
        }

        public void redo() {
            super.redo();
            apply(_new);
        }

        private void apply(Object value) {
            _map.put(_key, value);
            _owner.propertyChanged(_key);
            _owner.repaint();
            LxAbstractGraph g = _owner.getSink();
            if (g != null) {
                g.setModified(true);
            }
        }

        public String getPresentationName() {
            return _key;
        }
    }

    /** A component put into (inserted) or taken out of a container at an index. */
    static final class Child extends AbstractUndoableEdit {
        private final LxContainer _container;
        private final LxComponent _component;
        private final int _index;
        private final boolean _inserted;

        Child(LxContainer container, LxComponent component, int index, boolean inserted) {
            _container = container;
            _component = component;
            _index = index;
            _inserted = inserted;
        }

        public void undo() {
            super.undo();
            apply(!_inserted);
        }

        public void redo() {
            super.redo();
            apply(_inserted);
        }

        private void apply(boolean insert) {
            if (insert) {
                rawInsert(_container, _component, _index);
            } else {
                rawRemove(_container, _component);
            }
            LxAbstractGraph g = sinkOf(_container);
            if (g != null) {
                g.setModified(true);
                g.repaint();
            }
        }

        public String getPresentationName() {
            return _inserted ? "add" : "remove";
        }
    }
}
