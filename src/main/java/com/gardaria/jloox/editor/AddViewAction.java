/*
 * Opens another window on the same graph. It creates a view, through the JLooxMaker when one is
 * given and on the graph otherwise. The view gets view 0's layers and sits in a scroll pane,
 * surrounded by whatever menubar, popup and toolbars the resources define under keys starting with
 * "new". The window is a DialogFrame, attached to the graph's internal frame when one exists.
 * Closing the window detaches the view from its graph, and any detachment of the view hides the
 * window. The window title follows the view's zoom factor.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

/**
 * Configure a new window with an empty view and with the same layers as the
 * graph's first view.
 */
final class AddViewAction extends LxAbstractAction implements Constants
{
	private static final String ACTION = "add-view";
	private static final String DIALOG_TITLE = ACTION + "Title";
	private static final String VIEW = "new";
	private static final String MENUBAR = VIEW + "Menubar";
	private static final String TOOLBAR_NORTH = VIEW + "North";
	private static final String TOOLBAR_SOUTH = VIEW + "South";
	private static final String TOOLBAR_EAST = VIEW + "East";
	private static final String TOOLBAR_WEST = VIEW + "West";
	private static final String VIEW_POPUP = VIEW + "ViewPopup";

	private final LxAbstractGraph _graph;
	private final JLooxMaker _jlm;

	public AddViewAction(final LxAbstractGraph graph, final JLooxMaker jlm)
	{
		super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/add_view.gif", true);
		_graph = graph;
		_jlm = jlm;
	}

	public void processAction(final ActionEvent event)
	{
		final JInternalFrame intf = Util.getInternalFrame(_graph);
		// Without an internal frame a standalone DialogFrame is created. The title is first
		// formatted for zoom 1.0 and refreshed on each zoom change below.
		final DialogFrame dialog = intf == null
			? new DialogFrame(
			Resources.getMessage(DIALOG_TITLE, 1.0F))
			: new DialogFrame(
			intf,
			Resources.getMessage(DIALOG_TITLE, 1.0F),
			false);

		// The icon call depends on the window type: a JFrame takes an Image, a JInternalFrame
		// takes an Icon.
		if (dialog.getDialog() instanceof JFrame)
		{
			((JFrame) dialog.getDialog()).setIconImage(
				new ImageIcon(Resources
				.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")).getImage());
		}
		else if (dialog.getDialog() instanceof JInternalFrame)
		{
			((JInternalFrame) dialog.getDialog()).setFrameIcon(
				new ImageIcon(Resources
				.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")));
		}

		final LxAbstractView view;
		if (_jlm != null)
		{
			view = _jlm.createView(_graph);
		}
		else
		{
			view = _graph.addView();
		}
		view.setHandlesVisibleOnDrag(false);
		// Reads the layers of view 0, so the graph must already have at least one view.
		view.setLayers(_graph.getView(0).getLayers());
		// The new view is made active while its menus and toolbars are built, and the view
		// returned here is made active again once they are done.
		final LxAbstractView cview = GUI.setActiveView(view);

		final JPanel folderpane = new JPanel(new BorderLayout());

		view.addMouseListener(GUI.getMousePopupListener(view));
		view.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(final PropertyChangeEvent event)
			{
				final String name = event.getPropertyName();
				// When the graph becomes null the view has been detached. A zero-delay one-shot
				// Timer hides the dialog later on the event thread, after this property change has
				// been handled.
				if (name.equals("graph")
					&& event.getNewValue() == null)
				{
					final Timer t =
						new Timer(0, new ActionListener()
						{
							public void actionPerformed(final ActionEvent e)
							{
								dialog.setVisible(false);
							}
						});
					t.setRepeats(false);
					t.start();
				}
				else if (name.equals("zoom"))
				{
					// The zoom is narrowed to float for the title message; for example, zoom 2.0
					// is passed as 2.0F.
					dialog.setTitle(
						Resources.getMessage(DIALOG_TITLE, (float) view.getZoomFactor()));
				}
			}
		});

		if (dialog.getDialog() instanceof JFrame)
		{
			((JFrame) dialog.getDialog()).addWindowListener(new WindowAdapter()
			{
				// A JFrame hides itself here and then detaches the view.
				public void windowClosing(final WindowEvent e)
				{
					dialog.setVisible(false);
					view.setGraph(null);
				}
			});
		}
		else if (dialog.getDialog() instanceof JInternalFrame)
		{
			((JInternalFrame) dialog.getDialog()).addInternalFrameListener(new InternalFrameAdapter()
			{
				public void internalFrameClosing(final InternalFrameEvent e)
				{
					// Only detaches the view; the graph listener above then hides the internal
					// frame.
					view.setGraph(null);
				}
			});
		}

		// Each optional part is built only when its resource key is defined; a missing key leaves
		// that slot empty.
		if (Resources.get(MENUBAR) != null)
			dialog.setJMenuBar(
				GUI.configureMenubar(new JMenuBar(), MENUBAR));

		final JScrollPane scrollpane = new JScrollPane();
		// 450 by 550 pixels is the preferred viewport size, which pack uses to size the window.
		scrollpane.setPreferredSize(new Dimension(450, 550));
		scrollpane.setViewportView(view);
		scrollpane.getViewport().setBackingStoreEnabled(true);

		if (Resources.get(VIEW_POPUP) != null)
			view.setPopupMenu((JPopupMenu) GUI.configureMenu(
				new JPopupMenu(), VIEW_POPUP, null));

		if (Resources.get(TOOLBAR_WEST) != null)
			folderpane.add(
				GUI.configureMenu(new JToolBar(SwingConstants.VERTICAL),
					TOOLBAR_WEST, null), BorderLayout.WEST);

		if (Resources.get(TOOLBAR_NORTH) != null)
			folderpane.add(
				GUI.configureMenu(new JToolBar(SwingConstants.HORIZONTAL),
					TOOLBAR_NORTH, null), BorderLayout.NORTH);

		if (Resources.get(TOOLBAR_EAST) != null)
			folderpane.add(
				GUI.configureMenu(new JToolBar(SwingConstants.VERTICAL),
					TOOLBAR_EAST, null), BorderLayout.EAST);

		if (Resources.get(TOOLBAR_SOUTH) != null)
			folderpane.add(
				GUI.configureMenu(new JToolBar(SwingConstants.HORIZONTAL),
					TOOLBAR_SOUTH, null), BorderLayout.SOUTH);

		GUI.setActiveView(cview);
		dialog.getContentPane().add(folderpane, BorderLayout.CENTER);

		folderpane.add(scrollpane, BorderLayout.CENTER);

		// pack computes the window size from the preferred sizes of its parts, and it must run
		// before the window is shown.
		dialog.pack();
		dialog.show();
	}
}
