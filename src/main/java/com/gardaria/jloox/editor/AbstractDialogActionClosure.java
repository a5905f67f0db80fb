package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AbstractDialogActionClosure implements ActionListener {
   private final AbstractDialogAction.JNumberField field;
   
   AbstractDialogActionClosure(AbstractDialogAction.JNumberField field) {
      this.field = field;
   }

   public void actionPerformed(ActionEvent e) {
      field._up_to_date = false;
      // apply the dialog owning the field
      field.getAction()._apply();
   }

}
