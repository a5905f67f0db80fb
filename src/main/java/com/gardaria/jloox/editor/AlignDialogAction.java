/*
 * Builds and runs a dialog that aligns the graph's unlocked selected components along two axes,
 * each with its own group of alignment choices and numeric shift, plus a sort checkbox.
 * processAction builds the Swing panels only on the first call and hands them to _createDialog.
 * Later calls re-show the dialog and reset it. Each JAlignRadioButton writes its code into
 * _hori_align or _vert_align when clicked. _apply passes those two codes, the two shift values and
 * the sort flag to Lx.alignComponents, while _reset returns every control and both codes to none,
 * zero shift and sorted.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class AlignDialogAction
      extends AbstractDialogAction
      implements Constants
{
  private static final String ACTION = "align-dialog";
  private static final String DIALOG_TITLE = "align-dialogTitle";
  private static final String DIALOG_NONE_STR = "align-dialogNoneLabel";
  private static final String DIALOG_CENTER_STR = "align-dialogCenterLabel";
  private static final String DIALOG_LEFT_STR = "align-dialogLeftLabel";
  private static final String DIALOG_RIGHT_STR = "align-dialogRightLabel";
  private static final String DIALOG_TOP_STR = "align-dialogTopLabel";
  private static final String DIALOG_BOTTOM_STR = "align-dialogBottomLabel";
  private static final String DIALOG_SIDE_STR = "align-dialogSideLabel";
  private static final String DIALOG_HORI_STR = "align-dialogHorizontallyLabel";
  private static final String DIALOG_VERT_STR = "align-dialogVerticallyLabel";
  private static final String DIALOG_SHIFT_STR = "align-dialogShiftLabel";
  private static final String DIALOG_SORT_STR = "align-dialogSortLabel";

  private AbstractDialogAction.JNumberField _hori_shift = null;
    private AbstractDialogAction.JNumberField _vert_shift = null;
  private JCheckBox _sort = null;

  /**
   * Kept so _reset can reselect the none choice of each group without searching the panels.
   */
  private JRadioButton _hori_none = null;
  private JRadioButton _vert_none = null;

  /**
   * Current alignment codes, written only by the radio button listeners and by _reset; 0 means no
   * alignment on that axis.
   */
  int _vert_align = 0;
  int _hori_align = 0;

  public AlignDialogAction( LxAbstractGraph graph )
  {
    super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/align.gif", true);
    _graph = graph;
  }

  public void processAction( ActionEvent ae )
  {
    // If the dialog is already created then display it
    if ( _dialog != null )
    {
      _dialog.show();
      _focusButton.requestFocus();
      // Runs after showing, so every reopening starts from none, zero shift and sort checked
      // rather than the previous use's values.
      _reset();
      return;
    }

    // Generate the gui
    JPanel p1 = new JPanel();
    JPanel p2 = new JPanel();
    JPanel p3 = new JPanel();
    JPanel p4 = new JPanel();
    JPanel p5 = null;

    GridBagLayout l1 = new GridBagLayout();
    // GridBagLayout.setConstraints stores a copy, so this one constraints object can be edited and
    // reused for every component; REMAINDER ends the row, giving each label and button its own
    // line.
    GridBagConstraints c1 = new GridBagConstraints();
    c1.weighty = 1.0;
    c1.weightx = 1.0;
    c1.insets = stdInsets;
    c1.gridwidth = GridBagConstraints.REMAINDER;
    ButtonGroup group = new ButtonGroup();

    p3.setLayout(l1);
    p3.setBorder(stdHalfBorder);

    c1.anchor = GridBagConstraints.CENTER;
    JLabel label = new JLabel(Resources.get(DIALOG_VERT_STR));
    l1.setConstraints(label, c1);
    p3.add(label);

    // Alignment values: 0 none, 1 left/top, 2 right/bottom, 3 center, 4 side
    c1.anchor = GridBagConstraints.WEST;
    // Buttons in this column pass horizontal=true, so clicks set _hori_align; only this none
    // button starts selected, because the constructor selects on alignValue == 0.
    JAlignRadioButton rb = new JAlignRadioButton(this, Resources.get(DIALOG_NONE_STR), 0, true);
    group.add(rb);
    l1.setConstraints(rb, c1);
    p3.add(rb);
    _hori_none = rb;

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_LEFT_STR), 1, true);
    group.add(rb);
    l1.setConstraints(rb, c1);
    p3.add(rb);

    // Display order is left, center, right while the codes are 1, 3, 2, so each code comes from
    // the constructor argument, not from the button's position.
    rb = new JAlignRadioButton(this, Resources.get(DIALOG_CENTER_STR), 3, true);
    group.add(rb);
    l1.setConstraints(rb, c1);
    p3.add(rb);

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_RIGHT_STR), 2, true);
    group.add(rb);
    l1.setConstraints(rb, c1);
    p3.add(rb);

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_SIDE_STR), 4, true);
    group.add(rb);
    l1.setConstraints(rb, c1);
    p3.add(rb);

    // A width of 1 leaves the row open, so the shift label and the number field added next with
    // REMAINDER share one row.
    c1.gridwidth = 1;
    c1.anchor = GridBagConstraints.EAST;
    label = new JLabel(Resources.get(DIALOG_SHIFT_STR)+":");
    l1.setConstraints(label, c1);
    p3.add(label);

    c1.gridwidth = GridBagConstraints.REMAINDER;
    c1.anchor = GridBagConstraints.WEST;
    _hori_shift = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_SHIFT_STR), false, 0.0, null, null);
    l1.setConstraints(_hori_shift, c1);
    p3.add(_hori_shift);

    GridBagLayout l2 = new GridBagLayout();
    // A fresh ButtonGroup keeps this column's choices independent of the first column's.
    group = new ButtonGroup();

    p4.setLayout(l2);
    p4.setBorder(stdHalfBorder);

    c1.anchor = GridBagConstraints.CENTER;
    label = new JLabel(Resources.get(DIALOG_HORI_STR));
    l2.setConstraints(label, c1);
    p4.add(label);

    c1.anchor = GridBagConstraints.WEST;
    // horizontal=false routes clicks in this column to _vert_align.
    rb = new JAlignRadioButton(this, Resources.get(DIALOG_NONE_STR), 0, false);
    group.add(rb);
    l2.setConstraints(rb, c1);
    p4.add(rb);
    _vert_none = rb;

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_TOP_STR), 1, false);
    group.add(rb);
    l2.setConstraints(rb, c1);
    p4.add(rb);

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_CENTER_STR), 3, false);
    group.add(rb);
    l2.setConstraints(rb, c1);
    p4.add(rb);

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_BOTTOM_STR), 2, false);
    group.add(rb);
    l2.setConstraints(rb, c1);
    p4.add(rb);

    rb = new JAlignRadioButton(this, Resources.get(DIALOG_SIDE_STR), 4, false);
    group.add(rb);
    l2.setConstraints(rb, c1);
    p4.add(rb);

    c1.gridwidth = 1;
    c1.anchor = GridBagConstraints.EAST;
    label = new JLabel(Resources.get(DIALOG_SHIFT_STR)+":");
    l2.setConstraints(label, c1);
    p4.add(label);

    c1.gridwidth = GridBagConstraints.REMAINDER;
    c1.anchor = GridBagConstraints.WEST;
    _vert_shift = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_SHIFT_STR), false, 0.0, null, null);
    l2.setConstraints(_vert_shift, c1);
    p4.add(_vert_shift);

    // Glue on both sides and between the columns centers them, with a 6 pixel strut as the minimum
    // gap.
    p2.setLayout(new BoxLayout(p2, BoxLayout.X_AXIS));
    p2.add(Box.createHorizontalGlue());
    p2.add(p3);
    p2.add(Box.createHorizontalStrut(6));
    p2.add(Box.createHorizontalGlue());
    p2.add(p4);
    p2.add(Box.createHorizontalGlue());

    // Starts checked, the same state _reset restores.
    _sort = new JCheckBox(Resources.get(DIALOG_SORT_STR), true);

    p5 = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    p5.setLayout(gridbag);
    p5.setBorder(stdBorder);
    p5.add(_sort);

    p1.setLayout(new BoxLayout(p1, BoxLayout.Y_AXIS));
    p1.add(Box.createVerticalGlue());
    p1.add(p2);
    p1.add(Box.createVerticalStrut(6));
    p1.add(Box.createVerticalGlue());
    p1.add(p5);
    p1.add(Box.createVerticalGlue());

    // The button flags are combined bitwise to request both Apply and Reset.
    _createDialog(_graph, Resources.get(DIALOG_TITLE), p1, null, APPLY_BUTTON | RESET_BUTTON);
  }

  protected void _apply()
  {
    // Targets are collected first; if either shift field reads as NaN the method returns before
    // alignComponents, so nothing is aligned on either axis.
    LxComponent[] obj = _graph.getUnlockedSelectedObjects();
    double hori = _hori_shift.getValue();
    if ( Double.isNaN(hori ) )
    {
      return;
    }
    double vert = _vert_shift.getValue();
    if ( Double.isNaN(vert ) )
    {
      return;
    }

    Lx.alignComponents(obj, _hori_align, hori, _vert_align, vert,
                       _sort.isSelected());
  }

  protected void _reset()
  {
    // setSelected does not fire ActionEvents, so the button listeners do not run here; the two
    // codes are cleared explicitly below to stay in step with the buttons.
    _hori_none.setSelected(true);
    _vert_none.setSelected(true);
    _vert_align = 0;
    _hori_align = 0;
    _hori_shift.setValue(0);
    _vert_shift.setValue(0);
    _sort.setSelected(true);
  }

  /**
   * Radio button that remembers its alignment code and its axis, and copies that code into the
   * owning dialog when the user activates it.
   */
  static final class JAlignRadioButton
      extends JRadioButton
  {

    int _alignValue = 0;
    boolean _horizontal = true;

    public JAlignRadioButton(AlignDialogAction owner, String label, int alignValue, boolean horizontal)
    {
      // Only the button with code 0 starts selected.
      super(label,alignValue == 0);
      _alignValue = alignValue;
      _horizontal = horizontal;

      addActionListener(new ActionListener()
                          {
                            public void actionPerformed(ActionEvent ev)
                            {
                              if ( _horizontal )
                              {
                                owner._hori_align = _alignValue;
                              }
                              else
                              {
                                owner._vert_align = _alignValue;
                              }
                            }
                          });
    }
  }
}
