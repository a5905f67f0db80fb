/*
 * Exit command that reuses NewAction's handling with its own action name and message.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

final class ExitAction extends NewAction 
  implements Constants
{

    private static final String ACTION = "exit-app";
    private static final String DIALOG_MSG = "exit-appMessage";

    public ExitAction(LxAbstractGraph graph, JLooxMaker jlm) {
      super(graph, jlm, ACTION, BLANK, BLANK, null, true, DIALOG_MSG, true);
    }

    public void processAction(ActionEvent event) {
      super.processAction(event);
      // If the graph is still marked modified after the inherited handling, the window editor
      // count is left unchanged.
      if(_graph.isModified())
        return;
      _jlm.decreaseWindowEditorCount();
    }
}
