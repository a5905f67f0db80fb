/*
 * Cell panel for the browser tree: paints its children, then an expand sign, a fixed square frame
 * and, when focused, an outline.
 */
package com.gardaria.jloox.editor;

import java.awt.Graphics;
import java.awt.LayoutManager;

import javax.swing.JPanel;

class BrowserCellPanel extends JPanel {
  BrowserCellPanel(boolean leaf, int height,boolean expanded,boolean has_focus,
                    int width,LayoutManager lm) {

    super(lm);
    _leaf = leaf;
    _height = height;
    _expanded = expanded;
    _has_focus = has_focus;
    _width = width;
    }

  public void paint(Graphics g) {
    super.paint(g);
    if (!_leaf) {
      // The minus bar is 8 by 2 pixels around mid-height; for a height of 40 it covers rows 19 and
      // 20.
      g.drawRect(38,(_height>>1)-1,7,1);
      // A collapsed node adds a vertical bar through it, making a plus.
      if (!_expanded) g.drawRect(41,(_height>>1)-4,1,7);
      }
    g.setColor(BrowserDialogAction.focusBorderColor);
    g.drawRect(0,0,33,33);
    // Width minus one keeps the outline inside the panel.
    if (_has_focus) g.drawRect(0,0,_width-1,_height-1);
    }

  private final boolean _leaf;
  private final int _height;
  private final boolean _expanded;
  private final boolean _has_focus;
  private final int _width;
  }
