/*
 * Integration tests of the editor's file and window jobs, each started from its action id as a
 * user would start it through EditorFixture. A typical step starts the action with runLater, waits
 * for the file chooser or question it opens, answers it, and then calls settle so the action
 * finishes before the assertions. The tests share the user file .JLooxMaker under user.home
 * (recent list, window geometry), the proxy system properties set by withProxy, and the static
 * undo limit changed through reflection. The command-line cases run JLooxMaker.main in a separate
 * headless JVM.
 */
package com.gardaria.jloox.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxLayers;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The file and window jobs, run from their actions as a user runs them, behind the licence. */
public class FileJobsTest {
    /**
     * A small SVG document with nine top-level elements; the last one is a group holding two
     * shapes. insertAppends counts nine components for it.
     */
    private static final String SVG = "<svg xmlns='http://www.w3.org/2000/svg'><rect x='10' y='10' width='100'"
        + " height='60' fill='red'/><circle cx='200' cy='50' r='30'/><ellipse cx='300' cy='50' rx='40' ry='20'/>"
        + "<line x1='0' y1='100' x2='100' y2='150' stroke='black'/><polyline points='150,100 200,150 250,100'/>"
        + "<polygon points='300,100 350,150 280,150'/><path d='M 10 200 L 60 250 L 110 200 Z'/>"
        + "<text x='150' y='220'>Hello</text><g><rect width='40' height='40'/><circle cx='60' cy='20' r='15'/></g></svg>";
    /**
     * A DXF text declaring two layers and five entities: a line, a circle, an arc, a closed
     * lightweight polyline and a text. insertAppends counts five components for it.
     */
    private static final String DXF = "0\nSECTION\n2\nTABLES\n0\nLAYER\n2\nWALLS\n0\nLAYER\n2\nTEXTS\n0\nENDSEC\n"
        + "0\nSECTION\n2\nENTITIES\n0\nLINE\n8\nWALLS\n10\n0\n20\n0\n11\n100\n21\n0\n0\nCIRCLE\n8\n0\n10\n50\n20\n50\n40\n20\n"
        + "0\nARC\n8\nWALLS\n10\n100\n20\n100\n40\n30\n50\n0\n51\n90\n0\nLWPOLYLINE\n8\nWALLS\n70\n1\n10\n0\n20\n100\n10\n50\n"
        + "20\n150\n10\n0\n20\n150\n0\nTEXT\n8\nTEXTS\n10\n10\n20\n120\n40\n8\n1\nPlan\n0\nENDSEC\n0\nEOF\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs after every test, pass or fail, so windows and modal dialogs left by one case do not
     * leak into the next.
     */
    @After
    public void closeWindows() {
        EditorFixture.closeAll();
    }

    /** New: Cancel or closing the question keeps all, No gives an empty drawing without file name. */
    @Test
    public void newGraph() throws Exception {
        EditorFixture f = new EditorFixture();
        f.add(new LxRectangle());
        f.runLater("new-graph");
        // answer returns the message of the pane it clicked, so the question text is checked while
        // Cancel dismisses it.
        assertEquals("The drawing has been modified.\nSave it first?", EditorFixture.answer("Cancel"));
        closeQuestion(f, "new-graph"); // closing the question is no answer
        // After Cancel and after closing the question, the rectangle added at the start is still
        // the only component.
        assertEquals(1, f.graph.getComponentCount());
        f.runLater("new-graph");
        EditorFixture.answer("No");
        // The No answer lets the action go on to clear the drawing, and settle waits for that
        // before the checks.
        settle();
        assertEquals(0, f.graph.getComponentCount());
        assertEquals("JLooxMaker", f.frame.getTitle());
        assertNull(f.editor.getCurrentFileName());
        // With no file name, save-graph stays disabled until Save As gives the drawing one.
        assertFalse(f.editor.getAction("save-graph").isEnabled());
    }

    /** Open of each format: .jlx and .jlz written by Save As, .svg, .dxf, .class; a name without extension is refused, whatever the folder's name. */
    @Test
    public void openByFormat() throws Exception {
        EditorFixture f = new EditorFixture();
        drawing(f.graph);
        File jlx = new File(tmp.getRoot(), "copy.jlx"), jlz = new File(tmp.getRoot(), "copy.jlz");
        saveAs(f, new File(tmp.getRoot(), "copy")); // the .jlx filter completes the name
        saveAs(f, jlz);
        // The text of the first .jlx written serves as the reference. Both the .jlx and the
        // gzip-compressed .jlz, once reopened and saved again, must produce exactly this text.
        String written = read(jlx);
        for (File file : new File[] { jlx, jlz }) {
            open(f, file);
            assertEquals("JLooxMaker " + file.getPath(), f.frame.getTitle());
            File again = tmp.newFile();
            // Saving straight through the graph, bypassing the chooser, isolates the check to the
            // round trip of the file contents.
            assertTrue(f.graph.save(again.getPath()));
            assertEquals(written, read(again));
        }
        // After opening copy.jlx and then copy.jlz, the first recent item shows copy.jlx as a
        // plain path.
        assertEquals(jlx.getPath(), f.editor.getAction("open-last-file1").getValue(Action.NAME));

        for (File file : new File[] { file("a.svg", SVG), file("a.dxf", DXF) }) {
            open(f, file);
            assertEquals("JLooxMaker " + file.getPath(), f.frame.getTitle());
            assertTrue(f.graph.getComponentCount() > 0);
        }
        // The compiled Star class opens as a drawing holding one component of that class.
        open(f, starClass());
        assertEquals("Star", f.graph.getComponent(0).getClass().getName());
        assertEquals(1, f.graph.getComponentCount());

        f.runLater("open-graph");
        JFileChooser c = EditorFixture.chooser();
        EditorFixture.onEdt(() -> {
            // The accept-all filter is needed so that a name without an extension can be chosen at
            // all.
            c.setFileFilter(c.getAcceptAllFileFilter());
            return null;
        });
        // The folder's name contains a dot, so the refusal must come from the file name "drawing"
        // and not from the dot in the path.
        tmp.newFolder("v1.0");
        choose(file("v1.0/drawing", read(jlx)));
        assertEquals("Read error: File has no extension", EditorFixture.answer("OK"));
        settle();
        // Once the name is refused, no current file name remains.
        assertNull(f.editor.getCurrentFileName());
    }

    /** A .svg or .dxf that does not convert does not become the current file; a .dxf says it cannot be read. */
    @Test
    public void failedSvgOrDxfIsNotOpened() throws Exception {
        EditorFixture f = new EditorFixture();
        File good = file("good.svg", SVG);
        open(f, good);
        // Three kinds of failure: text that is not XML, text that is not DXF, and a DXF whose
        // entity section is empty.
        for (File bad : new File[] { file("bad.svg", "not xml <"), file("bad.dxf", "hello\nworld\n"),
            file("empty.dxf", "0\nSECTION\n2\nENTITIES\n0\nENDSEC\n0\nEOF\n") }) {
            open(f, bad);
            // Only the DXF failures are reported through a message box answered here. The SVG
            // failure leaves a dialog that is closed once, after the loop.
            if (bad.getName().endsWith(".dxf")) {
                assertEquals("The file cannot be read.", EditorFixture.answer("OK"));
            }
            assertNull(f.editor.getCurrentFileName());
            assertEquals("JLooxMaker", f.frame.getTitle());
            // The first view still shows the same graph object, so a failed open has not replaced
            // the drawing.
            assertSame(f.graph, f.graph.getView(0).getGraph());
            // Failed opens do not enter the recent list; the first item still names good.svg.
            assertEquals(good.getPath(), f.editor.getAction("open-last-file1").getValue(Action.NAME));
        }
        closeDialog("Read SVG document");
    }

    /** Insert appends every format, refuses a name without extension or a .dxf it cannot read; the drawing's own edits keep their flag and undo, the view stays. */
    @Test
    public void insertAppends() throws Exception {
        EditorFixture f = new EditorFixture();
        File part = new File(tmp.getRoot(), "part.jlx");
        drawing(f.graph);
        saveAs(f, part);
        int n = f.graph.getComponentCount();
        LxComponent rect = f.graph.getComponent(0);
        double x = rect.getX();
        // The drag records a move edit. Its undo name is the marker the loop further down rewinds
        // to.
        drag(f.graph.getView(0), rect, 30, 20);
        assertEquals("Undo move", f.editor.getAction("undo-action").getValue(Action.NAME));
        insert(f, part);
        insert(f, file("a.svg", SVG));
        insert(f, file("bad.dxf", "hello\n"));
        assertEquals("The file cannot be read.", EditorFixture.answer("OK"));
        insert(f, file("a.dxf", DXF));
        insert(f, starClass());
        tmp.newFolder("v1.0");
        // The file is empty and sits in a folder whose name has a dot, so only the missing
        // extension can cause the refusal.
        insert(f, file("v1.0/part", ""));
        assertEquals("Read error: File has no extension", EditorFixture.answer("OK"));
        // With n = 4 from drawing(), the count is 4 + 4 from part.jlx + 9 from the SVG + 5 from
        // the DXF + 1 Star = 23. The bad DXF and the refused name add nothing.
        assertEquals(2 * n + 9 + 5 + 1, f.graph.getComponentCount());
        // Inserts append after the existing components, so the dragged rectangle keeps index 0.
        assertSame(rect, f.graph.getComponent(0));
        assertSame(f.graph, f.graph.getView(0).getGraph());
        assertEquals(1, f.graph.getViewCount());
        // Insert does not change the current file, so the title still names part.jlx.
        assertEquals("JLooxMaker " + part.getPath(), f.frame.getTitle());
        assertTrue(f.graph.isModified());
        // Undoes the inserted edits one by one until the move is next, giving up after 20 steps.
        for (int i = 0; i < 20 && !"Undo move".equals(f.editor.getAction("undo-action").getValue(Action.NAME)); i++) {
            f.run("undo-action");
        }
        assertEquals(n, f.graph.getComponentCount());
        // After the inserts are undone the move is still in place; undoing it once more returns
        // the rectangle to x.
        assertEquals(x + 30, rect.getX(), 1e-9);
        f.run("undo-action");
        assertEquals(x, rect.getX(), 1e-9);
    }

    /** Save and Save As: formats, overwrite question, failures keep the old name and the modified flag. */
    @Test
    public void saveAndSaveAs() throws Exception {
        EditorFixture f = new EditorFixture();
        drawing(f.graph);
        File jlx = new File(tmp.getRoot(), "d.jlx");
        saveAs(f, jlx);
        assertEquals("JLooxMaker " + jlx.getPath(), f.frame.getTitle());
        assertFalse(f.editor.getAction("save-graph").isEnabled());
        // Setting the modification time to 0 makes any write visible through lastModified.
        assertTrue(jlx.setLastModified(0));
        f.run("save-graph"); // unmodified: nothing to do
        assertEquals(0, jlx.lastModified());
        // Renaming through the component alone marks the drawing as modified, which enables the
        // save that follows.
        f.graph.getComponent(0).setName("changed");
        f.run("save-graph");
        assertTrue(read(jlx).contains("\"changed\""));

        f.graph.getComponent(0).setName("again");
        f.runLater("save-as-graph");
        choose(jlx);
        // No to the replace question leaves the file untouched.
        assertEquals("This file already exists.\nReplace it?", EditorFixture.answer("No"));
        settle();
        f.runLater("save-as-graph");
        choose(jlx);
        closeDialog("Save Drawing"); // closing the question does not overwrite
        assertFalse(read(jlx).contains("again"));

        for (File bad : new File[] { new File(tmp.getRoot(), "d.txt"), new File(tmp.getRoot(), "none/d.jlx") }) {
            f.runLater("save-as-graph"); // no writer for .txt; a failed save keeps the old name
            choose(bad);
            assertEquals("An error occurred while writing the file.", EditorFixture.answer("OK"));
            settle();
            assertFalse(bad.exists());
            // The current file name is kept as a file: URL string, while the title shows the plain
            // path.
            assertEquals(jlx.toURI().toURL().toString(), f.editor.getCurrentFileName());
            assertEquals("JLooxMaker " + jlx.getPath(), f.frame.getTitle());
            assertTrue(f.graph.isModified());
        }

        File svg = new File(tmp.getRoot(), "d.svg");
        f.runLater("save-as-graph");
        choose(svg);
        // The SVG save first shows a message box, answered with OK, and then the options dialog,
        // answered in the next line.
        EditorFixture.answer("OK");
        EditorFixture.click("Cancel"); // Cancel in the SVG options is no save
        settle();
        assertFalse(svg.exists());
        assertEquals("JLooxMaker " + jlx.getPath(), f.frame.getTitle());
        assertTrue(f.graph.isModified());
        f.runLater("save-as-graph");
        choose(svg);
        EditorFixture.answer("OK");
        // Clicking the check box toggles it and returns the options dialog, which is searched for
        // its Save button.
        Window options = EditorFixture.click("Standalone doc");
        settle();
        assertTrue(EditorFixture.find(options, JCheckBox.class, "Standalone doc").isSelected());
        AbstractButton save = EditorFixture.find(options, AbstractButton.class, "Save");
        // Save is clicked through invokeLater because it closes a modal dialog and starts the
        // write.
        SwingUtilities.invokeLater(save::doClick);
        settle();
        // The written SVG carries the standalone declaration from the option and the rectangle of
        // the drawing.
        assertTrue(read(svg).contains("standalone=\"yes\"") && read(svg).contains("<rect"));
        assertEquals("JLooxMaker " + svg.getPath(), f.frame.getTitle());
        assertFalse(f.graph.isModified());
    }

    /** The recent list is kept in the user file, relabels the items of every window, and reopens. */
    @Test
    public void recentFiles() throws Exception {
        // A second editor window is opened first to check that the recent list is relabelled in
        // every window, not only in the one that opened the files.
        EditorFixture older = new EditorFixture();
        EditorFixture f = new EditorFixture();
        // Empty files are enough here: the test checks the recent list, not what the drawing
        // contains.
        File a = file("a.jlx", ""), b = file("b.jlx", "");
        open(f, a);
        open(f, b);
        for (EditorFixture e : Arrays.asList(f, older)) {
            Action item = e.editor.getAction("open-last-file1");
            assertEquals(a.getPath(), item.getValue(Action.NAME));
            assertTrue(item.isEnabled());
        }
        // The user file stores the entry under the key open-last-file1Label in URL form, while the
        // menu item shows the path.
        assertTrue(read(new File(System.getProperty("user.home"), ".JLooxMaker"))
            .contains("open-last-file1Label=" + a.toURI().toURL()));
        // Reopening a from the list makes it the current file and moves b into the first item.
        f.run("open-last-file1");
        assertEquals(a.toURI().toURL().toString(), f.editor.getCurrentFileName());
        assertEquals(b.getPath(), f.editor.getAction("open-last-file1").getValue(Action.NAME));
    }

    /** Open URL: a www. name is completed to http://, a file: URL opens, a bad one is reported before anything is cleared. */
    @Test
    public void openUrl() throws Exception {
        EditorFixture f = new EditorFixture();
        File jlx = new File(tmp.getRoot(), "u.jlx");
        drawing(f.graph);
        saveAs(f, jlx);
        int n = f.graph.getComponentCount();
        f.graph.getComponent(0).setName("unsaved");
        f.runLater("open-url-graph");
        // The drawing is modified, so the save question comes first and is answered No; Cancel
        // then closes the URL prompt without loading anything.
        EditorFixture.answer("No");
        EditorFixture.answer("Cancel");
        f.runLater("open-url-graph");
        EditorFixture.answer("No");
        typeAndOk("demo");
        assertEquals("Invalid URL: http://demo", EditorFixture.answer("OK"));
        settle();
        // The report comes before anything is cleared, so the drawing keeps its components and its
        // modified flag.
        assertEquals(n, f.graph.getComponentCount());
        assertTrue(f.graph.isModified());

        f.runLater("open-url-graph");
        EditorFixture.answer("No");
        typeAndOk(jlx.toURI().toURL().toString());
        settle();
        assertEquals("JLooxMaker " + jlx.getPath(), f.frame.getTitle());
        assertFalse(f.graph.isModified());
        // The drawing was just loaded and is unmodified, so no save question appears before the
        // URL prompt here. The proxy serves u.jlx's bytes for the completed http URL.
        withProxy(jlx, () -> {
            f.runLater("open-url-graph");
            typeAndOk("www.example.org/demo.jlx");
            settle();
        });
        assertEquals("http://www.example.org/demo.jlx", f.editor.getCurrentFileName());
        assertEquals("JLooxMaker http://www.example.org/demo.jlx", f.frame.getTitle());
        assertEquals(n, f.graph.getComponentCount());
    }

    /** New window and add view: own drawing, shared drawing, zoom in the title; exit closes a window and its views. */
    @Test
    public void windows() throws Exception {
        new EditorFixture(); // a window left open: exit never ends the tests
        EditorFixture f = new EditorFixture();
        f.run("new-editor");
        // The new window is found by its title, "JLooxMaker " followed by the number returned by
        // f.editor.getNum().
        JFrame second = frame(f.editor.getNum());
        JLooxMaker other = EditorFixture.findAll(second, JLooxMaker.class).get(0);
        assertTrue(other.getGraph() != f.graph);
        assertEquals(0, other.getGraph().getComponentCount());
        EditorFixture.onEdt(() -> {
            // Moving the window makes the editor write its geometry to the user file. settle lets
            // that write happen before the file is read.
            second.setLocation(123, 45);
            return null;
        });
        settle();
        Rectangle2D.Double b = new Rectangle2D.Double(123, 45, second.getWidth(), second.getHeight());
        assertTrue(read(new File(System.getProperty("user.home"), ".JLooxMaker")).contains(
            "geometry=123 45 " + second.getWidth() + " " + second.getHeight()));
        // A fresh frame given Resources.setBounds takes the stored position and size.
        JFrame next = EditorFixture.onEdt(() -> {
            JFrame w = new JFrame();
            Resources.setBounds(w);
            return w;
        });
        assertEquals(b.getBounds(), next.getBounds());
        EditorFixture.onEdt(() -> {
            // Exiting from the second editor disposes only that window; the first stays
            // displayable.
            other.getAction("exit-app").actionPerformed(new ActionEvent(second, 0, null));
            return null;
        });
        assertFalse(second.isDisplayable());
        assertTrue(f.frame.isDisplayable());

        f.run("add-view");
        LxAbstractView view = f.graph.getView(1);
        // Util.getFrame of the graph gives the main window, while the added view has a frame of
        // its own whose title carries the zoom.
        assertSame(f.frame, Util.getFrame(f.graph));
        Frame viewFrame = Util.getFrame(view);
        assertEquals("Drawing View (100%)", viewFrame.getTitle());
        LxRectangle red = new LxRectangle();
        red.setPaint(Color.red);
        f.add(red);
        EditorFixture.sleep(1100); // the editor sizes its views every second
        // Both views paint the shared drawing, so the same point is red in each.
        assertEquals(Color.red.getRGB(), pixel(view, 70, 40));
        assertEquals(Color.red.getRGB(), pixel(f.graph.getView(0), 70, 40));
        EditorFixture.onEdt(() -> {
            // Changing the zoom to 2 updates the view frame's title to 200%.
            view.setZoomFactor(2);
            return null;
        });
        assertEquals("Drawing View (200%)", viewFrame.getTitle());

        f.runLater("exit-app");
        // Cancel on the save question keeps the window open; No then closes the main window
        // together with its view frame.
        EditorFixture.answer("Cancel");
        settle();
        assertTrue(f.frame.isDisplayable());
        f.runLater("exit-app");
        EditorFixture.answer("No");
        settle();
        assertFalse(f.frame.isDisplayable());
        assertFalse(viewFrame.isDisplayable());
    }

    /** A view added to an older window pastes into that window's drawing. */
    @Test
    public void addedViewUsesItsOwnDrawing() throws Exception {
        EditorFixture f = new EditorFixture();
        f.add(new LxRectangle());
        f.run("copy");
        // A second editor opened after the copy shares the clipboard but not the drawing; the
        // paste must land only in f's drawing.
        EditorFixture newer = new EditorFixture();
        f.run("add-view");
        LxAbstractView view = f.graph.getView(1);
        JMenuItem paste = EditorFixture.onEdt(() -> {
            // A right-button press with the popup-trigger flag set opens the view's context menu.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, 0, 0, 300, 300, 1, true, MouseEvent.BUTTON3));
            Window w = SwingUtilities.getWindowAncestor(view);
            // The popup may live in a window owned by the view's window or in that window itself,
            // so both are searched for a showing menu.
            List<Window> all = new ArrayList<Window>(Arrays.asList(w.getOwnedWindows()));
            all.add(w);
            for (Window x : all) {
                for (JPopupMenu p : EditorFixture.findAll(x, JPopupMenu.class)) {
                    if (p.isShowing()) {
                        return EditorFixture.find(p, JMenuItem.class, "Paste");
                    }
                }
            }
            return null;
        });
        EditorFixture.onEdt(() -> {
            paste.doClick();
            return null;
        });
        // f now holds the original rectangle and the pasted one, and the newer editor's drawing
        // stays empty.
        assertEquals(2, f.graph.getComponentCount());
        assertEquals(0, newer.graph.getComponentCount());
    }

    /** Undo and redo of add, move, delete, paste and an Apply, named in the menus; undo-limit 0 turns undo off. */
    @Test
    public void undoRedo() throws Exception {
        EditorFixture f = new EditorFixture();
        LxRectangle a = f.add(new LxRectangle());
        drag(f.graph.getView(0), a, 50, 0);
        f.run("copy");
        f.run("paste");
        f.run("delete-selection");
        LxRectangle b = new LxRectangle();
        b.setPaint(Color.green);
        EditorFixture.onEdt(() -> {
            f.graph.add(b);
            a.setSelected(true);
            b.setSelected(true); // the attributes dialog shows b's
            return null;
        });
        // Apply copies the attributes shown, which are b's, to every selected component, so a
        // becomes green as well.
        AbstractButton apply = EditorFixture.find(attributes(f), AbstractButton.class, "Apply");
        EditorFixture.onEdt(() -> {
            apply.doClick();
            return null;
        });
        assertEquals(Color.green, a.getPaint());
        // Newest first: the Apply, adding b, deleting the pasted copy, the paste, the drag and the
        // first add. Each undo must make the redo name match.
        String[] edits = { "attributes", "add", "delete", "paste", "move", "add" };
        for (String edit : edits) {
            assertEquals("Undo " + edit, f.editor.getAction("undo-action").getValue(Action.NAME));
            f.run("undo-action");
            assertEquals("Redo " + edit, f.editor.getAction("redo-action").getValue(Action.NAME));
        }
        // Undoing all six edits leaves an empty drawing and nothing more to undo.
        assertEquals(0, f.graph.getComponentCount());
        assertFalse(f.editor.getAction("undo-action").isEnabled());
        for (int i = edits.length - 1; i >= 0; i--) {
            f.run("redo-action");
        }
        // Redoing all six gives back a and b, with the pasted copy deleted again, a green and a
        // moved 50 to the right of a new rectangle's x.
        assertEquals(2, f.graph.getComponentCount());
        assertEquals(Color.green, a.getPaint());
        assertEquals(50, a.getX() - new LxRectangle().getX(), 1e-9);

        Field limit = JLooxMaker.class.getDeclaredField("UNDO_LIMIT");
        limit.setAccessible(true);
        // The static field is set before the fixture is built. The finally block writes -1 back so
        // later fixtures in the same JVM get that value.
        limit.set(null, 0);
        try {
            EditorFixture off = new EditorFixture();
            off.add(new LxRectangle());
            assertFalse(off.editor.getAction("undo-action").isEnabled());
        } finally {
            limit.set(null, -1);
        }
    }

    /** The command line: -h, locales, an unknown option (only "-" starts one); a file argument is loaded. */
    @Test
    public void commandLine() throws Exception {
        String[] run = main("-h");
        assertTrue(run[0], run[0].startsWith("Usage: java JLooxMaker [-options] [filename]"));
        // The unknown option is reported on stderr, while the usage text goes to stdout.
        run = main("-xx");
        assertTrue(run[1].contains("Unknown option: -xx") && run[0].startsWith("Usage:"));
        run = main("-fr", "-italiano", "-h");
        assertTrue(run[1], run[1].contains("Ignored option: -italiano"));
        // "xfr" does not start with "-", so it is not treated as an option, and no option is
        // reported as ignored.
        run = main("xfr", "-deutsch", "-h");
        assertFalse(run[1], run[1].contains("Ignored option"));

        EditorFixture f = new EditorFixture();
        File jlx = new File(tmp.getRoot(), "arg.jlx");
        drawing(f.graph);
        saveAs(f, jlx);
        // load accepts both a plain path and a file: URL; in both cases the title shows the path.
        for (String name : new String[] { jlx.getPath(), jlx.toURI().toURL().toString() }) {
            EditorFixture.onEdt(() -> {
                f.graph.removeAll();
                f.editor.load(name);
                return null;
            });
            assertEquals("JLooxMaker " + jlx.getPath(), f.frame.getTitle());
            assertTrue(f.graph.getComponentCount() > 0);
        }
        withProxy(jlx, () -> EditorFixture.onEdt(() -> {
            f.editor.load("www.example.org/demo.jlx");
            return null;
        }));
        assertEquals("http://www.example.org/demo.jlx", f.editor.getCurrentFileName());
    }

    /** Resources: a bad geometry entry is reported and the window centred. */
    @Test
    public void badGeometryIsCentred() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The bad entry is written into the user file before the frame is placed, and stderr is
        // captured only around the placement.
        Resources.updateUserProperties("geometry", "10 20 abc 300");
        System.setErr(new PrintStream(buffer, true));
        try {
            JFrame w = EditorFixture.onEdt(() -> {
                JFrame x = new JFrame();
                x.setSize(200, 100);
                Resources.setBounds(x);
                return x;
            });
            assertTrue(buffer.toString().contains("bad geometry entry: 10 20 abc 300"));
            // The stored x of 10 was rejected, so the frame is positioned elsewhere.
            assertTrue(w.getX() != 10);
        } finally {
            System.setErr(err);
        }
    }

    // ---- helpers ----

    private void drawing(LxAbstractGraph g) {
        // Adds four top-level components: a named, rounded red rectangle on layer 3, a circle, a
        // bold serif text containing double quotes, and a group of a polyline and a circle.
        // insertAppends relies on this count.
        EditorFixture.onEdt(() -> {
            LxRectangle r = new LxRectangle();
            r.setName("r");
            r.setPaint(Color.red);
            r.setRounded(true);
            r.setLocation(new java.awt.geom.Point2D.Double(200, 100));
            LxLayers l = new LxLayers();
            l.setLayer(3, true);
            r.setLayers(l);
            LxText t = new LxText();
            t.setText("Hello \"you\"");
            t.setFont(new Font("Serif", Font.BOLD, 20));
            LxGroup group = new LxGroup();
            LxPolyline p = new LxPolyline();
            p.addPoint(0, 0);
            p.addPoint(30, 40);
            group.add(p);
            group.add(new LxCircle());
            for (LxComponent c : new LxComponent[] { r, new LxCircle(), t, group }) {
                g.add(c);
            }
            return null;
        });
    }

    private File file(String name, String content) throws Exception {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /**
     * Compiles a default-package Star class against the test classpath into the temporary folder,
     * which needs the JDK's system compiler. A return value of 0 from run means the compile
     * succeeded.
     */
    private File starClass() throws Exception {
        File src = file("Star.java", "public class Star extends com.gardaria.jloox.LxRectangle {"
            + " public Star() { setBounds(500, 300, 40, 40); } }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
            System.getProperty("java.class.path"), "-d", tmp.getRoot().getPath(), src.getPath()));
        return new File(tmp.getRoot(), "Star.class");
    }

    private static String read(File f) throws Exception {
        byte[] b = Files.readAllBytes(f.toPath());
        // The first two bytes 0x1f 0x8b are the gzip magic number. A .jlz file is unpacked this
        // way, so it can be compared as text with a .jlx file.
        if (b.length > 1 && b[0] == 0x1f && (b[1] & 0xff) == 0x8b) {
            try (InputStream in = new GZIPInputStream(Files.newInputStream(f.toPath()))) {
                b = in.readAllBytes();
            }
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    private static void open(EditorFixture f, File file) {
        f.runLater("open-graph");
        // The save question appears only for a modified drawing, so No is answered just in that
        // case.
        if (f.graph.isModified()) {
            EditorFixture.answer("No");
        }
        choose(file);
        settle();
    }

    private static void insert(EditorFixture f, File file) {
        f.runLater("insert-graph");
        choose(file);
        settle();
    }

    private static void saveAs(EditorFixture f, File file) {
        f.runLater("save-as-graph");
        choose(file);
        settle();
    }

    private static void choose(File file) {
        JFileChooser c = EditorFixture.chooser();
        // The chooser is modal. Approving it runs later on the event thread, which closes it and
        // lets the action continue.
        SwingUtilities.invokeLater(() -> {
            c.setSelectedFile(file);
            c.approveSelection();
        });
    }

    private static void typeAndOk(String text) {
        for (int i = 0; i < 100; i++) {
            // A showing option pane that contains a text field is taken to be the input prompt.
            // The polling limit is about five seconds.
            boolean typed = EditorFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane p = w.isShowing() ? EditorFixture.find(w, JOptionPane.class, null) : null;
                    if (p != null && EditorFixture.find(p, JTextField.class, null) != null) {
                        EditorFixture.find(p, JTextField.class, null).setText(text);
                        return true;
                    }
                }
                return false;
            });
            if (typed) {
                EditorFixture.answer("OK");
                return;
            }
            EditorFixture.sleep(50);
        }
        throw new AssertionError("no input dialog");
    }

    /** Closes the showing dialog with this title as its close box does. */
    private static void closeDialog(String title) {
        for (int i = 0; i < 100; i++) {
            Window d = EditorFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof java.awt.Dialog && title.equals(((java.awt.Dialog) w).getTitle())) {
                        return w;
                    }
                }
                return null;
            });
            if (d != null) {
                // A WINDOW_CLOSING event has the same effect as the close box, without pressing
                // any of the dialog's buttons.
                SwingUtilities.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
                settle();
                return;
            }
            EditorFixture.sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    private static void closeQuestion(EditorFixture f, String id) {
        f.runLater(id);
        closeDialog("Save Drawing");
    }

    /**
     * The 300 ms sleep lets later-queued work start. The empty task then waits until every event
     * queued before it has run.
     */
    private static void settle() {
        EditorFixture.sleep(300);
        EditorFixture.onEdt(() -> null);
    }

    /** Drags c by dx, dy in view as the mouse does. */
    private static void drag(LxAbstractView view, LxComponent c, int dx, int dy) {
        EditorFixture.onEdt(() -> {
            // The mouse is pressed at the centre of c's bounds. With dx = 30 the first drag step
            // goes to x + 15 (integer halving) and the release happens at x + 30.
            int x = (int) c.getBounds2D().getCenterX(), y = (int) c.getBounds2D().getCenterY();
            long t = System.currentTimeMillis();
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_PRESSED, t, MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x + dx / 2, y + dy / 2, 0, false, 0));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_DRAGGED, t, MouseEvent.BUTTON1_DOWN_MASK, x + dx, y + dy, 0, false, 0));
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_RELEASED, t, 0, x + dx, y + dy, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private static int pixel(LxAbstractView view, int x, int y) {
        return EditorFixture.onEdt(() -> {
            // Paints the view into an offscreen image the size of the view, so x and y must lie
            // inside the view.
            BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            view.paint(img.getGraphics());
            return img.getRGB(x, y);
        });
    }

    private static JFrame frame(int number) {
        return EditorFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof JFrame && ("JLooxMaker " + number).equals(((JFrame) w).getTitle())) {
                    return (JFrame) w;
                }
            }
            // An AssertionError thrown here inside the event-thread task reaches the caller
            // rethrown by onEdt.
            throw new AssertionError("no window " + number);
        });
    }

    private static Window attributes(EditorFixture f) {
        // The attributes dialog is created with the editor frame as its owner, so it is found
        // among the frame's owned windows by the panel it holds.
        for (Window w : f.frame.getOwnedWindows()) {
            if (EditorFixture.find(w, com.gardaria.jloox.LxAttributesPanel.class, null) != null) {
                return w;
            }
        }
        throw new AssertionError("no attributes dialog");
    }

    /** Runs r with http going through a local proxy that answers any URL with the file's bytes. */
    private static void withProxy(File served, Runnable r) throws Exception {
        // Port 0 makes the server bind any free local port; the chosen port is then read back for
        // the proxy property.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every request, whatever its path, with status 200 and the whole file.
        server.createContext("/", x -> {
            byte[] b = Files.readAllBytes(served.toPath());
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        // http.proxyHost and http.proxyPort are the standard Java networking properties, so a
        // plain http URL opened by the editor goes to this local server instead of the network.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            r.run();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }

    /** Runs main in a child JVM: stdout, stderr. */
    private String[] main(String... args) throws Exception {
        // The child JVM runs headless, with user.home pointing at the temporary folder, so its
        // user file is kept apart from the one used by the other tests.
        List<String> cmd = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(), "-Djava.awt.headless=true",
            "-Duser.home=" + tmp.getRoot(), "-cp", System.getProperty("java.class.path"),
            "com.gardaria.jloox.editor.JLooxMaker"));
        cmd.addAll(Arrays.asList(args));
        File out = tmp.newFile(), err = tmp.newFile();
        Process p = new ProcessBuilder(cmd).redirectOutput(out).redirectError(err).start();
        // Waits at most 60 seconds for the child JVM, and fails unless it has exited with status
        // 0.
        assertTrue(p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals(0, p.exitValue());
        return new String[] { read(out), read(err) };
    }
}
