/*
 * Stand-in for the drawing library com.gardaria.jloox, which cannot be had: a plain replacement
 * with the members the editor calls, written from its callers. See README.md.
 */
package com.gardaria.jloox;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * An action with an on/off state, shown as a check item or toggle button; while on it shows its
 * toggle label, tooltip and icon when it has them.
 */
public abstract class LxAbstractToggleAction extends LxAbstractAction {
    private boolean _state;
    private String _toggleLabel, _toggleTooltip;
    private Icon _toggleIcon, _icon;
    private String _tooltip;

    public LxAbstractToggleAction(String name, String label, String tooltip, String icon,
        String toggleLabel, String toggleTooltip, String toggleIcon, boolean enabled, boolean state) {
        super(name, label, tooltip, icon, enabled);
        _toggleLabel = toggleLabel;
        _toggleTooltip = toggleTooltip;
        if (toggleIcon != null) {
            java.net.URL url = LxAbstractToggleAction.class.getClassLoader().getResource(toggleIcon);
            _toggleIcon = url == null ? null : new javax.swing.ImageIcon(url);
        }
        setState(state);
    }

    public boolean getState() {
        return _state;
    }

    public void setState(boolean state) {
        putValue(Action.SELECTED_KEY, Boolean.valueOf(state));
    }

    /** Also keeps the state when a check item or toggle button changes it. */
    public void putValue(String key, Object value) {
        super.putValue(key, value);
        if (Action.SELECTED_KEY.equals(key) && _state != Boolean.TRUE.equals(value)) {
            _state = Boolean.TRUE.equals(value);
            _show();
        }
    }

    public void setToggleLabel(String label) {
        _toggleLabel = label;
        _show();
    }

    public void setToggleTooltip(String tooltip) {
        _toggleTooltip = tooltip;
        _show();
    }

    public void setToggleIcon(Icon icon) {
        _toggleIcon = icon;
        _show();
    }

    public void setOriginalLabel(String label) {
        super.setOriginalLabel(label);
        _show();
    }

    public void setOriginalTooltip(String tooltip) {
        _tooltip = tooltip;
        _show();
    }

    public void setOriginalIcon(Icon icon) {
        _icon = icon;
        _show();
    }

    private void _show() {
        boolean on = _state;
        setLabel(on && _toggleLabel != null ? _toggleLabel : getOriginalLabel());
        putValue(Action.SHORT_DESCRIPTION, on && _toggleTooltip != null ? _toggleTooltip : _tooltip);
        putValue(Action.SMALL_ICON, on && _toggleIcon != null ? _toggleIcon : _icon);
    }
}
