/*
 * Shows a dialog with one numeric field for the graph's animation delay, building it on first use
 * and re-showing it afterwards, and applies the entered value as the graph's animation period.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class AnimSpeedDialogAction
      extends AbstractDialogAction
      implements Constants
{
  private static final String ACTION = "animation-speed-dialog";
  private static final String DIALOG_TITLE = "animation-speed-dialogTitle";
  private static final String DELAY_STR = "animation-speed-dialogDelayLabel";

  private int _delay_val = 50;

  private AbstractDialogAction.JNumberField _delay = null;

  public AnimSpeedDialogAction( LxAbstractGraph graph )
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/speed.gif", true);
    _graph = graph;
  }

  public void processAction( ActionEvent ae )
  {
    // If the dialog is already created then display it
    if ( _dialog != null )
    {
      _dialog.show();
      _focusButton.requestFocus();
      // There is no reset step, so a reopened dialog still shows the last entered delay.
      return;
    }

    JLabel label = new JLabel(Resources.get(DELAY_STR));
    _delay = new AbstractDialogAction.JNumberField(Resources.get(DELAY_STR), true, 50.0, 0.0, Double.POSITIVE_INFINITY);

    JPanel p1 = new JPanel();
    JPanel p2 = new JPanel();

    p2.setLayout(new BorderLayout());
    p2.add(label, BorderLayout.NORTH);
    p2.add(_delay, BorderLayout.CENTER);
    // Caps the height at the preferred height so the Y-axis BoxLayout in p1 does not stretch the
    // label and field; the glue around it takes the spare space.
    p2.setMaximumSize(new Dimension(p2.getMaximumSize().width, p2.getPreferredSize().height));

    p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
    p1.setBorder(stdBorder);
    p1.add(Box.createVerticalGlue());
    p1.add(p2);
    p1.add(Box.createVerticalGlue());

    _createDialog(_graph, Resources.get(DIALOG_TITLE), p1, null, APPLY_BUTTON);
  }

  protected void _apply()
  {
    double delay = _delay.getValue();
    // A NaN reading leaves the animation period unchanged.
    if ( Double.isNaN(delay) )
    {
      return;
    }

    // The cast truncates toward zero, so 12.9 becomes a period of 12.
    _graph.setAnimationPeriod((int)delay);
  }
}
