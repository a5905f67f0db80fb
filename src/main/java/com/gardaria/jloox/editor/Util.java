/*
 * Static helpers that walk the AWT parent chain from a graph's view upward to the nearest Window,
 * Frame or JInternalFrame. Each search tests the starting component itself first, then its
 * parents, and returns the first match or null when the chain ends. tokenize splits a line on
 * whitespace.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JInternalFrame;

/**
 * Collection of useful static helper methods.
 * 
 */
final class Util {
    /**
     * The private constructor keeps this holder of static methods from being instantiated.
     */
    private Util() {
    }

    /**
     * Returns the first window related with the given graph. May be null.
     */
    public static Window getFirstWindow(LxAbstractGraph graph) {
        // Only view 0 is searched; other views of the graph are ignored.
        Component c = graph.getView(0);
        while (c != null) {
            if (c instanceof Window) {
                return (Window) c;
            }
            c = c.getParent();
        }
        // not found
        return null;
    }

    /**
     * Returns null for a null component instead of failing.
     */
    public static JInternalFrame getInternalFrame(Component c) {
        if (c == null) {
            return null;
        }
        Component comp = c;
        while (comp != null) {
            if (comp instanceof JInternalFrame) {
                return (JInternalFrame) comp;
            }
            comp = comp.getParent();
        }
        // not found
        return null;
    }

    public static JInternalFrame getInternalFrame(LxAbstractGraph graph) {
        return getInternalFrame(graph.getView(0));
    }

    /**
     * Returns the first frame related with the given graph. May be null.
     */
    public static Frame getFrame(LxAbstractGraph graph) {
        return getFrame(graph.getView(0));
    }

    public static Frame getFrame(Component c) {
        if (c == null) {
            return null;
        }
        Component comp = c;
        while (comp != null) {
            if (comp instanceof Frame) {
                return (Frame) comp;
            }
            comp = comp.getParent();
        }
        // not found
        return null;
    }

    /**
     * Returns an array of all known frames related with the given graph. May be
     * null.
     */
    public static Frame[] getFrames(LxAbstractGraph graph) {
        // Returns null, not an empty array, when the graph has no views.
        int count = graph.getViewCount();
        if (count == 0) {
            return null;
        }
        // start to collect all possible frames.
        int index = 0;
        // Each view's full parent chain is walked, and every Frame met is stored at the next free
        // index. The result is then copied into an array trimmed to that count.
        Frame[] preFrames = new Frame[count];
        for (int i = 0; i < count; ++i) {
            Component c = graph.getView(i);
            while (c != null) {
                if (c instanceof Frame) {
                    // this parent is a frame
                    preFrames[index] = (Frame) c;
                    index++;
                } else {
                    // not a frame
                    preFrames[i] = null;
                }
                // to the next parent
                c = c.getParent();
            }
        }
        // now calculate the correct size of preframes and create a new array.
        if (index == 0) {
            // Returns null when no view has a Frame among its ancestors.
            return null;
        }
        Frame[] frames = new Frame[index];
        for (int i = 0; i < index; ++i) {
            frames[i] = preFrames[i];
        }
        return frames;
    }

    /**
     * Uses StringTokenizer's default delimiters of space, tab, newline, carriage return and form
     * feed, so runs of whitespace are dropped. For example, "a  b\tc" gives {"a","b","c"}, and
     * null gives an empty array.
     */
    public static String[] tokenize(String line) {
        if (line == null) {
            return new String[0];
        }
        Vector vector = new Vector();
        StringTokenizer st = new StringTokenizer(line);
        while (st.hasMoreTokens()) {
            vector.addElement(st.nextToken());
        }
        String[] ret = new String[vector.size()];
        for (int i = 0; i < ret.length; ++i) {
            ret[i] = (String) vector.elementAt(i);
        }
        return ret;
    }
}
