/*
 * Configures Swing menus, menu bars, toolbars, popup menus and palette tabs from resource entries
 * whose values list item names. Action names resolve through the static _actions table, whose
 * entries are actions, extensions or names of view actions. Names that are neither an action nor
 * an extension need an active view set through setActiveView. configureMenu recurses into submenus
 * and hands each created button to _configureMenuItem, which reads the mnemonic, accelerator and
 * icon layout. configureTabPane builds one palette view per tab, configureTab fills a graph with
 * palette components, and the mouse listeners handle popup menus and click selection on views.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

/**
 * A class whose purpose is to configure Swing component as menus and tabs using
 * properties.
 */
final class GUI implements Constants
{
    /**
     * A list token equal to this string becomes a separator in configureMenu rather than an item.
     */
    private static final String SEPARATOR_FLAG  = "-";
    /**
     * A leading "&" on a toolbar item makes configureMenu attach a popup menu to that button; the
     * flag is stripped before the action lookup.
     */
    private static final String POPUP_MENU_FLAG = "&";
    private static final Insets NO_MARGIN = new Insets(0, 0, 0, 0);
    /**
     * Maps an action name to an LxAbstractAction from putAction, an LxEditorExtension from
     * putExtension, or the name string itself from _putViewAction; getAction handles each kind
     * differently.
     */
    private static final Hashtable _actions = new Hashtable();
    /**
     * The same entries per graph, put while a view of that graph was active, so that menus built
     * later for an older editor window (component popups, added views) take that window's own.
     */
    private static final Hashtable _graphActions = new Hashtable();
    /**
     * The view that getAction asks for view and extension actions; it stays null until the first
     * setActiveView call.
     */
    private static LxAbstractView _view = null;
    /**
     * Loads the palette classes that configureTab instantiates by name.
     */
    private static ClassLoader _loader = GUI.class.getClassLoader();

    private GUI () {}

    /**
     * Copies optional resources keyed by action name plus "Label", "Tooltip" and "Image" into the
     * action, and for toggle actions also the "Toggle"-infixed keys; a missing resource leaves
     * that property unchanged.
     */
    private static void _configureAction (LxAbstractAction action)
    {
        String s = null;
        String actionName = action.getActionName();
        if ((s = Resources.get(actionName + "Label")) != null)
            action.setOriginalLabel(s);
        if ((s = Resources.get(actionName + "Tooltip")) != null)
            action.setOriginalTooltip(s);
        Icon icon = null;
        if ((icon = Resources.getIconByKey(actionName + "Image")) != null)
            action.setOriginalIcon(icon);
        if (action instanceof LxAbstractToggleAction)
        {
            LxAbstractToggleAction toggleAction = (LxAbstractToggleAction)action;
            if ((s = Resources.get(actionName + "Toggle" + "Label")) != null)
                toggleAction.setToggleLabel(s);
            if ((s = Resources.get(actionName + "Toggle" + "Tooltip")) != null)
                toggleAction.setToggleTooltip(s);
            if ((icon = Resources.getIconByKey(actionName + "Toggle" +
                "Image")) != null)
            {
                toggleAction.setToggleIcon(icon);
            }
        }
    }

    /**
     * Fills menu from the tokens of resource key and returns it so that calls can nest inside add.
     * The key of each action item is key + "-" + name, so with key "file" and action "open" the
     * mnemonic comes from "file-openMnemonic" and a toolbar popup from the list "file-open". The
     * lookup tries the global table first and then component's own actions.
     */
    public static JComponent configureMenu (final JComponent menu,
        final String key, final LxComponent component)
    {
        if (menu instanceof JMenu)
        {
            String s = Resources.get(key + "Mnemonic");
            if (s != null) ((JMenu)menu).setMnemonic(s.charAt(0));
            Icon icon = Resources.getIconByKey(key + "Image");
            if (icon != null) ((JMenu)menu).setIcon(icon);
        }
        else if (menu instanceof JPopupMenu)
        {
            // Popup Menus have no Mnemonic
        }
        // Components other than JMenu and JPopupMenu get separators through the JToolBar cast, so
        // menu is expected to be one of those three types.
        String[] actionName = Util.tokenize(Resources.get(key));
        for (int i = 0 ; i < actionName.length ;)
        {
            final String name = actionName[i];
            if (name.equals(SEPARATOR_FLAG))
            {
                if (menu instanceof JMenu) ((JMenu)menu).addSeparator();
                else if (menu instanceof JPopupMenu)
                {
                    ((JPopupMenu)menu).addSeparator();
                }
                else ((JToolBar)menu).addSeparator();
            }
            else if (Resources.get(name) != null)
            {
                // A token that is itself a resource key names a submenu: its label comes from name
                // + "Label" and its items come from a recursive call on that key.
                menu.add(configureMenu(new JMenu(Resources
                    .get(name + "Label")), name, component));
            }
            else
            {
                boolean isPopup = name.startsWith(POPUP_MENU_FLAG);
                String actualName = isPopup ? name.substring(1) : name;
                LxAbstractAction action = null;
                // The global table is checked first, so a registered action overrides a component
                // action of the same name.
                action = getAction(actualName);
                if (action == null && component != null)
                {
                    action = component.getAction(actualName);
                    // Component actions are not stored in _actions, so they get their resources
                    // here when they are found.
                    if (action != null) _configureAction(action);
                }
                if (action != null)
                {
                    // addTo returns the button or menu item created for menu, and the rest of this
                    // block configures that widget.
                    AbstractButton btn = action.addTo(menu);
                    if (menu instanceof JToolBar && isPopup)
                    {
                        final JPopupMenu popup = new JPopupMenu();
                        // The popup is built once, from the list under key + "-" + actualName, and
                        // is reused for every trigger on this button.
                        configureMenu(popup, key + SEPARATOR_FLAG +
                            actualName, component);
                        btn.addMouseListener(new MouseAdapter()
                        {
                            public void mousePressed (MouseEvent e)
                            {
                                if (e.isPopupTrigger())
                                    Lx.showPopupMenu(popup, e);
                            }

                            public void mouseReleased (MouseEvent e)
                            {
                                // isPopupTrigger can be true on press or on release depending on
                                // the platform, so both events take the same check.
                                mousePressed(e);
                            }
                        });
                    }
                    _configureMenuItem(btn, action, key + SEPARATOR_FLAG +
                        actualName);
                }
                else System.err.println(actionName[i] + " action not found");
            }
            i++;
        }
        // Trailing glue absorbs the spare width of the toolbar so that the items stay at its
        // start.
        if (menu instanceof JToolBar) ((JToolBar)menu).add(Box.createHorizontalGlue());
        return menu;
    }

    /**
     * Each token of key names a top-level menu; its label comes from token + "Label" and its items
     * come from the list under the token itself. No component is passed, so only actions known to
     * getAction are found.
     */
    public static JMenuBar configureMenubar (JMenuBar mb, String key)
    {
        String menuNames[] = Util.tokenize(Resources.get(key));
        for (int i = 0; i < menuNames.length; i++)
        {
            String menuName = new String(menuNames[i]);
            mb.add(configureMenu(new JMenu(Resources.get(menuName + "Label")),
                menuName, null));
            if (menuName.equals("help")) {}
        }
        return mb;
    }

    /**
     * key is the item-specific prefix built in configureMenu. The mnemonic uses the first
     * character of the "Mnemonic" resource. The tooltip always comes from the action, so it is set
     * even when no resources exist under key.
     */
    private static void _configureMenuItem (AbstractButton btn,
        LxAbstractAction action, String key)
    {
        String s1 = Resources.get(key + "Mnemonic");
        if (s1 != null) btn.setMnemonic(s1.charAt(0));
        if (btn instanceof JMenuItem)
        {
            String s = Resources.get(key + "Accelerator"); // MENUITEMS
            if (s != null)
            {
                int modifiers = 0;
                // Leading 'c', 'm' and 'a' characters add CTRL, META and ALT one by one; the first
                // other character ends the loop. For example, "cS" gives CTRL and leaves "S".
                while (true)
                {
                    int modifier = 0;
                    switch (s.charAt(0))
                    {
                        case 'c' : modifier = InputEvent.CTRL_MASK; break;
                        case 'm' : modifier = InputEvent.META_MASK; break;
                        case 'a' : modifier = InputEvent.ALT_MASK; break;
                    }
                    if (modifier == 0) break;
                    modifiers |= modifier;
                    s = s.substring(1);
                }
                // The char is passed to KeyStroke.getKeyStroke(int, int) as a key code, so
                // upper-case letters and digits match their VK_ codes. The special strings "?" and
                // "BACK" map to HELP and BACK_SPACE.
                char keyChar = s.charAt(0);
                if (s.equals("?")) keyChar = KeyEvent.VK_HELP;
                else if (s.equals("BACK")) keyChar = KeyEvent.VK_BACK_SPACE;
                ((JMenuItem)btn).setAccelerator(KeyStroke.getKeyStroke(keyChar, modifiers));
            }
        }
        String s = action.getTooltip();
        if (s != null) btn.setToolTipText(s);
        // A toolbar button whose action has an icon shows only the icon, centered; toggle buttons
        // also lose their margin.
        if ((btn instanceof JButton || btn instanceof JToggleButton) &&
            action.getIcon() != null)
        {
            btn.setText(null);
            btn.setVerticalTextPosition(SwingConstants.CENTER);
            btn.setHorizontalTextPosition(SwingConstants.CENTER);
            if (btn instanceof JToggleButton) btn.setMargin(NO_MARGIN);
        }
    }

    /**
     * Adds to context every palette entry listed under paletteKey + "Palette". Entries ending in ".jlx"
     * are loaded as saved drawings through OpenAction; any other entry is taken as a class name,
     * instantiated with its no-argument constructor and added as an LxComponent. A failing entry
     * is reported on stderr and the loop moves on to the next one.
     */
    public static void configureTab (String paletteKey, LxAbstractGraph context)
    {
        String[] entries = Util.tokenize(Resources.get(paletteKey + "Palette"));
        for (int i = 0; i < entries.length; i++)
        {
            String klass = entries[i];
            try
            {
                if (klass.endsWith(".jlx"))
                {
                    InputStream is = null;
                    try
                    {
                        // The resource is first copied into a temporary file, deleted when the JVM
                        // exits, and the drawing is then read from that file.
                        File temp = File.createTempFile("GUI", null);
                        temp.deleteOnExit();
                        InputStream in = Resources.getURL(klass).openStream();
                        byte[] bytes = new byte[4096];
                        FileOutputStream fos = new FileOutputStream(temp);
                        for (int num = 0 ; (num = in.read(bytes)) > 0 ;)
                            fos.write(bytes, 0, num);
                        fos.close();
                        in.close();
                        is = new FileInputStream(temp);
                    }
                    catch (Exception e1)
                    {
                        // If the copy fails, the resource stream is read directly instead.
                        try
                        {
                            is = Resources.getURL(klass).openStream();
                        }
                        catch (Exception e2)
                        {
                            System.err.println("error: " + klass + ": " + e1);
                            // If both the copy and the direct stream fail, the entry is skipped
                            // and the first exception is reported.
                            continue;
                        }
                    }
                    // A non-null return value is an error text; it is printed after the stream is
                    // closed.
                    String errorMessage = OpenAction._loadInputStream(is,
                        context, false, klass);
                    is.close();
                    if (errorMessage != null)
                    {
                        System.err.println("error: " + klass + ": " +
                            errorMessage);
                    }
                }
                else
                {
                    Class c = _loader.loadClass(klass);
                    Object o = c.newInstance();
                    context.add((LxComponent)o);
                }
            }
            catch (Exception e)
            {
                System.err.println("palette error: " + klass + " " + e);
            }
        }
    }

    /**
     * Adds one tab per token of key's resource. Each tab scrolls a fresh graph view sized 640 by
     * 640, and its label and tooltip come from id + "Label" and id + "Tooltip". The view keeps the
     * id as client property "paletteKey" and gets the click-selection listener.
     */
    public static void configureTabPane (final JTabbedPane tab, String key)
    {
        String[] ids = Util.tokenize(Resources.get(key));
        for (int i = 0; i < ids.length; i++)
        {
            String id = ids[i];
            LxAbstractGraph graph = new LxGraph();
            final LxAbstractView view = graph.addView();
            view.setEditMode(1);
            view.setDropMode(0);
            view.setDragMode(1);
            view.setPreferredSize(new Dimension(640, 640));
            view.setAntialiasingActivated(true);
            tab.addTab(Resources.get(id + "Label"), null, new JScrollPane(
                view), Resources.get(id + "Tooltip"));
            view.putClientProperty("paletteKey", id);
            // trackSelection adds a listener to the view itself, not to the scroll pane.
            trackSelection(view);
        }
    }

    /**
     * A stored action is returned directly. Otherwise an active view is needed: an extension entry
     * is asked for the action with that view, and any other name, including one that is not in the
     * table, is asked of the view. The result is configured from resources on each of these calls.
     * The entries put for the active view's graph come before the shared ones.
     */
    public static LxAbstractAction getAction (String name)
    {
        Object o = _actions.get(name);
        Hashtable own = _ownActions();
        if (own != null && own.get(name) != null) o = own.get(name);
        if (o instanceof LxAbstractAction) return (LxAbstractAction)o;
        // Registered actions still resolve without a view, but view and extension actions print an
        // error and yield null.
        if (_view == null)
        {
            System.err.println("Internal Error: no active view");
            return null;
        }
        LxAbstractAction action = null;
        if (o instanceof LxEditorExtension)
        {
            LxEditorExtension extension = (LxEditorExtension)o;
            action = extension.getAction(name, _view);
        }
        else action = (LxAbstractAction)_view.getAction(name);
        // These actions are not cached, so their resources are applied again on every lookup.
        if (action != null) _configureAction(action);
        return action;
    }

    /**
     * Returns a listener that shows a popup for the component under the mouse, built from the
     * resource "<class name>Popup" of the component's class or of its nearest superclass that has
     * one. Components with their own popup menu are left alone.
     */
    public static MouseListener getMousePopupListener (
        final LxAbstractView _view_)
    {
        return new MouseAdapter()
        {
            final LxAbstractView view = _view_;
            LxComponent lastComponent = null;
            JPopupMenu lastPopupMenu = null;
            public void mousePressed (MouseEvent e)
            {
                // Popups appear only in edit mode 2 and never while a component is being created
                // interactively.
                if (e.isPopupTrigger() &&
                    view.getEditMode() == 2)
                {
                    if (view.isInteractivelyCreating()) return;
                    final LxComponent component = view.getLxComponentAt(
                        e.getX(), e.getY());
                    if (component == null ||
                        component.getPopupMenu() != null) return;
                    // The menu is rebuilt only when the component changes, so repeated clicks on
                    // the same component reuse lastPopupMenu.
                    if (component != lastComponent)
                    {
                        Class clazz = component.getClass();
                        do
                        {
                            String s = clazz.getName() + "Popup";
                            if (Resources.get(s) != null)
                            {
                                // Makes this view active while the menu is built, so view actions
                                // resolve against it, and then restores the previous view.
                                LxAbstractView saved =
                                    GUI.setActiveView(view);
                                lastPopupMenu = (JPopupMenu)GUI.configureMenu(new JPopupMenu(),
                                    s, component);
                                GUI.setActiveView(saved);
                                lastComponent = component;
                                break;
                            }
                            clazz = clazz.getSuperclass();
                        }
                        while (clazz != null);
                        // no popup menu defined for this class hierarchy
                        if (clazz == null) return;
                    }
                    // Reached only after the hierarchy search stored a menu for this component, or
                    // when the component matches lastComponent.
                    Lx.showPopupMenu(lastPopupMenu, e);
                }
            }

            public void mouseReleased (MouseEvent e)
            {
                // Repeats the press handling, because the popup trigger may come with the release
                // event.
                mousePressed(e);
            }
        };
    }

    /**
     * Applies the action's resources and then registers it under its name, replacing any earlier
     * entry of that name.
     */
    public static void putAction (LxAbstractAction action)
    {
        _configureAction(action);
        _actions.put(action.getActionName(), action);
        _putOwn(action.getActionName(), action, false);
    }

    /**
     * Maps each name the extension reports to the extension, so getAction later asks it for that
     * action with the active view.
     */
    public static void putExtension (LxEditorExtension extension)
    {
        String[] key = extension.getActionNames();
        for (int i = 0; i < key.length; i++)
        {
            _actions.put(key[i], extension);
            _putOwn(key[i], extension, true);
        }
    }

    /** The entries of the active view's graph, or null. */
    private static Hashtable _ownActions ()
    {
        if (_view == null || _view.getGraph() == null) return null;
        return (Hashtable)_graphActions.get(_view.getGraph());
    }

    /**
     * An action name keeps the first action put for a graph (its editor's); an extension replaces
     * it.
     */
    private static void _putOwn (String name, Object entry, boolean replace)
    {
        if (_view == null || _view.getGraph() == null) return;
        if (_ownActions() == null) _graphActions.put(_view.getGraph(), new Hashtable());
        if (replace || _ownActions().get(name) == null) _ownActions().put(name, entry);
    }

    /**
     * Stores the name as its own value, so getAction finds no action or extension in the entry and
     * asks the active view.
     */
    private static void _putViewAction (String name)
    {
        _actions.put(name, name);
    }

    /**
     * Returns the previous view, null on the first call, so a caller can restore it. A null
     * argument throws.
     */
    public static LxAbstractView setActiveView (LxAbstractView view)
    {
        LxAbstractView retval = _view;
        if (view == null)
            throw new IllegalArgumentException("no active view");
        // Only the first view registers its action names; later views change the view that answers
        // the lookup but add no names.
        if (retval == null)
        {
            Action aa[] = view.getActions();
            for (int i = 0; i < aa.length; i++)
                _putViewAction(((LxAbstractAction)aa[i]).getActionName());
        }
        _view = view;
        return retval;
    }

    /**
     * On a press, a click on an unselected component makes it the only selection. A click on a
     * selected one leaves the current selection as it is, and a click on empty space clears the
     * selection.
     */
    public static void trackSelection (final LxAbstractView view)
    {
        final LxAbstractGraph graph = view.getGraph();
        view.addMouseListener(new MouseAdapter()
        {
            public void mousePressed (MouseEvent e)
            {
                final LxComponent component = view.getLxComponentAt(
                    e.getX(), e.getY());
                if (component != null)
                {
                    if (!component.isSelected())
                    {
                        graph.unselectAll();
                        component.setSelected(true);
                    }
                }
                else graph.unselectAll();
            }
        });
    }
}
