/*
 * Tests three ways of starting the editor. The first builds the editor through EditorFixture and
 * checks that its menus reach every action. The second runs JLooxMaker.main on its own thread up
 * to the licence dialog. The third starts this class's own main in a child JVM, which hosts the
 * applet on a saved drawing, prints one line and runs Exit. The parent then reads that line and
 * the child's exit code from a log file. Windows are shared through Window.getWindows, so each
 * test closes what it opened before the next one scans.
 */
package com.gardaria.jloox.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxRectangle;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The start: main up to the licence, the editor behind it, and the applet in its host. */
public class StartTest {
    /**
     * Gives each test a fresh directory, deleted afterwards, for the saved drawing and the child
     * process log.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() {
        // Closes every window after each test so that window scans in the next test cannot pick up
        // a leftover frame or dialog.
        EditorFixture.closeAll();
    }

    /** Behind the licence, every action of the editor can be reached from its menus. */
    @Test
    public void menusReachEveryAction() throws Exception {
        // Construction reports unresolved actions on System.err, so the stream is captured while
        // the fixture is built; auto-flush keeps the buffer complete.
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        EditorFixture f;
        try {
            f = new EditorFixture();
        } finally {
            // Restored in finally so that a throwing constructor does not leave System.err
            // redirected for later tests.
            System.setErr(err);
        }
        assertFalse(buffer.toString(), buffer.toString().contains("action not found"));
        Set<Object> reached = new HashSet<Object>();
        for (JMenuItem item : EditorFixture.findAll(f.frame.getJMenuBar(), JMenuItem.class)) {
            reached.add(item.getAction());
        }
        // The editor's actions sit in a private field, so reflection reads them to compare against
        // what the menus reach.
        Field field = JLooxMaker.class.getDeclaredField("_actions");
        field.setAccessible(true);
        LxAbstractAction[] actions = (LxAbstractAction[]) field.get(f.editor);
        assertEquals(56, actions.length);
        for (LxAbstractAction a : actions) {
            // Each action must be the action of some menu item anywhere in the menubar; the set
            // holds every item's action.
            assertTrue(a.getActionName(), reached.contains(a));
        }
        assertNotNull(f.editor.getToolBar("text_attributes"));
    }

    /** main shows the splash, then the licence dialog, which refuses a made-up key and writes nothing to the user file. */
    @Test
    public void mainShowsSplashThenLicenceRefusesMadeUpKey() throws Exception {
        File userFile = new File(System.getProperty("user.home"), ".JLooxMaker");
        // Snapshot of the user file, or null if absent, so the final assertArrayEquals compares
        // null with null when no file is ever written.
        byte[] before = userFile.exists() ? Files.readAllBytes(userFile.toPath()) : null;
        // main blocks inside the modal licence dialog, so it runs off the test thread, which keeps
        // polling.
        Thread start = new Thread(() -> JLooxMaker.main(new String[0]));
        start.start();
        Window dialog = null;
        // Polls at most 200 times 50 ms, about 10 s, for the dialog to appear.
        for (int i = 0; i < 200 && dialog == null; i++) {
            EditorFixture.sleep(50);
            dialog = EditorFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    // The licence dialog is recognised as any showing Dialog that holds a
                    // JTextField.
                    if (w.isShowing() && w instanceof Dialog && EditorFixture.find(w, JTextField.class, null) != null) {
                        return w;
                    }
                }
                return null;
            });
        }
        assertNotNull("licence dialog", dialog);
        assertTrue(EditorFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Only a showing SplashWindow contributes labels; every other window yields an
                // empty list.
                for (JLabel l : w instanceof SplashWindow && w.isShowing() ? EditorFixture.findAll(w, JLabel.class) : List.<JLabel>of()) {
                    if ("Creating user interface... please wait".equals(l.getText())) {
                        return true;
                    }
                }
            }
            return false;
        }));
        Window d = dialog;
        EditorFixture.edt(() -> {
            List<JTextField> fields = EditorFixture.findAll(d, JTextField.class);
            // Fields 0, 2, 3 and 4 are filled; field 1 stays empty.
            fields.get(0).setText("someone");
            fields.get(2).setText("somewhere");
            fields.get(3).setText("unlimited");
            fields.get(4).setText("abcdefghijkl");
        });
        EditorFixture.click(Resources.get("applyLabel"));
        // The error message box is the window whose OK button is clicked, so its JOptionPane
        // message is checked.
        Window error = EditorFixture.click("OK");
        JOptionPane pane = EditorFixture.find(error, JOptionPane.class, null);
        assertEquals(Resources.get("license-dialogLicenseError"), pane.getMessage());
        assertTrue("still asking", d.isShowing());
        assertArrayEquals(before, userFile.exists() ? Files.readAllBytes(userFile.toPath()) : null);
        // end the modal dialog without Close, which would end the test's JVM
        EditorFixture.edt(() -> d.setVisible(false));
        // Hiding the modal dialog lets main return, so the thread should end within 10 s.
        start.join(10000);
        assertFalse(start.isAlive());
    }

    /** The applet in a host as examples/AppletHost.java: the editor and its menubar, the drawing loaded; Exit ends the host. */
    @Test
    public void appletShowsTheDrawingAndExitEndsTheHost() throws Exception {
        EditorFixture f = new EditorFixture();
        f.add(new LxRectangle());
        f.add(new LxRectangle());
        File drawing = tmp.newFile("drawing.jlx");
        assertTrue(f.graph.save(drawing.getPath()));
        File log = tmp.newFile();
        // Same java binary, class path and user.home as this JVM; stderr is merged into the log,
        // so exceptions show up in out.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Duser.home=" + System.getProperty("user.home"), "-cp", System.getProperty("java.class.path"),
            StartTest.class.getName(), drawing.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        boolean ended = p.waitFor(60, TimeUnit.SECONDS);
        // Kills the child only if it hung; an exited process is unaffected.
        p.destroyForcibly();
        String out = new String(Files.readAllBytes(log.toPath()));
        assertTrue(out, ended);
        assertEquals(out, 0, p.exitValue());
        // The line printed by this class's main: the menubar exists and both rectangles were
        // loaded.
        assertTrue(out, out.contains("menubar true, objects 2"));
        assertFalse(out, out.contains("Exception"));
    }

    /** The applet host of appletShowsTheDrawingAndExitEndsTheHost: prints what it shows, then runs File > Exit. */
    public static void main(String[] args) throws Exception {
        JLooxMakerApplet applet = EditorFixture.onEdt(() -> {
            JLooxMakerApplet a = new JLooxMakerApplet();
            a.setStub(new AppletStub() {
                public String getParameter(String name) {
                    // The stub answers only the locale parameter (en) and the file parameter (the
                    // drawing path); any other name gets null.
                    return "locale".equalsIgnoreCase(name) ? "en" : "file".equalsIgnoreCase(name) ? args[0] : null;
                }

                public boolean isActive() {
                    return true;
                }

                public URL getDocumentBase() {
                    return null;
                }

                public URL getCodeBase() {
                    return null;
                }

                public AppletContext getAppletContext() {
                    return null;
                }

                public void appletResize(int width, int height) {
                }
            });
            JFrame frame = new JFrame("JLooxMakerApplet");
            frame.getContentPane().add(a);
            // init and start run on the event thread before the frame is shown, as a browser would
            // call them.
            a.init();
            a.start();
            frame.setSize(900, 700);
            frame.setVisible(true);
            return a;
        });
        // get(0) throws if the applet holds no editor.
        JLooxMaker editor = EditorFixture.findAll(applet.getContentPane(), JLooxMaker.class).get(0);
        // the drawing is read in one event of the event thread: counted there, it is whole or absent
        for (int i = 0; i < 100 && EditorFixture.onEdt(editor.getGraph()::getComponentCount) == 0; i++) {
            // Waits at most 100 times 50 ms, about 5 s; if the drawing never arrives the printed
            // count stays 0 and the parent's check fails.
            EditorFixture.sleep(50);
        }
        System.out.println("menubar " + !EditorFixture.findAll(applet.getContentPane(), JMenuBar.class).isEmpty()
            + ", objects " + EditorFixture.onEdt(editor.getGraph()::getComponentCount));
        // The parent expects the child JVM to end with exit code 0, so the exit-app action must
        // end the host process.
        EditorFixture.edt(() -> editor.getAction("exit-app").actionPerformed(new ActionEvent(applet, 0, null)));
    }
}
