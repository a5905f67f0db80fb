/*
 * Provides a dialog for choosing one component of the graph as the clip of every unlocked selected
 * component. Pressing the grab button hides and deselects those components, switches the first
 * view to a crosshair cursor, and installs an Esc action and a mouse listener. A click on a
 * component records it as _clip. _grabCleanUp undoes all of this and runs after a successful
 * click, on Esc, or when the dialog closes. A container listener forgets the clip if it is removed
 * from the graph, and _apply refuses to run when there is no clip or when the clip is itself among
 * the targets.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/** This dialog sets a grabbed Component as the clip of the selected Components.
 */

final class ClipAction extends AbstractDialogAction implements Constants {
  public ClipAction(LxAbstractGraph graph) {
    super(ACTION,BLANK,BLANK,IMAGE_PATH + "clip.gif",false);
    _graph = graph;
    // Grabbing always works on the graph's first view.
    _view = _graph.getView(0);
    }

  public void processAction(ActionEvent e) {
    // Unlike other dialogs, reopening does not refresh any state; the previously grabbed clip is
    // kept.
    if (_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      return;
      }

    JPanel panel = new JPanel();
    JPanel grab_panel = new JPanel();
    JLabel grab_sub_label = new JLabel(Resources.get(CLIP_STR) + ":");
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();
    JButton grab_button = new JButton(Resources.get(GRAB_CLIP_STR));

    // Registered once, when the dialog is first built; the reset label text uses the same space
    // padding as the initial label.
    _graph.addContainerListener(new LxContainerAdapter() {
      public void componentRemoved(LxContainerEvent e) {
	LxComponent c = e.getComponent();
	if (c == _clip) {
	  _clip = null;
	  _grab_label.setText("                " + Resources.get(UNKNOWN_CLIP_STR) +
	      	                            "                ");
	  }
	}
      });

    grab_button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	// We are already grabbing component.
	if (_cursor != null) {
	  return;
	  }

	// Check to make sure there is something to grab.
	LxComponent[] objects = _graph.getUnlockedSelectedObjects();
	// If all components are unlocked and selected, hiding them would leave nothing to click; for
	// example, 3 components all selected gives 3 == 3 and shows the error.
	if (objects.length == _graph.getComponentCount()) {
	  String err_msg = Resources.get(NO_CLIP_POSSIBLE_ERR);
	  String err_title_label = Resources.get(DIALOG_ERROR_TITLE);
	  DialogFrame.showConfirmDialog(_dialog.getDialog(),err_msg,err_title_label,JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
	  return;
	  }

	// Kept so cleanup can show and reselect exactly these components again.
	_hidden = objects;

	// Change mouse so user is ready to grab a Component.
	Util.getFrame(_graph).toFront();
	_view.requestFocus();
	// The current cursor is saved before being replaced so cleanup can restore it.
	_cursor = _view.getCursor();
	_view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

	// Setup escape key to quit grab mode.
	ActionListener action = new ActionListener() {
	  public void actionPerformed(ActionEvent e) {
	    _grabCleanUp();
	    _dialog.show();
	    _dialog.requestFocus();
	    }
	  };
	// Registering our action replaces the view's own Esc binding, so the old one is saved for
	// cleanup.
	_old_action = _view.getActionForKeyStroke(ESC_KEY);
	_view.registerKeyboardAction(action,ESC_KEY,JComponent.WHEN_IN_FOCUSED_WINDOW);

	// Hide components.
	for (int i=0;i<objects.length;i++) {
	  objects[i].setVisible(false);
	  objects[i].setSelected(false);
	  }
	// The click listener is attached last, once the view is fully in grab mode.
	_view.addMouseListener(_lstnr);
	}
      });

    grab_panel.setLayout(gridBag);
    grab_panel.setBorder(stdBorder);
    c.gridwidth = 1;
    gridBag.setConstraints(grab_sub_label, c);
    grab_panel.add(grab_sub_label);
    c.gridwidth = GridBagConstraints.REMAINDER;
    gridBag.setConstraints(_grab_label, c);
    grab_panel.add(_grab_label);
    gridBag.setConstraints(grab_button, c);
    grab_panel.add(grab_button);
    panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalStrut(6));
    panel.add(grab_panel);

    _createDialog(_graph,Resources.get(DIALOG_TITLE),panel,null,APPLY_BUTTON);
    }

  protected void _apply() {
    // Errors are shown with the dialog as parent, and nothing is changed.
    if (_clip == null) {
      String err_msg = Resources.get(NO_CLIP_ERR);
      String err_title_label = Resources.get(DIALOG_ERROR_TITLE);
      DialogFrame.showConfirmDialog(_dialog.getDialog(),err_msg,err_title_label,JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
      return;
      }

    // Check if clip is part of selection.
    LxComponent[] objects = _graph.getUnlockedSelectedObjects();
    // The clip may not be one of the components it is applied to.
    for (int i=0;i<objects.length;i++) if (_clip == objects[i]) {
      String err_msg = Resources.get(CLIP_IN_SELECTION_ERR);
      String err_title_label = Resources.get(DIALOG_ERROR_TITLE);
      DialogFrame.showConfirmDialog(_dialog.getDialog(),err_msg,err_title_label,JOptionPane.DEFAULT_OPTION,JOptionPane.ERROR_MESSAGE);
      return;
      }

    // Reset clip.
    for (int i=0;i<objects.length;i++) objects[i].setClipComponent(_clip);
    }

  /**
   * Closing the dialog in the middle of a grab still restores the view and the hidden components.
   */
  protected void _close() {
    _grabCleanUp();
    }

  /**
   * Safe to call repeatedly: a null _hidden means no grab is active, so a second call does
   * nothing.
   */
  final void _grabCleanUp() {
    // Do nothing if we're not grabbing Component.
    if (_hidden == null) return;

    // Stop listening for grab clicks.
    _view.removeMouseListener(_lstnr);

    // Restore the cursor after a short delay.
    Timer timer = new Timer(500,new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	_view.setCursor(_cursor);
	_cursor = null;
        }
      });
    // One-shot timer; until it fires, the non-null cursor keeps the grab button disabled.
    timer.setRepeats(false);
    timer.start();

    // Give the view its own Esc action back.
    _view.unregisterKeyboardAction(ESC_KEY);
    // If the view had no Esc action before, it is left with none.
    if (_old_action != null)
      _view.registerKeyboardAction(_old_action,ESC_KEY,JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Show components.
    for (int i=0;i<_hidden.length;i++) {
      LxComponent component = _hidden[i];
      component.setVisible(true);
      // The hidden components become selected again, restoring the selection the grab started
      // from.
      component.setSelected(true);
      }
    // Release array of objects.
    _hidden = null;
    }

  LxAbstractView _view = null;
  LxComponent _clip = null;
  /**
   * The padding spaces widen the label so it has room for a component's text.
   */
  JLabel _grab_label = new JLabel("                " + Resources.get(UNKNOWN_CLIP_STR) +
			                      "                ");

  private static final String DIALOG_ACTION             = "clip-dialog";
  private static final String DIALOG_TITLE              = DIALOG_ACTION + "Title";
  private static final String DIALOG_ERROR_TITLE        = DIALOG_ACTION + "ErrorTitle";
  private static final String NO_CLIP_POSSIBLE_ERR      = DIALOG_ACTION + "NoClipPossibleError";
  private static final String UNKNOWN_CLIP_STR          = DIALOG_ACTION + "UnknownClipLabel";
  private static final String CLIP_STR                  = DIALOG_ACTION + "ClipLabel";
  private static final String GRAB_CLIP_STR             = DIALOG_ACTION + "GrabClipLabel";
  private static final String NO_CLIP_ERR               = DIALOG_ACTION + "NoClipError";
  private static final String CLIP_IN_SELECTION_ERR     = DIALOG_ACTION + "ClipInSelectionError";
  private static final String ACTION                    = DIALOG_ACTION;

  /**
   * Built from character 27, the ASCII escape character.
   */
  private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke('\u001B');  // Esc

  /**
   * Non-null only while a grab is active; it is the flag _grabCleanUp checks.
   */
  private LxComponent[] _hidden = null;
  private Cursor _cursor = null;
  private ActionListener _old_action = null;

  private MouseListener _lstnr = new MouseAdapter() {
    public void mousePressed(MouseEvent e) {
      LxComponent component = _view.getLxComponentAt(e.getX(),e.getY());
      // Clicks on empty space are ignored, and grab mode stays active.
      if (component != null) { 
	_grab_label.setText(component.toString());
	_clip = component;
	// The clip is deselected so it does not stay selected next to the components restored by
	// cleanup.
	_clip.setSelected(false);
	_grabCleanUp();
	_dialog.toFront();
        }
      }
    };
  }
