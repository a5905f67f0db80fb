/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public class LxCustomShape extends LxVectorial implements LxRotatable {
    LxCustomShape() {
    }

    public LxCustomShape(LxVectorial v) {
    }

    public java.awt.geom.Point2D getRotationCenter() {
        return new java.awt.geom.Point2D.Double(getCenterX(), getCenterY());
    }

    public void rotate(double angle, double x, double y) {
    }
}
