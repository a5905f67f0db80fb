/*
 * Builds a fixed dial in the constructor from two shapes, a light gray square and a closed red
 * four-point polygon, each named with a numbered part label before both are added to this dial.
 */
package com.gardaria.jloox.editor.palette;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;

import java.awt.Color;

/**
 *  Palette dial: a light gray square background (part 1) with a red
 *  pointer polygon (part 2).
 */
public final class dial1  extends LxAbstractDial {
    public dial1(){
        LxRectangle background = new LxRectangle();
        background.setBounds(10.0, 10.0, 60.0, 60.0);
        background.setPaint (Color.lightGray);
        background.setName(LxAbstractDyno.getPartLabel(1));
        LxPolyline knob = new LxPolyline();
        // The four points form a diamond spanning x 30 to 50 and y 30 to 60, so it sits within the
        // square.
        knob.addPoint(40.0,60.0);
        knob.addPoint(50.0,50.0);
        knob.addPoint(40.0,30.0);
        knob.addPoint(30.0,50.0);
        knob.setClosed(true);
        knob.setPaint(Color.red);
        knob.setName(LxAbstractDyno.getPartLabel(2));
        this.add(background);
        this.add(knob); 
    }
}
