/*
 * Menu action that switches the Swing look and feel to Motif, telling the base class whether the
 * installed look already reports the name CDE/Motif.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

final class MotifLookAction extends AbstractLookAndFeelAction implements
		Constants {
	private static final String ACTION = "motif-look";

	public MotifLookAction(LxAbstractGraph graph) {
		super(graph, ACTION, UIManager.getLookAndFeel().getName().equals(
				"CDE/Motif"));
	}

	public void processAction(ActionEvent e) {
		_setLook("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
	}
}
