/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * A small modal dialog to choose a font: family, size, bold, italic, with a sample.
 */
public class LxFontChooser {
    /**
     * Shows the dialog over parent's window, starting from initial (the default font when null),
     * and returns the chosen font, or null on Cancel or when the window is closed.
     */
    public static Font showDialog(Component parent, Font initial, String sample) {
        Font start = initial != null ? initial : new Font(Font.DIALOG, Font.PLAIN, 12);
        Window owner = parent == null || parent instanceof Window ? (Window) parent
            : SwingUtilities.getWindowAncestor(parent);
        JDialog d = new JDialog(owner, "Font", JDialog.DEFAULT_MODALITY_TYPE);
        d.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        JComboBox<String> family = new JComboBox<String>(
            GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
        family.setSelectedItem(start.getFamily());
        if (!start.getFamily().equals(family.getSelectedItem())) {
            family.insertItemAt(start.getFamily(), 0);
            family.setSelectedIndex(0);
        }
        JSpinner size = new JSpinner(new SpinnerNumberModel(Math.max(1, start.getSize()), 1, 500, 1));
        JCheckBox bold = new JCheckBox("Bold", start.isBold());
        JCheckBox italic = new JCheckBox("Italic", start.isItalic());
        JLabel label = new JLabel(sample == null || sample.isEmpty() ? "AaBbYyZz" : sample,
            SwingConstants.CENTER);
        label.setPreferredSize(new Dimension(360, 90));
        label.setBorder(BorderFactory.createEtchedBorder());

        Font[] result = new Font[1];
        Runnable update = () -> {
            int style = (bold.isSelected() ? Font.BOLD : 0) | (italic.isSelected() ? Font.ITALIC : 0);
            int s = ((Number) size.getValue()).intValue();
            String f = (String) family.getSelectedItem();
            boolean same = f.equals(start.getFamily()) && style == start.getStyle() && s == start.getSize();
            result[0] = same ? start : new Font(f, style, s);
            label.setFont(result[0]);
        };
        family.addActionListener(e -> update.run());
        size.addChangeListener(e -> update.run());
        bold.addActionListener(e -> update.run());
        italic.addActionListener(e -> update.run());
        update.run();
        Font[] chosen = new Font[1];
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            chosen[0] = result[0];
            d.dispose();
        });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> d.dispose());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(family);
        top.add(size);
        top.add(bold);
        top.add(italic);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(6, 6));
        content.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        content.add(top, BorderLayout.NORTH);
        content.add(label, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        d.setContentPane(content);
        d.getRootPane().setDefaultButton(ok);
        d.pack();
        d.setLocationRelativeTo(parent);
        d.setVisible(true);
        return chosen[0];
    }
}
