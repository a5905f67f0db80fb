/*
 * Dialog action that edits or creates multi-state groups on the graph. The first call builds a
 * dialog with a drawn example of a state cycle and three number fields for minimum, maximum and
 * current state, and later calls only reshow it. _update copies values from the first unlocked
 * selected multi-state into the fields. _apply writes the fields back, either to every multi-state
 * in the selection or, if there is none, into a new LxMultiState that wraps the whole selection.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractMultiState;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxMultiState;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class MultiStateDialogAction extends AbstractStateAction implements
		Constants {
	private static final String ACTION = "create-multistate-dialog";

	private static final String DIALOG_TITLE = ACTION + "Title";

	private static final String DIALOG_MESSAGE = ACTION + "Message";

	private static final String DIALOG_MINIMUM_STR = ACTION + "MinimumLabel";

	private static final String DIALOG_MINIMUM_TIP = ACTION + "MinimumTooltip";

	private static final String DIALOG_MAXIMUM_STR = ACTION + "MaximumLabel";

	private static final String DIALOG_MAXIMUM_TIP = ACTION + "MaximumTooltip";

	private static final String DIALOG_STATE_STR = ACTION + "StateLabel";

	private static final String DIALOG_STATE_TIP = ACTION + "StateTooltip";

	/**
	 * The three number fields are created once in processAction, and _apply and _update assume
	 * that call has already happened.
	 */
	private JNumberField _minimum = null;

	private JNumberField _maximum = null;

	private JNumberField _state = null;

	public MultiStateDialogAction(LxAbstractGraph graph) {
		super(graph, ACTION, "com/gardaria/jloox/editor/images/multistate.gif");
		_graph = graph;
	}

	public void processAction(ActionEvent e) {
		// The dialog is built only once; reopening reshows it and refreshes the fields, since the
		// selection may have changed while it was hidden.
		if (_dialog != null) {
			_dialog.show();
			_focusButton.requestFocus();
			_update();
			return;
		}

		JPanel panel = _getPanel();
		JPanel cpanel = new JPanel();

		JPanel vpanel = new JPanel();
		JPanel spanel = new JPanel();
		// Illustration of a multi-state cycle
		JComponent multist = new JComponent() {

			// Only the first six points of each shape form the outline polygon; point 6 is a hub
			// from which lines run to points 7 to 9.
			private final int toggleX[] = { 0, 12, 20, 20, 16, 0, 12, 0, 12, 20 };

			private final int toggleY[] = { 0, 0, 16, 20, 20, 4, 4, 4, 0, 20 };

			private final int middleX[] = { 0, 20, 24, 24, 12, 0, 12, 0, 12, 24 };

			private final int middleY[] = { 1, 0, 0, 4, 5, 5, 1, 1, 5, 0 };

			// A ysig of -1 mirrors the shape vertically about _y, so drawToggle(g, 62, 92, -1)
			// maps point (12, 4) to (74, 88).
			public void drawToggle(Graphics g, int _x, int _y, int ysig) {
				Polygon polygon = new Polygon();

				for (int i = 0; i < 6; ++i)
					polygon.addPoint(this.toggleX[i] + _x, this.toggleY[i] * ysig
							+ _y);

				g.setColor(Color.lightGray);
				g.fillPolygon(polygon);
				g.setColor(Color.black);
				g.drawPolygon(polygon);
				for (int i = 7; i < 10; i++)
					g
							.drawLine(this.toggleX[6] + _x, this.toggleY[6]
									* ysig + _y, this.toggleX[i] + _x,
									this.toggleY[i] * ysig + _y);
			}

			// Unlike drawToggle this has no flip; middleY stays within 0 to 5, giving a flat
			// horizontal shape.
			public void drawMiddle(Graphics g, int _x, int _y) {
				Polygon polygon = new Polygon();

				for (int i = 0; i < 6; ++i)
					polygon.addPoint(this.middleX[i] + _x, this.middleY[i] + _y);

				g.setColor(Color.lightGray);
				g.fillPolygon(polygon);
				g.setColor(Color.black);
				g.drawPolygon(polygon);
				for (int i = 7; i < 10; i++)
					g.drawLine(this.middleX[6] + _x, this.middleY[6] + _y,
							this.middleX[i] + _x, this.middleY[i] + _y);
			}

			// Hard-coded coordinates fit the 220 by 112 preferred size set below: circles, short
			// lines with arrow heads, and the labels 0, 1 and 2 placed around the cycle.
			public void paint(Graphics g) {
				g.setColor(new Color(0x70d0));
				g.fillOval(72, 47, 18, 18);
				g.fillOval(196, 47, 18, 18);
				g.setColor(Color.black);
				g.drawOval(72, 47, 18, 18);
				g.drawOval(196, 47, 18, 18);
				g.drawLine(85, 28, 106, 28);
				g.drawLine(85, 28, 90, 25);
				g.drawLine(85, 28, 90, 31);
				g.drawLine(36, 56, 17, 56);
				g.drawLine(36, 56, 31, 53);
				g.drawLine(36, 56, 31, 59);
				g.drawLine(85, 84, 106, 84);
				g.drawLine(85, 84, 90, 81);
				g.drawLine(85, 84, 90, 87);
				g.drawLine(170, 56, 104, 56);
				g.drawLine(170, 56, 164, 53);
				g.drawLine(170, 56, 164, 59);
				g.setFont(new Font("courier", Font.PLAIN, 12));

				g.drawString("0", 112, 32);
				g.drawString("1", 4, 60);
				g.drawString("2", 112, 88);
				drawToggle(g, 62, 20, 1);
				drawToggle(g, 62, 92, -1);
				drawToggle(g, 186, 36, 1);
				drawToggle(g, 186, 76, -1);
				drawMiddle(g, 42, 54);
				drawMiddle(g, 182, 54);
			}
		};
		multist.setPreferredSize(new Dimension(220, 112));
		vpanel.setLayout(new GridBagLayout());
		vpanel.setBorder(AbstractDialogAction.stdBorder);
		vpanel.add(multist);
		GridBagLayout gbl;
		GridBagConstraints gbc;
		JLabel label;
		// The last two constructor arguments tie _maximum to _minimum and _state to both; the
		// defaults give a range of 0 to 1 that starts at state 0.
		_minimum = new AbstractDialogAction.JNumberField(
				Resources.get(DIALOG_MINIMUM_STR), true, 0.0D, null, null);

		_maximum = new AbstractDialogAction.JNumberField(
				Resources.get(DIALOG_MAXIMUM_STR), true, 1.0D, _minimum, null);

		_state = new AbstractDialogAction.JNumberField(
				Resources.get(DIALOG_STATE_STR), true, 0.0D, _minimum, _maximum);

		// Each row is a right-aligned label in a one-cell slot, then the field with REMAINDER
		// width, so the next label starts a new row.
		gbl = new GridBagLayout();
		gbc = new GridBagConstraints();
		spanel.setLayout(gbl);
		spanel.setBorder(AbstractDialogAction.stdHalfBorder);
		gbc.weighty = 1.0D;
		gbc.weightx = 1.0D;
		gbc.insets = AbstractDialogAction.stdInsets;

		label = new JLabel(Resources.get(DIALOG_MINIMUM_STR) + ":");
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label, gbc);
		spanel.add(label);
		_minimum.setToolTipText(Resources.get(DIALOG_MINIMUM_TIP));
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(_minimum, gbc);
		spanel.add(_minimum);

		label = new JLabel(Resources.get(DIALOG_MAXIMUM_STR) + ":");
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label, gbc);
		spanel.add(label);
		_maximum.setToolTipText(Resources.get(DIALOG_MAXIMUM_TIP));
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(_maximum, gbc);
		spanel.add(_maximum);

		label = new JLabel(Resources.get(DIALOG_STATE_STR) + ":");
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbl.setConstraints(label, gbc);
		spanel.add(label);
		_state.setToolTipText(Resources.get(DIALOG_STATE_TIP));
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.CENTER;
		gbl.setConstraints(_state, gbc);
		spanel.add(_state);

		cpanel.setLayout(new BoxLayout(cpanel, BoxLayout.Y_AXIS));

		cpanel.add(vpanel);
		cpanel.add(Box.createVerticalStrut(6));
		cpanel.add(spanel);

		panel.add(cpanel);
		// Requests only the apply and update buttons, combined as bit flags.
		_createDialog(_graph, Resources.get(DIALOG_TITLE), panel, Resources
				.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);

		_update();
	}

	protected void _apply() {
		double minValue = _minimum.getValue();

		// A NaN in any field aborts the whole apply and leaves the graph untouched.
		if (Double.isNaN(minValue))
			return;
		double maxValue = _maximum.getValue();

		if (Double.isNaN(maxValue))
			return;
		double stateValue = _state.getValue();

		if (Double.isNaN(stateValue))
			return;
		// Casting truncates towards zero, so an entry of 2.7 becomes state 2 and -0.5 becomes 0.
		int min = (int) minValue;
		int max = (int) maxValue;
		int st = (int) stateValue;
		LxComponent selection[] = _graph.getUnlockedSelectedObjects();
		boolean edited = false;

		// Update existing multi-states in the selection
		for (int i = 0; i < selection.length; ++i) {
			if (selection[i] instanceof LxAbstractMultiState) {
				edited = true;
				((LxAbstractMultiState) selection[i]).setAll(min, max, st);
			}
		}

		// A new multi-state is created only when no selected object was a multi-state.
		if (edited)
			return;
		// Registers one part name per state, from min up to max; with min 0 and max 2 these are
		// "0", "1" and "2". If min exceeds max, no names are added. checkParts then decides
		// whether creation may go on.
		for (int i = min; i <= max; ++i) {
			addPartCheck(i + "", 0);
		}
		if (!checkParts())
			return;
		// The new multi-state takes every unlocked selected object as a child and is then added to
		// the graph and left selected.
		LxMultiState mst = new LxMultiState(min, max, st);

		for (int i = 0; i < selection.length; ++i) {
			mst.add(selection[i]);
		}
		_graph.add(mst);
		mst.setSelected(true);
	}

	protected void _update() {
		int i = 0;
		LxComponent selection[] = _graph.getUnlockedSelectedObjects();

		// Scans for the first multi-state. If there is none, including when the selection is
		// empty, i ends equal to selection.length and the fields keep their old values.
		for (; (i < selection.length)
				&& ((!(selection[i] instanceof LxAbstractMultiState))); ++i) {
		}

		if (i == selection.length)
			return;
		LxAbstractMultiState jm = (LxAbstractMultiState) selection[i];
		_minimum.setValue(jm.getMinimum());
		_maximum.setValue(jm.getMaximum());
		_state.setValue(jm.getState());
	}
}
