/*
 * Builds a fixed dial dyno from two parts added in order: a light-gray 60-by-60 square at (10,10),
 * labelled as part 1, and a closed red polygon labelled as part 2.
 */
package com.gardaria.jloox.editor.palette;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;

import java.awt.Color;

/**
 * Standard dial dyno.
 *  
 */
public final class dial1 extends LxAbstractDial {

    public dial1() {
        LxRectangle rec1 = new LxRectangle();
        ((LxComponent) rec1).setBounds(10.0, 10.0, 60.0, 60.0);
        ((LxElement) rec1).setPaint(Color.lightGray);
        ((LxComponent) rec1).setName(LxAbstractDyno.getPartLabel(1));
        // The four points form a kite spanning x 30 to 50 and y 30 to 60, centered on x 40, which
        // is the square's horizontal middle.
        LxPolyline pol1 = new LxPolyline();
        ((LxAbstractPolyline) pol1).addPoint(40.0, 60.0);
        ((LxAbstractPolyline) pol1).addPoint(50.0, 50.0);
        ((LxAbstractPolyline) pol1).addPoint(40.0, 30.0);
        ((LxAbstractPolyline) pol1).addPoint(30.0, 50.0);
        ((LxAbstractPolyline) pol1).setClosed(true);
        ((LxElement) pol1).setPaint(Color.red);
        ((LxComponent) pol1).setName(LxAbstractDyno.getPartLabel(2));
        ((LxAbstractGroup) this).add(rec1);
        ((LxAbstractGroup) this).add(pol1);
    }
}
