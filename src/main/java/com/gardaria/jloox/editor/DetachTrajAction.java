/*
 * Clears the trajectory of every unlocked selected component by setting it to null, whatever the
 * component's type.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

final class DetachTrajAction extends LxAbstractAction implements Constants
{
	private static final String ACTION    = "detach-trajectory";
	private final LxAbstractGraph _graph;

	public DetachTrajAction(LxAbstractGraph g)
	{
		super(ACTION,
		      BLANK, BLANK,
		      "com/gardaria/jloox/editor/images/detach_traj.gif", false
		      );
		_graph = g;
	}

	public void processAction(ActionEvent event)
	{
		LxComponent[] sc = _graph.getUnlockedSelectedObjects();

		for (int i = 0; i < sc.length; i++)
		sc[i].setTrajectory(null);
	}
}
