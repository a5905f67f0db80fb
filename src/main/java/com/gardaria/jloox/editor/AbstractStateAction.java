/*
 * Base for graph-bound dialog actions whose content panel starts as an empty vertical box, to
 * which subclasses add their own fields.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

abstract class AbstractStateAction extends AbstractDialogAction implements
	Constants
{
	private static final String ACTION = "create-state-dialog";

	public AbstractStateAction(final LxAbstractGraph graph, final String key,
		final String icon)
	{
		super(key, BLANK, BLANK, icon, true);
		_graph = graph;
	}

	protected JPanel _getPanel()
	{
		final JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		return panel;
	}
}
