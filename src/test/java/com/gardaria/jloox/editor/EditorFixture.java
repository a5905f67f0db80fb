/*
 * A test harness that builds the editor window the way the application's startup does and drives
 * it as a user would: it runs actions by id, finds Swing components in every open window, and
 * clicks or dismisses the dialogs those actions open. All Swing work goes through onEdt, which
 * runs a task on the event dispatch thread with invokeAndWait and turns any exception into an
 * AssertionError. The waiting helpers poll every 50 ms, and a modal dialog is always started or
 * clicked with invokeLater, so the test thread is never blocked behind it. Tests call closeAll
 * after each case so no window carries over.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The editor as JLooxMaker.main builds it once the licence check has passed, and helpers that
 * drive it as a user does: run an action, answer the dialog it opens.
 */
final class EditorFixture {
    static {
        // Creates the user.home directory if it does not exist yet, because the tests read the
        // editor's user file from there.
        new File(System.getProperty("user.home")).mkdirs();
    }

    /**
     * These three fields are set once from the window built on the event thread and are read by
     * the tests from their own thread.
     */
    final JLooxMaker editor;
    final JFrame frame;
    final LxAbstractGraph graph;

    /**
     * Builds everything inside one onEdt call and hands the editor and the frame out through
     * AtomicReferences, because a lambda cannot assign final fields. The window is already packed
     * and visible when the constructor returns.
     */
    EditorFixture() {
        AtomicReference<JLooxMaker> e = new AtomicReference<JLooxMaker>();
        AtomicReference<JFrame> f = new AtomicReference<JFrame>();
        onEdt(() -> {
            JFrame window = new JFrame();
            JLooxMaker jlm = new JLooxMaker();
            JMenuBar menubar = jlm.getMenuBar();
            if (menubar != null) {
                window.setJMenuBar(menubar);
            }
            LxAttributesPanel panel = new LxAttributesPanel();
            // The attributes dialog is created with the window as its owner. The test's
            // attributes() helper finds it again through the frame's owned windows.
            LxAttributesPanel.createDialog(window, null, panel);
            jlm.getGraph().setAttributesPanel(panel);
            window.getContentPane().add(jlm, BorderLayout.CENTER);
            window.pack();
            window.setVisible(true);
            jlm.setFrame(window);
            e.set(jlm);
            f.set(window);
            return null;
        });
        editor = e.get();
        frame = f.get();
        graph = editor.getGraph();
    }

    /** Runs the editor's action id (or the graph's or view's) and waits for it. */
    void run(String id) {
        onEdt(() -> {
            action(id).actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, id));
            return null;
        });
    }

    /** Runs the action without waiting: for one that opens a modal dialog. */
    void runLater(String id) {
        SwingUtilities.invokeLater(() -> action(id).actionPerformed(
            new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, id)));
    }

    /**
     * Looks the id up first in the editor, then in the graph, then through GUI.getAction, and uses
     * the first non-null result.
     */
    Action action(String id) {
        Action a = editor.getAction(id);
        if (a == null) {
            a = graph.getAction(id);
        }
        return a != null ? a : GUI.getAction(id);
    }

    /** Adds c to the drawing, selected alone. */
    <T extends LxComponent> T add(T c) {
        // Clears the selection before selecting c, so c is the only selected component afterwards.
        // Actions such as copy and delete-selection then work on c alone.
        onEdt(() -> {
            graph.add(c);
            graph.unselectAll();
            c.setSelected(true);
            return null;
        });
        return c;
    }

    /** Disposes every window. */
    static void closeAll() {
        // Disposes every window known to AWT, including dialogs and frames left over by earlier
        // fixtures.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** Waits for the showing file chooser. */
    static JFileChooser chooser() {
        // Polls at most 100 times with 50 ms between tries, so it gives up after about five
        // seconds. Each try searches only showing windows, so a hidden chooser left from an
        // earlier step is not returned.
        for (int i = 0; i < 100; i++) {
            JFileChooser c = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    JFileChooser fc = w.isShowing() ? find(w, JFileChooser.class, null) : null;
                    if (fc != null) {
                        return fc;
                    }
                }
                return null;
            });
            if (c != null) {
                return c;
            }
            sleep(50);
        }
        throw new AssertionError("no file chooser");
    }

    /**
     * Must be called from a thread other than the event thread, since invokeAndWait refuses to run
     * there. A checked or runtime exception from c is caught inside the task and rethrown here as
     * an AssertionError. An Error thrown inside c reaches the caller wrapped by invokeAndWait and
     * is also rethrown as an AssertionError.
     */
    static <T> T onEdt(Callable<T> c) {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(c.call());
                } catch (Exception ex) {
                    failure.set(ex);
                }
            });
        } catch (Exception ex) {
            throw new AssertionError(ex);
        }
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
        return result.get();
    }

    /** Waits for a showing window that holds a button with this text, clicks it (without waiting), returns the window. */
    static Window click(String text) {
        // The search and the queuing of the click happen in one event-thread task, so the window
        // that is returned is the one whose button was clicked. The click itself runs later,
        // because a button that opens another modal dialog would otherwise hold the test thread.
        // The polling limit is about five seconds.
        for (int i = 0; i < 100; i++) {
            Window w = onEdt(() -> {
                for (Window win : Window.getWindows()) {
                    if (win.isShowing()) {
                        AbstractButton b = find(win, AbstractButton.class, text);
                        if (b != null) {
                            SwingUtilities.invokeLater(b::doClick);
                            return win;
                        }
                    }
                }
                return null;
            });
            if (w != null) {
                return w;
            }
            sleep(50);
        }
        throw new AssertionError("no button " + text);
    }

    /** The first component of that class under c (whose text is text, when text is not null). */
    static <T extends Component> T find(Component c, Class<T> type, String text) {
        // When text is given, only AbstractButton instances with exactly that label can match, so
        // a non-null text never finds a text field or a label.
        for (T t : findAll(c, type)) {
            if (text == null || (t instanceof AbstractButton && text.equals(((AbstractButton) t).getText()))) {
                return t;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first with c itself first. A JMenu keeps its items in a popup, not
     * among its own children, so getMenuComponents is walked as well to reach menu items.
     */
    static <T extends Component> List<T> findAll(Component c, Class<T> type) {
        List<T> all = new ArrayList<T>();
        if (type.isInstance(c)) {
            all.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                all.addAll(findAll(child, type));
            }
        }
        if (c instanceof javax.swing.JMenu) {
            for (Component child : ((javax.swing.JMenu) c).getMenuComponents()) {
                all.addAll(findAll(child, type));
            }
        }
        return all;
    }

    /** Clicks the button of the showing option pane, returns its message. */
    static String answer(String button) {
        // The click is only queued, so the option pane is still inside w when it is searched here.
        // Its message is read before the dialog goes away.
        Window w = click(button);
        JOptionPane p = find(w, JOptionPane.class, null);
        return p == null ? null : String.valueOf(p.getMessage());
    }

    /** Runs r later, then closes the message box it shows and returns its text (null: none within a second). */
    static String messageAfter(Runnable r) {
        // Polls 20 times at 50 ms, so the wait is about one second. A pane whose message is a
        // Component, such as a custom options panel, is skipped. The dialog is closed by disposing
        // its window, not by clicking a button.
        SwingUtilities.invokeLater(r);
        for (int i = 0; i < 20; i++) {
            sleep(50);
            JOptionPane pane = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
                    if (p != null && !(p.getMessage() instanceof Component)) {
                        SwingUtilities.getWindowAncestor(p).dispose();
                        return p;
                    }
                }
                return null;
            });
            if (pane != null) {
                return String.valueOf(pane.getMessage());
            }
        }
        return null;
    }

    static void edt(Runnable r) {
        onEdt(() -> {
            r.run();
            return null;
        });
    }

    static void sleep(long ms) {
        try {
            // An interrupt while waiting is turned into a test failure rather than being
            // swallowed.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
