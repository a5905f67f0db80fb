/*
 * Runs the dialog action's close hook when its internal frame is closing, before the hide-on-close
 * setting hides the frame.
 */
package com.gardaria.jloox.editor;

import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class DialogInternalFrameListener extends InternalFrameAdapter {
   private final AbstractDialogAction action;
   
   DialogInternalFrameListener(AbstractDialogAction action) {
      this.action = action;
   }

   public void internalFrameClosing(InternalFrameEvent e) {
      action._close();
   }

}
