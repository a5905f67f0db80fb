/*
 * Mouse listener that, during a grab, takes the element under the first press as the style source
 * and ends the grab.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxElement;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class StyleGrabListener extends MouseAdapter
{
  private final ShareStyleAction owner;

  StyleGrabListener(ShareStyleAction owner)
  {
    this.owner = owner;
  }

  public void mousePressed(MouseEvent event)
  {
    LxComponent comp = owner._view.getLxComponentAt(event.getX(), event.getY());
    // A press on empty space or on a non-element changes nothing and keeps the grab active.
    if (comp != null && comp instanceof LxElement)
    {
      owner._grab_label.setText(comp.toString());
      owner._style = (LxElement)comp;
      owner._style.setSelected(false);
      owner._grabCleanUp();
      owner._dialog.toFront();
    }
  }
}
