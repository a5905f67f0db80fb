/*
 * Provides an editor action whose dialog sets the shadow thickness and the inverted or
 * non-inverted shadow type on the graph's unlocked selected shadow elements. processAction builds
 * the dialog on its first call and only re-shows it afterwards, calling _update each time to load
 * the current selection into the thickness field and toggle buttons. _apply writes the field value
 * and the chosen type back to those elements, and the toggle listeners call it directly.
 * recalcEnabled keeps a running count from selection changes to enable or disable the action.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxShadowElement;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

final class ShadowDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled
{
	private static final int DEFAULT_SHADOW = 5;
	private static final String ACTION = "shadow-dialog";
	private static final String DIALOG_TITLE = ACTION + "Title";
	private static final String SHADOW_THICKNESS_STR = ACTION + "ShadowThicknessLabel";
	private static final String DIALOG_TYPE_STR = ACTION + "TypeLabel";

	/**
	 * Raised or lowered by recalcEnabled; the action is enabled only while it is above zero.
	 */
	private int _count = 0;
	private boolean _is_inverted = false;
	/**
	 * Set only while _update selects a toggle button, so the listeners record the type but skip
	 * _apply.
	 */
	private boolean _updating = false;
	private JNumberField _thickness_input = null;
	private JToggleButton _inverted = null;
	private JToggleButton _noninverted = null;

	public ShadowDialogAction(LxAbstractGraph graph)
	{
		super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/shadow.gif", false);
		_graph = graph;
	}

	public void processAction(ActionEvent evt)
	{
		// Reuse path: the panel and fields already exist, so only the values are refreshed from
		// the selection.
		if (_dialog != null)
		{
			_dialog.show();
			_focusButton.requestFocus();
			// refresh values..
			_update();
		}
		else
		{
			JPanel top_panel = new JPanel();
			JPanel buttonPanel = new JPanel();
			JPanel checkBoxPanel = new JPanel();
			JLabel shadowValueLabel = new JLabel(Resources.get(SHADOW_THICKNESS_STR) + ":");
			GridBagLayout gbagLayout = new GridBagLayout();
			GridBagConstraints gbagConstraints = new GridBagConstraints();

			// Thickness field starting at 20.0, limited to the range zero to positive infinity.
			_thickness_input = new JNumberField(Resources.get(SHADOW_THICKNESS_STR), false, 20.0, 0.0, Double.POSITIVE_INFINITY);
			_inverted = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/inverted.gif"), _is_inverted);
			_noninverted = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/noninverted.gif"), !_is_inverted);

			// The group makes the toggles exclusive, so exactly one shadow type is shown as
			// chosen.
			ButtonGroup group = new ButtonGroup();
			group.add(_inverted);
			group.add(_noninverted);

			_inverted.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					_is_inverted = ((JToggleButton)evt.getSource()).isSelected();
					if (!_updating)
						_apply();
				}
			});

			_noninverted.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
				{
					// Selecting the non-inverted button means not inverted, hence the negation.
					_is_inverted = !((JToggleButton)evt.getSource()).isSelected();
					if (!_updating)
						_apply();
				}
			});

			buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(_inverted);
			buttonPanel.add(Box.createHorizontalStrut(6));
			buttonPanel.add(Box.createHorizontalGlue());
			buttonPanel.add(_noninverted);
			buttonPanel.add(Box.createHorizontalGlue());

			checkBoxPanel.setLayout(new BorderLayout());
			checkBoxPanel.add(new JLabel(Resources.get(DIALOG_TYPE_STR)), BorderLayout.NORTH);
			checkBoxPanel.add(buttonPanel, BorderLayout.CENTER);

			// top panel
			top_panel.setLayout(gbagLayout);
			top_panel.setBorder(stdHalfBorder);
			gbagConstraints.weighty = 1.0;
			gbagConstraints.weightx = 1;
			gbagConstraints.insets = stdInsets;
			gbagConstraints.gridwidth = 1;
			gbagConstraints.anchor = GridBagConstraints.EAST;
			gbagLayout.setConstraints(shadowValueLabel, gbagConstraints);
			top_panel.add(shadowValueLabel);

			gbagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbagConstraints.anchor = GridBagConstraints.CENTER;
			gbagLayout.setConstraints(_thickness_input, gbagConstraints);
			top_panel.add(_thickness_input);

			gbagConstraints.gridwidth = GridBagConstraints.REMAINDER;
			gbagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gbagLayout.setConstraints(checkBoxPanel, gbagConstraints);
			top_panel.add(checkBoxPanel);

			_createDialog(_graph, Resources.get(DIALOG_TITLE), top_panel, null, APPLY_BUTTON | UPDATE_BUTTON);
			// Replaces the defaults with values read from the current selection.
			_update();
		}
	}

	protected void _apply()
	{
		double value = _thickness_input.getValue();

		// NaN means the field holds no usable number, so no element is changed.
		if (Double.isNaN(value))
			return;

		LxComponent[] unlockedSelectedObjects = _graph.getUnlockedSelectedObjects();

		for (int i = 0; i < unlockedSelectedObjects.length; i++)
		{
			LxComponent comp = unlockedSelectedObjects[i];
			// Selected components that have no shadow are skipped.
			if (comp instanceof LxShadowElement)
			{
				LxShadowElement e = (LxShadowElement)comp;
				e.setInverted(_is_inverted);
				e.setShadowThickness(value);
			}
		}
	}

	protected void _update()
	{
		int nelem = 0;
		int ninverted = 0;
		double thicknessSum = 0.0;

		LxComponent[] unlockSelectedObjects = _graph.getUnlockedSelectedObjects();

		for (int i = 0; i < unlockSelectedObjects.length; i++)
		{
			LxComponent comp = unlockSelectedObjects[i];
			if (comp instanceof LxShadowElement)
			{
				nelem++;
				LxShadowElement e = (LxShadowElement)comp;
				if (e.isInverted())
					ninverted++;

				thicknessSum += e.getShadowThickness();
			}
		}

		// With no shadow element selected, the field and buttons keep their previous values, and
		// the division by zero is never reached.
		if (nelem > 0)
		{
			// majority vote decides the shown shadow type
			_is_inverted = ((ninverted << 1) >= nelem);
			// Mixed selections show the mean thickness, so elements with 2 and 6 show 4.
			_thickness_input.setValue(thicknessSum / nelem);

			_updating = true;
			if (_is_inverted)
				_inverted.setSelected(true);
			else
				_noninverted.setSelected(true);
			_updating = false;
		}
	}

	public void recalcEnabled(LxComponent comp)
	{
		// Only shadow elements change the count.
		if (!(comp instanceof LxShadowElement))
			return;

		// A locked or deselected element lowers the count, and a selected unlocked one raises it.
		// For example, two selections give 2, and one deselection leaves 1, so the action stays
		// enabled.
		if ((comp.isLocked()) || (!comp.isSelected()))
			_count--;
		else
			_count++;

		setEnabled(_count > 0);
	}
}
