/*
 * Makes each unlocked selected element hold its own copy of its style by replacing it with a
 * clone, descending through containers so that nested elements get their own copy too.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractStyle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxElement;

import java.awt.event.ActionEvent;

final class DetachStyleAction extends LxAbstractAction implements Constants
{
	private static final String ACTION    = "detach-style";
	private final LxAbstractGraph _graph;

	public DetachStyleAction(LxAbstractGraph g)
	{
		super(ACTION,
		      BLANK, BLANK,
		      "com/gardaria/jloox/editor/images/detach.gif", false
		      );
		_graph = g;
	}

	public void processAction(ActionEvent event)
	{
		_detach(_graph.getUnlockedSelectedObjects());
	}
	
	private void _detach(LxComponent[] components)
	{
		for (int i = 0; i < components.length; i++)
		{
			final LxComponent lxc = components[i];

			// Components that are neither elements nor containers are skipped; containers recurse
			// into their children at any depth.
			if (lxc instanceof LxElement)
			{
				LxElement elem = (LxElement) lxc;
				elem.setStyle((LxAbstractStyle) elem.getStyle().clone());
			}
			else if (lxc instanceof LxContainer)
			_detach(((LxContainer) lxc).getComponents());
		}
	}
}
