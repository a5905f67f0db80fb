/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

public interface LxRotatable {
    /** The point the shape turns about by default. */
    java.awt.geom.Point2D getRotationCenter();

    /** Turns the shape by angle (radians) about (x, y). */
    void rotate(double angle, double x, double y);
}
