/*
 * Lets the user switch the selected links of a graph between auto-reconnect and fixed connection.
 * The dialog is built on the first call and only reshown afterwards; _update mirrors the first
 * selected unlocked link into the radio buttons, and _apply writes the choice to every selected
 * unlocked link inside one undo edit. recalcEnabled keeps a running count of selected unlocked
 * links so the action is enabled only while there is at least one.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractLink;
import com.gardaria.jloox.LxComponent;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class LinkDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled {
  private static final String ACTION = "link-dialog";
  private static final String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_MESSAGE = ACTION + "Message";
  private static final String CONNECTION_STR = "link-dialogConnectionLabel";
  private static final String AUTO_STR = "link-dialogAutoLabel";
  private static final String FIXED_STR = "link-dialogFixedLabel";
 
  /**
   * Running total moved up or down by recalcEnabled; the action is enabled while it is positive.
   */
  private int _count = 0;
  private final LxAbstractGraph _graph;
  private JRadioButton jRadioButton1;
  private JRadioButton jRadioButton2;
  
  public LinkDialogAction( final LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/link.gif", false);
    _graph = graph;
  }
  
  /**
   * Later calls reuse the existing dialog and refresh it; the radio buttons are created only on
   * the first call, and _update needs them.
   */
  public void processAction( ActionEvent event) {
    if (super._dialog != null) {
      super._dialog.show();
      super._focusButton.requestFocus();
      _update();
      return;
    }
    JPanel panel = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JLabel jLabel1 = new JLabel(Resources.get(CONNECTION_STR));
    jRadioButton1 = new JRadioButton(Resources.get(AUTO_STR));
    jRadioButton2 = new JRadioButton(Resources.get(FIXED_STR));
    ButtonGroup gr = new ButtonGroup();
    panel.setLayout(gridLayout1);
    panel.add(jLabel1, null);
    panel.add(jRadioButton1, null);
    panel.add(jRadioButton2, null);
    gr.add(jRadioButton1);
    gr.add(jRadioButton2);
    _createDialog( _graph, Resources.get(DIALOG_TITLE),
                   panel, null, APPLY_BUTTON | UPDATE_BUTTON);        
    _update();
  }
  
  /**
   * One undo edit wraps all changes so a single undo reverts every link together; components that
   * are not links are skipped.
   */
  protected void _apply() {
    LxComponent[] comps = _graph.getUnlockedSelectedObjects();
    _graph.startUndoEdit("auto reconnect");
    for (int i = 0;i<comps.length;++i) {
      LxComponent comp = comps[i];
      if (comp instanceof LxAbstractLink) {
        ((LxAbstractLink)comp).setAutoReconnected(jRadioButton1.isSelected());
      }
    }
    _graph.finishUndoEdit();
  }
  
  /**
   * Only the first link among the selected unlocked objects is shown; with none, the radio buttons
   * keep their previous state.
   */
  protected void _update() {
    LxComponent[] comps = _graph.getUnlockedSelectedObjects();
    int i=0;
    for (;i<comps.length; ++i) {
      LxComponent comp = comps[i];
      if (comp instanceof LxAbstractLink) {
        break;
      }
    }
    if (i<comps.length) {
      if (((LxAbstractLink)comps[i]).isAutoReconnected()) {
        jRadioButton1.setSelected(true);
      } else {
        jRadioButton2.setSelected(true);
      }
    }
  }
  
  /**
   * Components that are not links are ignored; each call moves _count by one, up for an unlocked
   * selected link and down otherwise.
   */
  public void recalcEnabled(LxComponent comp) {
    if (!(comp instanceof LxAbstractLink)) {
      return;
    }
    if (!comp.isLocked() && comp.isSelected()) {
      ++_count;
    } else {
      --_count;
    }
    super.setEnabled(_count>0);
  }
  
}
