/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Window;
import java.util.Arrays;
import java.util.function.BiConsumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;

/**
 * Edits the look of elements: paint, transparency, line colour, thickness, dashes and arrows.
 * setStyle loads the controls (silently); each change the user makes is told to the
 * LxAttributesListeners, and the Apply button asks them to apply every attribute.
 */
public class LxAttributesPanel extends JPanel {
    private static final String[] DASH_NAMES = {"Solid", "Dashed", "Dotted", "Dash-dot"};
    private static final float[][] DASHES = {null, {6, 4}, {2, 3}, {8, 3, 2, 3}};
    private static final String[] ARROW_NAMES = {"None", "Start", "End", "Both"};

    private final Swatch _paintSwatch = new Swatch();
    private final Swatch _lineSwatch = new Swatch();
    private final JButton _paintButton = new JButton(_paintSwatch);
    private final JCheckBox _noPaint = new JCheckBox("No fill");
    private final JSlider _transparency = new JSlider(0, 100, 0);
    private final JButton _lineButton = new JButton(_lineSwatch);
    private final JCheckBox _noLine = new JCheckBox("No line");
    private final JSpinner _thickness = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 1000.0, 0.5));
    private final JComboBox<String> _dashes = new JComboBox<String>(DASH_NAMES);
    private final JComboBox<String> _arrow = new JComboBox<String>(ARROW_NAMES);
    /** The dashes shown; kept apart from the combo so that dashes it does not list survive a load. */
    private float[] _dashValue;
    /** True while setStyle loads the controls: no event then. */
    private boolean _loading;

    public LxAttributesPanel() {
        super(new GridBagLayout());
        _paintSwatch.paint = Color.white;
        _lineSwatch.paint = Color.black;
        _transparency.setMajorTickSpacing(25);
        _transparency.setPaintTicks(true);
        _transparency.setPaintLabels(true);

        _paintButton.addActionListener(e -> {
            Color c = chooseColor(_paintSwatch, "Fill colour");
            if (c != null) {
                _paintSwatch.paint = c;
                _paintButton.repaint();
                _noPaint.setSelected(false);
                fire(LxAttributesListener::paintChanged);
            }
        });
        _noPaint.addActionListener(e -> fire(LxAttributesListener::paintChanged));
        _transparency.addChangeListener(e -> {
            if (!_transparency.getValueIsAdjusting()) {
                fire(LxAttributesListener::transparencyChanged);
            }
        });
        _lineButton.addActionListener(e -> {
            Color c = chooseColor(_lineSwatch, "Line colour");
            if (c != null) {
                _lineSwatch.paint = c;
                _lineButton.repaint();
                _noLine.setSelected(false);
                fire(LxAttributesListener::lineColorChanged);
            }
        });
        _noLine.addActionListener(e -> fire(LxAttributesListener::lineColorChanged));
        _thickness.addChangeListener(e -> fire(LxAttributesListener::lineThicknessChanged));
        _dashes.addActionListener(e -> {
            int i = _dashes.getSelectedIndex();
            if (!_loading && i >= 0) {
                _dashValue = DASHES[i];
                fire(LxAttributesListener::lineDashesChanged);
            }
        });
        _arrow.addActionListener(e -> fire(LxAttributesListener::lineArrowsChanged));
        JButton apply = new JButton("Apply");
        apply.addActionListener(e -> fire(LxAttributesListener::applyAttributes));

        row(0, "Fill:", _paintButton, _noPaint);
        row(1, "Transparency (%):", _transparency, null);
        row(2, "Line:", _lineButton, _noLine);
        row(3, "Thickness:", _thickness, null);
        row(4, "Dashes:", _dashes, null);
        row(5, "Arrows:", _arrow, null);
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 6;
        c.gridwidth = 3;
        c.insets = new Insets(8, 4, 4, 4);
        add(apply, c);
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
    }

    private void row(int y, String label, Component control, Component extra) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = y;
        c.insets = new Insets(3, 4, 3, 4);
        c.anchor = GridBagConstraints.WEST;
        add(new JLabel(label), c);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = extra == null ? 2 : 1;
        add(control, c);
        if (extra != null) {
            add(extra, c);
        }
    }

    private Color chooseColor(Swatch swatch, String title) {
        Color initial = swatch.paint instanceof Color ? (Color) swatch.paint : Color.white;
        return JColorChooser.showDialog(this, title, initial);
    }

    /**
     * A dialog that holds the panel and a Close button: not modal, packed, not shown. Its owner
     * is parent's window (none when parent is null).
     */
    public static JDialog createDialog(Component parent, String title, LxAttributesPanel panel) {
        Window owner = parent == null || parent instanceof Window ? (Window) parent
            : SwingUtilities.getWindowAncestor(parent);
        JDialog d = new JDialog(owner, title != null ? title : "Attributes");
        JButton close = new JButton("Close");
        close.addActionListener(e -> d.setVisible(false));
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(close);
        d.getContentPane().add(panel, BorderLayout.CENTER);
        d.getContentPane().add(south, BorderLayout.SOUTH);
        d.pack();
        return d;
    }

    public void addAttributesListener(LxAttributesListener l) {
        listenerList.add(LxAttributesListener.class, l);
    }

    public void removeAttributesListener(LxAttributesListener l) {
        listenerList.remove(LxAttributesListener.class, l);
    }

    private void fire(BiConsumer<LxAttributesListener, LxAttributesEvent> method) {
        if (_loading) {
            return;
        }
        LxAttributesEvent e = new LxAttributesEvent(this);
        for (LxAttributesListener l : listenerList.getListeners(LxAttributesListener.class)) {
            method.accept(l, e);
        }
    }

    /** Loads the controls from c when it is an element; otherwise leaves them. */
    public void setStyle(LxComponent c) {
        if (c instanceof LxElement) {
            load((LxElement) c);
        }
    }

    /** Loads the controls from a style. */
    public void setStyle(LxStyle s) {
        if (s != null) {
            LxRectangle r = new LxRectangle();
            r.setStyle(s);
            load(r);
        }
    }

    private void load(LxElement el) {
        _loading = true;
        try {
            Paint p = el.getPaint();
            if (p != null) {
                _paintSwatch.paint = p;
            }
            _noPaint.setSelected(p == null);
            _transparency.setValue(Math.round(el.getTransparency() * 100));
            Color lc = el.getLineColor();
            if (lc != null) {
                _lineSwatch.paint = lc;
            }
            _noLine.setSelected(lc == null);
            _thickness.setValue(Double.valueOf(Math.max(0f, el.getLineThickness())));
            _dashValue = el.getLineDashes();
            _dashes.setSelectedIndex(-1);
            for (int i = 0; i < DASHES.length; i++) {
                if (Arrays.equals(DASHES[i], _dashValue)
                    || (i == 0 && _dashValue != null && _dashValue.length == 0)) {
                    _dashes.setSelectedIndex(i);
                }
            }
            int a = el.getLineArrow();
            _arrow.setSelectedIndex(a >= 0 && a < ARROW_NAMES.length ? a : 0);
            repaint();
        } finally {
            _loading = false;
        }
    }

    /** The fill paint, or null for no fill. */
    public Paint getPaint() {
        return _noPaint.isSelected() ? null : _paintSwatch.paint;
    }

    /** 0 (opaque) to 1 (invisible). */
    public float getTransparency() {
        return _transparency.getValue() / 100f;
    }

    /** The line colour, or null for no line. */
    public Color getLineColor() {
        return _noLine.isSelected() ? null : (Color) _lineSwatch.paint;
    }

    /** The dash pattern, or null for a solid line. */
    public float[] getLineDashes() {
        return _dashValue == null ? null : _dashValue.clone();
    }

    public float getLineThickness() {
        return ((Number) _thickness.getValue()).floatValue();
    }

    /** 0 none, 1 start, 2 end, 3 both. */
    public int getLineArrow() {
        return _arrow.getSelectedIndex();
    }

    /** The icon of a colour button: a box filled with the colour. */
    private static final class Swatch implements Icon {
        Paint paint;

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setPaint(paint);
            g2.fillRect(x, y, getIconWidth(), getIconHeight());
            g2.setColor(Color.darkGray);
            g2.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
        }

        public int getIconWidth() {
            return 40;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
