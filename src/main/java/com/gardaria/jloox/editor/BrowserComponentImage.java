/*
 * Component that paints one LxComponent scaled into a box rather than its own bounds.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxComponent;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

class BrowserComponentImage extends JComponent {
  BrowserComponentImage(LxComponent component) {
    super();
    _component = component;
  }

  public void paint(Graphics g) {
    // The box is BrowserDialogAction.imageBounds, so every image gets the same place and size.
    Lx.paintComponentInBox((Graphics2D)g,_component,BrowserDialogAction.imageBounds);
    }

  private final LxComponent _component;
  }
