/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The look of elements: paint (null = not filled), transparency (0 opaque to 1 invisible), line
 * colour (null = no line), dashes (null = solid), thickness and arrow. Elements that hold the same
 * style object change together; clone() gives an independent copy.
 */
public abstract class LxAbstractStyle implements Cloneable {
    /** The values, by property name; changed through LxElement so that each change can be undone. */
    Map<String, Object> _props = new LinkedHashMap<String, Object>();

    protected LxAbstractStyle() {
        _props.put("paint", Color.white);
        _props.put("transparency", Double.valueOf(0));
        _props.put("lineColor", Color.black);
        _props.put("lineDashes", null);
        _props.put("lineThickness", Double.valueOf(1));
        _props.put("lineArrow", Double.valueOf(0));
    }

    public Object clone() {
        try {
            LxAbstractStyle copy = (LxAbstractStyle) super.clone();
            copy._props = new LinkedHashMap<String, Object>(_props);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }
}
