/*
 * Passes selection changes in the browser tree on to the graph: each node added to or removed from
 * the tree selection flips the selected state of its component, if that component sits directly in
 * the graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

class BrowserTreeSelectionListener implements TreeSelectionListener {
  BrowserTreeSelectionListener(BrowserDialogAction.LxJTree tree) {
    super();
    _tree = tree;
    }

  public void valueChanged(TreeSelectionEvent e) {
    // getPaths gives every path whose selection changed, whether added or removed, which is why
    // one toggle fits each.
    TreePath paths[] = e.getPaths();
    LxAbstractView view = _tree.owner._graph.getView(0);
    Graphics2D g = (Graphics2D)((JComponent)view).getGraphics();
    double scale = view.getZoomFactor();

    // Nested components are skipped, so picking a node inside a group leaves the graph unchanged.
    for (int i=0;i<paths.length;i++) {
      LxComponent component = 
	  (LxComponent)((DefaultMutableTreeNode)paths[i].getLastPathComponent()).getUserObject();

      // Toggle the selection of top-level components.
      if (component.getParent() == _tree.owner._graph)
	component.setSelected(!component.isSelected());
      }
    g.dispose();
    }

  private final BrowserDialogAction.LxJTree _tree;
  }
