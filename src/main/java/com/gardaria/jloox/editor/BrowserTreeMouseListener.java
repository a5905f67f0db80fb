package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxComponent;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class BrowserTreeMouseListener extends MouseAdapter {
  BrowserTreeMouseListener(BrowserDialogAction.LxJTree tree) {
    super();
    _tree = tree;
    }

  public void mousePressed(MouseEvent me) {
    if (me.isPopupTrigger()) { // the trigger comes with the press on some systems
      mouseReleased(me);
      return;
      }

    // paths only returned when clicking over a node.
    int x = me.getX();
    int y = me.getY();
    TreePath selection = _tree.owner._tree.getPathForLocation(x,y);
    if (selection == null) return;

    LxComponent component = 
	(LxComponent)((DefaultMutableTreeNode)selection.getLastPathComponent()).getUserObject();
    _tree.drawHandles(component);
    }

  public void mouseReleased(MouseEvent me) {
    _tree.drawHandles(null);

    if (me.isPopupTrigger()) {
      // get location for click 
      int x = me.getX();
      int y = me.getY();

      // paths only returned when clicking over a node.
      TreePath selection = _tree.owner._tree.getPathForLocation(x,y);
      if (selection == null) return;

      // show parameters only for a selected node
      if (!_tree.owner._tree.isPathSelected(selection)) return;
      
      LxComponent component = 
	  (LxComponent)((DefaultMutableTreeNode)selection.getLastPathComponent()).getUserObject();
      _tree.owner._param_dialog.show(component);
      }
    }

  private final BrowserDialogAction.LxJTree _tree;
  }
