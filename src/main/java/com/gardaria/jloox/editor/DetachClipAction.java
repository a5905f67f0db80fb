/*
 * Clears the clip component of every unlocked selected component at once, with no dialog, undoing
 * what ClipAction applies.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.event.ActionEvent;

/** This action detaches the clip from the selected Components.
 */

final class DetachClipAction extends LxAbstractAction implements Constants {
  public DetachClipAction(LxAbstractGraph graph) {
    super(ACTION,BLANK,BLANK,IMAGE_PATH + "detach_clip.gif",false);
    _graph = graph;
    }

  public void processAction(ActionEvent e) {
    // Does nothing with an empty selection; locked components keep their clip.
    LxComponent[] objects = _graph.getUnlockedSelectedObjects();
    for (int i=0;i<objects.length;i++) objects[i].setClipComponent(null);
    }

  private static final String ACTION  = "detach-clip";

  private final LxAbstractGraph _graph;
  }
