/*
 * Toggle actions that switch the Swing look and feel for the windows of one graph. Every instance
 * adds itself to a static list shared by all graphs when it is built. After a successful switch,
 * _setLook marks only the calling action as selected among the actions of the same graph. If the
 * switch fails, the error is shown, the cursors are reset, and the action is removed from the
 * list, unchecked and disabled.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Window;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

abstract class AbstractLookAndFeelAction extends LxAbstractToggleAction
	implements Constants
{
	private static final String LOOKFEEL_ERROR_TITLE = "lookErrorTitle";
	/**
	 * Entries leave this list only when their look fails to load, so it grows with each action
	 * built.
	 */
	private static final Vector LOOKS = new Vector();

	private final LxAbstractGraph _graph;

	public AbstractLookAndFeelAction(
		final LxAbstractGraph graph, final String type, final boolean init)
	{
		super(type, BLANK, BLANK, BLANK, BLANK, BLANK, BLANK, true, true);
		_graph = graph;
		LOOKS.addElement(this);
		setState(init);
	}

	void _setLook(final String look)
	{
		final Frame[] frames = Util.getFrames(_graph);
		if (frames == null) return;
		try
		{
			for (int ii = 0; ii < frames.length; ii++)
			{
				frames[ii].setCursor(
					Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				// The look and feel is global to UIManager, so this runs again for each frame; an
				// exception on the first frame skips all remaining frames.
				UIManager.setLookAndFeel(look);
				// Owned windows are collected and each one is refreshed and repacked, so dialogs
				// opened from the frame also take on the new look.
				final Window[] children = frames[ii].getOwnedWindows();
				SwingUtilities.updateComponentTreeUI(frames[ii]);
				frames[ii].pack();
				for (int jj = 0; jj < children.length; jj++)
				{
					SwingUtilities.updateComponentTreeUI(children[jj]);
					children[jj].pack();
				}
				frames[ii].setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
		catch (final Exception e)
		{
			// The exception message may be null, in which case the dialog shows no text.
			final String msg = e.getMessage();
			final String title = Resources.get(LOOKFEEL_ERROR_TITLE);
			DialogFrame.showConfirmDialog(
				_graph.getView(0), msg, title, JOptionPane.DEFAULT_OPTION,
				JOptionPane.ERROR_MESSAGE);
			for (int ii = 0; ii < frames.length; ii++)
			{
				frames[ii].setCursor(
					Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			// invalidate look
			if (LOOKS.contains(this))
			{
				LOOKS.removeElement(this);
				setState(false);
				setEnabled(false);
			}
		}

		// Reached after both success and failure; a failed action was just disabled above, so the
		// selection marks are left alone.
		if (isEnabled())
		{
			for (int ii = 0; ii < LOOKS.size(); ii++)
			{
				final AbstractLookAndFeelAction lookAction =
					(AbstractLookAndFeelAction) LOOKS.elementAt(ii);
				// only this drawing's windows were re-skinned: other windows keep their marks
				if (lookAction._graph == _graph)
					lookAction.setState(lookAction.equals(this));
			}
		}
	}
}
