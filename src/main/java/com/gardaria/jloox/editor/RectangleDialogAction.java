/*
 * Edits the corner rounding of the selected, unlocked rectangles in the graph through a dialog
 * with two arc-size fields and a round/square toggle pair. processAction builds the dialog once
 * and reuses it on later calls, and _update loads the fields and toggles from the current
 * selection. Toggling the shape writes straight back through _apply, which pushes the rounded flag
 * and both arcs to every selected rectangle. The _updating flag is shared by _update and the
 * toggle listener so that values loaded from the selection are not written back. recalcEnabled
 * keeps a running count of rectangle selection changes and enables the action only while it is
 * positive.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractRectangle;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Rectangle dialog implementation.
 *
 * Subclass of {@link AbstractDialogAction}. Dialog box to edit rectangle components.
 */
final class RectangleDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled {

    private static final int DEFAULT = 5;
    private static final String ACTION = "rectangle-dialog";
    private static final String DIALOG_TITLE = "rectangle-dialogTitle";
    private static final String ARC_HEIGHT_STR = "rectangle-dialogArcHeightLabel";
    private static final String ARC_WIDTH_STR = "rectangle-dialogArcWidthLabel";
    private static final String DIALOG_TYPE_STR = "rectangle-dialogTypeLabel";

    private JNumberField _width_input = null;
    private JNumberField _height_input = null;
    private JToggleButton _round = null;
    private JToggleButton _square = null;
    /**
     * Current shape choice; it starts false, so the controls are first built in the square state
     * before _update reads the selection.
     */
    private boolean _is_round = false;
    /**
     * True only while _update selects a toggle itself, so the toggle listener skips _apply for
     * that change.
     */
    private boolean _updating = false;
    /**
     * Running balance of rectangle selection changes seen by recalcEnabled.
     */
    private int _count = 0;

    /**
     * The constructor.
     *
     * @param graph the {@link LxAbstractGraph}
     */
    public RectangleDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/rectangle.gif", false);
        super._graph = graph;
    }

    /**
     * Processes the action event.
     */
    public void processAction(ActionEvent e) {

        // Don't create the dialog box if it already exists
        if (super._dialog != null) {
            // On the reuse path the existing dialog is shown again and refreshed from the current
            // selection instead of being rebuilt.
            super._dialog.show();
            super._focusButton.requestFocus();
            _update();
            return;
        }

        // Create a new layout manager
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();

        // Create the dialog panel
        JPanel panel = new JPanel();
        JPanel bottom = new JPanel();
        JPanel typePanel = new JPanel();

        JLabel width_label = new JLabel(Resources.get(ARC_WIDTH_STR) + ":");
        JLabel height_label = new JLabel(Resources.get(ARC_HEIGHT_STR) + ":");
        // Both fields start at 20 and accept values from 0 upward with no upper bound.
        _width_input = new JNumberField(Resources.get(ARC_WIDTH_STR), false, 20.0, 0.0, Double.POSITIVE_INFINITY);
        _height_input = new JNumberField(Resources.get(ARC_HEIGHT_STR), false, 20.0, 0.0, Double.POSITIVE_INFINITY);

        _round = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/round.gif"), _is_round);
        _square = new JToggleButton(Resources.getIcon("com/gardaria/jloox/editor/images/square.gif"), !_is_round);

        // Arc sizes only matter for rounded corners, so the fields start disabled in the square
        // state.
        if (!_is_round) {
            _width_input.setEnabled(false);
            _height_input.setEnabled(false);
        }

        ButtonGroup group = new ButtonGroup();
        group.add(_round);
        group.add(_square);
        // Only _square needs a listener because the ButtonGroup makes the toggles exclusive:
        // selecting _round deselects _square and fires this same event, and the round state is the
        // inverse of _square's selection.
        _square.addChangeListener(
            new ChangeListener() {
                public void stateChanged(ChangeEvent evt) {
                    _is_round = !((JToggleButton) evt.getSource()).isSelected();
                    if (_is_round) {
                        _width_input.setEnabled(true);
                        _height_input.setEnabled(true);
                    } else {
                        _width_input.setEnabled(false);
                        _height_input.setEnabled(false);
                    }
                    if (!_updating) {
                        _apply();
                    }
                }
            }
        );
        bottom.setLayout(new BoxLayout(bottom, BoxLayout.X_AXIS));
        bottom.add(Box.createHorizontalGlue());
        bottom.add(_round);
        bottom.add(Box.createHorizontalStrut(6));
        bottom.add(Box.createHorizontalGlue());
        bottom.add(_square);
        bottom.add(Box.createHorizontalGlue());

        typePanel.setLayout(new BorderLayout());
        typePanel.add(new JLabel(Resources.get(DIALOG_TYPE_STR)), BorderLayout.NORTH);
        typePanel.add(bottom, BorderLayout.CENTER);

        // Add the components to the layout
        panel.setLayout(layout);
        panel.setBorder(stdHalfBorder);

        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.insets = stdInsets;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        layout.setConstraints(width_label, gbc);
        panel.add(width_label);
        // REMAINDER ends the row after each field, so the label and field pairs stack as two rows,
        // with the type panel as a third row stretched across the width.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        layout.setConstraints(_width_input, gbc);
        panel.add(_width_input);
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        layout.setConstraints(height_label, gbc);
        panel.add(height_label);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        layout.setConstraints(_height_input, gbc);
        panel.add(_height_input);
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        layout.setConstraints(typePanel, gbc);
        panel.add(typePanel);

        _createDialog(super._graph, Resources.get(DIALOG_TITLE), panel, null, DEFAULT);

        // The fields and toggles must exist before _update runs, because it writes to all of them.
        _update();
    }

    /**
     * Applies the dialog settings to all selected rectangle objects inside the graph.
     */
    protected void _apply() {

        // Stop on invalid input
        double arc_width = _width_input.getValue();
        if (Double.isNaN(arc_width)) {
            return;
        }
        double arc_height = _height_input.getValue();
        if (Double.isNaN(arc_height)) {
            return;
        }

        // Apply the settings
        LxComponent[] selected = super._graph.getUnlockedSelectedObjects();
        for (int i = 0; i < selected.length; i++) {
            LxComponent component = selected[i];
            if (component instanceof LxAbstractRectangle) {
                LxAbstractRectangle r = (LxAbstractRectangle) component;
                r.setRounded(_is_round);
                r.setArcHeight(arc_height);
                r.setArcWidth(arc_width);
            }
        }
    }

    /**
     * Updates the dialog values.
     */
    protected void _update() {

        // Counters and sums
        int round_count = 0;
        // Only rectangles add to the arc sums and to n, so other selected objects do not change
        // the values shown.
        double sh = 0, sw = 0;
        int n = 0;

        // Collect information
        LxComponent[] selected = super._graph.getUnlockedSelectedObjects();
        for (int i = 0; i < selected.length; i++) {
            LxComponent component = selected[i];
            if (component instanceof LxAbstractRectangle) {
                n++;
                LxAbstractRectangle r = (LxAbstractRectangle) component;
                if (r.isRounded()) {
                    round_count++;
                }
                sw += r.getArcWidth();
                sh += r.getArcHeight();
            }
        }

        // No rectangle selected
        if (n <= 0) {
            // The dialog keeps its previous values when no rectangle is selected, which also keeps
            // n from being zero in the divisions below.
            return;
        }

        // Fill in the dialog
        _is_round = (round_count << 1) >= n;
        _width_input.setValue(sw / n);
        _height_input.setValue(sh / n);

        // Selecting a toggle here fires the _square change listener; the flag stops that event
        // from calling _apply and rewriting every selected rectangle with the values just loaded.
        _updating = true;
        if (_is_round) {
            _round.setSelected(true);
        } else {
            _square.setSelected(true);
        }
        _updating = false;
    }

    /**
     * Called whenever the selection changes.
     *
     * @param component the changed component
     */
    public void recalcEnabled(LxComponent component) {
        // Only rectangle changes move the count; other component types never alter the enabled
        // state.
        if (!(component instanceof LxAbstractRectangle)) {
            return;
        }
        // Each call counts as one transition: a rectangle that is now selected and unlocked adds
        // one, any other change subtracts one.
        if (!component.isLocked() && component.isSelected()) {
            _count++;
        } else {
            _count--;
        }
        setEnabled(_count > 0);
    }
}
