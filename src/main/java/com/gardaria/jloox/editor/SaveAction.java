package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;

/**
 * Save graph
 **/
class SaveAction
extends SaveAsAction 
implements Constants  {
  private static final String ACTION = "save-graph";


  /** Public Methods **/
  public SaveAction(LxAbstractGraph g, JLooxMaker jlm) {
    this(g, jlm, ACTION, BLANK, BLANK,  "com/gardaria/jloox/editor/images/save.gif", false);
  } // end SaveAction

  SaveAction(LxAbstractGraph g, JLooxMaker jlm, String id, String def, String help, String imageURL, boolean hasKey) {
    super(g, jlm, id, def, help, imageURL, hasKey);
  } // end SaveAction(String, String, String, String, boolean)


  /** @inheritDoc */
  @Override
  public void processAction(ActionEvent e) {
    // Nothing to do if the graph has not been modified
    // since last save
    if (!super._graph.isModified())
      return;

    // If the file has never been save to a local file,
    // ask the user where to save the file
    if (super._jlm.getCurrentFileName() == null || super._jlm.getCurrentFileName().startsWith("http:") || super._jlm.getCurrentFileName().startsWith("ftp:")) {

      super.processAction(e);

    }
    else {
      // If the current file is already local, then save it to it
      super._save();
    }
  } // end processActon
}
