/*
 * Base of the editor's dialog actions. _createDialog builds a reusable DialogFrame around the
 * subclass's panel: an optional message, the panel and a row of buttons chosen by bits (1 Apply,
 * 2 Reapply, 4 Update, 8 Reset, 16 and 32 two custom buttons, Close always). Closing the window
 * hides it after _close(), like the Close button. The part checks verify, before a dyno is built,
 * that the selection holds the parts named by the dyno's part labels, and JNumberField is a text
 * field that reads a checked number.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

abstract class AbstractDialogAction extends LxAbstractAction {
    /** Framed padding around a group of controls. */
    static final Border stdBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(6, 6, 6, 6));
    /** Same frame with half the padding, for grids of fields. */
    static final Border stdHalfBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(3, 3, 3, 3));
    /** Cell insets of the GridBag layouts. */
    static final Insets stdInsets = new Insets(2, 4, 2, 4);

    static final int APPLY_BUTTON = 1;
    static final int REAPPLY_BUTTON = 2;
    static final int UPDATE_BUTTON = 4;
    static final int RESET_BUTTON = 8;
    static final int CUSTOM1_BUTTON = 16;
    static final int CUSTOM2_BUTTON = 32;
    static final int CLOSE_BUTTON = 0;

    private static final String NUMBER_TITLE = "number-fieldErrorTitle";
    private static final String NOT_NUMBER_ERR = "number-fieldNotNumberError";
    private static final String NOT_INTEGER_ERR = "number-fieldNotIntegerError";
    private static final String RANGE_ERR = "number-fieldRangeError";
    private static final String PART_TITLE = "part-checkErrorTitle";
    private static final String MISSING_ERR = "part-checkMissingError";
    private static final String DUPLICATE_ERR = "part-checkDuplicateError";
    private static final String EMPTY_ERR = "part-checkEmptySelectionError";
    private static final String SELECTION_WHERE = "selection";

    protected LxAbstractGraph _graph = null;
    protected DialogFrame _dialog = null;
    protected JButton _focusButton = null;
    protected JButton _custom1Button = null;
    protected JButton _custom2Button = null;

    // pending part checks: label (String) and required count (Integer, 0 = at least one)
    private final Vector _checkLabels = new Vector();
    private final Vector _checkCounts = new Vector();

    public AbstractDialogAction(String name, String label, String tooltip, String icon, boolean enabled) {
        super(name, label, tooltip, icon, enabled);
    }

    //
    // Dialog creation
    //

    /**
     * Builds a modeless dialog owned by the graph's view, then packs, centres and shows it.
     */
    protected DialogFrame _createDialog(LxAbstractGraph graph, String title, JComponent content,
                                        String message, int buttons) {
        return _createDialog(graph, title, content, message, buttons, false, true);
    }

    protected DialogFrame _createDialog(LxAbstractGraph graph, String title, JComponent content,
                                        String message, int buttons, boolean modal) {
        return _createDialog(graph, title, content, message, buttons, modal, true);
    }

    /**
     * With show false the dialog is only built: the caller packs, places and shows it.
     */
    protected DialogFrame _createDialog(LxAbstractGraph graph, String title, JComponent content,
                                        String message, int buttons, boolean modal, boolean show) {
        return _buildDialog(new DialogFrame(graph, title, modal), content, message, buttons, show);
    }

    /**
     * Builds the dialog on the frame of any component; a modal dialog blocks in show() until it
     * is hidden.
     */
    protected DialogFrame _createDialog(Component owner, String title, JComponent content,
                                        String message, int buttons, boolean modal) {
        return _buildDialog(new DialogFrame(owner, title, modal), content, message, buttons, true);
    }

    private DialogFrame _buildDialog(DialogFrame frame, JComponent content,
                                     String message, int buttons, boolean show) {
        Container window = frame.getDialog();
        // closing the window hides it after _close(), so the dialog can be shown again
        if (window instanceof JDialog) {
            ((JDialog) window).setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            ((JDialog) window).addWindowListener(new DialogWindowListener(this));
        } else if (window instanceof JInternalFrame) {
            ((JInternalFrame) window).setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            ((JInternalFrame) window).addInternalFrameListener(new DialogInternalFrameListener(this));
        }

        JPanel pane = new JPanel(new BorderLayout(0, 6));
        pane.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        if (message != null) {
            pane.add(_messagePanel(message), content == null ? BorderLayout.CENTER : BorderLayout.NORTH);
        }
        if (content != null) {
            pane.add(content, BorderLayout.CENTER);
        }

        JPanel row = new JPanel(new FlowLayout(FlowLayout.CENTER, 6, 0));
        JButton apply = null;
        if ((buttons & APPLY_BUTTON) != 0)
            apply = _addButton(row, Resources.get(Constants.APPLY_STR), APPLY_BUTTON, frame);
        if ((buttons & REAPPLY_BUTTON) != 0)
            _addButton(row, Resources.get(Constants.REAPPLY_STR), REAPPLY_BUTTON, frame);
        if ((buttons & UPDATE_BUTTON) != 0)
            _addButton(row, Resources.get(Constants.UPDATE_STR), UPDATE_BUTTON, frame);
        if ((buttons & RESET_BUTTON) != 0)
            _addButton(row, Resources.get(Constants.RESET_STR), RESET_BUTTON, frame);
        _custom1Button = (buttons & CUSTOM1_BUTTON) != 0 ? _addButton(row, "", CUSTOM1_BUTTON, frame) : null;
        _custom2Button = (buttons & CUSTOM2_BUTTON) != 0 ? _addButton(row, "", CUSTOM2_BUTTON, frame) : null;
        JButton close = _addButton(row, Resources.get(Constants.CLOSE_STR), CLOSE_BUTTON, frame);
        pane.add(row, BorderLayout.SOUTH);

        frame.getContentPane().add(pane, BorderLayout.CENTER);
        JRootPane root = frame.getRootPane();
        if (apply != null && root != null)
            root.setDefaultButton(apply);

        _dialog = frame;
        _focusButton = apply != null ? apply : close;

        if (show) {
            frame.pack();
            frame.center();
            frame.show();
        }
        return frame;
    }

    private JButton _addButton(JPanel row, String label, final int bit, final DialogFrame frame) {
        JButton button = new JButton(label);
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _buttonPressed(bit, frame);
            }
        });
        row.add(button);
        return button;
    }

    private void _buttonPressed(int bit, DialogFrame frame) {
        switch (bit) {
        case APPLY_BUTTON:
            _apply(frame);
            break;
        case REAPPLY_BUTTON:
            _apply();
            break;
        case UPDATE_BUTTON:
            _update();
            break;
        case RESET_BUTTON:
            _reset();
            break;
        case CUSTOM1_BUTTON:
            _custom1Action();
            break;
        case CUSTOM2_BUTTON:
            _custom2Action();
            break;
        default:
            // Close: the hook first (it may end the program), then hide
            _close();
            frame.setVisible(false);
        }
    }

    private static JComponent _messagePanel(String message) {
        if (message.regionMatches(true, 0, "<html>", 0, 6))
            return new JLabel(message);
        JPanel panel = new JPanel(new GridLayout(0, 1));
        StringTokenizer lines = new StringTokenizer(message, "\n");
        while (lines.hasMoreTokens())
            panel.add(new JLabel(lines.nextToken()));
        return panel;
    }

    //
    // Hooks
    //

    /** Called by Apply with the dialog; by default it applies through _apply(). */
    protected void _apply(DialogFrame dialog) {
        _apply();
    }

    protected void _apply() {
    }

    protected void _update() {
    }

    protected void _reset() {
    }

    /** Called when the dialog is closed (Close button or window), before it is hidden. */
    protected void _close() {
    }

    protected void _custom1Action() {
    }

    protected void _custom2Action() {
    }

    //
    // Part checks
    //

    /** Queues a check for the dyno part label of that index (count 1 = exactly one, 0 = some). */
    protected void addPartCheck(int index, int count) {
        addPartCheck(LxAbstractDyno.getPartLabels()[index], count);
    }

    protected void addPartCheck(int index, boolean exactlyOne) {
        addPartCheck(index, exactlyOne ? 1 : 0);
    }

    protected void addPartCheck(String label, int count) {
        _checkLabels.addElement(label);
        _checkCounts.addElement(Integer.valueOf(count));
    }

    /**
     * Checks the queued parts against the unlocked selection, which must not be empty; reports
     * the first fault. The queue is emptied.
     */
    protected boolean checkParts() {
        LxComponent[] comps = _graph.getUnlockedSelectedObjects();
        if (comps == null || comps.length == 0) {
            _clearPartChecks();
            _showError(PART_TITLE, _message(EMPTY_ERR, new Object[0]));
            return false;
        }
        return checkParts(comps, SELECTION_WHERE, true);
    }

    /**
     * Checks the queued parts among comps, naming where in the message. The queue is kept for
     * the next call unless last is true or a part is wrong.
     */
    protected boolean checkParts(LxComponent[] comps, String where, boolean last) {
        int size = _checkLabels.size();
        for (int i = 0; i < size; i++) {
            String label = (String) _checkLabels.elementAt(i);
            int wanted = ((Integer) _checkCounts.elementAt(i)).intValue();
            int found = 0;
            for (int j = 0; comps != null && j < comps.length; j++) {
                if (comps[j] != null && label.equals(comps[j].getName()))
                    found++;
            }
            String key = null;
            if (found == 0 || (wanted > 0 && found < wanted))
                key = MISSING_ERR;
            else if (wanted > 0 && found > wanted)
                key = DUPLICATE_ERR;
            if (key != null) {
                _clearPartChecks();
                _showError(PART_TITLE, _message(key, new Object[] { label, where }));
                return false;
            }
        }
        if (last)
            _clearPartChecks();
        return true;
    }

    private void _clearPartChecks() {
        _checkLabels.removeAllElements();
        _checkCounts.removeAllElements();
    }

    //
    // Helpers
    //

    /** Replaces every occurrence of what in s; null s gives null. */
    static String replaceString(String s, String what, String with) {
        if (s == null || what == null || what.length() == 0)
            return s;
        if (with == null)
            with = "";
        StringBuffer result = new StringBuffer();
        int from = 0;
        int at;
        while ((at = s.indexOf(what, from)) >= 0) {
            result.append(s.substring(from, at)).append(with);
            from = at + what.length();
        }
        return result.append(s.substring(from)).toString();
    }

    private static String _message(String key, Object[] args) {
        String pattern = Resources.get(key);
        if (pattern == null) {
            StringBuffer text = new StringBuffer(key);
            for (int i = 0; i < args.length; i++)
                text.append(i == 0 ? ": " : ", ").append(args[i]);
            return text.toString();
        }
        return MessageFormat.format(pattern, args);
    }

    private void _showError(String titleKey, String message) {
        Component parent = _dialog != null ? _dialog.getDialog() : null;
        DialogFrame.showMessageDialog(parent, message, Resources.get(titleKey), JOptionPane.ERROR_MESSAGE);
    }

    /** Text of a number: integer form when whole, signs of infinity that do not read back. */
    static String _numberText(double value, boolean integer) {
        if (Double.isNaN(value))
            return "";
        if (value == Double.POSITIVE_INFINITY)
            return "\u221e";
        if (value == Double.NEGATIVE_INFINITY)
            return "-\u221e";
        if (integer || (value == Math.rint(value) && Math.abs(value) < 1e15))
            return Long.toString(Math.round(value));
        return Double.toString(value);
    }

    /**
     * A text field holding a number, optionally integer and bounded by numbers or by other
     * fields. Enter applies the owning dialog; an invalid value is reported to the user.
     */
    class JNumberField extends JTextField {
        /** True while the text shows the last setValue, whose exact value is cached. */
        boolean _up_to_date = false;
        private final String _name;
        private final boolean _integer;
        private final double _min;
        private final double _max;
        private final JNumberField _minField;
        private final JNumberField _maxField;
        private double _value = Double.NaN;
        private boolean _setting = false;

        JNumberField(String name, boolean integerOnly, double initial, double min, double max) {
            this(name, integerOnly, initial, min, max, null, null);
        }

        JNumberField(String name, boolean integerOnly, double initial,
                     JNumberField minField, JNumberField maxField) {
            this(name, integerOnly, initial, Double.NaN, Double.NaN, minField, maxField);
        }

        private JNumberField(String name, boolean integerOnly, double initial, double min, double max,
                             JNumberField minField, JNumberField maxField) {
            super(8);
            _name = name;
            _integer = integerOnly;
            _min = min;
            _max = max;
            _minField = minField;
            _maxField = maxField;
            setValue(initial);
            addActionListener(new NumberFieldActionListener(this));
            addFocusListener(new NumberFieldFocusListener(this));
            // any edit of the text drops the cached value
            getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { _edited(); }
                public void removeUpdate(DocumentEvent e) { _edited(); }
                public void changedUpdate(DocumentEvent e) { }
            });
        }

        private void _edited() {
            if (!_setting)
                _up_to_date = false;
        }

        public AbstractDialogAction getAction() {
            return AbstractDialogAction.this;
        }

        /**
         * Returns the value set or typed, or NaN after telling the user what is wrong with it.
         */
        double getValue() {
            double value = _peek();
            String error = null;
            if (Double.isNaN(value)) {
                error = _message(NOT_NUMBER_ERR, new Object[] { _name });
            } else if (_integer && value != Math.rint(value)) {
                error = _message(NOT_INTEGER_ERR, new Object[] { _name });
            } else {
                double min = _minField != null ? _minField._peek() : _min;
                double max = _maxField != null ? _maxField._peek() : _max;
                if ((!Double.isNaN(min) && value < min) || (!Double.isNaN(max) && value > max)) {
                    error = _message(RANGE_ERR, new Object[] { _name,
                            Double.isNaN(min) ? "-\u221e" : _numberText(min, false),
                            Double.isNaN(max) ? "\u221e" : _numberText(max, false) });
                }
            }
            if (error != null) {
                Component parent = isShowing() ? (Component) this
                        : (_dialog != null ? _dialog.getDialog() : null);
                DialogFrame.showMessageDialog(parent, error, Resources.get(NUMBER_TITLE),
                        JOptionPane.ERROR_MESSAGE);
                requestCorrection();
                return Double.NaN;
            }
            return value;
        }

        /** The value without checks or messages, NaN when the text is not a number. */
        private double _peek() {
            return _up_to_date ? _value : _parse();
        }

        private double _parse() {
            try {
                double value = Double.valueOf(getText().trim()).doubleValue();
                return Double.isInfinite(value) ? Double.NaN : value;
            } catch (NumberFormatException e) {
                return Double.NaN;
            }
        }

        void setValue(double value) {
            _setting = true;
            try {
                setText(_numberText(value, _integer));
            } finally {
                _setting = false;
            }
            _value = value;
            _up_to_date = true;
        }

        /** Brings the field forward with its text selected, so the user can correct it. */
        void requestCorrection() {
            if (isShowing() && _dialog != null)
                _dialog.toFront();
            requestFocus();
            selectAll();
        }

        void invalidateValue() {
            _up_to_date = false;
        }
    }
}
