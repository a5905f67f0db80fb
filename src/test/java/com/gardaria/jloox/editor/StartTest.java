package com.gardaria.jloox.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.Test;

public class StartTest {
    /** Behind the licence, every action of the editor can be reached from its menus. */
    @Test
    public void menusReachEveryAction() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        EditorFixture f;
        try {
            f = new EditorFixture();
        } finally {
            System.setErr(err);
        }
        try {
            assertFalse(buffer.toString(), buffer.toString().contains("action not found"));
            Set<Object> reached = new HashSet<Object>();
            for (JMenuItem item : EditorFixture.findAll(f.frame.getJMenuBar(), JMenuItem.class)) {
                reached.add(item.getAction());
            }
            Field field = JLooxMaker.class.getDeclaredField("_actions");
            field.setAccessible(true);
            LxAbstractAction[] actions = (LxAbstractAction[]) field.get(f.editor);
            assertEquals(56, actions.length);
            for (LxAbstractAction a : actions) {
                assertTrue(a.getActionName(), reached.contains(a));
            }
            assertNotNull(f.editor.getToolBar("text_attributes"));
        } finally {
            f.close();
        }
    }

    /** The licence dialog opens at start and refuses a made-up key. */
    @Test
    public void licenceRefusesMadeUpKey() throws Exception {
        JDialog owner = EditorFixture.onEdt(() -> new JDialog());
        LicenseDialogAction licence = new LicenseDialogAction(owner);
        Thread start = new Thread(licence::processAction);
        start.start();
        Window dialog = null;
        for (int i = 0; i < 100 && dialog == null; i++) {
            EditorFixture.sleep(50);
            dialog = EditorFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && EditorFixture.find(w, JTextField.class, null) != null) {
                        return w;
                    }
                }
                return null;
            });
        }
        assertNotNull("licence dialog", dialog);
        Window d = dialog;
        EditorFixture.onEdt(() -> {
            List<JTextField> fields = EditorFixture.findAll(d, JTextField.class);
            fields.get(0).setText("someone");
            fields.get(2).setText("somewhere");
            fields.get(3).setText("unlimited");
            fields.get(4).setText("abcdefghijkl");
            return null;
        });
        EditorFixture.click(Resources.get("applyLabel"));
        Window error = EditorFixture.click("OK");
        JOptionPane pane = EditorFixture.find(error, JOptionPane.class, null);
        assertEquals(Resources.get("license-dialogLicenseError"), pane.getMessage());
        assertTrue("still asking", d.isShowing());
        EditorFixture.onEdt(() -> {
            d.setVisible(false);
            return null;
        });
        start.join(5000);
        assertFalse(start.isAlive());
    }
}
