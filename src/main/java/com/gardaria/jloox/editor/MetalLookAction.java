/*
 * Menu action that switches the Swing look and feel to Metal, telling the base class whether the
 * installed look already reports the name Metal.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

import javax.swing.UIManager;

final class MetalLookAction extends AbstractLookAndFeelAction implements
		Constants {
	private static final String ACTION = "metal-look";

	public MetalLookAction(LxAbstractGraph graph) {
		super(graph, ACTION, UIManager.getLookAndFeel().getName().equals(
				"Metal"));
	}

	public void processAction(ActionEvent e) {
		_setLook("javax.swing.plaf.metal.MetalLookAndFeel");
	}
}
