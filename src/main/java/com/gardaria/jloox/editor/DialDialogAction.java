/*
 * Drives a dialog that either edits every selected dial or wraps the current selection in a new
 * dial. The first processAction builds the panel, an illustration and the angle and ratio fields,
 * then creates the dialog; later calls just show it again. _update fills the inherited value
 * controls and the angle and ratio fields with averages over the selected dials, and _apply reads
 * them back and writes them out. The number fields are instance state shared by all three methods,
 * so _apply and _update rely on the dialog having been built first.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDial;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDial;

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

final class DialDialogAction extends AbstractValueAction implements Constants
{
	/**
	 * ACTION also prefixes the resource keys below, so changing it changes every lookup key.
	 */
	private static final String    ACTION             = "create-dial-dialog";
	private static final String    DIALOG_TITLE       = (ACTION + "Title");
	private static final String    DIALOG_MESSAGE     = (ACTION + "Message");
	private static final String    DIALOG_MAX_ANGLE_STR = (ACTION + "MaximumAngleLabel");
	private static final String    DIALOG_MIN_ANGLE_STR = (ACTION + "MinimumAngleLabel");
	private static final String    DIALOG_RATIO_STR   = (ACTION + "ArrowLengthRatioLabel");
	private final LxAbstractGraph  _graph;

	/**
	 * Null until the first processAction builds the dialog; _apply and _update dereference these
	 * without a null check.
	 */
	private AbstractDialogAction.JNumberField _min_ang_text  = null;
	private AbstractDialogAction.JNumberField _max_ang_text  = null;
	/**
	 * Receives the computed maximum minus minimum angle in _apply, which reads it back to validate
	 * the span.
	 */
	private AbstractDialogAction.JNumberField _interval_text = null;
	private AbstractDialogAction.JNumberField _ratio_text    = null;

	public DialDialogAction(LxAbstractGraph g)
	{
		super(g, ACTION, "com/gardaria/jloox/editor/images/dial.gif");
		_graph = g;
	}

	public void processAction(ActionEvent e)
	{
		// The existing dialog is shown again and refreshed from the current selection, which may
		// have changed since it was last open.
		if (_dialog != null)
		{
			_dialog.show();
			_focusButton.requestFocus();
			_update();
			return;
		}
		else
		{
			final int         hgap       = 6;
			final int         vgap       = 6;
			final JPanel      panel       = _getPanel();
			final JPanel      params_pane = new JPanel();
			final JPanel      graph_pane = new JPanel();
			final JLabel      min_ang_lab = new JLabel(
			                                    Resources.get(DIALOG_MIN_ANGLE_STR) + ":"
			                                    );
			final JLabel      max_ang_lab = new JLabel(
			                                    Resources.get(DIALOG_MAX_ANGLE_STR) + ":"
			                                    );
			final JLabel      ratio_lab   = new JLabel(
			                                    Resources.get(DIALOG_RATIO_STR) + ":"
			                                    );

			// The initial values, 0 and 90 for the angles and 50 for the ratio, stay in place when
			// no dial is selected, because _update only writes the fields when it finds at least
			// one.
			_min_ang_text = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_MIN_ANGLE_STR), false, 0.0, -360.0, 360.0);
			_max_ang_text = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_MAX_ANGLE_STR), false, 90.0, -360.0, 360.0);
			_interval_text = new AbstractDialogAction.JNumberField("(" +
			                           Resources.get(DIALOG_MAX_ANGLE_STR) +
			                           " - " +
			                           Resources.get(DIALOG_MIN_ANGLE_STR) +
			                           ")", false, 0.0, -360.0, 360.0);
			_ratio_text   = new AbstractDialogAction.JNumberField(Resources.get(DIALOG_RATIO_STR), false, 50.0, 0.0, 100.0);

			final GridBagLayout  G   = new GridBagLayout();
			final GridBagConstraints        gbc = new GridBagConstraints();

			// Illustration of the dial parts
			final JComponent comp = new JComponent()
			{
				public final Color DYNOColor  = new Color(0x70d0);

				// Vertex lists used by drawPolyline, fillPolygon and drawPolygon in paint; the
				// counts passed there, 13 and 4, must match these array lengths.
				public final int  arcX[]   =
				{
					166,
					172,
					166,
					159,
					150,
					141,
					132,
					123,
					114,
					105,
					97,
					91,
					97,
				}

				;
				public final int arcY[]   =
				{
					37,
					32,
					26,
					20,
					16,
					13,
					12,
					13,
					15,
					19,
					25,
					32,
					37,
				}

				;
				public final int arrowX[] =
				{
					129,
					127,
					102,
					121,
				}

				;
				public final int arrowY[] =
				{
					51,
					43,
					21,
					49,
				}

				;

				// Draws a horizontal line from x1 to x2 with the arrowhead at x1; drawRightArrow
				// puts the head at x2 instead.
				public void drawLeftArrow(Graphics g, int x1, int x2, int y)
				{
					g.drawLine(x1, y, x2, y);
					g.drawLine(x1, y, x1 + 5, y - 3);
					g.drawLine(x1, y, x1 + 5, y + 3);
				}

				public void drawRightArrow(Graphics g, int x1, int x2, int y)
				{
					g.drawLine(x1, y, x2, y);
					g.drawLine(x2, y, x2 - 5, y - 3);
					g.drawLine(x2, y, x2 - 5, y + 3);
				}

				public void paint(Graphics g)
				{
					g.setFont(new Font("courier", Font.PLAIN, 12));
					g.setColor(Color.lightGray);
					g.fillRect(88, 10, 86, 48);
					g.setColor(Color.gray);
					g.fillPolygon(arrowX, arrowY, 4);
					g.setColor(DYNOColor);
					g.fillRect(88, 62, 86, 11);
					g.setColor(Color.black);
					g.drawPolygon(arrowX, arrowY, 4);
					g.drawPolyline(arcX, arcY, 13);
					g.drawRect(88, 10, 86, 48);
					g.drawRect(88, 62, 86, 11);
					g.drawLine(132, 13, 132, 19);
					g.drawLine(204, 40, 156, 40);
					g.drawLine(156, 40, 138, 52);
					g.drawLine(138, 52, 146, 51);
					g.drawLine(138, 52, 141, 46);
					g.drawString("CENTER", 209, 44);
					drawRightArrow(g, 77, 109, 32);
					g.drawString("INDICATOR", 2, 36);
					drawRightArrow(g, 65, 117, 87);
					g.drawString("0.5", 122, 91);
					g.drawString("VALUE", 22, 91);
					drawRightArrow(g, 61, 74, 56);
					g.drawString("0", 77, 60);
					g.drawString("MINIMUM", 2, 60);
					drawLeftArrow(g, 177, 207, 71);
					g.drawString("COLOR", 212, 75);
					drawLeftArrow(g, 177, 212, 15);
					g.drawString("BOX", 217, 19);
					drawLeftArrow(g, 189, 235, 56);
					g.drawString("1", 178, 60);
					g.drawString("MAXIMUM", 240, 60);
					g.setColor(Color.red);
					g.fillOval(129, 54, 7, 7);
				}
			}

			;
			comp.setPreferredSize(new Dimension(298, 100));
			graph_pane.setLayout(new GridBagLayout());
			graph_pane.setBorder(AbstractDialogAction.stdBorder);
			graph_pane.add(comp);
			params_pane.setLayout(G);
			params_pane.setBorder(AbstractDialogAction.stdHalfBorder);
			// One constraints object is reused for every cell; GridBagLayout.setConstraints stores
			// a copy, so later changes to gbc do not affect cells already set.
			gbc.weighty         = 1;
			gbc.weightx         = 1;
			gbc.insets          = AbstractDialogAction.stdInsets;
			// Each row is a label of width 1 anchored EAST followed by a field with REMAINDER,
			// which ends the row; resetting gridwidth and anchor before each add keeps the two
			// columns.
			gbc.gridwidth       = 1;
			gbc.anchor          = GridBagConstraints.EAST;
			G.setConstraints(min_ang_lab, gbc);
			params_pane.add(min_ang_lab);
			gbc.gridwidth       = GridBagConstraints.REMAINDER;
			gbc.anchor          = GridBagConstraints.CENTER;
			G.setConstraints(_min_ang_text, gbc);
			params_pane.add(_min_ang_text);
			gbc.gridwidth       = 1;
			gbc.anchor          = GridBagConstraints.EAST;
			G.setConstraints(max_ang_lab, gbc);
			params_pane.add(max_ang_lab);
			gbc.gridwidth       = GridBagConstraints.REMAINDER;
			gbc.anchor          = GridBagConstraints.CENTER;
			G.setConstraints(_max_ang_text, gbc);
			params_pane.add(_max_ang_text);
			gbc.gridwidth       = 1;
			gbc.anchor          = GridBagConstraints.EAST;
			G.setConstraints(ratio_lab, gbc);
			params_pane.add(ratio_lab);
			gbc.gridwidth       = GridBagConstraints.REMAINDER;
			gbc.anchor          = GridBagConstraints.CENTER;
			G.setConstraints(_ratio_text, gbc);
			params_pane.add(_ratio_text);
			// Indices 0 and 1 put the illustration and a strut before any components already in
			// the panel, while the parameters pane is appended at the end.
			panel.add(graph_pane, 0);
			panel.add(Box.createVerticalStrut(vgap), 1);
			panel.add(Box.createVerticalStrut(hgap));
			panel.add(params_pane);
			// The dialog gets apply and update buttons; _update then seeds the fields from the
			// current selection.
			_createDialog(_graph,
			              Resources.get(DIALOG_TITLE),
			              panel,
			              Resources.get(DIALOG_MESSAGE),
			              APPLY_BUTTON | UPDATE_BUTTON);

			_update();

			return;
		}
	}

	protected void _apply()
	{
		// Any NaN from a field stops the apply with nothing changed.
		final double min         = _getMinValue();

		if (Double.isNaN(min))
		return;

		final double max         = _getMaxValue();

		if (Double.isNaN(max))
		return;

		final double increment   = _getIncrementValue();

		if (Double.isNaN(increment))
		return;

		final double value       = _getValue();

		if (Double.isNaN(value))
		return;

		double       min_ang     = _min_ang_text.getValue();

		if (Double.isNaN(min_ang))
		return;

		double       max_ang     = _max_ang_text.getValue();

		if (Double.isNaN(max_ang))
		return;

		double       ratio       = _ratio_text.getValue();

		if (Double.isNaN(ratio))
		return;

		// The ratio field holds a percentage, so 50 becomes an indicator ratio of 0.5.
		final double i_ratio     = ratio * 0.01;

		// The span is written to the interval field and read back; a NaN on readback asks the user
		// to correct the minimum angle, and nothing is applied.
		_interval_text.setValue(max_ang - min_ang);

		if (Double.isNaN(_interval_text.getValue()))
		{
			_min_ang_text.requestCorrection();
			return;
		}

		// If at least one dial is in the unlocked selection, every such dial is updated in place
		// and the other selected components are left alone.
		final LxComponent[] sc = _graph.getUnlockedSelectedObjects();
		boolean             flg = false;

		for (int i = 0; i < sc.length; i++)
		if (sc[i] instanceof LxAbstractDial)
		{
			flg = true;

			final LxAbstractDial dial = (LxAbstractDial) sc[i];

			dial.setAll(min, max, value);
			dial.setIncrement(increment);
			dial.setPattern(_getPattern());
			dial.setMinimumColor(_getMinColor());
			dial.setMaximumColor(_getMaxColor());
			dial.setMinimumAngle(min_ang);
			dial.setMaximumAngle(max_ang);
			dial.setIndicatorRatio(i_ratio);
			dial.setColorIndicator(_getColorIndicator());
			dial.setAll(min, max, value);
			dial.setThreshold(_getThreshold());

			// The threshold value is only pushed when the threshold option is on, so with the
			// option off each dial keeps its previous value.
			if (_getThreshold())
			dial.setThresholdValue(_getThresholdValue());
		}

		if (flg)
		return;

		// These part checks must pass checkParts before a new dial is built; if they fail, nothing
		// is created.
		addPartCheck(1, 1);
		addPartCheck(2, 0);

		if (!checkParts())
		return;

		final LxDial dial = new LxDial();

		dial.setAll(min, max, value);
		dial.setIncrement(increment);
		dial.setPattern(_getPattern());
		dial.setMinimumColor(_getMinColor());
		dial.setMaximumColor(_getMaxColor());
		dial.setMinimumAngle(min_ang);
		dial.setMaximumAngle(max_ang);
		dial.setIndicatorRatio(i_ratio);
		dial.setColorIndicator(_getColorIndicator());
		dial.setThreshold(_getThreshold());

		if (_getThreshold())
		dial.setThresholdValue(_getThresholdValue());

		// Every selected component becomes a child of the new dial, which is then added to the
		// graph and selected.
		for (int i = 0; i < sc.length; i++)
		dial.add(sc[i]);

		_graph.add(dial);
		dial.setSelected(true);

		return;
	}

	/**
	 * Averages the unlocked selected dials by summing each property and dividing by the dial
	 * count; with no dial selected, every field keeps its current contents.
	 */
	protected void _update()
	{
		int    counter     = 0;
		double min         = 0;
		double max         = 0;
		double min_angle   = 0;
		double max_angle   = 0;
		double min_val     = 0;
		double max_val     = 0;
		double value       = 0;
		double incr        = 0;
		double ratio       = 0;
		double thresh_val  = 0;
		int    thresh_count = 0;
		Color  color       = null;
		int    red         = 0;
		int    green       = 0;
		int    blue        = 0;
		int    alpha       = 0;
		int    max_red     = 0;
		int    max_green   = 0;
		int    max_blue    = 0;
		int    max_alpha   = 0;
		String pattern     = null;
		boolean threshold  = false;
		boolean col_ind    = false;

		LxComponent[] sc = _graph.getUnlockedSelectedObjects();

		for (int i = 0; i < sc.length; i++)
		if (sc[i] instanceof LxAbstractDial)
		{
			final LxAbstractDial dial = (LxAbstractDial) sc[i];

			counter++;

			min         += dial.getMinimum();
			max         += dial.getMaximum();
			incr        += dial.getIncrement();
			min_angle   += dial.getMinimumAngle();
			max_angle   += dial.getMaximumAngle();
			ratio       += dial.getIndicatorRatio();
			// The value is summed as a fraction of each dial's range through toPercent, so dials
			// with different ranges can be combined; below, the mean fraction is mapped back onto
			// the averaged range.
			value       += dial.toPercent();

			// Colours are averaged channel by channel, alpha included, with integer division, so
			// reds of 255 and 0 average to 127.
			color = dial.getMinimumColor();
			red   += color.getRed();
			green += color.getGreen();
			blue  += color.getBlue();
			alpha += color.getAlpha();

			color   = dial.getMaximumColor();
			max_red   += color.getRed();
			max_green += color.getGreen();
			max_blue  += color.getBlue();
			max_alpha += color.getAlpha();

			// The pattern is the first non-null one found, not an average.
			if (pattern == null)
			pattern = dial.getPattern();

			// Flags are taken from the first dial
			if (counter == 1)
			{
				threshold = dial.getThreshold();
				col_ind   = dial.getColorIndicator();
			}

			// Threshold values are summed only when the first dial has thresholds on, and then
			// only from dials that also have them on.
			if (threshold)
			{
				if (dial.getThreshold())
				{
					thresh_val += dial.getThresholdValue();
					thresh_count++;
				}
			}
		}

		if (counter > 0)
		{
			min_val = min / counter;
			max_val = max / counter;
			_setMaxValue(max_val);
			_setMinValue(min_val);
			_setIncrementValue(incr / counter);
			// For example, an averaged minimum of 0, maximum of 10 and mean fraction of 0.5 give a
			// value of 0.5 * (10 - 0) + 0 = 5.
			_setValue(value / counter * (max_val - min_val) + min_val);
			_setPattern(pattern);
			_max_ang_text.setValue(max_angle / counter);
			_min_ang_text.setValue(min_angle / counter);
			// Stored ratios are fractions, so an average of 0.5 shows as 50 in the percentage
			// field.
			_ratio_text.setValue(100 * ratio / counter);
			_setThreshold(threshold);
			// Math.max keeps the divisor at least 1, so with no threshold-enabled dials the field
			// gets 0 / 1 = 0 instead of NaN.
			_setThresholdValue(thresh_val / Math.max(thresh_count, 1));
			_setColorIndicator(col_ind);
			_setMaxColor(new Color(max_red / counter, max_green / counter, max_blue / counter, max_alpha / counter));
			_setMinColor(new Color(red / counter, green / counter, blue / counter, alpha / counter));
		}
	}
}
