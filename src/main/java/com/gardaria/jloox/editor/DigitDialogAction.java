/*
 * Builds and runs the editor dialog that turns selected graph objects into a digit display or
 * edits digits already selected. processAction assembles the dialog once: a hand-drawn legend of
 * segment and part names, a bounded checkbox, and number fields for minimum, maximum and value.
 * Later calls reuse that dialog. _update copies the averaged settings of selected digits into the
 * fields. _apply either pushes the field values into those digits or, when none is selected,
 * checks the selection's naming layout and wraps it in a new LxDigit.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDigit;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxDigit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Allows to create/modify LxDigit graphic objects.
 */
final class DigitDialogAction extends AbstractStateAction implements Constants {
   private static final String ACTION = "create-digit-dialog";

   /**
    * Keys passed to Resources.get for the dialog texts; DIALOG_DIGIT_STR is a format whose "''"
    * marker _apply replaces with a letter.
    */
   private static final String DIALOG_TITLE = "create-digit-dialogTitle";
   private static final String DIALOG_MESSAGE = "create-digit-dialogMessage";
   private static final String DIALOG_BOUNDED_STR = "create-digit-dialogBoundedLabel";
   private static final String DIALOG_MINIMUM_STR = "create-digit-dialogMinimumLabel";
   private static final String DIALOG_MAXIMUM_STR = "create-digit-dialogMaximumLabel";
   private static final String DIALOG_VALUE_STR = "create-digit-dialogValueLabel";
   private static final String DIALOG_DIGIT_STR = "create-digit-dialogDigitLabel";

   /**
    * Created on the first processAction call; _apply and _update read and write them, so both rely
    * on the dialog having been built first.
    */
   private JNumberField _minimum = null;
   private JNumberField _maximum = null;
   private JNumberField _value = null;
   private JCheckBox _bounded = null;

   public DigitDialogAction(LxAbstractGraph graph) {
      super(graph, ACTION, "com/gardaria/jloox/editor/images/digits.gif");
      _graph = graph;
   }

   /**
    * The dialog is built only once and kept in _dialog; later invocations show it again with
    * focus on the default button. Both paths then read the selected digits into the fields.
    */
   public void processAction(ActionEvent e) {
      if (_dialog != null) {
         _dialog.show();
         _focusButton.requestFocus();
         _update();
         return;
      }

      JPanel tmpPanel = _getPanel();
      JPanel p4 = new JPanel();
      JPanel p6 = new JPanel();
      // Anonymous component that paints a fixed legend: the left part names the seven segments '1'
      // to '7' of one digit plus UP and DOWN arrows, and the right part shows digits named by
      // letters, matching the names _apply checks.
      JComponent p1 = new JComponent() {
         // Label offsets indexed by the arrow code 0 to 3, placing the character clear of the
         // arrow's far end for each direction.
         private final int[] text_dx = { -3, 5, -3, -12 };
         private final int[] text_dy = { 13, 5, -4, 5 };

         // Draws one segment as a six-point outline 8 steps long and 2 wide, where a step is
         // length/8; with horizontal true it extends down from (x, y), otherwise to the right. For
         // length 32 the step is 4, giving an 8 by 32 outline. Key '!' draws only the segment; any
         // other key also draws an arrow of length size with the key at its far end.
         public void drawLed(Graphics g, int x, int y, int length, boolean horizontal, int size, int arrow, char key) {
            int dx = horizontal ? length >> 3 : 0;
            int dy = horizontal ? 0 : length >> 3;
            Polygon shape = new Polygon();
            shape.addPoint(x + dy, y + dx);
            shape.addPoint(x + dx, y + dy);
            shape.addPoint(x + (dx << 1) + dy, y + dx + (dy << 1));
            shape.addPoint(x + (dx << 1) + (dy << 3) - dy, y + (dx << 3) - dx + (dy << 1));
            shape.addPoint(x + dx + (dy << 3), y + (dx << 3) + dy);
            shape.addPoint(x + (dy << 3) - dy, y + (dx << 3) - dx);

            g.setColor(Color.green);
            g.fillPolygon(shape);
            g.setColor(Color.black);
            g.drawPolygon(shape);

            if (key == '!')
               return;

            // Centre of the segment: one step across, four steps along.
            int ax = x + dx + (dy << 2);
            int ay = y + (dx << 2) + dy;
            // Bit 0 of arrow picks the x axis and bit 1 reverses direction, so 0 points down, 1
            // right, 2 up and 3 left; the two short barbs form an arrowhead whose tip is at the
            // centre.
            int ox = arrow & 1;
            int oy = ox ^ 1;
            if ((arrow & 2) == 2) {
               ox = -ox;
               oy = -oy;
            }
            g.drawLine(ax, ay, ax + size * ox, ay + size * oy);
            g.drawLine(ax, ay, ax + 5 * ox + 3 * oy, ay + 3 * ox + 5 * oy);
            g.drawLine(ax, ay, ax + 5 * ox - 3 * oy, ay - 3 * ox + 5 * oy);
            g.drawString("" + key, ax + size * ox + text_dx[arrow], ay + size * oy + text_dy[arrow]);
         }

         // Draws a six-segment digit outline: bars at y and y + 2·length plus four side segments;
         // only the top bar gets an upward arrow labelled key.
         public void drawDigit(Graphics g, int x, int y, int length, int size, char key) {
            int dx = length >> 3;
            drawLed(g, x + dx, y, length, false, size, 2, key);
            drawLed(g, x + dx, y + (length << 1), length, false, 0, 0, '!');
            drawLed(g, x, y + dx, length, true, 0, 0, '!');
            drawLed(g, x, y + dx + length, length, true, 0, 0, '!');
            drawLed(g, x + length, y + dx, length, true, 0, 0, '!');
            drawLed(g, x + length, y + dx + length, length, true, 0, 0, '!');
         }

         public void paint(Graphics g) {
            g.setFont(new Font("courier", Font.PLAIN, 12));

            // The false calls draw bars 1, 4 and 7 stacked 32 apart with arrows alternating right
            // and left; the true calls below draw sides 2, 3, 5 and 6 with shorter arrows.
            drawLed(g, 64, 12, 32, false, 40, 1, '1');
            drawLed(g, 64, 44, 32, false, 40, 3, '4');
            drawLed(g, 64, 76, 32, false, 40, 1, '7');

            drawLed(g, 60, 16, 32, true, 24, 3, '2');
            drawLed(g, 92, 16, 32, true, 24, 1, '3');
            drawLed(g, 60, 48, 32, true, 24, 3, '5');
            drawLed(g, 92, 48, 32, true, 24, 1, '6');

            Polygon shape1 = new Polygon();
            Polygon shape2 = new Polygon();
            shape1.addPoint(70, 103);
            shape1.addPoint(63, 108);
            shape1.addPoint(70, 113);
            shape2.addPoint(90, 103);
            shape2.addPoint(97, 108);
            shape2.addPoint(90, 113);
            g.setColor(new Color(0x70d0));
            g.fillPolygon(shape1);
            g.fillPolygon(shape2);
            g.setColor(Color.black);
            g.drawPolygon(shape1);
            g.drawPolygon(shape2);

            // A zero length collapses the outline to a point, so these calls draw only the arrows
            // beside DOWN and UP, with a blank key.
            drawLed(g, 60, 108, 0, false, 16, 3, ' ');
            drawLed(g, 100, 108, 0, false, 16, 1, ' ');
            g.drawString("DOWN", 12, 113);
            g.drawString("UP", 121, 113);

            g.drawLine(164, 4, 164, 124);

            drawDigit(g, 224, 48, 24, 24, 'B');
            drawDigit(g, 260, 48, 24, 24, 'A');
            drawDigit(g, 302, 66, 16, 42, 'a');
            drawDigit(g, 326, 66, 16, 42, 'b');
            drawLed(g, 188, 72, 24, false, 24, 0, 'S');
            g.setColor(Color.green);
            g.fillRect(293, 96, 6, 6);
            g.setColor(Color.black);
            g.drawRect(293, 96, 6, 6);
            g.drawString("...", 216, 23);
            g.drawString("...", 346, 23);
         }
      };

      // Large enough to hold every coordinate painted above, which reach about x 346 and y 124.
      p1.setPreferredSize(new Dimension(368, 128));

      p6.setLayout(new GridBagLayout());
      p6.setBorder(stdBorder);
      p6.add(p1);

      // Defaults are 0 to 100 with value 0; _maximum receives _minimum, and _value receives both,
      // as extra constructor arguments.
      _minimum = new JNumberField(Resources.get(DIALOG_MINIMUM_STR), false, 0, null, null);
      _maximum = new JNumberField(Resources.get(DIALOG_MAXIMUM_STR), false, 100, _minimum, null);
      _value = new JNumberField(Resources.get(DIALOG_VALUE_STR), false, 0, _minimum, _maximum);
      _bounded = new JCheckBox(Resources.get(DIALOG_BOUNDED_STR), true);
      // A button ChangeListener runs on every model change, such as rollover or press, so the body
      // derives state from isSelected each time rather than toggling. Unbounded fields are
      // disabled and pinned to negative and positive infinity.
      _bounded.addChangeListener(new ChangeListener() {
         public void stateChanged(ChangeEvent e) {
            boolean bounded = _bounded.isSelected();
            _maximum.setEnabled(bounded);
            _minimum.setEnabled(bounded);
            if (bounded) {
               _minimum.invalidateValue();
               _maximum.invalidateValue();
            } else {
               _minimum.setValue(Double.NEGATIVE_INFINITY);
               _maximum.setValue(Double.POSITIVE_INFINITY);
            }
         }
      });
      // The box starts checked and is cleared after the listener is attached, so the listener runs
      // and the dialog opens unbounded with infinite limits.
      _bounded.setSelected(false);

      GridBagLayout tmpLayout = new GridBagLayout();
      GridBagConstraints c = new GridBagConstraints();

      p4.setLayout(tmpLayout);
      p4.setBorder(stdHalfBorder);

      c.weighty = 1;
      c.weightx = 1;
      c.insets = stdInsets;

      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.CENTER;
      tmpLayout.setConstraints(_bounded, c);
      p4.add(_bounded);

      JLabel tmpLabel = new JLabel(Resources.get(DIALOG_MINIMUM_STR) + ":");

      c.gridwidth = 1;
      c.anchor = GridBagConstraints.EAST;
      tmpLayout.setConstraints(tmpLabel, c);
      p4.add(tmpLabel);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.CENTER;
      tmpLayout.setConstraints(_minimum, c);
      p4.add(_minimum);
      tmpLabel = new JLabel(Resources.get(DIALOG_MAXIMUM_STR) + ":");
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.EAST;
      tmpLayout.setConstraints(tmpLabel, c);
      p4.add(tmpLabel);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.CENTER;
      tmpLayout.setConstraints(_maximum, c);
      p4.add(_maximum);
      tmpLabel = new JLabel(Resources.get(DIALOG_VALUE_STR) + ":");
      c.gridwidth = 1;
      c.anchor = GridBagConstraints.EAST;
      tmpLayout.setConstraints(tmpLabel, c);
      p4.add(tmpLabel);
      c.gridwidth = GridBagConstraints.REMAINDER;
      c.anchor = GridBagConstraints.CENTER;
      tmpLayout.setConstraints(_value, c);
      p4.add(_value);

      tmpPanel.add(p6);
      tmpPanel.add(Box.createVerticalStrut(6));
      tmpPanel.add(p4);

      _createDialog(_graph, Resources.get(DIALOG_TITLE), tmpPanel, Resources.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);
      _update();
   }

   /**
    * Any field yielding NaN stops the whole apply with nothing changed.
    */
   protected void _apply() {
      double minimum;
      double maximum;
      double value;

      boolean bounded = _bounded.isSelected();

      minimum = _minimum.getValue();
      if (Double.isNaN(minimum))
         return;

      maximum = _maximum.getValue();
      if (Double.isNaN(maximum))
         return;

      value = _value.getValue();
      if (Double.isNaN(value))
         return;

      // If at least one unlocked selected object is already a digit, every such digit gets the
      // three values and no new digit is made.
      LxComponent[] comps = _graph.getUnlockedSelectedObjects();
      boolean done = false;
      for (int i = 0; i < comps.length; i++) {
         if (comps[i] instanceof LxAbstractDigit) {
            done = true;
            ((LxAbstractDigit) comps[i]).setAll(minimum, maximum, value);
         }
      }

      if (done)
         return;

      int i;
      // One slot per letter: containers whose name is a single upper- or lower-case letter are
      // filed by it, and a later duplicate overwrites the earlier slot. Other objects are not
      // filed but are still added to the new digit.
      LxComponent[] leds_up = new LxComponent[26];
      LxComponent[] leds_lo = new LxComponent[26];

      for (i = 0; i < comps.length; i++) {
         String name = comps[i].getName();
         if (name.length() == 1 && comps[i] instanceof LxContainer) {
            char c = name.charAt(0);
            if (c >= 'A' && c <= 'Z')
               leds_up[c - 'A'] = comps[i];
            else if (c >= 'a' && c <= 'z')
               leds_lo[c - 'a'] = comps[i];
         }
      }

      LxDigit digit;
      int count_lo = -1;
      int count_up = -1;

      // index of the last letter in an unbroken run starting at 'A' / 'a'
      while (count_up < 25 && leds_up[count_up + 1] != null)
         count_up++;
      while (count_lo < 25 && leds_lo[count_lo + 1] != null)
         count_lo++;

      // Example: containers A, B and D give count_up 1, so only A and B are checked and D is
      // skipped. With no letter containers at all, count_up becomes 0, so a part named "A" is
      // still registered; an "A" that is no container is then reported as having no segments.
      if (count_up == -1 && count_lo == -1) {
         count_up = 0;
      }
      for (i = 0; i <= count_up; i++) {
         addPartCheck("" + (char) ('A' + i), 1);
      }
      for (i = 0; i <= count_lo; i++) {
         addPartCheck("" + (char) ('a' + i), 1);
      }

      // The top-level letter names are checked first; then segment names "1" to "7" are registered
      // with 0, and each letter container's children are checked against them.
      if (!checkParts())
         return;

      for (i = 1; i <= 7; i++) {
         addPartCheck("" + i, 0);
      }

      boolean ok;
      String fmt = Resources.get(DIALOG_DIGIT_STR);

      // Lower-case containers come first. The third argument is true only on the very last check:
      // the last lower-case letter when there are no upper-case ones, otherwise the last
      // upper-case letter.
      for (i = 0; i <= count_lo; i++) {
         ok = checkParts(((LxContainer) leds_lo[i]).getComponents(), replaceString(fmt, "''", "" + (char) ('a' + i)),
                         count_lo == i && count_up == -1);
         if (!ok)
            return;
      }

      for (i = 0; i <= count_up; i++) {
         ok = checkParts(leds_up[i] == null ? null : ((LxContainer) leds_up[i]).getComponents(), replaceString(fmt, "''", "" + (char) ('A' + i)),
               count_up == i);
         if (!ok)
            return;
      }

      // create the digit
      digit = new LxDigit();
      // Every unlocked selected object, named or not, becomes a child of the new digit, which is
      // then added to the graph and left selected.
      digit.setAll(minimum, maximum, value);
      for (i = 0; i < comps.length; i++) {
         digit.add(comps[i]);
      }
      _graph.add(digit);
      digit.setSelected(true);
   }

   /**
    * Fills the fields with the mean minimum, maximum and value of the selected digits; with none
    * selected the fields keep their contents. For two digits with minimums 0 and 10, the minimum
    * field shows 5.
    */
   protected void _update() {
      int count = 0;
      double minimumSum = 0;
      double maximumSum = 0;
      double valueSum = 0;
      LxComponent[] comps = _graph.getUnlockedSelectedObjects();

      for (int i = 0; i < comps.length; i++) {
         if (comps[i] instanceof LxAbstractDigit) {
            LxAbstractDigit cmp = (LxAbstractDigit) comps[i];
            count++;
            minimumSum += cmp.getMinimum();
            maximumSum += cmp.getMaximum();
            valueSum += cmp.getValue();
         }
      }
      if (count > 0) {
         double mi = minimumSum / count;
         double ma = maximumSum / count;
         // The box is set before the values, so any infinity reset by the listener is overwritten
         // by the averages. One digit with a negative infinite minimum among finite ones makes the
         // mean negative infinity, which clears the box.
         _bounded.setSelected(mi != Double.NEGATIVE_INFINITY && ma != Double.POSITIVE_INFINITY);
         _minimum.setValue(mi);
         _maximum.setValue(ma);
         _value.setValue(valueSum / count);
      }
   }
}
