/*
 * Mouse handler that drives auto-repeat on a position button together with the timer listener.
 */
package com.gardaria.jloox.editor;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PositionButtonMouseListener extends MouseAdapter {
    private final GeometryDialogAction.JPositionButton button;
     PositionButtonMouseListener ( GeometryDialogAction.JPositionButton jpb ) {
        this.button = jpb;
     }

     /**
      * Applies one step at once, then resets the acceleration to the first speedCurve row, keeping
      * the sign of _delta, and restarts the timer.
      */
     public void mousePressed (MouseEvent e)
     {
        button.dialog._apply(button);
        button.speedStep = 0;
        button.step = 0;
        button.speedNumber = button.speedCurve[0][0];
        button.speed = button.speedCurve[0][1];
        button._delta = button._delta >= 0 ? button.speed : -1 * button.speed;
        button.timer.restart();
     }

     /**
      * Stops repeating and brings the step back to magnitude 1, keeping the direction, so that
      * single clicks move by one unit.
      */
     public void mouseReleased (MouseEvent e)
     {
        button.timer.stop();
        button._delta = button._delta >= 0 ? 1 : -1;
     }
}
