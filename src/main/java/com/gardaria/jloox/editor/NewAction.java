/*
 * New-graph action built on the save action. If the graph has unsaved changes, the user is asked
 * whether to save. Unless they cancel, or the save leaves the graph modified, the graph is cleared
 * to an empty 1280 by 1024 canvas with no current file. The package-private constructor lets other
 * actions reuse this flow with a different prompt and a forced-discard option.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.JOptionPane;
import javax.swing.JViewport;

class NewAction extends SaveAction implements Constants {
	private static final String ACTION = "new-graph";

	protected static final String DIALOG_MSG = ACTION + "Message";

	private String _save_msg;

	/**
	 * When true, answering No marks the graph unmodified before proceeding.
	 */
	private boolean _force_change;

	public NewAction(LxAbstractGraph graph, JLooxMaker jlm) {
		this(graph, jlm, ACTION, BLANK, BLANK,
				"com/gardaria/jloox/editor/images/new.gif", true, DIALOG_MSG, false);
	}

	NewAction(LxAbstractGraph graph, JLooxMaker jlm, String action,
			String text, String tooltip, String icon, boolean enabled,
			String dialog_msg, boolean force_change) {
		super(graph, jlm, action, text, tooltip, icon, enabled);
		_save_msg = dialog_msg;
		_force_change = force_change;
	}

	public void processAction(ActionEvent e) {
		if (getUserSaveOpinion(e)) {
			doNewGraph();
		}
	}

	void _openFile(URL file) {
		if (OpenAction._loadFile(file, _graph, true)) {
			_jlm.setCurrentFileName(file.toString());
			String title = null;
			// Local files show only their path in the window title; other URLs show in full.
			if (file.getProtocol().equals("file")) {
				title = Resources.get("title") + " " + file.getFile();
			}
			else {
				title = Resources.get("title") + " " + file.toString();
			}
			Util.getFrame(_graph).setTitle(title);
			_graph.setModified(false);
			OpenLastAction._registerFile(file);
		}
	}

	protected void doNewGraph() {
		_graph.removeAll();
		_graph.setEncoding(Lx.getDefaultEncoding());

		for (int i = 0; i < _graph.getViewCount(); ++i) {
			// Views inside a scroll pane get the viewport's view size set; other views get a
			// preferred size instead.
			if (_graph.getView(i).getParent() instanceof JViewport) {
				((JViewport) _graph.getView(i).getParent())
						.setViewSize(new Dimension(1280, 1024));
			}
			else {
				_graph.getView(i)
						.setPreferredSize(new Dimension(1280, 1024));
			}
		}

		Util.getFrame(_graph).setTitle(Resources.get("title"));
		Lx.removeSearchURL(_jlm.getCurrentFileName());
		_jlm.setCurrentFileName(null);
		_graph.setModified(false);
		_graph.cleanUp();
		OpenLastAction._registerFile(null);
	}

	protected boolean getUserSaveOpinion(ActionEvent e) {
		Frame frame = Util.getFrame(_graph);
		if (_graph.isModified()) {
			int reponse = DialogFrame.showConfirmDialog(frame, Resources
					.get(_save_msg), Resources.get("save-as-graphTitle"),
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.INFORMATION_MESSAGE);
			// With _force_change false, No falls through and still returns true, so the changes
			// are discarded anyway.
			if (_force_change && reponse == JOptionPane.NO_OPTION) {
				_graph.setModified(false);
			}
			else if (reponse == JOptionPane.CANCEL_OPTION
					|| reponse == JOptionPane.CLOSED_OPTION) {
				return false;
			}
			else if (reponse == JOptionPane.YES_OPTION) {
				// Saves through SaveAction; if the graph is still modified afterwards, the save is
				// treated as not done and the new graph is refused.
				super.processAction(e);
				if (_graph.isModified()) {
					return false;
				}
			}
		}
		return true;
	}
}
