/*
 * Opens another, independent editor: a fresh JLooxMaker with its own menu bar. When the current
 * graph sits in an internal frame, the new editor goes into a 400 by 500 internal frame on the
 * same desktop. Otherwise it gets its own JFrame with an attributes dialog and stored bounds
 * offset by 20 pixels, and it stores its bounds again on every move or resize. In both cases,
 * closing the window runs the new editor's exit-app action.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAttributesPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.WindowConstants;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

class NewEditor extends LxAbstractAction implements Constants {
	private static final String ACTION = "new-editor";

	protected static final String DIALOG_MSG = ACTION + "Message";

	private String _save_msg;

	private boolean _force_change;

	/**
	 * Graph of the editor that launched this action; it is only used to find that editor's
	 * internal frame.
	 */
	private LxAbstractGraph _graph = null;

	public NewEditor(LxAbstractGraph graph) {
		super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/newwin.gif",
				true);
		_graph = graph;
	}

	public void processAction(ActionEvent e) {
		// A null result means the launching editor is not inside an internal frame, so a top-level
		// window is used.
		JInternalFrame frame = Util.getInternalFrame(_graph);

		if (frame != null) {
			Container desktopPane = frame.getDesktopPane();
			final JInternalFrame dialog = new JInternalFrame();

			final JLooxMaker jlm = new JLooxMaker();
			JMenuBar menu = jlm.getMenuBar();

			if (menu != null) {
				dialog.setJMenuBar(menu);
			}

			dialog.setFrameIcon(new ImageIcon(Resources
					.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));

			dialog.setBounds(10, 10, 400, 500);

			dialog.getContentPane().add(jlm);
			dialog.setResizable(true);
			dialog.setMaximizable(true);
			dialog.setIconifiable(true);
			dialog.show();

			String title = Resources.get("title") + " " + jlm.getNum();
			dialog.setTitle(title);

			dialog.setBackground(Color.lightGray);

			// Closing hands control to the new editor's own exit-app action, not to this editor's.
			dialog.addInternalFrameListener(new InternalFrameAdapter() {
				public void internalFrameClosed(InternalFrameEvent e) {
					jlm.getAction("exit-app").actionPerformed(
							new ActionEvent(e.getSource(),
									ActionEvent.ACTION_PERFORMED, null));
				}
			});

			desktopPane.add(dialog, JLayeredPane.DEFAULT_LAYER);
		}
		else {
			final JFrame dialog = new JFrame();
			final JLooxMaker jlm = new JLooxMaker();
			JMenuBar menu = jlm.getMenuBar();

			if (menu != null) {
				dialog.setJMenuBar(menu);
			}

			// Only the top-level window gets an attributes panel, which is attached to the new
			// editor's graph.
			LxAttributesPanel attributesPanel = new LxAttributesPanel();
			LxAttributesPanel.createDialog(dialog, null, attributesPanel);
			jlm.getGraph().setAttributesPanel(attributesPanel);

			Image image = new ImageIcon(Resources
					.getURL("com/gardaria/jloox/editor/images/logo16x16.gif"))
					.getImage();
			dialog.setIconImage(image);

			String title = Resources.get("title") + " " + jlm.getNum();
			dialog.setTitle(title);

			dialog.setBackground(Color.lightGray);
			dialog.getContentPane().setLayout(new BorderLayout());
			dialog.getContentPane().add(jlm, BorderLayout.CENTER);
			// Automatic closing is disabled so that exit-app alone decides whether the window goes
			// away.
			dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					jlm.getAction("exit-app").actionPerformed(
							new ActionEvent(e.getSource(),
									ActionEvent.ACTION_PERFORMED, null));
				}
			});
			dialog.pack();
			Resources.setBounds(dialog);
			// Shifting 20 pixels right and down keeps the new window from lying exactly on the
			// stored bounds.
			Point p = dialog.getLocation(null);
			p.translate(20, 20);
			dialog.setLocation(p);

			// Remember the window bounds whenever it moves or resizes
			dialog.addComponentListener(new ComponentAdapter() {
				public void componentMoved(ComponentEvent e) {
					jlm.storeFrameBounds(dialog);
				}

				public void componentResized(ComponentEvent e) {
					jlm.storeFrameBounds(dialog);
				}
			});
			dialog.show();
			dialog.toFront();
			// The frame is handed to the editor only after it has been shown.
			jlm.setFrame(dialog);
		}
	}
}
