/*
 * On an action event in a number field, marks the field not up to date and makes the dialog action
 * that owns it apply its values.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NumberFieldActionListener implements ActionListener {
   private final AbstractDialogAction.JNumberField field;
   
   NumberFieldActionListener(AbstractDialogAction.JNumberField field) {
      this.field = field;
   }

   public void actionPerformed(ActionEvent e) {
      field._up_to_date = false;
      // apply the dialog owning the field
      field.getAction()._apply();
   }

}
