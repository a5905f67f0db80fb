package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

/**
 * extension interface for actions
 * 
 */
public interface LxEditorExtension {

	/**
	 * returns all action names this extension is able to contribute to
	 */
	public String[] getActionNames();

	/**
	 * sets the current graph for this extension. this may be a different graph instance
	 * each time.
	 * 
	 * @param newGraph
	 */
	public void setGraph(LxAbstractGraph newGraph);

	/**
	 * returns the action for <code>actionName</code> if this extension provides one. Else,
	 * it must return null.
	 * 
	 * @param actionName
	 * @param view the view for which the action is needed. This is only useful for selection enabled views.
	 */
	public LxAbstractAction getAction(String actionName, LxAbstractView view);
}
