/*
 * On each resize of the watched component, lays out the scroll pane again and nudges both scroll
 * bars so their listeners hear a finished change.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;

class BrowserScrollPaneListener extends ComponentAdapter {
  BrowserScrollPaneListener(BrowserDialogAction owner,JScrollPane sp) {
    _owner = owner;
    _sp = sp;
  }

  public void componentResized(ComponentEvent e) {
    // Layout comes first so the bars already hold the new extents.
    _sp.doLayout();
    JScrollBar vsb = _sp.getVerticalScrollBar();
    JScrollBar hsb = _sp.getHorizontalScrollBar();

    if (vsb != null)
      vsb.setValueIsAdjusting(true);
    if (hsb != null)
      hsb.setValueIsAdjusting(true);
    // Turning adjusting on and back off fires change events on each bar's model, the last with
    // adjusting false, even when the value stayed.
    if (vsb != null)
      vsb.setValueIsAdjusting(false);
    if (hsb != null)
      hsb.setValueIsAdjusting(false);
  }

  private final BrowserDialogAction _owner;
  private final JScrollPane _sp;
}
