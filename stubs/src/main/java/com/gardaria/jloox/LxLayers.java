/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

/**
 * A set of the 256 layers (0 to 255) with their names. A component belongs to the layers set in
 * its LxLayers (layer 0 for a new one); a view shows the components of the layers set in its own.
 */
public class LxLayers implements Cloneable {
    public static final int COUNT = 256;

    private final boolean[] _layers = new boolean[COUNT];
    private final String[] _names = new String[COUNT];

    public LxLayers() {
    }

    public boolean getLayer(int layer) {
        return _layers[layer];
    }

    public void setLayer(int layer, boolean on) {
        _layers[layer] = on;
    }

    public String getLayerName(int layer) {
        return _names[layer] != null ? _names[layer] : "Layer " + layer;
    }

    public void setLayerName(int layer, String name) {
        _names[layer] = name;
    }

    /** True when one layer is set in both. */
    public boolean intersects(LxLayers other) {
        for (int i = 0; i < COUNT; i++) {
            if (_layers[i] && other._layers[i]) {
                return true;
            }
        }
        return false;
    }

    public Object clone() {
        LxLayers copy = new LxLayers();
        System.arraycopy(_layers, 0, copy._layers, 0, COUNT);
        System.arraycopy(_names, 0, copy._names, 0, COUNT);
        return copy;
    }

    public boolean equals(Object o) {
        return o instanceof LxLayers && java.util.Arrays.equals(_layers, ((LxLayers) o)._layers);
    }

    public int hashCode() {
        return java.util.Arrays.hashCode(_layers);
    }

    /** The set layers as "0,3,7", the form the drawing files use. */
    public String toString() {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < COUNT; i++) {
            if (_layers[i]) {
                b.append(b.length() > 0 ? "," : "").append(i);
            }
        }
        return b.toString();
    }
}
