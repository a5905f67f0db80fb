/*
 * Menu action that switches the editor to the Windows look and feel through _setLook. It starts
 * checked when the current look and feel reports the name "Windows".
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

/**
 * Set to Windows look-and-feel.
 * 
 */
final class WindowsLookAction extends AbstractLookAndFeelAction implements
        Constants {

    private static final String ACTION = "windows-look";

    public WindowsLookAction(LxAbstractGraph graph) {
        super(graph, ACTION, UIManager.getLookAndFeel().getName().equals(
                "Windows"));
    }

    public void processAction(ActionEvent ev) {
        _setLook("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
    }
}
