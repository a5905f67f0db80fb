/*
 * When a number field gains focus, marks it not up to date and selects all its text, so that
 * typing replaces the old value.
 */
package com.gardaria.jloox.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class NumberFieldFocusListener extends FocusAdapter {
   private final AbstractDialogAction.JNumberField field;
   
   NumberFieldFocusListener(AbstractDialogAction.JNumberField field) {
      this.field = field;
   }

   public void focusGained(FocusEvent e) {
      field._up_to_date = false;
      field.selectAll();
   }

}
