package com.gardaria.jloox.editor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class AbstractDialogActionClosure11 extends WindowAdapter {
   private final AbstractDialogAction action;
   
   AbstractDialogActionClosure11(AbstractDialogAction action) {
      this.action = action;
   }

   public void windowClosing(WindowEvent e) {
      action._close();
   }

}
