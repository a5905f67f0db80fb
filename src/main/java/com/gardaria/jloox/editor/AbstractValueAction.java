/*
 * Base for dialog actions that edit a numeric value display: its range, increment, current value,
 * display pattern, colors for the low and high ends, a color-indicator flag and an optional
 * threshold. _getPanel creates every input widget and must run before any getter or setter.
 * Subclasses preload the widgets through the setters and read the edited values back through the
 * getters. The maximum, value and threshold fields are built with references to the minimum field,
 * and value and threshold also to the maximum field.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

abstract class AbstractValueAction extends AbstractDialogAction implements
	Constants
{
	private static final String ACTION = "create-dyno-dialog";
	private static final String DIALOG_MAX_STR = ACTION + "MaximumLabel";
	private static final String DIALOG_MIN_STR = ACTION + "MinimumLabel";
	private static final String DIALOG_INC_STR = ACTION + "IncrementLabel";
	private static final String DIALOG_VALUE_STR = ACTION + "ValueLabel";
	private static final String DIALOG_MAX_COLOR_STR =
		ACTION + "MaximumColorLabel";
	private static final String DIALOG_MIN_COLOR_STR =
		ACTION + "MinimumColorLabel";
	private static final String DIALOG_PATTERN_STR = ACTION + "PatternLabel";
	private static final String DIALOG_USE_THRESHOLD_STR =
		ACTION + "UseThresholdLabel";
	private static final String DIALOG_THRESHOLD_STR =
		ACTION + "ThresholdLabel";
	private static final String DIALOG_COLOR_INDIC_STR =
		ACTION + "ColorIndicatorLabel";

	/**
	 * Every widget stays null until _getPanel runs; a getter or setter called before that throws
	 * NullPointerException.
	 */
	private JNumberField
		_min_text = null,
		_max_text = null,
		_inc_text = null,
		_value_text = null,
		_threshold_text = null;

	private JCheckBox _threshold_button = null, _color_indic_button = null;
	private JTextField _pattern_text = null;

	private JButton _min_btn = null;
	private JButton _max_btn = null;

	public AbstractValueAction(final LxAbstractGraph graph, final String key,
		final String icon)
	{
		super(key, BLANK, BLANK, icon, true);
		_graph = graph;
	}

	protected JPanel _getPanel()
	{
		final JPanel panel = new JPanel();
		final JPanel p0 = new JPanel();
		// Pressing Enter in the pattern field calls _apply directly, without going through a
		// dialog button.
		_pattern_text = new JTextField("#0.##", 6);
		_pattern_text.addActionListener(new ActionListener()
		{
			public void actionPerformed(final ActionEvent e)
			{
				_apply();
			}
		});

		// One listener serves both color buttons. It opens a chooser parented to the open dialog,
		// titled with the button's text and starting from its current background. Cancel returns
		// null, which leaves the color unchanged.
		final ActionListener colorButtonActionListener =
			new ActionListener()
			{
				public void actionPerformed(final ActionEvent e)
				{
					final JButton btn = (JButton) e.getSource();
					final Color color = JColorChooser.showDialog(
						_dialog.getDialog(),
						"edit " + btn.getText(),
						btn.getBackground());
					if (color != null) btn.setBackground(color);
				}
			};

		// The chosen color is stored as the button's background, not as an icon. Four spaces give
		// the swatch its width, and both start black.
		_min_btn = new JButton("    ");
		_max_btn = new JButton("    ");
		_min_btn.setBackground(Color.black);
		_max_btn.setBackground(Color.black);
		_min_btn.addActionListener(colorButtonActionListener);
		_max_btn.addActionListener(colorButtonActionListener);

		final JLabel min_label = new JLabel(Resources.get(DIALOG_MIN_STR)
			+ ":");
		final JLabel max_label = new JLabel(Resources.get(DIALOG_MAX_STR)
			+ ":");
		final JLabel inc_label = new JLabel(Resources.get(DIALOG_INC_STR)
			+ ":");
		final JLabel value_label = new JLabel(Resources.get(DIALOG_VALUE_STR)
			+ ":");
		final JLabel pattern_label = new JLabel(Resources.get(DIALOG_PATTERN_STR));
		final JLabel min_color_label =
			new JLabel(Resources.get(DIALOG_MIN_COLOR_STR));
		final JLabel max_color_label =
			new JLabel(Resources.get(DIALOG_MAX_COLOR_STR));
		final JLabel use_threshold_label =
			new JLabel(Resources.get(DIALOG_USE_THRESHOLD_STR));
		final JLabel threshold_label =
			new JLabel(Resources.get(DIALOG_THRESHOLD_STR) + ":");
		final JLabel color_indic_label =
			new JLabel(Resources.get(DIALOG_COLOR_INDIC_STR) + ":");

		_min_text =
			new JNumberField(Resources.get(DIALOG_MIN_STR), false, 0.0,
				null, null);
		// Minimum and maximum get default values 0.0 and 1.0, so the default value of 0.5 and
		// threshold of 0.5 fall midway between them.
		_max_text =
			new JNumberField(Resources.get(DIALOG_MAX_STR), false, 1.0,
				_min_text, null);
		_inc_text =
			new JNumberField(Resources.get(DIALOG_INC_STR), false, 0.0,
				null, null);
		_value_text =
			new JNumberField(Resources.get(DIALOG_VALUE_STR), false, 0.5,
				_min_text, _max_text);

		// The box is created checked so that the setSelected(false) below is a real change. That
		// change fires the listener and disables the threshold field from the start.
		_threshold_button = new JCheckBox("", true);
		_color_indic_button = new JCheckBox("", false);
		_threshold_text =
			new JNumberField(Resources.get(DIALOG_THRESHOLD_STR), false, 0.5,
				_min_text, _max_text);

		_threshold_button.addChangeListener(new ChangeListener()
		{
			public void stateChanged(final ChangeEvent e)
			{
				final JCheckBox checkBox = (JCheckBox) e.getSource();
				_threshold_text.setEnabled(checkBox.isSelected());
			}
		});
		// Unchecking after the listener is attached is what disables the threshold field at start.
		// Swapping these two steps would leave the field enabled while the box is unchecked.
		_threshold_button.setSelected(false);

		// One layout and one reused constraints object build a two-column grid. Each row puts a
		// label with gridwidth 1 and an EAST anchor, then an input with REMAINDER and CENTER,
		// which closes the row. setConstraints stores a copy, so later changes to gbc do not alter
		// earlier cells.
		final GridBagLayout contentpaneLayout = new GridBagLayout();
		final GridBagConstraints gbc = new GridBagConstraints();

		// p0
		p0.setLayout(contentpaneLayout);
		p0.setBorder(stdHalfBorder);
		// Weights of 1 in both directions spread any extra space evenly across all cells.
		gbc.weighty = 1.0;
		gbc.weightx = 1.0;
		gbc.gridheight = 1;
		gbc.insets = stdInsets;

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(min_label, gbc);
		p0.add(min_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_min_text, gbc);
		p0.add(_min_text);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(max_label, gbc);
		p0.add(max_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_max_text, gbc);
		p0.add(_max_text);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(inc_label, gbc);
		p0.add(inc_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_inc_text, gbc);
		p0.add(_inc_text);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(value_label, gbc);
		p0.add(value_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_value_text, gbc);
		p0.add(_value_text);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(pattern_label, gbc);
		p0.add(pattern_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_pattern_text, gbc);
		p0.add(_pattern_text);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(min_color_label, gbc);
		p0.add(min_color_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_min_btn, gbc);
		p0.add(_min_btn);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(max_color_label, gbc);
		p0.add(max_color_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_max_btn, gbc);
		p0.add(_max_btn);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(color_indic_label, gbc);
		p0.add(color_indic_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_color_indic_button, gbc);
		p0.add(_color_indic_button);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(use_threshold_label, gbc);
		p0.add(use_threshold_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_threshold_button, gbc);
		p0.add(_threshold_button);

		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		contentpaneLayout.setConstraints(threshold_label, gbc);
		p0.add(threshold_label);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		contentpaneLayout.setConstraints(_threshold_text, gbc);
		p0.add(_threshold_text);

		// The vertical box lets any panels a subclass adds to the returned panel stack beneath p0.
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(p0);
		return panel;
	}

	/**
	 * The color getters return button backgrounds, which stay black until the user picks a color
	 * or a color setter runs.
	 */
	protected Color _getMaxColor()
	{
		return _max_btn.getBackground();
	}

	protected double _getMaxValue()
	{
		return _max_text.getValue();
	}

	protected Color _getMinColor()
	{
		return _min_btn.getBackground();
	}

	protected double _getMinValue()
	{
		return _min_text.getValue();
	}

	protected double _getIncrementValue()
	{
		return _inc_text.getValue();
	}

	protected String _getPattern()
	{
		return _pattern_text.getText();
	}

	protected double _getValue()
	{
		return _value_text.getValue();
	}

	/**
	 * Resetting the text to four spaces keeps the swatch blank and the same width.
	 */
	protected void _setMaxColor(final Color color)
	{
		_max_btn.setBackground(color);
		_max_btn.setText("    ");
	}

	protected void _setMaxValue(final double value)
	{
		_max_text.setValue(value);
	}

	protected void _setMinColor(final Color color)
	{
		_min_btn.setBackground(color);
		_min_btn.setText("    ");
	}

	protected void _setMinValue(final double value)
	{
		_min_text.setValue(value);
	}

	protected void _setIncrementValue(final double value)
	{
		_inc_text.setValue(value);
	}

	protected void _setPattern(final String pattern)
	{
		_pattern_text.setText(pattern);
	}

	protected void _setValue(final double value)
	{
		_value_text.setValue(value);
	}

	/**
	 * If the state changes, the change listener enables or disables the threshold field to match.
	 */
	protected void _setThreshold(final boolean threshold)
	{
		_threshold_button.setSelected(threshold);
	}

	protected void _setThresholdValue(final double value)
	{
		_threshold_text.setValue(value);
	}

	protected boolean _getThreshold()
	{
		return _threshold_button.isSelected();
	}

	/**
	 * Returns the field's value whether or not the threshold box is checked.
	 */
	protected double _getThresholdValue()
	{
		return _threshold_text.getValue();
	}

	protected void _setColorIndicator(final boolean indicator)
	{
		_color_indic_button.setSelected(indicator);
	}

	protected boolean _getColorIndicator()
	{
		return _color_indic_button.isSelected();
	}
}
