/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * An action known by its name, with a label, a tooltip and an icon that menus and toolbars show;
 * actionPerformed runs processAction.
 */
public abstract class LxAbstractAction extends AbstractAction {
    private final String _name;
    private String _originalLabel;

    /**
     * @param name the action's name
     * @param label its label (null: the name until one is set)
     * @param tooltip its tooltip, or null
     * @param icon the class path of its icon, or null
     * @param enabled whether it starts enabled
     */
    public LxAbstractAction(String name, String label, String tooltip, String icon, boolean enabled) {
        _name = name;
        setOriginalLabel(label);
        setOriginalTooltip(tooltip);
        if (icon != null) {
            URL url = LxAbstractAction.class.getClassLoader().getResource(icon);
            if (url != null) {
                setOriginalIcon(new ImageIcon(url));
            }
        }
        setEnabled(enabled);
    }

    public abstract void processAction(ActionEvent event);

    public void actionPerformed(ActionEvent event) {
        processAction(event);
    }

    public String getActionName() {
        return _name;
    }

    public String getLabel() {
        return (String) getValue(Action.NAME);
    }

    public void setLabel(String label) {
        putValue(Action.NAME, label);
    }

    public String getOriginalLabel() {
        return _originalLabel;
    }

    /** Sets the label the action has when nothing else changed it. */
    public void setOriginalLabel(String label) {
        _originalLabel = label != null ? label : _name;
        setLabel(_originalLabel);
    }

    public String getTooltip() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    public void setOriginalTooltip(String tooltip) {
        putValue(Action.SHORT_DESCRIPTION, tooltip);
    }

    public Icon getIcon() {
        return (Icon) getValue(Action.SMALL_ICON);
    }

    public void setOriginalIcon(Icon icon) {
        putValue(Action.SMALL_ICON, icon);
    }

    /** Adds an item for this action to a menu, a popup menu or a toolbar, and returns it. */
    public AbstractButton addTo(JComponent menu) {
        boolean toggle = this instanceof LxAbstractToggleAction;
        AbstractButton b;
        if (menu instanceof JToolBar) {
            b = toggle ? new JToggleButton(this) : new JButton(this);
            b.setHideActionText(getIcon() != null);
            b.setFocusable(false);
        } else {
            b = toggle ? new JCheckBoxMenuItem(this) : new JMenuItem(this);
        }
        menu.add(b);
        return b;
    }

    /** The actions of first followed by those of second, as an LxAbstractAction[]. */
    public static Action[] augmentList(Action[] first, Action[] second) {
        LxAbstractAction[] all = new LxAbstractAction[first.length + second.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(second, 0, all, first.length, second.length);
        return all;
    }
}
