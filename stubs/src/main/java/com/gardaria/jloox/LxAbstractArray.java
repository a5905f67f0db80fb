/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public abstract class LxAbstractArray extends LxElement {
    protected LxAbstractArray() {
    }

    public int getRowCount() {
        return (int) num("rows");
    }

    public void setRows(int rows) {
        setProp("rows", Double.valueOf(rows));
    }

    public int getColumnCount() {
        return (int) num("columns");
    }

    public void setColumns(int columns) {
        setProp("columns", Double.valueOf(columns));
    }
}
