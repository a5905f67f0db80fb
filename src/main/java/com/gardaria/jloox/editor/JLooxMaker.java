/*
 * Builds and runs a graph editor panel: a graph and its first view, either of which can be
 * replaced by a class named in the configuration, sit in a scroll pane surrounded by configured
 * toolbars and a text attributes toolbar. Every editor action is created once in a fixed array
 * whose positions match the integer constants, registered with GUI, and enabled or disabled by
 * listeners on the graph's unlocked selection and modified state. Undoable edits from the graph
 * flow into an UndoManager unless the configured undo limit is zero. The static main parses
 * arguments, shows a splash window from a separate thread, builds one editor inside a frame and
 * may then load a file. A one-second timer keeps each view's preferred size in step with the
 * graph's extent and zoom, and a shared static count decides when closing an editor ends the
 * program.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.RectangularShape;
import java.net.URL;
import java.util.Locale;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoManager;

public class JLooxMaker extends JPanel implements Constants
{
	private static final String MENUBAR = "menubar";
	
	private static final String TOOLBAR_NORTH = "north";
	private static final String TOOLBAR_SOUTH = "south";
	private static final String TOOLBAR_EAST  = "east";
	private static final String TOOLBAR_WEST  = "west";
	private static final String TOOLBAR_TEXTATTRIBUTES = "text_attributes";

	private static final String VIEW_POPUP = "viewPopup";

	private static final String USER_CLASSES = "userClasses";
	private static final String USER_VIEW = "userView";
	private static final String USER_GRAPH = "userGraph";

	/**
	 * Each constant is the position of its action in _actions, so reordering or inserting array
	 * entries must be matched here; the last array entry, the text attributes toolbar action at
	 * position 55, has no constant.
	 */
	private static final int PALETTE = 0, NEWEDITOR = 1,
		NEW = 2, OPEN = 3, INSERT = 4, SAVE = 5,
		SAVE_AS = 6, EXIT = 7, ADD_VIEW = 8, ROTATE = 9, ABOUT = 10,
		HELP = 11, UNDO = 12, REDO = 13, ARC = 14,
		ARRAY = 15, TOGGLE = 16, SLIDER = 17, MOTIF = 18,
		WINDOWS = 19, METAL = 20, MAC = 21, ATTACH = 22,
		DETACH = 23, CORNERS = 24, CHAINING = 25, CHARACT = 26,
		DIAL = 27, LAYER_ASS = 28, TEXT = 29, GEOMETRY = 30,
		ALIGN = 31, BROWSER = 32, MULTSTATE = 33, DIGIT = 34,
		SHADOW = 35, KNOB = 36, PUSHBUTTON = 37, OPEN_LAST1 = 38,
		OPEN_LAST2 = 39, OPEN_LAST3 = 40, OPEN_LAST4 = 41,
		SHARE_STYLE = 42, DETACH_STYLE = 43, POLYGON = 44,
		ANIM_SPEED = 45, OPEN_URL = 46, UNDYNOFY = 47,
		OPEN_LAST5 = 48, CLIP = 49, DETACH_CLIP = 50, SPY = 51,
		DROPPEDSHADOW = 52, LINK_DIALOG = 53, FIND = 54;
		
	/**
	 * Positions of actions enabled only while the graph holds unsaved changes; the modified
	 * listener walks this list.
	 */
	private static final int MODIFIED[] =
	{
		SAVE
	};

	/**
	 * Positions of actions that depend on the unlocked selection; the selection listener lets each
	 * one recompute itself, or enables it when at least one unlocked object is selected.
	 */
	private static final int SELECTION[] =
	{
		ROTATE, ARC, ARRAY, ATTACH,
		DETACH, CORNERS, CHAINING, CHARACT, TEXT,
		BROWSER, SHADOW, DROPPEDSHADOW, SHARE_STYLE,
		DETACH_STYLE, POLYGON, UNDYNOFY, CLIP,
		DETACH_CLIP, LINK_DIALOG
	};
	
	/**
	 * Selection-dependent actions found by name rather than position, searched in the list merged
	 * with the graph's own actions, so they need not be in _actions; the same name is disabled at
	 * start-up by _initActionsState.
	 */
	private static String[] SELECTION_BY_NAME =
	{
		"create-reference"
	};

         /**
          * Full language names that parseLocale accepts next to their two-letter codes.
          */
         private static final String ENGLISH = "english";
	 private static final String FRENCH = "francais";
	 private static final String ITALIAN = "italiano";
	 private static final String SPANISH = "espanol";
	 private static final String GERMAN = "deutsch";

	/**
	 * Shared by every editor in the process: raised in each constructor and lowered on close,
	 * where reaching zero ends the program.
	 */
	private static int _numEditors = 0;
	/**
	 * -1 means the undo-limit resource has not produced a value; it stays -1, and is looked up
	 * again on each call, while that resource is absent.
	 */
	private static int UNDO_LIMIT = -1;

	// Create, configure, and layout graph

	private final UndoManager _undo_manager = new UndoManager();
	/**
	 * Field initializers run in textual order before the constructor body, so the graph exists
	 * before the view, the actions and every listener that use it; createGraph is an overridable
	 * instance method called at this point.
	 */
	private final LxAbstractGraph _graph = createGraph();
	private final LxAbstractView _view = createView(_graph);

	private final UndoAction _undo_action= new UndoAction(_undo_manager);
	private final RedoAction _redo_action= 
		new RedoAction(_undo_manager, _undo_action);

	private static volatile boolean displayed = false;
	private static volatile SplashWindow splashWindow = null;

	/**
	 * Null when the undo limit is zero, which turns off edit recording: the constructor then
	 * registers nothing and the open and insert actions receive null. Otherwise every edit goes
	 * into the manager and both undo actions refresh their enabled state.
	 */
	private final UndoableEditListener _undo_lstnr = _getUndoLimit() == 0 ?
		null : new UndoableEditListener()
	{
		public void undoableEditHappened(UndoableEditEvent evt)
		{
			_undo_manager.addEdit(evt.getEdit());
			_undo_action.update();
			_redo_action.update();
		}
	};

	/**
	 * Kept in a field as well as in the array so the modified listener can refresh it directly.
	 */
	LayerAssDialogAction layerAssDialogAction = new LayerAssDialogAction(_graph);

	/**
	 * Entries must follow the position constants: SAVE is 5, so the sixth entry must be the save
	 * action, because the listeners and load index this array directly.
	 */
	private final LxAbstractAction[] _actions =
	{
		new PaletteDialogAction(_graph),
		new NewEditor(_graph),
		new NewAction(_graph, this),
		new OpenAction(_graph, _undo_lstnr, this),
		new InsertAction(_graph, _undo_lstnr),
		new SaveAction(_graph, this),
		new SaveAsAction(_graph, this),
		new ExitAction(_graph, this),
		new AddViewAction(_graph, this),
		new RotateDialogAction(_graph),
		new AboutDialogAction(_graph),
		new HelpDialogAction(_graph),
		_undo_action,
		_redo_action,
		new ArcDialogAction(_graph),
		new ArrayDialogAction(_graph),
		new ToggleDialogAction(_graph),
		new SliderDialogAction(_graph),
		new MotifLookAction(_graph),
		new WindowsLookAction(_graph),
		new MetalLookAction(_graph),
		new MacLookAction(_graph),
		new AttachTrajAction(_graph),
		new DetachTrajAction(_graph),
		new RectangleDialogAction(_graph),
		new DynoChainDialogAction(_graph),
		new CharacterizeDialogAction(_graph),
		new DialDialogAction(_graph),
		layerAssDialogAction,
		new TextDialogAction(_graph),
		new GeometryDialogAction(_graph),
		new AlignDialogAction(_graph),
		new BrowserDialogAction(_graph),
		new MultiStateDialogAction(_graph),
		new DigitDialogAction(_graph),
		new ShadowDialogAction(_graph),
		new KnobDialogAction(_graph),
		new PushButtonDialogAction(_graph),
		new OpenLastAction(_graph, 1,this),
		new OpenLastAction(_graph, 2,this),
		new OpenLastAction(_graph, 3,this),
		new OpenLastAction(_graph, 4,this),
		new ShareStyleAction(_graph),
		new DetachStyleAction(_graph),
		new PolygonDialogAction(_graph),
		new AnimSpeedDialogAction(_graph),
		new OpenURLAction(_graph, this),
		new UndynofyAction(_graph),
		new OpenLastAction(_graph, 5,this),
		new ClipAction(_graph),
		new DetachClipAction(_graph),
		new SpyDialogAction(_graph),
		new ShadowPluginAction(_graph, _view, this),
		new LinkDialogAction(_graph),
		new FindDialogAction(_graph),
		new TextAttributesToolbarAction(this)
	};

	/**
	 * Disables every action named create-reference, duplicates included; the selection listener
	 * decides its state after that.
	 */
	private void _initActionsState(LxAbstractAction[] actions)
	{
		for (int i = 0; i < actions.length; i++)
		{
			if (actions[i].getActionName().equals("create-reference"))
			{
				actions[i].setEnabled(false);
			}
		}
	}

	// The toolbar

	private JToolBar _north_toolbar = null;
	private JToolBar _south_toolbar = null;
	private JToolBar _east_toolbar = null;
	private JToolBar _west_toolbar = null;

	// The menu bar

	private JMenuBar _menubar = null;
	private JFrame _frame = null;

	// the text properties toolbar

	private TextPropertiesToolbar _textAttributesToolBar = null;

	/**
	 * Builds the layout, registers actions and listeners and starts the size timer; the graph,
	 * view and actions already exist because the field initializers ran first.
	 */
	public JLooxMaker()
	{
		super(true);

		String encoding = Resources.get("default-encoding");
		// An absent or empty default-encoding setting becomes null; either way the graph then
		// takes whatever Lx reports as the default.
		if (encoding == null || encoding.equals(""))
		{
			Lx.setDefaultEncoding(null);
		}
		else
		{
			Lx.setDefaultEncoding(encoding);
		}
		_graph.setEncoding(Lx.getDefaultEncoding());

		String use_xor = Resources.get("use-xor-for-selection");
		if (use_xor != null)
		{
			// Only the exact text false changes selection drawing; any other value leaves the Lx
			// default in place.
			if ("false".equals(use_xor))
			{
				Lx.setUseXORForSelection(false);
			}
		}

		// Raised before the frame is known; main puts the resulting number in the window title.
		_numEditors ++;
		_frame=null;
		setBorder(BorderFactory.createEtchedBorder());
		setLayout(new BorderLayout());

		// add toolbar

		JPanel panel1 = new JPanel();
		// panel1 at the top holds the north toolbar with the text attributes toolbar under it;
		// panel2 on the right holds the east toolbar.
		panel1.setLayout(new BorderLayout());
		add(panel1,"North");
		
		JPanel panel2 = new JPanel();
		panel2.setLayout(new BorderLayout());
		add(panel2,"East");

		_view.setEditMode(2);

		_view.setHandlesVisibleOnDrag(false);

		GUI.setActiveView(_view);

		// Actions get created once!

		final LxAbstractAction[] actions = _getActions();

		// The merged list of graph actions and this editor's actions is registered with GUI before
		// any popup, toolbar or menu bar is configured from resources below and in getMenuBar.
		for (int i = 0; i < actions.length; i++)
		{
			GUI.putAction(actions[i]);
		}

		_initActionsState(actions);

		_putThirdPartyExtensions();

		// Enable undo limit...

		_undo_manager.setLimit(_getUndoLimit());

		if (_undo_lstnr != null)
		{
			_graph.addUndoableEditListener(_undo_lstnr);
		}

		// Runs on each change in the unlocked selection. enabled is true when at least one
		// unlocked object is selected; actions implementing SelectionEnabled decide for themselves
		// from the changed component instead.
		_graph.addUnlockedItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				boolean enabled = _graph.getUnlockedSelectedObjectCount() > 0;

				for (int i = 0; i < SELECTION.length; i++)
				{
					LxAbstractAction action = _actions[SELECTION[i]];

					if (action instanceof SelectionEnabled)
					{
						SelectionEnabled sel = (SelectionEnabled)action;
						sel.recalcEnabled((LxComponent)evt.getItem());
					}
					else
					{
						action.setEnabled(enabled);
					}
				}

				LxAbstractAction action = null;

				for (int i = 0; i < SELECTION_BY_NAME.length; i++)
				{
					action = null;

					// Linear search of the merged list captured from the constructor; the first
					// action with a matching name is used, and a name with no match is skipped.
					for (int j = 0; j < actions.length; j++)
					{
						if (actions[j].getActionName().equals(
							SELECTION_BY_NAME[i]))
						{
							action = actions[j];
							break;
						}
					}

					if (action != null)
					{
						if (action instanceof SelectionEnabled)
						{
							SelectionEnabled sel = (SelectionEnabled)action;
							sel.recalcEnabled((LxComponent)evt.getItem());
						}
						else
						{
							action.setEnabled(enabled);
						}
					}
				}
			}
		});

		// Runs when the modified flag changes. Save follows the flag and New is forced on; a
		// return to unmodified clears the undo history and refreshes both undo actions, so neither
		// can step back past that state.
		_graph.addModifiedListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				boolean v = _graph.isModified();

				for (int i = 0; i < MODIFIED.length; i++)
				{
					_actions[MODIFIED[i]].setEnabled(v);
				}

				_actions[NEW].setEnabled(true);

				if (v == false)
				{
					_undo_manager.discardAllEdits();
					_undo_action.update();
					_redo_action.update();
				}

				if (layerAssDialogAction != null)
				{
					layerAssDialogAction.update();
				}
			}
		});

		// center object must be centered and scrollable

		_view.addMouseListener(GUI.getMousePopupListener(_view));

		// This preferred size only shapes the initial window through pack; the view inside is
		// sized by the timer.
		JScrollPane panel = new JScrollPane(_view);
		panel.setPreferredSize(new Dimension(450, 550));
		panel.getViewport().setBackingStoreEnabled(true);
		// With no viewport layout the viewport does not resize the view on its own; _updater sets
		// the view and viewport sizes every second instead.
		panel.getViewport().setLayout(null);

		// The popup and each toolbar, with its slot in the layout, exist only when the
		// configuration names them; getToolBar returns null for any toolbar not created here.
		if (Resources.get(VIEW_POPUP) != null)
		{
			JPopupMenu popup = (JPopupMenu)GUI.configureMenu(new JPopupMenu(), VIEW_POPUP,
				null);
			_view.setPopupMenu(popup);
		}

		// create the toolbars that are present in the configuration
		if (Resources.get(TOOLBAR_WEST) != null)
		{
			_west_toolbar = new JToolBar(JToolBar.VERTICAL);
			add(GUI.configureMenu(_west_toolbar, TOOLBAR_WEST, null), "West");
		}
		
		if (Resources.get(TOOLBAR_NORTH) != null)
		{
			_north_toolbar = new JToolBar(JToolBar.HORIZONTAL);
			panel1.add(GUI.configureMenu(_north_toolbar, TOOLBAR_NORTH, null),
				"North");
		}
	
		if (Resources.get(TOOLBAR_EAST) != null)
		{
			_east_toolbar = new JToolBar(JToolBar.VERTICAL );
			panel2.add(GUI.configureMenu(_east_toolbar, TOOLBAR_EAST, null),
				"East");
		}
	
		if (Resources.get(TOOLBAR_SOUTH) != null)
		{
			_south_toolbar = new JToolBar(JToolBar.HORIZONTAL );
			add(GUI.configureMenu(_south_toolbar, TOOLBAR_SOUTH, null),"South");
		}
	
		// Always created, unlike the configured toolbars, and placed under the north toolbar.
		_textAttributesToolBar = new TextPropertiesToolbar(_view, _graph);
		panel1.add(_textAttributesToolBar,"South");

		add(panel, "Center");

		// Field initializers have already run even though they are written after the constructor,
		// so _updater is set here and the null initializer of _sizeUpdater cannot overwrite this
		// timer; decreaseWindowEditorCount stops it.
		_sizeUpdater = new Timer(1000,_updater);
		_sizeUpdater.start();

	}

	/**
	 * Starts the standalone editor; any throwable during start-up is printed with its stack trace
	 * rather than propagated.
	 */
	public static void main(String[] args)
	{
		try
		{
			// Check for 1.2.x vm				
			if (System.getProperty("java.version").compareTo("1.2") < 0)
			{
				System.err.println("!!!WARNING: JLooxMaker must be run with a 1.2 or higher version VM!!!");
				System.exit(0);
			}
			Locale locale = null;
			boolean usage = false;
			String fileName = null;

			// Arguments are read left to right. For example -fr -en plan.xml sets the French
			// locale, reports -en as ignored because a locale is already chosen, and keeps
			// plan.xml as the file; a second bare name or an unknown dash option asks for the
			// usage text.
			for (int i = 0; i < args.length; i++)
			{
				String v = args[i];

				if (v.equals("-?") || v.equals("-h") || v.equals("-help"))
				{
					usage = true;
					continue;
				}
				
				Locale l = v.startsWith("-") ? parseLocale(v.substring(1)) : null;

				if (l != null)
				{
					if (locale == null)
					{
						locale = l;
						Locale.setDefault(locale);
					}
					else
					{
						System.err.println("Ignored option: " + v);
					}
				}
				else if (v.startsWith("-"))
				{
					usage = true;

					System.err.println("Unknown option: " + v);
				}
				else if (fileName == null)
				{
					fileName = v;
				}
				else
				{
					usage = true;
				}
			}

			// Usage is printed only after all arguments are read, so every unknown option is
			// reported first; the program then exits with status zero.
			if (usage)
			{
				System.out.println("Usage: java JLooxMaker [-options] [filename]");
				System.out.println();
				System.out.println("Valid options are:");
				System.out.println("    -h  -help      print this help message");
				System.out.println("    -fr -francais  lance la version francaise");
				System.out.println("    -en -english   start the English version");
				System.out.println();
				System.exit(0);
			}

			final JFrame window = new JFrame();

			window.setIconImage(new
				ImageIcon(Resources.getURL("com/gardaria/jloox/editor/images/logo16x16.gif")).getImage());

			// Splash thread: waits until the image is fully loaded, publishes the window through
			// the volatile field, then polls displayed every two seconds and disposes the splash
			// once it is true, so the splash can linger up to two seconds after the frame appears.
			Runnable r = new Runnable()
			{
				public void run()
				{
					MediaTracker mt = new MediaTracker(window);
					Image image = Toolkit.getDefaultToolkit().getImage(
						Resources.getURL("com/gardaria/jloox/editor/images/splash.gif"));

					// Preload the image

					mt.addImage(image, 0);

					try
					{
						mt.waitForID(0);
					}
					catch (InterruptedException e) {}

					splashWindow = new SplashWindow(window, image);

					try
					{
						while (!displayed)
						{
							Thread.sleep(2000);
						}
					}
					catch (InterruptedException e) {}

					splashWindow.dispose();
				}
			};

			(new Thread(r)).start();

			// The main thread polls every 50 ms until the splash thread has published its window,
			// because setComment is called on it next.
			try
			{
				while (splashWindow == null)
				{
					Thread.sleep(50);
				}
			}
			catch (InterruptedException e) {}

			splashWindow.setComment("Creating user interface... please wait");

			// Show the license dialog.
			LicenseDialogAction gpl = new LicenseDialogAction(window);
			gpl.processAction();

			final JLooxMaker editor = new JLooxMaker();
			// Null when no menubar resource exists, in which case the frame gets no menu bar.
			JMenuBar menubar = editor.getMenuBar();

			splashWindow.setComment("Configuring user interface...");

			if (menubar != null)
			{
				window.setJMenuBar(menubar);
			}

			LxAttributesPanel attributesPanel = new LxAttributesPanel();
			
			LxAttributesPanel.createDialog(window, null, attributesPanel);
			editor.getGraph().setAttributesPanel(attributesPanel);

			// getNum is read after this editor raised the count, so the first window shows the
			// title followed by 1.
			window.setTitle(Resources.get("title") + " " + editor.getNum());

			window.setBackground(Color.lightGray);
			window.getContentPane().setLayout(new BorderLayout());
			window.getContentPane().add(editor, "Center");
			// Closing the frame does nothing by itself; handling is left to the
			// EditorWindowListener added next.
			window.setDefaultCloseOperation(javax.swing.
				WindowConstants.DO_NOTHING_ON_CLOSE);

			window.addWindowListener(new EditorWindowListener(editor));

			window.pack();

			// Runs after pack, so the bounds it applies are not replaced by the packed size.
			Resources.setBounds(window);
			
			window.addComponentListener(new EditorFrameBoundsListener(editor,window));
			
			splashWindow.setComment("Launching JLOOXMaker...");
			window.show();

			// The interface is launched.. Set the frame pointer
			// for tracking the number of active editors

			editor.setFrame(window);

			// Lets the splash thread dispose the splash on its next poll.
			displayed = true;

			if (fileName != null)
			{
				final String theFileName = fileName;

				splashWindow.setComment("Launching JLOOXMaker...Loading file...");
					
				// Loading is deferred through a one-shot Swing timer, so it runs on the event
				// dispatch thread 50 ms later, after the frame is shown; the listener stops its
				// own timer on the first firing.
				Timer timer = new Timer(50, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						displayed = true;
						((Timer)e.getSource()).stop();
						editor.load(theFileName);
					}
				});
						
				timer.start();
			}
		}
		catch (Throwable t)
		{
			System.err.println("uncaught exception: " + t);
			t.printStackTrace();
		}
	}

	public String getCurrentFileName()
	{
		return _file_name;
	}

	/**
	 * Stores a copy of the name; null clears it.
	 */
	public void setCurrentFileName(String name)
	{
		if (name == null)
		{
			_file_name = null;
		}
		else
		{
			_file_name = new String(name);
		}
	}

	/**
	 * Reads undo-limit once and caches it in UNDO_LIMIT. A negative or unparsable value is
	 * reported and replaced by Integer.MAX_VALUE: undo-limit=20 gives 20, undo-limit=-3 gives
	 * MAX_VALUE. With no resource it returns -1, which UndoManager treats as no limit.
	 */
	private static int _getUndoLimit()
	{
		if (UNDO_LIMIT < 0)
		{
			String limit = Resources.get("undo-limit");

			if (limit != null)
			{
				int v = 0;

				try
				{
					v = Integer.parseInt(limit);

					if (v < 0)
					{
						System.err.println("undo-limit cannot be negative: " + v);

						v = Integer.MAX_VALUE;
					}
				}
				catch (Exception e)
				{
					System.err.println("bad undo-limit: " + limit);

					v = Integer.MAX_VALUE;
				}

				UNDO_LIMIT = v;
			}
		}

		return UNDO_LIMIT;
	}

	/**
	 * Maps a two-letter code or a full language name to a Locale; dk also gives German, Spanish is
	 * built from its code because Locale has no Spanish constant, and anything else returns null,
	 * which main treats as an unknown option.
	 */
	static Locale parseLocale(String v)
	{
		if (v.equals("fr") || v.equals(FRENCH))
		{
			return java.util.Locale.FRENCH;
		}
		else if (v.equals("it") || v.equals(ITALIAN))
		{
			return java.util.Locale.ITALIAN;
		}
		else if (v.equals("es") || v.equals(SPANISH))
		{
			return new java.util.Locale("es","","");
		}
		else if (v.equals("de") || v.equals("dk") || v.equals(GERMAN))
		{
			return java.util.Locale.GERMAN;
		}
		else if (v.equals("en") || v.equals(ENGLISH))
		{
			return java.util.Locale.ENGLISH; 
		}
		else
		{
			return null;
		}
	}

	/**
	 * Called from a field initializer, before the constructor body runs. A class named by
	 * userGraph must extend LxAbstractGraph and have an accessible no-argument constructor; any
	 * failure is printed and a plain LxGraph is used, so the result is never null.
	 */
	public LxAbstractGraph createGraph()
	{
		LxAbstractGraph result = null;
		String name = Resources.get(USER_GRAPH);

		if (name != null)
		{
			try
			{
				Class c = Class.forName(name);

				try
				{
					if (LxAbstractGraph.class.isAssignableFrom(c))
					{
						try
						{
							result = (LxAbstractGraph)c.newInstance();
						}
						catch (InstantiationException ie)
						{
							System.err.println("Bad user graph: " + ie);
						}
						catch (IllegalAccessException ia)
						{
							System.err.println("Bad user graph: " + ia);
						}
						catch (Throwable t)
						{
							System.err.println("Unknown exception: " + t);
						}
					}
					else
					{
						System.err.println("Bad user graph: " + name);
					}
				}
				catch (NullPointerException e)
				{
					System.err.println("internal error: " + " " +  e);
				}
			}
			catch (ClassNotFoundException e)
			{
				System.err.println("Class " + name + " not found");
			}
		}

		if (result == null)
		{
			result = new LxGraph();
		}

		return result;
	}

	/**
	 * Same lookup as createGraph, driven by userView. A user view is attached to the graph with
	 * setGraph; without one, or when loading it fails, the graph creates its own view through
	 * addView.
	 */
	public LxAbstractView createView(LxAbstractGraph graph)
	{
		LxAbstractView result = null;
		String name = Resources.get(USER_VIEW);

		if (name != null)
		{
			try
			{
				Class c = Class.forName(name);

				try
				{

					if (LxAbstractView.class.isAssignableFrom(c))
					{
						try
						{
							result = (LxAbstractView)c.newInstance();
						}
						catch (InstantiationException ie)
						{
							System.err.println("Bad user view: " + ie);
						}
						catch (IllegalAccessException ia)
						{
							System.err.println("Bad user view: " + ia);
						}
						catch (Throwable t)
						{
							System.err.println("Unknown exception: " + t);
						}
					}
					else
					{
						System.err.println("Bad user view: " + name);
					}
				}
				catch (NullPointerException e)
				{
					System.err.println("internal error: " + " " +  e);
				}
			}
			catch (ClassNotFoundException e)
			{
				System.err.println("Class " + name + " not found");
			}
		}

		if (result != null)
		{
			result.setGraph(graph);
		}
		else
		{
			result = graph.addView();
		}

		return result;
	}

	public LxAbstractGraph getGraph() 
	{
		return _graph;
	}

	/**
	 * Built on the first call from the menubar resource and cached; returns null while that
	 * resource is absent.
	 */
	public JMenuBar getMenuBar()
	{
		if (_menubar == null && Resources.get(MENUBAR) != null)
		{
			JMenuBar result = new JMenuBar();

			_menubar = GUI.configureMenubar(result, MENUBAR);
		}

		return _menubar;
	}

	/**
	 * Matches the position case-insensitively, so North finds the north toolbar; returns null for
	 * an unknown name or a toolbar the configuration did not create, while text_attributes returns
	 * the toolbar the constructor always makes.
	 */
	public JToolBar getToolBar(String near)
	{
		String p = near.toLowerCase();

		if (p.equals(TOOLBAR_NORTH))
		{
			return _north_toolbar;
		}

		if (p.equals(TOOLBAR_SOUTH))
		{
			return _south_toolbar;
		}
		
		if (p.equals(TOOLBAR_WEST))
		{
			return _west_toolbar;
		}

		if (p.equals(TOOLBAR_EAST))
		{
			return _east_toolbar;
		}
		
		if (p.equals(TOOLBAR_TEXTATTRIBUTES))
		{
			return _textAttributesToolBar;
		}

		return null;
	}

	/**
	 * Combines the graph's own actions with this editor's array through
	 * LxAbstractAction.augmentList; the result is what the constructor registers with GUI.
	 */
	private LxAbstractAction[] _getActions()
	{
		return (LxAbstractAction[])LxAbstractAction.augmentList(_graph.getActions(),
			_actions);
	}

	void load(String name)
	{
		URL url = null;

		try
		{
			url = new URL(name);
		}
		catch (Exception e)
		{
			// invalid Url

			try
			{
				if (name.startsWith("www."))
				{
					url = new URL("http://"+ name);
				}
				else
				{
					url = new URL("file:"+ name);

				}

			}
			catch (Exception ee)
			{
				System.out.println("Invalid URL : " + name);

				url = null;
			}

		}

		((OpenAction)_actions[OPEN])._openFile(url);
	}

	/**
	 * Each name in userClasses, split by Util.tokenize, must be a class implementing
	 * LxEditorExtension; it is instantiated, registered with GUI and then given the graph. A
	 * failure with one class is printed and the remaining classes are still tried.
	 */
	private void _putThirdPartyExtensions()
	{
		String p = Resources.get(USER_CLASSES);

		if (p == null)
		{
			return;
		}

		String[] classes = Util.tokenize(p);

		Vector defaultMenus = new Vector();
		Vector defaultToolbar = new Vector();

		for (int i = 0; i < classes.length; i++)
		{
			try
			{
				Class c = Class.forName(classes[i]);

				try
				{
					if (LxEditorExtension.class.isAssignableFrom(c))
					{
						try
						{
							LxEditorExtension e =
								(LxEditorExtension)c.newInstance();
							GUI.putExtension(e);

							// set the graph
	
							e.setGraph(_graph);
						}
						catch (InstantiationException ie)
						{
							System.err.println("Bad user class: " + ie);
						}
						catch (IllegalAccessException ia)
						{
							System.err.println("Bad user class: " + ia);
						}
						catch (Throwable t)
						{
							System.err.println("Unknown exception: " + t);
						}
					}
					else
					{
						System.err.println("Bad user class: " + classes[i]);
					}
				}
				catch (NullPointerException e)
				{
					System.err.println("internal error: " + " " +  e);
				}
			}
			catch (Exception e)
			{
				System.err.println("Class not found: " + " " +  classes[i]);
			}
		}
	}

	public void setFrame(JFrame frame)
	{
		_frame = frame;
	}

	public JFrame getFrame()
	{
		return _frame;
	}
	
	public int getNum()
	{
		return _numEditors;
	}

	/**
	 * Searches only this editor's own array, not the graph actions merged in _getActions; the
	 * first match by name wins and null means no match.
	 */
	public Action getAction(String actionName)
	{
		for (int i = 0; i < _actions.length; i++)
		{
			if (_actions[i].getActionName().equals(actionName))
			{
				return _actions[i];
			}
		}

		return null;
	}


	// Close one editor
	public void decreaseWindowEditorCount()
	{
		// Lowers the shared count and stops this editor's size timer before choosing how to close.
		// Outside an internal frame the last editor saves its frame bounds and ends the process;
		// otherwise the frame is disposed along with the top-level windows of every view after the
		// first.
		JInternalFrame ancestor = Util.getInternalFrame(this);
		_numEditors--;
		_sizeUpdater.stop();
		if (ancestor == null)
		{
			// a normal editor window
						
			if (_numEditors == 0)
			{
				if (_frame != null) storeFrameBounds(_frame);
				System.exit(0);
			}
			else 
			{
				// this view has been dropped, we have to dispose of
				// the container frames but the graph must be kept
				_frame.dispose();
				for(int x=1;x<_graph.getViewCount();x++)
				{
					((Window)_graph.getView(x).getTopLevelAncestor()).dispose();
				}
			}
		}
		else
		{
			// an internal frame
			JDesktopPane dt = ancestor.getDesktopPane();
			// Inside an internal frame only that frame is removed from its desktop, and the whole
			// desktop is repainted to clear the area it covered.
			dt.remove(ancestor);
			dt.repaint(0,0,dt.getWidth(),dt.getHeight());
		}
	}

	/**
	 * Saves the bounds as x y width height under geometry, so a frame at 100,50 sized 800 by 600
	 * gives 100 50 800 600. The test skips a frame whose size minus its insets equals the screen
	 * size and whose origin sits at the negative insets.
	 */
	void storeFrameBounds(JFrame f)
	{
		Rectangle r = f.getBounds();
		Insets insets = f.getInsets();
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
	
		// only store the bounds when the frame does not fill the screen
		if (r.width - insets.left - insets.right != dimension.getWidth()
			|| r.height - 2*insets.bottom != dimension.getHeight()
			|| r.x != -insets.left || r.y != -insets.bottom)
		{	
			String d = r.x + " " + r.y + " " + r.width + " " + r.height;
			Resources.updateUserProperties("geometry",d);
		}
	}

	/**
	 * Timer callback that sizes every view of the graph. The extent starts at 1280 by 1024, grows
	 * to the graph's right and bottom edges, and is then scaled by each view's zoom: bounds at x
	 * 200 with width 1500 give w 1700, so at zoom 0.5 the view becomes 850 by 512.
	 */
	ActionListener _updater= new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			LxAbstractGraph graph = getGraph();
			RectangularShape r = graph.getBounds2D();
			double w = 1280.0;
			double h = 1024.0;

			if (r.getWidth() + r.getX() > w)
			{
				w = r.getWidth() + r.getX();
			}

			if (r.getHeight() + r.getY() > h)
			{
				h = r.getHeight() + r.getY();
			}

			LxAbstractView[] views = null;
	
			views = new LxAbstractView[graph.getViewCount()];
			for (int x = 0; x < graph.getViewCount(); x++)
			{
				views[x] = graph.getView(x);
			}
		
			if (views != null)
			{
				JViewport vp;
				Container co;
			
				for (int x = 0; x < views.length; x++)
				{
					double f = views[x].getZoomFactor();
	
					int width = (int)(w * f);
					int height = (int)(h * f);

					// A view inside a viewport also needs the viewport's view size set and the
					// scroll pane revalidated, since that viewport has no layout to do it; other
					// views only get a preferred size.
					if (views[x].getParent() instanceof JViewport)
					{
						vp = (JViewport)views[x].getParent();
						views[x].setPreferredSize(
							new Dimension(width, height));
						vp.setViewSize(new Dimension(width, height));
					
						co = views[x];
						co.invalidate();
						vp.getParent().validate();
					}
					else
					{
						views[x].setPreferredSize(
							new Dimension(width, height));
					}
				}
			}
		}
	};

	/**
	 * Started in the constructor and stopped in decreaseWindowEditorCount.
	 */
	Timer _sizeUpdater = null;

	// The file name to save as by default.

	private String _file_name = null;

	/**
	 * Resource keys are built by appending a suffix to the action name, so OPEN_ERR is
	 * open-graphOpenError.
	 */
	private static final String ACTION = "open-graph";
	private static final String OPEN_ERR = ACTION + "OpenError";
	private static final String PROGRESS_TITLE = ACTION + "ProgressTitle";
	private static final String ERROR_TITLE = ACTION + "ErrorTitle";
}
