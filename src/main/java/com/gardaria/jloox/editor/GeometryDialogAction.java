/*
 * Dialog that shows the position and size of the first unlocked selected object and moves or
 * resizes the whole selection. Each of the four fields X, Y, Width and Height has a minus and a
 * plus button that moves or resizes the selection by one unit per click and faster while held
 * (PositionButtonTimerListener and PositionButtonMouseListener drive the repeat).
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

final class GeometryDialogAction extends AbstractDialogAction implements Constants {
    private static final String ACTION = "geometry-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_MESSAGE = ACTION + "Message";
    private static final String[] FIELD_STR = {
        ACTION + "XLabel", ACTION + "YLabel", ACTION + "WidthLabel", ACTION + "HeightLabel"
    };
    private static final String UNDO_NAME = "geometry";

    private static final int X_FIELD = 0;
    private static final int Y_FIELD = 1;
    private static final int WIDTH_FIELD = 2;
    private static final int HEIGHT_FIELD = 3;

    // X, Y, Width, Height
    private JNumberField[] _fields = null;
    // the values the fields were last given
    private final double[] _shown = new double[4];

    public GeometryDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/geometry.gif", true);
        _graph = graph;
    }

    public void processAction(ActionEvent e) {
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update();
            return;
        }

        JPanel panel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        panel.setLayout(layout);
        panel.setBorder(stdHalfBorder);
        c.insets = stdInsets;
        c.weighty = 1.0;

        _fields = new JNumberField[4];
        for (int i = 0; i < 4; i++) {
            String name = Resources.get(FIELD_STR[i]);
            // sizes are never negative (a line has a zero one), positions are free
            _fields[i] = i < WIDTH_FIELD
                    ? new JNumberField(name, false, 0.0, null, null)
                    : new JNumberField(name, false, 0.0, 0.0, Double.POSITIVE_INFINITY);
            JLabel label = new JLabel(name + ":");
            JPositionButton minus = new JPositionButton(this, i, -1);
            JPositionButton plus = new JPositionButton(this, i, 1);

            c.gridwidth = 1;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            layout.setConstraints(label, c);
            panel.add(label);
            c.anchor = GridBagConstraints.CENTER;
            layout.setConstraints(minus, c);
            panel.add(minus);
            c.weightx = 1.0;
            c.fill = GridBagConstraints.HORIZONTAL;
            layout.setConstraints(_fields[i], c);
            panel.add(_fields[i]);
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 0.0;
            c.fill = GridBagConstraints.NONE;
            layout.setConstraints(plus, c);
            panel.add(plus);
        }

        _update();
        _createDialog(_graph, Resources.get(DIALOG_TITLE), panel, Resources.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);
    }

    /**
     * Moves and resizes every unlocked selected object by what the fields were changed by since
     * they were shown, as one undoable edit.
     */
    protected void _apply() {
        double[] d = new double[4];
        for (int i = 0; i < 4; i++) {
            d[i] = _fields[i].getValue() - _shown[i];
            if (Double.isNaN(d[i]))
                return;
        }
        LxComponent[] comps = _graph.getUnlockedSelectedObjects();
        if (comps == null || comps.length == 0)
            return;
        _graph.startUndoEdit(UNDO_NAME);
        try {
            for (int i = 0; i < comps.length; i++)
                comps[i].setBounds(comps[i].getX() + d[X_FIELD], comps[i].getY() + d[Y_FIELD],
                        _resized(comps[i].getWidth(), d[WIDTH_FIELD]), _resized(comps[i].getHeight(), d[HEIGHT_FIELD]));
        } finally {
            _graph.finishUndoEdit();
        }
        _update();
    }

    /**
     * Moves (X, Y) or resizes (Width, Height) every unlocked selected object by the button's
     * delta, as one undoable edit; a size never goes below zero by this way.
     */
    void _apply(JPositionButton button) {
        LxComponent[] comps = _graph.getUnlockedSelectedObjects();
        if (comps == null || comps.length == 0)
            return;
        double delta = button._delta;
        _graph.startUndoEdit(UNDO_NAME);
        try {
            for (int i = 0; i < comps.length; i++) {
                LxComponent comp = comps[i];
                double x = comp.getX();
                double y = comp.getY();
                double w = comp.getWidth();
                double h = comp.getHeight();
                switch (button._index) {
                case X_FIELD:
                    x += delta;
                    break;
                case Y_FIELD:
                    y += delta;
                    break;
                case WIDTH_FIELD:
                    w = _resized(w, delta);
                    break;
                default:
                    h = _resized(h, delta);
                }
                comp.setBounds(x, y, w, h);
            }
        } finally {
            _graph.finishUndoEdit();
        }
        _update();
    }

    private static double _resized(double size, double delta) {
        double result = size + delta;
        if (result < 0.0)
            result = size < 0.0 ? size : 0.0;
        return result;
    }

    /**
     * Shows the bounds of the first unlocked selected object.
     */
    protected void _update() {
        if (_fields == null)
            return;
        LxComponent[] comps = _graph.getUnlockedSelectedObjects();
        if (comps == null || comps.length == 0)
            return;
        _shown[X_FIELD] = comps[0].getX();
        _shown[Y_FIELD] = comps[0].getY();
        _shown[WIDTH_FIELD] = comps[0].getWidth();
        _shown[HEIGHT_FIELD] = comps[0].getHeight();
        for (int i = 0; i < 4; i++)
            _fields[i].setValue(_shown[i]);
    }

    /**
     * A minus or plus button that repeats while held, faster and faster along speedCurve.
     */
    static class JPositionButton extends JButton {
        /** Rows of {ticks spent in the row, step size}; the last row is never left. */
        private static final int[][] SPEED_CURVE = {
            { 5, 1 }, { 10, 2 }, { 10, 5 }, { 10, 10 }, { Integer.MAX_VALUE, 20 }
        };

        GeometryDialogAction dialog;
        Timer timer;
        double _delta;
        int[][] speedCurve = SPEED_CURVE;
        int speedStep = 0;
        int step = 0;
        int speedNumber = SPEED_CURVE[0][0];
        int speed = SPEED_CURVE[0][1];
        // which value the button changes: X_FIELD, Y_FIELD, WIDTH_FIELD or HEIGHT_FIELD
        private final int _index;

        JPositionButton(GeometryDialogAction dialog, int index, int direction) {
            super(direction < 0 ? "-" : "+");
            this.dialog = dialog;
            _index = index;
            _delta = direction < 0 ? -1.0 : 1.0;
            setMargin(new Insets(0, 4, 0, 4));
            setFocusPainted(false);
            timer = new Timer(80, new PositionButtonTimerListener(this));
            timer.setInitialDelay(400);
            // the press applies once, so no ActionListener
            addMouseListener(new PositionButtonMouseListener(this));
        }
    }
}
