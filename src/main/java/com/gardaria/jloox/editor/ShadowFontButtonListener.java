/*
 * On release of the font push button, opens the text dialog's font chooser with the owner's
 * current font and text, and keeps the chosen font in the owner.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxMouseAdapter;
import com.gardaria.jloox.LxMouseEvent;
import com.gardaria.jloox.LxPushButton;

import java.awt.Font;

class ShadowFontButtonListener extends LxMouseAdapter
{
  private final ShadowPluginAction owner;

  ShadowFontButtonListener(ShadowPluginAction owner)
  {
    this.owner = owner;
  }

  public void mouseReleased(LxMouseEvent e)
  {
    LxPushButton button = (LxPushButton) e.getLxComponent();
    // A release outside the button's bounds does nothing.
    if (e.getLxComponent().contains(e.getX(), e.getY()))
    {
      if (owner._action == null)
      {
        // The text dialog action is looked up on the first use and kept in the owner for later
        // releases.
        owner._action = (TextDialogAction) owner._jlm.getAction("text-dialog");
      }
      if (owner._action != null)
      {
        Font font = owner._action.showFontChooserDialog(owner._frame.getDialog(), owner._font, owner._text.getText());
        if (font != null)
        {
          owner._font = font;
        }
      }
    }
  }
}
