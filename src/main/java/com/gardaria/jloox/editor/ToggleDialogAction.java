/*
 * Provides the editor action whose dialog sets a toggle's on or off state, showing a drawn
 * illustration and two radio buttons. The first call builds the dialog and later calls only show
 * it again; both then run _update, which sets the radio buttons from the majority state of the
 * selected toggles. _apply sets the chosen state on every selected toggle. When no toggle is
 * selected, it wraps the whole unlocked selection in a new toggle. The chosen state lives in
 * _is_on, which persists between openings.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxToggle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Polygon;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ToggleDialogAction extends AbstractStateAction implements Constants {
    private static final String ACTION = "create-toggle-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_MESSAGE = ACTION + "Message";
    private static final String DIALOG_ON_STR = ACTION + "OnLabel";
    private static final String DIALOG_ON_TIP = ACTION + "OnTooltip";
    private static final String DIALOG_OFF_STR = ACTION + "OffLabel";
    private static final String DIALOG_OFF_TIP = ACTION + "OffTooltip";
    /**
     * Starts on and is kept between openings, so it also decides which radio button starts
     * selected when the dialog is built.
     */
    private boolean _is_on = true;
    private JRadioButton _onButton = null;
    private JRadioButton _offButton = null;

    public ToggleDialogAction(LxAbstractGraph graph) {
        super(graph, ACTION, "com/gardaria/jloox/editor/images/toggle.gif");
        _graph = graph;
    }

    public void processAction(ActionEvent ae) {
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update();
            return;
        }

        JPanel mainPanel = _getPanel();
        JPanel onOffPanel = new JPanel();
        JPanel radioOuterPanel = new JPanel();
        JPanel radioInnerPanel = new JPanel();
        JPanel outerPanel = new JPanel();
        JComponent illustration = new JComponent() {
                private final int[] _toggleXs = {
                    0, 12, 20, 20, 16, 0, 12, 0, 12, 20
                };
                private final int[] _toggleYs = {
                    0, 0, 16, 20, 20, 4, 4, 4, 0, 20
                };

                // Draws one toggle at horizontal offset side and vertical origin y. The first six
                // points form the filled body, and three lines run from point six to points seven
                // through nine. A direction of -1 mirrors the shape about y, so it extends upward
                // instead of downward.
                public void drawToggle(Graphics g, int side, int y,
                    int direction) {
                    Polygon toggle = new Polygon();

                    for (int ii = 0; ii < 6; ii++) {
                        toggle.addPoint(
                            _toggleXs[ii] + side, _toggleYs[ii] * direction + y);
                    }

                    g.setColor(Color.lightGray);
                    g.fillPolygon(toggle);
                    g.setColor(Color.black);
                    g.drawPolygon(toggle);

                    for (int ii = 7; ii < 10; ii++) {
                        g.drawLine(_toggleXs[6] + side, _toggleYs[6] * direction + y,
                            _toggleXs[ii] + side, _toggleYs[ii] * direction + y);
                    }
                }

                // Paints at fixed coordinates that fit the 196 by 112 preferred size set below:
                // two circles, three arrows, the ON and OFF labels, and four toggles, each pair
                // with one upright and one mirrored.
                public void paint(Graphics g) {
                    g.setColor(new Color(0x70d0));
                    g.fillOval(34, 47, 18, 18);
                    g.fillOval(158, 47, 18, 18);
                    g.setColor(Color.black);
                    g.drawOval(34, 47, 18, 18);
                    g.drawOval(158, 47, 18, 18);
                    g.drawLine(47, 28, 68, 28);
                    g.drawLine(47, 28, 52, 25);
                    g.drawLine(47, 28, 52, 31);
                    g.drawLine(47, 84, 68, 84);
                    g.drawLine(47, 84, 52, 81);
                    g.drawLine(47, 84, 52, 87);
                    g.drawLine(141, 56, 66, 56);
                    g.drawLine(141, 56, 136, 53);
                    g.drawLine(141, 56, 136, 59);
                    g.setFont(new Font("courier", Font.PLAIN, 12));
                    g.drawString("ON", 74, 32);
                    g.drawString("OFF", 74, 88);
                    drawToggle(g, 24, 20, 1);
                    drawToggle(g, 24, 92, -1);
                    drawToggle(g, 148, 36, 1);
                    drawToggle(g, 148, 76, -1);
                }
            };

        illustration.setPreferredSize(new Dimension(196, 112));
        onOffPanel.setLayout(new GridBagLayout());
        onOffPanel.setBorder(stdBorder);
        onOffPanel.add(illustration);

        ButtonGroup onOffButtons = new ButtonGroup();

        radioInnerPanel.setLayout(new BoxLayout(radioInnerPanel,
                BoxLayout.X_AXIS));
        _onButton = new JRadioButton(Resources.get(DIALOG_ON_STR), _is_on);
        _onButton.setToolTipText(Resources.get(DIALOG_ON_TIP));
        // Only the on button has a listener. The ButtonGroup deselects it whenever off is chosen,
        // which fires this listener too, so _is_on follows both buttons.
        _onButton.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent ce) {
                    _is_on = ((JRadioButton)ce.getSource()).isSelected();
                }
            });
        onOffButtons.add(_onButton);
        radioInnerPanel.add(Box.createHorizontalGlue());
        radioInnerPanel.add(_onButton);
        radioInnerPanel.add(Box.createHorizontalStrut(6));

        _offButton = new JRadioButton(Resources.get(DIALOG_OFF_STR), !_is_on);
        _offButton.setToolTipText(Resources.get(DIALOG_OFF_TIP));
        onOffButtons.add(_offButton);
        radioInnerPanel.add(Box.createHorizontalGlue());
        radioInnerPanel.add(_offButton);
        radioInnerPanel.add(Box.createHorizontalGlue());
        radioOuterPanel.setLayout(new BoxLayout(radioOuterPanel,
                BoxLayout.Y_AXIS));
        radioOuterPanel.setBorder(stdBorder);
        radioOuterPanel.add(Box.createVerticalGlue());
        radioOuterPanel.add(radioInnerPanel);
        radioOuterPanel.add(Box.createVerticalGlue());
        // Caps the height at the preferred height so the vertical BoxLayout of outerPanel does not
        // stretch the radio row.
        radioOuterPanel.setMaximumSize(new Dimension(radioOuterPanel
                .getMaximumSize().width,
                radioOuterPanel.getPreferredSize().height));

        outerPanel.setLayout(new BoxLayout(outerPanel, BoxLayout.Y_AXIS));
        outerPanel.add(onOffPanel);
        outerPanel.add(Box.createVerticalStrut(6));
        outerPanel.add(radioOuterPanel);
        mainPanel.add(outerPanel);
        _createDialog(_graph, Resources.get(DIALOG_TITLE), mainPanel,
            Resources.get(DIALOG_MESSAGE), APPLY_BUTTON | UPDATE_BUTTON);
        _update();
    }

    /**
     * If the unlocked selection holds any toggle, only the states of those toggles are set and
     * nothing new is created. Otherwise the part checks registered here must pass checkParts. Then
     * every selected component is added to a new LxToggle with the chosen state, which is added to
     * the graph and selected.
     */
    protected void _apply() {
        LxComponent[] components = _graph.getUnlockedSelectedObjects();
        boolean found_toggle = false;

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof LxAbstractToggle) {
                found_toggle = true;

                ((LxAbstractToggle)components[i]).setState(_is_on);
            }
        }

        if (found_toggle) {
            return;
        } else {
            addPartCheck(7, 0);
            addPartCheck(8, 0);

            if (!checkParts()) {
                return;
            }
        }

        LxToggle toggle = new LxToggle(_is_on);

        for (int i = 0; i < components.length; i++) {
            toggle.add(components[i]);
        }

        _graph.add(toggle);
        toggle.setSelected(true);
    }

    /**
     * Counts the selected toggles and those with toPercent above .5. The dialog shows on when at
     * least half are on, because shifting on_count left by one doubles it: 1 of 2 gives 2 >= 2,
     * on; 1 of 3 gives 2 >= 3, off. With no toggle selected, _is_on and the buttons keep their
     * previous values.
     */
    protected void _update() {
        int total_count = 0;
        int on_count = 0;
        LxComponent[] components = _graph.getUnlockedSelectedObjects();

        for (int i = 0; i < components.length; i++) {
            if (components[i] instanceof LxAbstractToggle) {
                total_count++;

                if (((LxAbstractToggle)components[i]).toPercent() > .5) {
                    on_count++;
                }
            }
        }

        if (total_count > 0) {
            _is_on = (on_count << 1) >= total_count;

            if (_is_on) {
                _onButton.setSelected(true);
            } else {
                _offButton.setSelected(true);
            }
        }
    }
}
