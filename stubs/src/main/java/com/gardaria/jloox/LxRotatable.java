/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.geom.Point2D;

/**
 * A shape that can be turned.
 */
public interface LxRotatable {
    /** The point the shape turns about by default, in its parent's frame. */
    Point2D getRotationCenter();

    /** Turns the shape by angle (radians) about (x, y), moving it when that point is elsewhere. */
    void rotate(double angle, double x, double y);
}
