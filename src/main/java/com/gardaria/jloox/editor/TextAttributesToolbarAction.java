/*
 * Toggle that shows or hides the editor's text-attributes toolbar. The bar is looked up when the
 * action runs: the action is built while the editor is still being constructed.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractToggleAction;

import java.awt.event.ActionEvent;

import javax.swing.JToolBar;

final class TextAttributesToolbarAction extends LxAbstractToggleAction implements Constants {
    private static final String ACTION = "text-toolbar";
    private static final String ICON = "com/gardaria/jloox/editor/images/text_toolbar.gif";
    private static final String TOOLBAR = "text_attributes";

    private final JLooxMaker _editor;

    public TextAttributesToolbarAction(JLooxMaker editor) {
        // the bar starts shown
        super(ACTION, BLANK, BLANK, ICON, BLANK, BLANK, ICON, true, true);
        _editor = editor;
    }

    public void processAction(ActionEvent e) {
        JToolBar bar = _editor.getToolBar(TOOLBAR);
        if (bar == null)
            return;
        boolean visible = !bar.isVisible();
        bar.setVisible(visible);
        setState(visible);
        _editor.revalidate();
        _editor.repaint();
    }
}
