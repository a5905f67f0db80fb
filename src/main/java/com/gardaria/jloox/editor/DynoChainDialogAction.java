/*
 * Builds a dialog that links the selected graph components to one variable the user picks by
 * clicking in the graph's first view. The grab button hides the unlocked selection, sets a
 * crosshair cursor and installs a mouse listener. A click on an LxVariable records it, restores
 * the hidden components and cursor, and removes the listener. Apply then registers each selected
 * LxVariableListener with that variable. The fields _variable, _hidden and _cursor are shared
 * between these handlers, and a container listener clears _variable if that component leaves the
 * graph.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxVariable;
import com.gardaria.jloox.LxVariableListener;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class DynoChainDialogAction extends AbstractDialogAction
    implements Constants {

  private static final String ACTION = "dyno-chain-dialog";
  // resources
  private static final String DIALOG_TITLE = "dyno-chain-dialogTitle";
  private static final String DIALOG_ERROR_TITLE = "dyno-chain-dialogErrorTitle";
  private static final String LINK_STR = "dyno-chain-dialogLinkLabel";
  private static final String UNKNOWN_LINK_STR = "dyno-chain-dialogUnknownLinkLabel";
    private static final String GRAB_LINK_STR = 
	"dyno-chain-dialogGrabDynoLabel";
  private static final String NO_LINK_POSSIBLE_ERR = 
    "dyno-chain-dialogNoLinkPossibleError";
  private static final String NO_LINK_ERR = 
    "dyno-chain-dialogNoLinkError";
  private static final String LINK_IN_SELECTION_ERR = 
    "dyno-chain-dialogLinkInSelectionError";

  /**
   * Always the graph's view 0, fixed in the constructor; both cursor switching and click picking
   * happen here.
   */
  LxAbstractView _view = null;
  /**
   * Shows the picked variable's text, or this padded unknown-link text while none is picked; the
   * container listener resets it to the same padded text.
   */
  JLabel _grab_label = new JLabel("                "
				  +Resources.get(UNKNOWN_LINK_STR)+"                ");
  LxVariable _variable = null;
  /**
   * The unlocked selection hidden during a grab; the mouse listener makes it visible and selected
   * again.
   */
  LxComponent[] _hidden = null;
  /**
   * Cursor saved before the crosshair is set; being non-null also marks a grab in progress, which
   * the grab button checks.
   */
  Cursor _cursor = null;

  private MouseListener _lstnr = new MouseAdapter() {
    public void mousePressed(MouseEvent event) {
      // A click on a component that is not a variable only deselects it, and the listener stays
      // installed so the user can click again.
      LxComponent el = _view.getLxComponentAt(event.getX(), event.getY());
      if (el != null) {
        if (el instanceof LxVariable) {
          _grab_label.setText("" + el);
          _variable = (LxVariable) el;
          _view.removeMouseListener(this);
          _view.setCursor(_cursor);
          _cursor = null;
          // Restoring visibility and selection matters because _apply reads the unlocked selection
          // again; without this loop, nothing would be linked.
          for (int i = 0; i < _hidden.length; i++) {
            LxComponent except = _hidden[i];
            except.setVisible(true);
            except.setSelected(true);
          }
          _hidden = null;
        }
        // Runs after the restore loop, so the clicked element ends up deselected and is not in the
        // set _apply links.
        el.setSelected(false);
      }
    }
  };

  public DynoChainDialogAction(LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, null, false);
    _graph = graph;
    _view = _graph.getView(0);
  }

  public void processAction(ActionEvent event) {    

    // The dialog is built once and reused, so the listeners below are registered only on the first
    // call.
    if(_dialog!=null) {
      _dialog.show();
      _focusButton.requestFocus();
      return;
    }

    final JPanel panel = new JPanel();

    final JLabel linkLabel = new JLabel(Resources.get(LINK_STR));
    final GridBagLayout layout = new GridBagLayout();
    final GridBagConstraints constraints = new GridBagConstraints();
    final JButton grabLinkButton = new JButton(Resources.get(GRAB_LINK_STR));
    _graph.addContainerListener(new LxContainerAdapter() {
      public void componentRemoved(LxContainerEvent event) {
	if (event.getComponent() == _variable) {
	  _variable = null;
	  _grab_label.setText("                "
			      +Resources.get(UNKNOWN_LINK_STR)+"                ");
	}
      }
    });

    grabLinkButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Ignores further presses while a grab is in progress, so the saved cursor and hidden set
        // are not overwritten.
        if (_cursor!=null) return;
	final LxComponent[] except = _graph.getUnlockedSelectedObjects();
	// If every component is in the unlocked selection, nothing outside it can be picked; for
	// example, 3 components with 3 selected shows the error.
	if (except.length==_graph.getComponentCount()) {
	  final String msg = Resources.get(NO_LINK_POSSIBLE_ERR);
	  final String title = Resources.get(DIALOG_ERROR_TITLE);
	  DialogFrame.showConfirmDialog(_dialog.getDialog(), msg, title,
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE);
	  return;
	}
	boolean canLink = false;
        // Copies the selection into a Vector so the scan below can test membership with contains.
        Vector expt = new Vector();
        for (int i=0; i<except.length; i++) expt.addElement(except[i]);
	// A grab only starts when at least one LxVariable lies outside the selection.
	for (int i=0,l=_graph.getComponentCount(); i<l; i++) {
	  LxComponent el = _graph.getComponent(i);
	  if (el instanceof LxVariable && !expt.contains(el)) {
	    canLink = true;
	    break;
	  }
	}
	if (!canLink) {
	  final String msg = Resources.get(NO_LINK_ERR);
	  final String title = Resources.get(DIALOG_ERROR_TITLE);
	  DialogFrame.showConfirmDialog(_dialog.getDialog(), msg, title,
					JOptionPane.DEFAULT_OPTION, 
					JOptionPane.ERROR_MESSAGE);
	  return;
	}
        // hide the selection while the user picks the variable to link to
        _hidden = except;
        _cursor = _view.getCursor();
        _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        for (int i = 0; i < except.length; i++) {
          except[i].setVisible(false);
        }
        _view.addMouseListener(_lstnr);
      }
    });
    panel.setLayout(layout);
    panel.setBorder(stdHalfBorder);
    constraints.weighty = 1.0D;
    constraints.weightx = 1.0D;
    constraints.insets = stdInsets;
    panel.setLayout(layout);
    panel.setBorder(stdHalfBorder);
    constraints.gridwidth = 1;
    layout.setConstraints(linkLabel, constraints);
    panel.add(linkLabel);
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    layout.setConstraints(_grab_label, constraints);
    panel.add(_grab_label);
    layout.setConstraints(grabLinkButton, constraints);
    panel.add(grabLinkButton);
    _createDialog(_graph, Resources.get(DIALOG_TITLE), panel, null, APPLY_BUTTON);
  }
  
  /**
   * Checks in order that a variable was picked, that the inherited checkParts passes, and that the
   * variable is not itself in the selection; only then are selected components linked. Selected
   * components that are not LxVariableListener are skipped.
   */
  protected void _apply() {
    if (_variable==null) {
      String msg = Resources.get(NO_LINK_ERR);
      String title = Resources.get(DIALOG_ERROR_TITLE);
      DialogFrame.showConfirmDialog(_dialog.getDialog(), msg, title,
				    JOptionPane.DEFAULT_OPTION, 
				    JOptionPane.ERROR_MESSAGE);
      return;
    }
    if (!checkParts()) return;
    LxComponent[] objects = _graph.getUnlockedSelectedObjects();
    for (int i = 0; i < objects.length; i++) {
      if (_variable == objects[i]) {
        String msg = Resources.get(LINK_IN_SELECTION_ERR);
        String title = Resources.get(DIALOG_ERROR_TITLE);
        DialogFrame.showConfirmDialog(_dialog.getDialog(), msg, title,
                                      JOptionPane.DEFAULT_OPTION,
                                      JOptionPane.ERROR_MESSAGE);
        return;
      }
    }
    for (int i = 0; i < objects.length; i++) {
      LxComponent o = objects[i];
      if (o instanceof LxVariableListener) {
        _variable.addVariableListener((LxVariableListener) o);
      }
    }
  }
}
