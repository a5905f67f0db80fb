package com.gardaria.jloox.editor;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class AbstractDialogActionClosure12 extends InternalFrameAdapter {
   private final AbstractDialogAction action;
   
   AbstractDialogActionClosure12(AbstractDialogAction action) {
      this.action = action;
   }

   public void internalFrameClosing(InternalFrameEvent e) {
      action._close();
   }

}
