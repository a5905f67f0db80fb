/*
 * Edits the start angle, extent and chord-or-pie closure of the selected unlocked circle-type
 * components, applying changes live as the controls move. Slider and toggle listeners write into
 * _start_val, _extent_val and _closed and call _apply unless _updating is set. _update reads the
 * current selection back into those fields and controls, averaging the angles, and runs after the
 * dialog is built and on each reopening. recalcEnabled keeps a running count of eligible
 * components to enable or disable the action.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractCircle;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ArcDialogAction
      extends AbstractDialogAction
      implements Constants, SelectionEnabled
{
  private static final String ACTION = "arc-dialog";

  private static final String DIALOG_EXTENTS_STR = "arc-dialogExtentsLabel";
  private static final String DIALOG_START_STR = "arc-dialogStartLabel";
  private static final String DIALOG_TYPE_STR = "arc-dialogTypeLabel";
  private static final String DIALOG_TITLE = "arc-dialogTitle";

  private int _count = 0;
  private double _extent_val = 360.0;
  private double _start_val = 0.0;
  private boolean _closed = false;
  /**
   * True while _update pushes values into the controls, so their listeners do not feed those
   * values back through _apply.
   */
  private boolean _updating = false;

  private JToggleButton _chord = null;
  private JToggleButton _pie = null;

  private final String _extentStr = Resources.get(DIALOG_EXTENTS_STR) + " ";
  private final String _startStr = Resources.get(DIALOG_START_STR) + " ";
  private JLabel _extentLabel = new JLabel();
  private JLabel _startLabel = new JLabel();
  private JSlider _extent = null;
  private JSlider _start = null;

  public ArcDialogAction( LxAbstractGraph graph )
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/arcs.gif", false);
    _graph = graph;
    // Initial closure follows the graph's default, which the chord listener also writes back to
    // the graph.
    _closed = graph.getDefaultArcClosure();
  }

  public void processAction( ActionEvent ae )
  {
    // If the dialog is already created then display it
    if ( _dialog != null )
    {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
    }

    // Both sliders are integers from 0 to 360, so fractional angles are shown truncated.
    _extent = new JSlider(JSlider.HORIZONTAL, 0, 360, (int)_extent_val);
    _extent.setPaintTicks(true);
    _extent.setMajorTickSpacing(90);
    _extent.setMinorTickSpacing(45);
    _extent.setPaintLabels(true);
    _extent.addChangeListener(new ChangeListener()
    {
      public void stateChanged( ChangeEvent ce )
      {
        _extent_val = ((JSlider)ce.getSource()).getValue();
        _extentLabel.setText(_extentStr + (int)_extent_val);
        // Every slider movement, dragging included, applies at once to the selection unless
        // _update is setting the value.
        if ( _updating == false ) _apply();
      }
    }
    );

    _start = new JSlider(JSlider.HORIZONTAL, 0, 360, (int)_start_val);
    _start.setPaintTicks(true);
    _start.setMajorTickSpacing(90);
    _start.setMinorTickSpacing(45);
    _start.setPaintLabels(true);
    _start.addChangeListener(new ChangeListener()
    {
      public void stateChanged( ChangeEvent ce )
      {
        _start_val = ((JSlider)ce.getSource()).getValue();
        _startLabel.setText(_startStr + (int)_start_val);
        if ( _updating == false ) _apply();
      }
    }
    );

    _chord = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/chord.gif"), _closed);
    _pie = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/pie.gif"), !_closed);
    // Only the chord button has a listener; selecting pie deselects chord through the ButtonGroup,
    // which fires this listener with isSelected false. The graph's default closure is written even
    // while _updating is set.
    _chord.addChangeListener(new ChangeListener()
    {
      public void stateChanged( ChangeEvent ce )
      {
        _closed = ((JToggleButton)ce.getSource()).isSelected();
        _graph.setDefaultArcClosure(_closed);
        if ( _updating == false ) _apply();
      }
    }
    );

    JPanel p1 = new JPanel();
    JPanel p2 = new JPanel();
    JPanel p3 = new JPanel();
    JPanel p4 = new JPanel();
    JPanel p5 = new JPanel();

    // Panel 2
    _extentLabel.setText(_extentStr + (int)_extent_val);
    p2.setLayout(new BorderLayout());
    p2.add(_extentLabel, BorderLayout.NORTH);
    p2.add(_extent, BorderLayout.CENTER);
    p2.setMaximumSize(new Dimension(p2.getMaximumSize().width, p2.getPreferredSize().height));

    // Panel 3
    _startLabel.setText(_startStr + (int)_start_val);
    p3.setLayout(new BorderLayout());
    p3.add(_startLabel, BorderLayout.NORTH);
    p3.add(_start, BorderLayout.CENTER);
    p3.setMaximumSize(new Dimension(p3.getMaximumSize().width, p3.getPreferredSize().height));

    // Panel 5
    ButtonGroup group = new ButtonGroup();
    group.add(_pie);
    group.add(_chord);
    p4.setLayout(new BoxLayout(p4, BoxLayout.X_AXIS));
    p4.add(Box.createHorizontalGlue());
    p4.add(_pie);
    p4.add(Box.createHorizontalStrut(6));
    p4.add(Box.createHorizontalGlue());
    p4.add(_chord);
    p4.add(Box.createHorizontalGlue());

    p5.setLayout(new BorderLayout());
    p5.add(new JLabel(Resources.get(DIALOG_TYPE_STR)), BorderLayout.NORTH);
    p5.add(p4, BorderLayout.CENTER);
    p5.setMaximumSize(new Dimension(p5.getMaximumSize().width, p5.getPreferredSize().height));

    // Main panel
    p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
    p1.setBorder(stdBorder);
    p1.add(Box.createVerticalGlue());
    p1.add(p2);
    p1.add(Box.createVerticalStrut(6));
    p1.add(Box.createVerticalGlue());
    p1.add(p3);
    p1.add(Box.createVerticalStrut(6));
    p1.add(Box.createVerticalGlue());
    p1.add(p5);
    p1.add(Box.createVerticalGlue());

    _createDialog(_graph, Resources.get(DIALOG_TITLE), p1, null, APPLY_BUTTON | UPDATE_BUTTON);
    // Loads the current selection into the newly built controls.
    _update();
  }

  protected void _apply()
  {
    // Non-circle objects are skipped; each circle receives all three values, so moving one slider
    // also overwrites the other two properties on every selected circle.
    LxComponent[] obj = _graph.getUnlockedSelectedObjects();

    for ( int i=0; i<obj.length; i++ )
    {
      LxComponent a = obj[i];
      if ( a instanceof LxAbstractCircle )
      {
        LxAbstractCircle b = (LxAbstractCircle)a;
        b.setAngleStart(_start_val);
        b.setAngleExtent(_extent_val);
        b.setChordClosed(_closed);
      }
    }
  }

  protected void _update()
  {
    LxComponent[] obj = _graph.getUnlockedSelectedObjects();
    int count = 0;
    int chordCount = 0;
    double start = 0.0;
    double extent = 0.0;

    for ( int i=0; i<obj.length; i++ )
    {
      LxComponent a = obj[i];
      if ( a instanceof LxAbstractCircle )
      {
        count++;
        LxAbstractCircle b = (LxAbstractCircle)a;
        // Angles are summed here and averaged below; for example starts of 30 and 90 give 60.
        start += b.getAngleStart();
        extent += b.getAngleExtent();
        if ( b.isChordClosed() ) chordCount++;
      }
    }

    // With no circles selected, the fields and controls keep their previous values.
    if ( count > 0 )
    {
      _start_val = start / count;
      _extent_val = extent / count;
      // Chord wins on a majority or tie: 1 chord of 2 gives 2 >= 2, chord; 1 of 3 gives 2 >= 3
      // false, pie.
      _closed = ((chordCount << 1) >= count);

      _updating = true;

      // setValue fires the slider listener only when the integer value changes, and that listener
      // then stores the truncated value in the field.
      _extent.setValue((int)_extent_val);
      _extentLabel.setText(_extentStr + (int)_extent_val);

      _start.setValue((int)_start_val);
      _startLabel.setText(_startStr + (int)_start_val);

      if ( _closed ) _chord.setSelected(true);
      else _pie.setSelected(true);

      _updating = false;
    }
  }

  public void recalcEnabled( LxComponent obj )
  {
    // Non-circle components leave the tally untouched.
    if ( (obj instanceof LxAbstractCircle) == false ) return;

    // Each call with a circle raises or lowers the tally by one depending on whether it is now
    // unlocked and selected; the action is enabled while the tally is positive.
    if ( (obj.isLocked() == false) && obj.isSelected() )
    {
      _count++;
    }
    else
    {
      _count--;
    }
    setEnabled(_count > 0);
  }
}
