/*
 * Timer handler of a position button that accelerates while held: each tick counts up step, and
 * when step reaches speedNumber it moves to the next speedCurve row. That row gives the new tick
 * count and speed, and _delta takes the new speed with its old sign.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PositionButtonTimerListener implements ActionListener {
    private final GeometryDialogAction.JPositionButton button;
    
    PositionButtonTimerListener ( GeometryDialogAction.JPositionButton jpb ) {
        this.button = jpb;
    }

    public void actionPerformed(ActionEvent e)
    {
        button.step++;
        if (button.step == button.speedNumber) {
            button.speedStep++;
            button.step = 0;
            button.speedNumber = button.speedCurve[button.speedStep][0];
            button.speed = button.speedCurve[button.speedStep][1];
            // With a row of {5, 3}, a negative _delta becomes -3 and stays there for the next five
            // ticks.
            button._delta = button._delta >= 0 ? button.speed : -1 * button.speed;
        }
        // The dialog applies _delta on every tick, also on a tick that just changed speed.
        button.dialog._apply(button);
    }

}
