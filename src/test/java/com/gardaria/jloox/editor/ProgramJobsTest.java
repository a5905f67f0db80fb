/*
 * Drives the editor's program-level actions the way a user would: each test builds an
 * EditorFixture, runs actions by id, works the Swing windows that result, and reads back graph
 * contents or component state. The helpers at the bottom route every Swing read through onEdt and
 * every change through EditorFixture.edt. waitFor and settle poll or pause for work queued with
 * invokeLater. Tests that need user properties write them before creating the fixture and remove
 * them in finally. After each test, closeWindows clears any open popup, restores Metal and calls
 * EditorFixture.closeAll.
 */
package com.gardaria.jloox.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxView;
import com.gardaria.jloox.editor.palette.dial1;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The program jobs: palette, help, about, looks, extensions, popup menus; run as a user runs them, behind the licence. */
public class ProgramJobsTest {
    /**
     * Gives each test its own directory for the .jlx files the import test writes; JUnit deletes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test so that no popup path or look change carries into the next test.
     */
    @After
    public void closeWindows() throws Exception {
        // invokeAndWait makes the menu and look changes finish on the EDT before closeAll runs.
        SwingUtilities.invokeAndWait(() -> {
            // The default MenuSelectionManager is shared by all windows, so a popup that popup()
            // left open would still be the selected path in the next test.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            try {
                // Tests switch to Motif, and looksSwitchMarkAndRefuseMissingOnes expects
                // metal-look to be marked at start, so Metal is set back here.
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
            } catch (Exception e) {
                // The lambda is a Runnable and cannot throw a checked exception, so a failure to
                // restore the look is rethrown unchecked and fails the teardown.
                throw new AssertionError(e);
            }
        });
        EditorFixture.closeAll();
    }

    /** Palette: both tabs hold their objects (.jlx and class names, dial1 among them); Copy, then Paste, puts one in the drawing. */
    @Test
    public void paletteShowsTabsAndCopiesIntoDrawing() {
        EditorFixture f = new EditorFixture();
        // Opens the palette; palette() then takes the first showing JTabbedPane in any window.
        f.run("palette-dialog");
        JTabbedPane tabs = palette();
        assertEquals("Shapes", tabs.getTitleAt(0));
        assertEquals("Dynos", tabs.getTitleAt(1));
        // The Shapes tab's objects in graph order, as simple class names.
        assertEquals("[LxRectangle, LxCircle, LxPolyline, LxGeneralPath, LxText, LxTextArea, LxLink, LxArray]",
            classes(graph(tabs, 0)));
        AbstractButton copy = button(tabs, "Copy");
        // Nothing in the palette is selected yet, so Copy starts disabled.
        assertFalse(copy.isEnabled());
        EditorFixture.edt(() -> tabs.setSelectedIndex(1));
        LxAbstractGraph dynos = graph(tabs, 1);
        assertEquals("[dial1, LxSlider, LxToggle, LxPushButton, LxKnob, LxMultiState, LxDigit]", classes(dynos));
        // Each palette object's bounds must intersect no other object's bounds.
        for (LxComponent c : dynos.getComponents()) {
            assertTrue(c + " not laid out apart", apart(c, dynos));
        }
        LxAbstractView view = dynos.getView(0);
        // A left click at view pixel (40, 40) lands on an object, and selecting it enables Copy.
        press(view, 40, 40, false);
        assertTrue(copy.isEnabled());
        // (400, 300) is an empty spot; clicking there clears the selection and disables Copy
        // again.
        press(view, 400, 300, false);
        assertFalse("empty spot selects nothing", copy.isEnabled());
        press(view, 40, 40, false);
        // The palette object is re-selected first, because Copy copies the current palette
        // selection.
        EditorFixture.edt(copy::doClick);
        f.run("paste");
        // The main drawing started empty, so the single pasted object sits at index 0 and arrives
        // selected.
        assertEquals(1, f.graph.getComponentCount());
        assertTrue(f.graph.getComponent(0) instanceof dial1);
        assertTrue(f.graph.getComponent(0).isSelected());
        EditorFixture.edt(() -> tabs.setSelectedIndex(0));
        // Switching tabs clears the palette selection; Copy goes disabled and the Dynos graph
        // reports 0 selected.
        assertFalse("tab change drops the selection", copy.isEnabled());
        assertEquals(0, dynos.getSelectedObjectCount());
        f.run("palette-dialog");
        // Running palette-dialog again returns the same JTabbedPane instance rather than building
        // a new dialog.
        assertSame("shown again, not rebuilt", tabs, palette());
    }

    /** Import: a drawing file opens in a new tab; a file that fails leaves no tab behind and the former tab shows again. */
    @Test
    public void paletteImportAddsTabAndFailureRemovesIt() throws Exception {
        EditorFixture f = new EditorFixture();
        // Builds a two-object drawing and saves it as the good import file; save must report
        // success.
        LxAbstractGraph drawing = new LxGraph();
        drawing.add(new LxRectangle());
        drawing.add(new LxText());
        File good = tmp.newFile("good.jlx");
        assertTrue(drawing.save(good.getPath()));
        File bad = tmp.newFile("bad.jlx");
        // A line naming a class that does not exist, so loading this file fails.
        Files.write(bad.toPath(), "LxNoSuchThing x=1\n".getBytes("UTF-8"));
        f.run("palette-dialog");
        JTabbedPane tabs = palette();
        EditorFixture.click("Import...");
        JFileChooser chooser = EditorFixture.chooser();
        // Cancelling the chooser must leave the two built-in tabs alone.
        EditorFixture.edt(chooser::cancelSelection);
        settle();
        assertEquals("Cancel adds no tab", 2, (int) onEdt(tabs::getTabCount));
        // importFile only queues the approval, so the test waits for the new tab to appear instead
        // of asserting at once.
        importFile(good);
        waitFor(() -> tabs.getTabCount() == 3);
        // The new tab is titled with the file name, becomes selected, and holds the saved objects
        // in saved order.
        assertEquals("good.jlx", tabs.getTitleAt(2));
        assertEquals(2, tabs.getSelectedIndex());
        assertEquals("[LxRectangle, LxText]", classes(graph(tabs, 2)));
        importFile(bad);
        // The failed load opens a message box; answering OK returns its text, which starts with
        // "Bad file".
        assertTrue(EditorFixture.answer("OK").startsWith("Bad file"));
        // The tab opened for the bad file is removed again, leaving three tabs, and index 2
        // (good.jlx) is shown again.
        waitFor(() -> tabs.getTabCount() == 3);
        assertEquals(2, (int) onEdt(tabs::getSelectedIndex));
        // (30, 30) falls on an object of the imported drawing; Copy enabling shows imported
        // objects take part in palette selection.
        press(graph(tabs, 2).getView(0), 30, 30, false);
        assertTrue("imported objects are selectable", button(tabs, "Copy").isEnabled());
    }

    /** Help: the help page is shown, and a link in it is followed in the same pane. */
    @Test
    public void helpShowsPageAndFollowsLink() throws Exception {
        EditorFixture f = new EditorFixture();
        f.run("help-dialog");
        JEditorPane pane = onEdt(() -> find(JEditorPane.class));
        assertNotNull("help pane", pane);
        // The page loads in the background, so the test waits until the document holds at least
        // one anchor element before reading it.
        waitFor(() -> ((HTMLDocument) pane.getDocument()).getIterator(HTML.Tag.A).isValid());
        assertTrue(pane.getPage().toString().endsWith("com/gardaria/jloox/editor/help/index.html"));
        // title() reads the title of the dialog or frame that holds the pane.
        assertEquals("JLooxMaker Help", title(pane));
        // Walks the anchor elements for an href of exactly "#dialogs" and resolves it against the
        // document base, giving the URL that a click on that link would carry.
        URL link = onEdt(() -> {
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A);
            for (; it.isValid(); it.next()) {
                Object href = it.getAttributes().getAttribute(HTML.Attribute.HREF);
                if ("#dialogs".equals(href)) {
                    return new URL(doc.getBase(), (String) href);
                }
            }
            return null;
        });
        assertNotNull("link to #dialogs", link);
        // Fires the ACTIVATED event that a click on the link would produce.
        EditorFixture.edt(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
        settle();
        assertEquals(link, pane.getPage());
        // A visible rectangle starting below y = 0 shows the pane scrolled down to the anchor
        // rather than staying at the top.
        assertTrue("scrolled to the anchor", onEdt(() -> pane.getVisibleRect().y) > 0);
        f.run("help-dialog");
        assertSame("shown again, not rebuilt", pane, onEdt(() -> find(JEditorPane.class)));
    }

    /** About: the message with the editor's version. */
    @Test
    public void aboutShowsVersions() {
        EditorFixture f = new EditorFixture();
        // runLater keeps the test thread free to answer the modal message box; answer("OK")
        // returns the box's text.
        f.runLater("about-dialog");
        String msg = EditorFixture.answer("OK");
        assertTrue(msg, msg.contains("Editor version 2.0.1"));
    }

    /** Looks: Motif and Metal re-skin the window and mark the chosen one; Windows and Mac cannot load here: error, item disabled. */
    @Test
    public void looksSwitchMarkAndRefuseMissingOnes() {
        EditorFixture f = new EditorFixture();
        // The editor starts in Metal, so the metal-look toggle starts marked.
        assertTrue(state(f, "metal-look"));
        f.run("motif-look");
        assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
        // ui() reads the UI delegate class of a toolbar button, so a Motif class name shows the
        // existing components were re-skinned, not just the UIManager setting.
        assertTrue(ui(f).contains("Motif"));
        assertTrue(state(f, "motif-look"));
        assertFalse(state(f, "metal-look"));
        // These two looks cannot be loaded in this environment, and each must fail the same way.
        for (String id : new String[] { "windows-look", "macintosh-look" }) {
            // runLater because the failure shows a modal error box that the next line answers.
            f.runLater(id);
            // The error text ends with "LookAndFeel", the tail of the look's class name.
            assertTrue(EditorFixture.answer("OK").endsWith("LookAndFeel"));
            // The failed action is disabled after the box closes, so the test polls instead of
            // checking at once.
            waitFor(() -> !f.editor.getAction(id).isEnabled());
            assertFalse(state(f, id));
            // After each refusal the toggle marks and the UIManager look remain on Motif.
            assertTrue("the look in use stays marked", state(f, "motif-look"));
            assertEquals("CDE/Motif", UIManager.getLookAndFeel().getName());
        }
        f.run("metal-look");
        assertEquals("Metal", UIManager.getLookAndFeel().getName());
        assertTrue(ui(f).contains("Metal"));
        assertTrue(state(f, "metal-look"));
        assertFalse(state(f, "motif-look"));
    }

    /** Extensions from the user file: the class gets the graph and its action works from the toolbar; userGraph, userView. */
    @Test
    public void extensionsAndUserClassesFromUserFile() {
        // Every key set below, so finally can remove them and later fixtures start from default
        // settings.
        String[] keys = { "userClasses", "north", "count-objectsLabel", "userGraph", "userView" };
        try {
            // Names the extension class the editor is to load from the user properties.
            Resources.updateUserProperties("userClasses", CountExtension.class.getName());
            // The north toolbar is given the count-objects action after new-graph; its button text
            // comes from count-objectsLabel.
            Resources.updateUserProperties("north", "new-graph - count-objects");
            Resources.updateUserProperties("count-objectsLabel", "Count");
            Resources.updateUserProperties("userGraph", MyGraph.class.getName());
            Resources.updateUserProperties("userView", MyView.class.getName());
            // The fixture is created only after all keys are written, since the editor reads them
            // while starting.
            EditorFixture f = new EditorFixture();
            assertTrue(f.graph instanceof MyGraph);
            assertTrue(f.graph.getView(0) instanceof MyView);
            assertSame(f.graph, f.graph.getView(0).getGraph());
            // The editor handed its graph to the extension's setGraph, stored in the static field.
            assertSame(f.graph, CountExtension.graph);
            f.add(new LxRectangle());
            AbstractButton count = EditorFixture.find(f.editor.getToolBar("north"), AbstractButton.class, "Count");
            assertNotNull("extension button on the toolbar", count);
            EditorFixture.edt(count::doClick);
            // One rectangle is in the graph when the action runs, so it writes "1 objects", then
            // adds the text, which lands at index 1.
            assertEquals("1 objects", ((LxText) f.graph.getComponent(1)).getText());
            f.run("add-view");
            // The second view also comes from the userView class.
            assertTrue("added views are user views too", f.graph.getView(1) instanceof MyView);
        } finally {
            // Runs even if an assertion failed, so later tests do not inherit these settings.
            for (String k : keys) {
                Resources.removeUserProperty(k);
            }
        }
    }

    /** Wrong settings are reported on stderr and the editor starts as usual, with the plain graph and view. */
    @Test
    public void badUserClassesAreReported() {
        String[] keys = { "userClasses", "userGraph", "userView" };
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // String is not an extension and the second name does not exist, so both entries must
            // be reported.
            Resources.updateUserProperties("userClasses", "java.lang.String com.gardaria.NoSuchExtension");
            Resources.updateUserProperties("userGraph", "java.lang.String");
            Resources.updateUserProperties("userView", "com.gardaria.NoSuchView");
            // stderr is captured only while the fixture starts, with autoflush so every line
            // reaches the buffer.
            System.setErr(new PrintStream(out, true));
            EditorFixture f = new EditorFixture();
            System.setErr(err);
            String text = out.toString();
            assertTrue(text, text.contains("Bad user class: java.lang.String"));
            assertTrue(text, text.contains("Class not found:  com.gardaria.NoSuchExtension"));
            assertTrue(text, text.contains("Bad user graph: java.lang.String"));
            assertTrue(text, text.contains("Class com.gardaria.NoSuchView not found"));
            // Both bad settings fall back to the plain LxGraph and LxView, and the window still
            // shows with its actions.
            assertEquals(LxGraph.class, f.graph.getClass());
            assertEquals(LxView.class, f.graph.getView(0).getClass());
            assertTrue(f.frame.isShowing());
            assertNotNull(f.editor.getAction("palette-dialog"));
        } finally {
            // Restores stderr again in case an exception skipped the restore above.
            System.setErr(err);
            for (String k : keys) {
                Resources.removeUserProperty(k);
            }
        }
    }

    /** Popups: viewPopup on the background, the class popup on a component, acting on that component. */
    @Test
    public void popupMenusOnBackgroundAndComponent() {
        EditorFixture f = new EditorFixture();
        // Each rectangle is 80×50, so clicked spans 20..100 by 20..70 and other spans 200..280.
        LxRectangle clicked = place(f, 20, 20);
        LxRectangle other = place(f, 200, 20);
        EditorFixture.edt(() -> other.setSelected(true));
        LxAbstractView view = f.graph.getView(0);
        assertEquals("[Paste, Zoom In, Zoom Out, Actual Size, Align..., Find..., Palette...]",
            items(popup(view, 400, 300)).toString());
        // (50, 40) falls inside clicked, so the popup is the rectangle class's menu, which
        // includes Rotate..., Rectangle... and Locked.
        List<String> items = items(popup(view, 50, 40));
        assertTrue(items.toString(), items.contains("Rotate...") && items.contains("Rectangle...") && items.contains("Locked"));
        // The right click replaced the earlier selection of other with the component under the
        // mouse.
        assertTrue("the component under the mouse is the selection", clicked.isSelected() && !other.isSelected());
        choose("Delete");
        assertEquals(-1, f.graph.getComponentIndex(clicked));
        // Delete removed only clicked, so other moves up to index 0.
        assertEquals(0, f.graph.getComponentIndex(other));
    }

    /** A popup list naming an unknown item reports it and leaves it out. */
    @Test
    public void popupWithUnknownItem() {
        // The popup key of a component class is its full class name followed by "Popup".
        String key = "com.gardaria.jloox.LxRectanglePopup";
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            // One unknown action id and one real one, so the popup should be left with a single
            // item.
            Resources.updateUserProperties(key, "no-such-item - delete-selection");
            EditorFixture f = new EditorFixture();
            place(f, 20, 20);
            // stderr is captured only while the popup is built and shown, where the report about
            // the unknown item is expected.
            System.setErr(new PrintStream(out, true));
            List<String> items = items(popup(f.graph.getView(0), 50, 40));
            System.setErr(err);
            assertTrue(out.toString(), out.toString().contains("no-such-item action not found"));
            // The unknown id is left out, and delete-selection appears under its label.
            assertEquals("[Delete]", items.toString());
        } finally {
            System.setErr(err);
            Resources.removeUserProperty(key);
        }
    }

    /** A second editor window takes neither the first window's popup actions nor its look marks. */
    @Test
    public void windowsKeepTheirOwnActionsAndLooks() {
        EditorFixture first = new EditorFixture();
        LxRectangle mine = place(first, 20, 20);
        EditorFixture second = new EditorFixture();
        LxRectangle theirs = place(second, 20, 20);
        // A selection in the second window must not decide what the first window's popup acts on.
        EditorFixture.edt(() -> theirs.setSelected(true));
        // The first window's popup is opened on mine, and Delete then acts within the first window
        // only.
        popup(first.graph.getView(0), 50, 40);
        choose("Delete");
        assertEquals("the first window's object is deleted", 0, first.graph.getComponentCount());
        assertEquals(1, second.graph.getComponentCount());
        assertEquals(-1, first.graph.getComponentIndex(mine));
        second.run("motif-look");
        assertTrue(state(second, "motif-look"));
        // The look marks are per window, so the second window's switch leaves the first window's
        // Metal toggle marked.
        assertTrue("the first window still shows Metal", state(first, "metal-look"));
        assertFalse(state(first, "motif-look"));
        // Switches back so the second window ends on Metal, as the teardown also expects.
        second.run("metal-look");
    }

    // ---- extension classes handed in by a third party ----

    public static class CountExtension implements LxEditorExtension {
        /**
         * Static, so the test can read the graph the editor passed in; each setGraph call
         * overwrites it.
         */
        static LxAbstractGraph graph;
        /**
         * A single action instance is shared by every getAction call; it counts the graph's
         * components before adding the text, so the text never counts itself.
         */
        private final LxAbstractAction count = new LxAbstractAction("count-objects", null, null, null, true) {
            public void processAction(ActionEvent e) {
                LxText t = new LxText();
                t.setText(graph.getComponentCount() + " objects");
                graph.add(t);
            }
        };

        public String[] getActionNames() {
            return new String[] { "count-objects" };
        }

        public void setGraph(LxAbstractGraph g) {
            graph = g;
        }

        /**
         * The view argument is not used: the same action is returned for any view, and null for
         * any other name.
         */
        public LxAbstractAction getAction(String name, LxAbstractView view) {
            return name.equals("count-objects") ? count : null;
        }
    }

    /**
     * An empty subclass whose only job is to let a test check, by type, that userGraph was used.
     */
    public static class MyGraph extends LxGraph {
    }

    public static class MyView extends LxView {
    }

    // ---- helpers ----

    private static LxRectangle place(EditorFixture f, double x, double y) {
        // Bounds and add run together on the EDT, so the component is in the graph with its size
        // before the caller continues.
        LxRectangle r = new LxRectangle();
        EditorFixture.edt(() -> {
            r.setBounds(x, y, 80, 50);
            f.graph.add(r);
        });
        return r;
    }

    private static JTabbedPane palette() {
        JTabbedPane tabs = onEdt(() -> find(JTabbedPane.class));
        assertNotNull("palette dialog", tabs);
        return tabs;
    }

    /**
     * Each palette tab is a JScrollPane whose viewport view is an LxAbstractView; the graph is
     * read from that view.
     */
    private static LxAbstractGraph graph(JTabbedPane tabs, int i) {
        return onEdt(() -> ((LxAbstractView) ((JScrollPane) tabs.getComponentAt(i)).getViewport().getView()).getGraph());
    }

    /**
     * For example, a graph holding a rectangle then a text gives "[LxRectangle, LxText]".
     */
    private static String classes(LxAbstractGraph g) {
        List<String> l = new ArrayList<String>();
        for (LxComponent c : g.getComponents()) {
            l.add(c.getClass().getSimpleName());
        }
        return l.toString();
    }

    /**
     * Compares by identity so c's own bounds are skipped; any overlap with another component
     * returns false.
     */
    private static boolean apart(LxComponent c, LxAbstractGraph g) {
        for (LxComponent o : g.getComponents()) {
            if (o != c && o.getBounds2D().intersects(c.getBounds2D())) {
                return false;
            }
        }
        return true;
    }

    private static AbstractButton button(Component in, String text) {
        // Searches the window that holds the given component for a JButton with exactly that text.
        return onEdt(() -> EditorFixture.find(SwingUtilities.getWindowAncestor(in), JButton.class, text));
    }

    private static void importFile(File file) {
        EditorFixture.click("Import...");
        JFileChooser chooser = EditorFixture.chooser();
        // Queued rather than run at once, so the test thread returns immediately; the import and
        // any error box happen later, and callers wait for them.
        SwingUtilities.invokeLater(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    /** The class of the UI of a toolbar button of the window. */
    private static String ui(EditorFixture f) {
        return onEdt(() -> EditorFixture.find(f.frame, JButton.class, null).getUI().getClass().getName());
    }

    /**
     * The cast assumes the action is a toggle action; its state is the check mark shown for that
     * look.
     */
    private static boolean state(EditorFixture f, String id) {
        return onEdt(() -> ((LxAbstractToggleAction) f.editor.getAction(id)).getState());
    }

    private static void press(Component c, int x, int y, boolean popup) {
        // A popup press uses the right button with the popup-trigger flag set; an ordinary press
        // uses the left button.
        int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        int mask = popup ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        EditorFixture.edt(() -> {
            long now = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, x, y, 1, popup, button));
            // Only the left click gets a release; a popup press is sent alone, and the popup is
            // read from the menu selection afterwards.
            if (!popup) {
                c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, x, y, 1, false, button));
            }
        });
    }

    /** Right-clicks at (x, y) of the view and returns the popup menu shown. */
    private static JPopupMenu popup(LxAbstractView view, int x, int y) {
        press(view, x, y, true);
        return onEdt(() -> {
            // The shown popup is the first element of the default MenuSelectionManager's selected
            // path.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            assertTrue("no popup shown", path.length > 0 && path[0] instanceof JPopupMenu);
            return (JPopupMenu) path[0];
        });
    }

    private static List<String> items(JPopupMenu menu) {
        return onEdt(() -> {
            List<String> l = new ArrayList<String>();
            // All menu item texts in the popup in component order, e.g. "[Delete]" for a one-item
            // popup.
            for (JMenuItem i : EditorFixture.findAll(menu, JMenuItem.class)) {
                l.add(i.getText());
            }
            return l;
        });
    }

    /** Clicks the item of the popup menu shown. */
    private static void choose(String text) {
        EditorFixture.edt(() -> {
            // Acts on whichever popup is currently shown, by reading the first element of the
            // selected path.
            JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
            EditorFixture.find(menu, JMenuItem.class, text).doClick();
        });
    }

    private static <T extends Component> T find(Class<T> type) {
        for (Window w : Window.getWindows()) {
            // Hidden windows are skipped, so dialogs left over from earlier runs are ignored; the
            // first showing match wins.
            T t = w.isShowing() ? EditorFixture.find(w, type, null) : null;
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static String title(Component c) {
        Window w = SwingUtilities.getWindowAncestor(c);
        // The cast assumes the pane sits in a Dialog or a Frame.
        return w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle() : ((java.awt.Frame) w).getTitle();
    }

    private static void waitFor(Callable<Boolean> condition) {
        // Up to 100 tries 50 ms apart, about 5 seconds, with the condition always evaluated on the
        // EDT.
        for (int i = 0; i < 100; i++) {
            if (onEdt(condition)) {
                return;
            }
            EditorFixture.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    private static void settle() {
        // The sleep lets queued work start; the empty EDT call then returns only after events
        // queued before it have run.
        EditorFixture.sleep(300);
        onEdt(() -> null);
    }

    private static <T> T onEdt(Callable<T> c) {
        return EditorFixture.onEdt(c);
    }
}
