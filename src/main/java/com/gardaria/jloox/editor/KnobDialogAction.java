/*
 * Builds a dialog for creating and editing knobs in the graph, and keeps its fields in step with
 * the current selection. The first call to processAction fills a panel from the superclass with a
 * labelled preview drawing and two angle fields, then creates the dialog; later calls reuse that
 * dialog. _apply reads the superclass fields and the two angle fields. It then either edits every
 * unlocked selected knob or wraps the selected components into a new LxKnob. _update does the
 * reverse, loading the fields with averages taken over the selected knobs.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractKnob;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxKnob;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class KnobDialogAction extends AbstractValueAction implements Constants {

  // localized strings
  private static final String ACTION = "create-knob-dialog";
  /**
   * These constants are resource keys passed to Resources.get, not the displayed text.
   */
  private static final String DIALOG_TITLE = "create-knob-dialogTitle";
  private static final String DIALOG_MESSAGE = "create-knob-dialogMessage";
  private static final String DIALOG_MAX_ANGLE_STR = "create-knob-dialogMaximumAngleLabel";
  private static final String DIALOG_MIN_ANGLE_STR = "create-knob-dialogMinimumAngleLabel";

  /**
   * The number field for minimum angle.
   */
  private JNumberField _min_ang_text = null;

  /**
   * The number field for maximum angle.
   */
  private JNumberField _max_ang_text = null;

  /**
   * _graph is also assigned here, because _apply and _update read the selection through it.
   */
  public KnobDialogAction (LxAbstractGraph g) {
    // icon
    super (g, ACTION, "com/gardaria/jloox/editor/images/knob.gif");
    _graph = g;
  }

  /**
   * The dialog is built only once; a repeated action shows it again and calls _update, so the
   * fields reflect the current selection instead of the values from the last time it was open.
   */
  public void processAction (ActionEvent ae) {
    // dialog
    if (_dialog != null) {
                  _dialog.show(); 
      _focusButton.requestFocus();
                    _update();
      return;
    }

    // The panel comes from the superclass; the preview and angle panels are inserted into it
    // below.
    JPanel mainPanel = _getPanel();

    JPanel pnlPanel   = new JPanel();
    JPanel pnlKnob    = new JPanel();

    // labels
    JLabel min_ang_label = new JLabel(Resources.get(DIALOG_MIN_ANGLE_STR)+":");
    JLabel max_ang_label = new JLabel(Resources.get(DIALOG_MAX_ANGLE_STR)+":");

    // fields
    _min_ang_text =
      new JNumberField(Resources.get(DIALOG_MIN_ANGLE_STR),false,0.0,null,null);
    // These defaults of 0 and 90 stay only until _update finds a selected knob and overwrites them
    // with averaged angles.
    _max_ang_text =
      new JNumberField(Resources.get(DIALOG_MAX_ANGLE_STR),false,90.0,null,null);

    final GridBagLayout mainGB = new GridBagLayout();
    GridBagConstraints mainCons = new GridBagConstraints();

    // preview canvas
    JComponent canvas = new JComponent () {

      public final Color DYNOColor = new Color (0x70d0);

      // Draws a horizontal line from x0 to x1 with an arrowhead at x0, made of two 5-pixel strokes
      // rising and falling by 3 pixels.
      public void drawLeftArrow (Graphics g, int x0, int x1, int y) {
        g.drawLine (x0, y, x1, y);
        g.drawLine (x0, y,   x0+5, y-3);
        g.drawLine (x0, y,   x0+5, y+3);
      }
      // Same as drawLeftArrow but with the arrowhead at x1.
      public void drawRightArrow (Graphics g, int x0, int x1, int y) {
        g.drawLine (x0, y, x1, y);
        g.drawLine (x1, y,   x1-5, y-3);
        g.drawLine (x1, y,   x1-5, y+3);
      }
      // Paints a fixed diagram of a knob: an 80x80 box at (100,20) holding a dial 60 pixels
      // across. The angle labels put 0 on the right, 90 at the top, 180 on the left and 270 at the
      // bottom. Callouts name the box, indicator, colour, value and the minimum and maximum marks.
      // All coordinates are absolute, so the drawing does not scale with the component.
      public void paint (Graphics g) {
        g.setColor (Color.lightGray);
        g.fillRect (100, 20, 80, 80);
        g.setColor (Color.black);
        g.drawRect (100, 20, 80, 80);
        g.setColor (Color.lightGray.darker ());
        g.fillOval (110, 30, 60, 60);
        g.setColor (Color.black);
        g.drawOval (110, 30, 60, 60);
        g.drawLine (111, 51, 168, 51);
        g.drawLine (111, 68, 168, 68);
        g.drawLine (116, 84, 112,  88);
        g.drawLine (164, 83, 168, 87);
        g.setFont (new Font ("courier",Font.PLAIN,8));
        g.drawString ("0" ,105,98);
        g.drawString ("10",165,98);
        g.setFont (new Font ("courier",Font.ITALIC,10));
        g.drawString ("0"    ,190, 62);
        g.drawString ("+/-180", 56, 62);
        g.drawString ("90 / -270",113,14);
        g.drawString ("270 / -90",114,112);
        g.setFont (new Font ("courier",Font.PLAIN,12));
        g.drawString ("2",105,32);
        g.setColor (Color.white);
        g.setColor (Color.darkGray.brighter ());

        g.setColor (Color.green);
        g.fillRect (152,56,15,6);
        g.setColor (Color.red);
        g.fillRect (164,22,14,14);

        g.setColor (Color.darkGray);
        drawLeftArrow (g,180,210,80);
        g.drawString ("BOX",215,80);

        drawLeftArrow (g,169,210,51);
        drawLeftArrow (g,162,185,59);
        drawLeftArrow (g,169,185,68);g.drawLine (185,51,185,68);
        g.drawString ("INDICATOR",215,51);

        drawLeftArrow (g,178,210,98);
        g.drawString ("MAXIMUM",215,98);
        drawRightArrow (g,70,102,98);
        g.drawString ("MINIMUM",5,98);

        drawLeftArrow (g,179,210,29);
        g.drawString ("COLOR",215,29);
        drawRightArrow (g,70,102,32);
        g.drawString ("VALUE",20,32);
      }
    };
    // 300x130 is large enough for the rightmost labels near x=270 and the lowest text at y=112.
    canvas.setPreferredSize (new Dimension (300,130));

    pnlKnob.setLayout(new GridBagLayout());
    pnlKnob.setBorder(AbstractDialogAction.stdBorder);
    pnlKnob.add (canvas);

    pnlPanel.setLayout (mainGB);
    pnlPanel.setBorder (AbstractDialogAction.stdHalfBorder);

    // One constraints object is reused for every cell. Each label gets gridwidth 1 and its field
    // gets REMAINDER, which ends the row and yields two label/field rows.
    mainCons.weighty = 1.0;
    mainCons.weightx = 1.0;
    mainCons.insets = AbstractDialogAction.stdInsets;

    mainCons.gridwidth = 1;
    mainCons.anchor = GridBagConstraints.EAST;
    mainGB.setConstraints(min_ang_label, mainCons);
    pnlPanel.add (min_ang_label);
    mainCons.gridwidth = GridBagConstraints.REMAINDER;
    mainCons.anchor=GridBagConstraints.CENTER;
    mainGB.setConstraints(_min_ang_text, mainCons);
    pnlPanel.add (_min_ang_text);

    mainCons.gridwidth = 1;
    mainCons.anchor = GridBagConstraints.EAST;
    mainGB.setConstraints(max_ang_label, mainCons);
    pnlPanel.add (max_ang_label);
    mainCons.gridwidth = GridBagConstraints.REMAINDER;
    mainCons.anchor=GridBagConstraints.CENTER;
    mainGB.setConstraints(_max_ang_text, mainCons);
    pnlPanel.add (_max_ang_text);

  
    // Indexes 0 and 1 put the preview and a strut ahead of what the superclass panel already
    // holds; the second strut and the angle panel are appended at the end.
    mainPanel.add (pnlKnob,0);
    mainPanel.add (Box.createVerticalStrut(6),1);
    mainPanel.add (Box.createVerticalStrut(6));
    mainPanel.add (pnlPanel);

    // The dialog gets Apply and Update buttons; _update then loads the fields from the selection
    // before first use.
    _createDialog(_graph,Resources.get(DIALOG_TITLE),
                             mainPanel,
                             Resources.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);
    _update ();
  }

  /**
   * All six numbers are read and checked before anything is touched, so a NaN from any field
   * leaves every knob and the graph unchanged.
   */
  protected void _apply() {
    double minimum = _getMinValue();
    if (Double.isNaN(minimum)) return;

    double maximum = _getMaxValue();
    if (Double.isNaN(maximum)) return;

    double increment = _getIncrementValue();
    if (Double.isNaN(increment)) return;

    double value = _getValue();
    if (Double.isNaN(value)) return;

    double min_angle = _min_ang_text.getValue();
    if (Double.isNaN(min_angle)) return;

    double max_angle = _max_ang_text.getValue();
    if (Double.isNaN(max_angle)) return;

    // The selection is fetched once and serves both the edit branch and the creation branch.
    LxComponent c[] = _graph.getUnlockedSelectedObjects();

    boolean changeKnob = false;
    // Non-knob components are skipped here, and every selected knob receives the same full set of
    // settings.
    for (int i=0; i<c.length; i++) {
      if (c[i] instanceof LxAbstractKnob) {
        changeKnob = true;
        LxAbstractKnob k = (LxAbstractKnob) c[i];
        k.setPattern          (_getPattern ()         );
        k.setMinimumColor     (_getMinColor()         );
        k.setMaximumColor     (_getMaxColor()         );
        k.setMinimumAngle     (min_angle              );
        k.setMaximumAngle     (max_angle              );
        k.setColorIndicator   (_getColorIndicator ()  );
        k.setAll              (minimum,maximum,value  );
        k.setIncrement        (increment              );
        k.setThreshold        (_getThreshold()        );
        // The threshold value is written only when the threshold flag is on; otherwise the knob
        // keeps whatever threshold value it had.
        if (_getThreshold ()) {
          k.setThresholdValue (_getThresholdValue() );
        }
      }
    }

    // Editing takes priority: if any knob was selected, no new knob is created, even when other
    // components are selected too.
    if (changeKnob) return;

    // A false result from checkParts ends the method before any knob is built.
    addPartCheck (2,0);
    if (!checkParts ()) return;

    // Every selected component becomes a part of the new knob, which receives the same settings as
    // in the edit branch.
    LxKnob k = new LxKnob ();
    k.setPattern          (_getPattern ()           );
    k.setMinimumColor     (_getMinColor()           );
    k.setMaximumColor     (_getMaxColor()           );

    for (int i=0; i<c.length; i++) {
      k.add (c[i]);
    }

    k.setMinimumAngle     (min_angle                );
    k.setMaximumAngle     (max_angle                );
    k.setAll              (minimum,maximum,value    );
    k.setIncrement        (increment                );
    k.setColorIndicator   (_getColorIndicator()     );

    k.setThreshold        (_getThreshold()          );
    if (_getThreshold ()) {
      k.setThresholdValue (_getThresholdValue()     );
    }

    // The new knob is added and then selected, so a following _update finds it as the one selected
    // knob.
    _graph.add (k);
    k.setSelected (true);
  }

  /**
   * Sums each numeric property over the unlocked selected knobs and divides by their count. Colour
   * channels are summed as ints and divided with truncation, so reds of 255 and 0 average to 127.
   */
  protected void _update() {
    int count = 0;

    int maxColorR = 0;
    int maxColorG = 0;
    int maxColorB = 0;
    int maxColorA = 0;
    int minColorR = 0;
    int minColorG = 0;
    int minColorB = 0;
    int minColorA = 0;

    double averageMax = 0.0;
    double averageMin = 0.0;
    double averageIncrement = 0.0;
    double averageValue = 0.0;
    double averageMinA = 0.0;
    double averageMaxA = 0.0;
    double averageThresholdValue = 0.0;
    int thresholdCount = 0;

    Object oValue = null;
    String dynoPattern = null;
    boolean threshold = false;
    boolean colorIndicator = false;
    LxComponent c[] = _graph.getUnlockedSelectedObjects();
    for (int i=0; i<c.length; i++) {
      if (c[i] instanceof LxAbstractKnob) {
        count++;
        LxAbstractKnob k = (LxAbstractKnob) c[i];

        averageMin += k.getMinimum ();
        averageMax += k.getMaximum ();
        averageIncrement += k.getIncrement ();
        // The value is averaged as a position within each knob's range rather than as a raw value.
        // It is mapped back onto the averaged range further down.
        averageValue   += k.toPercent ();
        averageMinA    += k.getMinimumAngle ();
        averageMaxA    += k.getMaximumAngle ();

        Color minColor = k.getMinimumColor();
        minColorR += minColor.getRed ();
        minColorG += minColor.getGreen ();
        minColorB += minColor.getBlue ();
        minColorA += minColor.getAlpha ();

        Color maxColor = k.getMaximumColor();
        maxColorR += maxColor.getRed ();
        maxColorG += maxColor.getGreen ();
        maxColorB += maxColor.getBlue ();
        maxColorA += maxColor.getAlpha ();

        // The pattern comes from the first knob with a non-null pattern, not from an average.
        if (dynoPattern == null) dynoPattern = k.getPattern ();
        // flags are taken from the first knob found
        if (count==1) {
          threshold         = k.getThreshold ();
          colorIndicator    = k.getColorIndicator ();
        }
        // Threshold values are averaged only when the first knob has its threshold on, and then
        // only over the knobs whose threshold is also on.
        if (threshold) {
          if (k.getThreshold ()) {
            averageThresholdValue += k.getThresholdValue();
            thresholdCount++;
          }
        }
      }
    }

    // With no knob selected, every field keeps its previous contents.
    if (count > 0) {
      double max = averageMax/count;
      double min = averageMin/count;
      double inc = averageIncrement/count;
      _setMaxValue (max);
      _setMinValue (min);
      _setIncrementValue (inc);

      // Example: knobs with ranges 0..10 and 0..20, at positions 0.5 and 1.0, average to a range
      // of 0..15 and a position of 0.75. That gives 15*0.75+0 = 11.25.
      _setValue ((max-min)*(averageValue/count)+min);
      _setPattern (dynoPattern);
      _max_ang_text.setValue (averageMaxA/count);
      _min_ang_text.setValue (averageMinA/count);

      _setThreshold (threshold);
      // Math.max guards against dividing by zero when no knob contributed a threshold, giving 0.0
      // in that case.
      _setThresholdValue (averageThresholdValue/Math.max(thresholdCount, 1));
      _setColorIndicator (colorIndicator);

      minColorR = minColorR/count;
      minColorG = minColorG/count;
      minColorB = minColorB/count;
      minColorA = minColorA/count;
      _setMaxColor (new Color (maxColorR/count,
                                maxColorG/count,
                                maxColorB/count,
                                maxColorA/count));
      _setMinColor (new Color (minColorR,minColorG,minColorB,minColorA));
    }
  }
}
