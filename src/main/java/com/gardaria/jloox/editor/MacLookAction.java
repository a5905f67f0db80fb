/*
 * Menu action that switches the Swing look and feel to the Mac one, telling the base class whether
 * the installed look already reports the name Macintosh Look and Feel.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

final class MacLookAction extends AbstractLookAndFeelAction implements Constants {
	private static final String ACTION = "macintosh-look";

	public MacLookAction(LxAbstractGraph graph) {
		super(graph, ACTION, UIManager.getLookAndFeel().getName().equals(
				"Macintosh Look and Feel"));
	}

	public void processAction(ActionEvent e) {
		_setLook("com.sun.java.swing.plaf.mac.MacLookAndFeel");
	}
}
