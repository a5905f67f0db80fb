/*
 * Lets the user copy one element's style onto the currently selected elements. Pressing the grab
 * button starts a grab: the unlocked selected objects are hidden and deselected, the view gets a
 * crosshair cursor and an Esc binding, and StyleGrabListener waits for a press on the view. A
 * press on an element stores it in _style and ends the grab through _grabCleanUp, which restores
 * the cursor, the Esc binding and the hidden objects. The grab also ends on Esc or when the dialog
 * closes. Apply then hands the grabbed element's style to each unlocked selected LxElement.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainerAdapter;
import com.gardaria.jloox.LxContainerEvent;
import com.gardaria.jloox.LxElement;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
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

/**
 * Allows the user to give the selected elements the style of another element.
 *
 */
final class ShareStyleAction extends AbstractDialogAction implements Constants
{
  /**
   * Prefix for every resource key below, so DIALOG_TITLE becomes "share-style-dialogTitle".
   */
  private final static String ACTION = "share-style-dialog";

  private final static String DIALOG_TITLE = ACTION + "Title";
  private static final String DIALOG_ERROR_TITLE = ACTION + "ErrorTitle";

  private static final String NO_STYLE_POSSIBLE_ERR = ACTION + "NoStylePossibleError";

  private static final String UNKNOWN_STYLE_STR = ACTION + "UnknownStyleLabel";
  private static final String STYLE_STR = ACTION + "StyleLabel";
  private static final String GRAB_STYLE_STR = ACTION + "GrabStyleLabel";
  private static final String NO_STYLE_ERR = ACTION + "NoStyleError";
  private static final String STYLE_IN_SELECTION_ERR = ACTION + "StyleInSelectionError";

  /**
   * Keystroke bound on the view during a grab so that Esc cancels it.
   */
  private static final KeyStroke ESC_KEY = KeyStroke.getKeyStroke((char)KeyEvent.VK_ESCAPE);

  /**
   * Set once in the constructor to the graph's first view; StyleGrabListener reads it to find the
   * element under the mouse.
   */
  LxAbstractView _view = null;

  JLabel _grab_label = new JLabel("                "+Resources.get(UNKNOWN_STYLE_STR)+"                ");

  /**
   * Non-null only while a grab is in progress, holding the objects hidden when it began;
   * _grabCleanUp uses it as its guard.
   */
  private LxComponent[] _hidden = null;

  /**
   * Element whose style will be applied; set by StyleGrabListener and cleared when that element is
   * removed from the graph.
   */
  LxElement _style = null;

  /**
   * The view's cursor saved at grab start; it stays non-null until the restore timer fires, and
   * the grab button ignores presses meanwhile.
   */
  private Cursor _cursor = null;

  /**
   * Esc action the view had before the grab, so cleanup can put it back.
   */
  private ActionListener _old_action = null;
  /**
   * One listener instance, so the exact object added at grab start can be removed again in
   * cleanup.
   */
  private MouseListener _lstnr = new StyleGrabListener(this);

/**
 * Constructs a ShareStyleAction
 * @param graph The graph whose first view is used to grab a style
 */

  public ShareStyleAction(LxAbstractGraph graph)
  {
    super(ACTION,
          Constants.BLANK,
          Constants.BLANK,
          "com/gardaria/jloox/editor/images/share.gif",
          false);

    this._graph = graph;
    _view = graph.getView(0);
  }

  public void processAction(ActionEvent e)
  {
    // The dialog is built only once; later invocations just show it again and focus its button.
    if (this._dialog != null)
    {
      this._dialog.show();
      this._focusButton.requestFocus();
      return;
    }

    JPanel panel = new JPanel();

    JPanel stylePanel = new JPanel();

    JLabel styleLabel = new JLabel(Resources.get(STYLE_STR) + ":");

    GridBagLayout styleLayout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();

    JButton grabButton = new JButton(Resources.get(GRAB_STYLE_STR));

    // Registered only on the first invocation, when the dialog is built, so it is not added twice.
    _graph.addContainerListener(new LxContainerAdapter()
                                {
                                  public void componentRemoved(LxContainerEvent event)
                                  {
                                    if (event.getComponent() == _style)
                                    {
                                      _style = null;
                                      _grab_label.setText("                "+Resources.get(UNKNOWN_STYLE_STR)+"                ");
                                    }
                                  }
                                });

    grabButton.addActionListener(new ActionListener()
                        {
                        public void actionPerformed(ActionEvent e)
                        {
                          // A grab is still active, or its cursor restore is pending, so a second
                          // press is ignored.
                          if (_cursor != null)
                          {
                            return;
                          }

                          LxComponent[] objects = _graph.getUnlockedSelectedObjects();
                          // If every component is selected, hiding them all leaves nothing to
                          // click; with 3 components and 3 unlocked selected objects the grab is
                          // refused.
                          if (objects.length == _graph.getComponentCount())
                          {
                            String msg = Resources.get(NO_STYLE_POSSIBLE_ERR);
                            String title = Resources.get(DIALOG_ERROR_TITLE);
                            DialogFrame.showConfirmDialog(
                              _dialog.getDialog(),
                              msg,
                              title,
                              JOptionPane.DEFAULT_OPTION,
                              JOptionPane.ERROR_MESSAGE);
                            return;
                          }

                          // Remember these so that we can turn them back on after picking the style

                          _hidden = objects;

                          // Bring the graph's frame to the front

                          Util.getFrame(_graph).toFront();

                          // Pick up focus to grab any Esc keypress events

                          _view.requestFocus();

                          // Show crosshairs while the style is being chosen

                          _cursor = _view.getCursor();
                          _view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));

                          // If escape is pressed, clean up and show the dialog again

                          ActionListener escaper = new ActionListener()
                                                   {
                                                     public void actionPerformed(ActionEvent e)
                                                     {
                                                       _grabCleanUp();
                                                       _dialog.show();
                                                       _dialog.requestFocus();
                                                     }
                                                   };

                          // Keep the view's existing Esc action so it can be restored after the
                          // grab.
                          _old_action =
                            _view.getActionForKeyStroke(ESC_KEY);
                          _view.registerKeyboardAction(
                              escaper,
                              ESC_KEY,
                              JComponent.WHEN_IN_FOCUSED_WINDOW);


                          // Unselect and hide all selected objects until the user picks a style element

                          for (int i=0; i<objects.length; i++)
                          {
                            // Hidden objects cannot be picked as the style source.
                            objects[i].setVisible(false);
                            objects[i].setSelected(false);
                          }

                          // We want the next (single) mouse press to grab the style
                          _view.addMouseListener(_lstnr);
                        }
                        });

    stylePanel.setLayout(styleLayout);
    stylePanel.setBorder(stdBorder);

    constraints.gridwidth = 1;
    styleLayout.setConstraints(styleLabel, constraints);
    stylePanel.add(styleLabel);

    // REMAINDER ends the row, so the label finishes the first row and the button takes a row of
    // its own.
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    styleLayout.setConstraints(_grab_label, constraints);
    stylePanel.add(_grab_label);

    styleLayout.setConstraints(grabButton, constraints);
    stylePanel.add(grabButton);

    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    panel.add(Box.createVerticalStrut(6));
    panel.add(stylePanel);

    _createDialog(
      this._graph,
      Resources.get(DIALOG_TITLE),
      panel,
      null,
      APPLY_BUTTON);
  }

/**
 * Gives the grabbed element's style to all unlocked selected elements.
 */

  protected void _apply()
  {
    // No style has been grabbed yet

    if (_style == null)
    {
      String msg = Resources.get(NO_STYLE_ERR);
      String title = Resources.get(DIALOG_ERROR_TITLE);
      DialogFrame.showConfirmDialog(
        this._dialog.getDialog(),
        msg,
        title,
        JOptionPane.DEFAULT_OPTION,
        JOptionPane.ERROR_MESSAGE);
      return;
    }

    if (!checkParts())
    {
      return;
    }

    // Check to make sure that the style isn't in the selection set

    LxComponent[] objects = this._graph.getUnlockedSelectedObjects();

    // The style source must not also be a target; the user may have reselected it after grabbing.
    for (int i=0; i<objects.length; ++i)
    {
      if (_style == objects[i])
      {
        String msg = Resources.get(STYLE_IN_SELECTION_ERR);
        String title = Resources.get(DIALOG_ERROR_TITLE);
        DialogFrame.showConfirmDialog(
          this._dialog.getDialog(),
          msg,
          title,
          JOptionPane.DEFAULT_OPTION,
          JOptionPane.ERROR_MESSAGE);
        return;
      }
    }

    // Fetched once and handed to every target.
    LxAbstractStyle style = _style.getStyle();

    for (int i=0; i<objects.length; ++i)
    {
      // Selected objects that are not LxElements have no style to set and are skipped.
      if (objects[i] instanceof LxElement)
        ((LxElement)objects[i]).setStyle(style);
    }
  }

  protected void _close()
  {
    // Closing the dialog mid-grab must still restore the view and the hidden objects.
    _grabCleanUp();
  }

  final void _grabCleanUp()
  {
    // Returns when no grab is active, so the listener, Esc and close can all call this without
    // undoing anything twice.
    if (_hidden == null)
    {
      return;
    }

    _view.removeMouseListener(_lstnr);

    // Restore the cursor after a short delay

    Timer timer = new Timer(500,
      new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          _view.setCursor(_cursor);
          _cursor = null;
        }
      });
    // One-shot: _cursor becomes null only after 500 ms, so a new grab cannot start before the old
    // cursor is back.
    timer.setRepeats(false);
    timer.start();

    // Give the view its own Esc action back
    _view.unregisterKeyboardAction(ESC_KEY);
    // If the view had no Esc action before, the key is left unbound.
    if (_old_action != null)
      _view.registerKeyboardAction(_old_action, ESC_KEY, JComponent.WHEN_IN_FOCUSED_WINDOW);

    // Show and reselect the hidden objects again

    for (int i=0; i<_hidden.length; ++i)
    {
      LxComponent o = _hidden[i];
      o.setVisible(true);
      o.setSelected(true);
    }
    // Marks the grab as finished, so later calls return at once.
    _hidden = null;
  }
}
