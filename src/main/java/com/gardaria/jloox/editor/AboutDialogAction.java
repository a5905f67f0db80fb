/*
 * Shows an information dialog whose text is a resource pattern filled with two version strings
 * read from system properties; the graph is only used to find the frame that owns the dialog.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Popup a dialog with some infos about jloox and jlooxmaker.
 */
final class AboutDialogAction extends LxAbstractAction implements
	Constants
{
	private static final String ACTION = "about-dialog";

	private static final String DIALOG_TITLE = ACTION + "Title";
	private static final String DIALOG_MESSAGE = ACTION + "Message";

	private final LxAbstractGraph _graph;

	public AboutDialogAction(final LxAbstractGraph graph)
	{
		super(ACTION, BLANK, BLANK, null, true);
		_graph = graph;
	}

	public void processAction(final ActionEvent evt)
	{
		final String pattern = Resources.get(DIALOG_MESSAGE);
		final Object[] args = new Object[] {
			System.getProperty("jloox.version"),
			System.getProperty("jlooxmaker.version") };
		// The first property fills placeholder {0} and the second fills {1}; an unset property is
		// null, and MessageFormat prints it as the text "null".
		final String msg = MessageFormat.format(pattern, args);
		final String title = Resources.get(DIALOG_TITLE);

		DialogFrame.showMessageDialog(
			Util.getFrame(_graph), msg, title,
			JOptionPane.INFORMATION_MESSAGE);
	}
}
