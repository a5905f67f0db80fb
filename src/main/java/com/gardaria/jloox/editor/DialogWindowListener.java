/*
 * Runs the dialog action's close hook when its window is closing, before the hide-on-close setting
 * hides it.
 */
package com.gardaria.jloox.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class DialogWindowListener extends WindowAdapter {
   private final AbstractDialogAction action;
   
   DialogWindowListener(AbstractDialogAction action) {
      this.action = action;
   }

   public void windowClosing(WindowEvent e) {
      action._close();
   }

}
