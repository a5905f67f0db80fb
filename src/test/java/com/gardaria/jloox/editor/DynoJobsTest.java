/*
 * Drives the editor's dyno dialogs end to end on the event thread. Each test builds components
 * into the fixture's graph, sets the selection and opens a dialog by its action id. It then types
 * into the dialog's fields, clicks its buttons and checks the component the action left on top of
 * the graph. Text fields and check boxes are addressed by their position in the dialog, so the
 * indices given to fill, texts and check depend on the dialog's layout. Error boxes are caught by
 * pressFor and returned as their message, and press asserts that none appeared.
 */
package com.gardaria.jloox.editor;

import static com.gardaria.jloox.editor.EditorFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxDial;
import com.gardaria.jloox.LxDigit;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxKnob;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxSlider;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxToggle;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The dyno jobs run as a user runs them: parts named, selected, the dialog filled and applied, the
 * dyno made read back.
 */
public class DynoJobsTest {
    /**
     * A fresh fixture is built for each test. Its graph is where every helper adds components, and
     * its actions are looked up by id.
     */
    private EditorFixture f;

    @Before
    public void open() {
        f = new EditorFixture();
    }

    @After
    public void close() {
        EditorFixture.closeAll();
    }

    /** characterize-dialog: a label from the list, then a typed name, go to every selected object. */
    @Test
    public void characterizeNamesTheSelection() {
        // Both rectangles start unnamed, so any name they hold after Apply came from the dialog.
        LxRectangle a = rect("", 10, 10, 40, 40, null), b = rect("", 60, 10, 40, 40, null);
        select(a, b);
        Window w = open("characterize-dialog");
        JList<?> list = EditorFixture.find(w, JList.class, null);
        // onEdt takes a lambda that returns a value, so the lambdas that only run statements
        // return null.
        onEdt(() -> {
            list.setSelectedValue("INDICATOR", true);
            return null;
        });
        press("characterize-dialog", "Apply");
        assertEquals("INDICATOR", a.getName());
        assertEquals("INDICATOR", b.getName());
        // On the next Apply the typed name wins over the list choice, and the list then shows the
        // typed name as selected.
        type(EditorFixture.find(w, JTextField.class, null), "needle");
        press("characterize-dialog", "Apply");
        assertEquals("needle", b.getName());
        assertEquals("needle", list.getSelectedValue());
    }

    /** create-dial-dialog: a dial of the parts with every setting; Update reads it back. */
    @Test
    public void dialMadeEditedAndOperated() {
        LxComponent[] parts = dialParts();
        select(parts);
        open("create-dial-dialog");
        // The fields in order are minimum 0, maximum 100, increment 25 and value 50, then two
        // skipped fields, then minimum angle 180, maximum angle 0 and ratio 80, which is read back
        // as 0.8.
        fill("create-dial-dialog", "0", "100", "25", "50", null, null, "180", "0", "80");
        DialDialogAction action = (DialDialogAction) f.action("create-dial-dialog");
        onEdt(() -> {
            action._setMaxColor(Color.red);
            return null;
        });
        // Box 0 turns the color indicator on, as the last assert of this block checks.
        check("create-dial-dialog", 0, true);
        press("create-dial-dialog", "Apply");
        LxDial dial = (LxDial) top();
        // The four parts from dialParts become the dial's children.
        assertEquals(4, dial.getComponentCount());
        assertTrue(dial.isSelected());
        // A value of 50 on 0..100 gives toPercent 0.5, and 0 + 0.5 * 100 brings back 50.
        assertEquals(50, dial.getMinimum() + dial.toPercent() * 100, 1e-9);
        assertEquals(100, dial.getMaximum(), 0);
        assertEquals(25, dial.getIncrement(), 0);
        assertEquals(180, dial.getMinimumAngle(), 0);
        assertEquals(0.8, dial.getIndicatorRatio(), 1e-9);
        assertEquals(Color.red, dial.getMaximumColor());
        assertTrue(dial.getColorIndicator());

        // Update must overwrite these typed values with the dial's own, so field 1 shows 100 again
        // and field 8 shows 80.
        fill("create-dial-dialog", "3", "4", "0", "3", null, null, "1", "2", "3");
        press("create-dial-dialog", "Update");
        assertEquals("100", texts("create-dial-dialog").get(1).getText());
        assertEquals("80", texts("create-dial-dialog").get(8).getText());
    }

    /** create-knob-dialog: a knob of the square and its INDICATOR, with its value and angles. */
    @Test
    public void knobMade() {
        LxRectangle square = rect("", 320, 40, 120, 120, Color.lightGray);
        // The indicator is a group named INDICATOR rather than a plain shape. It holds an 80 by 80
        // square that lies inside the 120 by 120 one.
        LxGroup grip = onEdt(() -> {
            LxGroup g = new LxGroup();
            g.add(shape(new LxRectangle(), "", 340, 60, 80, 80));
            g.setName("INDICATOR");
            f.graph.add(g);
            return g;
        });
        select(square, grip);
        open("create-knob-dialog");
        // A value of 2 on 0..10 gives toPercent 0.2. The angles are 225 and -45.
        fill("create-knob-dialog", "0", "10", "0", "2", null, null, "225", "-45");
        press("create-knob-dialog", "Apply");
        LxKnob knob = (LxKnob) top();
        assertEquals(0.2, knob.toPercent(), 1e-9);
        assertEquals(-45, knob.getMaximumAngle(), 0);
    }

    /** create-slider-dialog: a horizontal slider anchored on the right. */
    @Test
    public void sliderMade() {
        // A wide BOX with an INDICATOR inside it. A value of 30 on 0..100 gives toPercent 0.3.
        select(rect("BOX", 520, 60, 260, 30, Color.lightGray), rect("INDICATOR", 520, 66, 60, 18, Color.blue));
        open("create-slider-dialog");
        fill("create-slider-dialog", "0", "100", "10", "30");
        // From right clears the top-left anchor, which the second assert checks.
        click("create-slider-dialog", "From right");
        press("create-slider-dialog", "Apply");
        LxSlider s = (LxSlider) top();
        assertTrue(s.isHorizontalSlider());
        assertFalse(s.isAnchorTopLeft());
        assertEquals(0.3, s.toPercent(), 1e-9);
    }

    /** create-toggle-dialog: a toggle of ON and OFF, made on. */
    @Test
    public void toggleMade() {
        // The two parts are told apart only by their names, ON and OFF.
        select(rect("ON", 40, 40, 40, 80, Color.green), rect("OFF", 100, 40, 40, 80, Color.red));
        open("create-toggle-dialog");
        press("create-toggle-dialog", "Apply");
        LxToggle t = (LxToggle) top();
        assertEquals(1, t.toPercent(), 0);
    }

    /** create-pushbutton-dialog: a push button of the selected parts. */
    @Test
    public void pushButtonMade() {
        select(rect("", 560, 40, 100, 40, Color.lightGray), text("", 590, 50, "OK"));
        open("create-pushbutton-dialog");
        press("create-pushbutton-dialog", "Apply");
        LxPushButton b = (LxPushButton) top();
        // The rectangle and the OK text become the button's two children.
        assertEquals(2, b.getComponentCount());
    }

    /** create-multistate-dialog: one part per state, with its range and state. */
    @Test
    public void multiStateMade() {
        // Three overlapping squares named 0, 1 and 2, one per state. The range is 0..2 and the
        // state is 1.
        select(rect("0", 240, 40, 60, 60, Color.yellow), rect("1", 240, 40, 60, 60, Color.orange),
            rect("2", 240, 40, 60, 60, Color.pink));
        open("create-multistate-dialog");
        fill("create-multistate-dialog", "0", "2", "1");
        press("create-multistate-dialog", "Apply");
        LxMultiState m = (LxMultiState) top();
        assertEquals(2, m.getMaximum());
        assertEquals(1, m.getState());
    }

    /** create-digit-dialog: a bounded digit of a group A of segments 1..7 and UP. */
    @Test
    public void digitMade() {
        LxGroup a = digitGroup();
        select(a, rect("UP", 200, 300, 30, 30, Color.cyan));
        open("create-digit-dialog");
        // The bounded option is clicked before the values are filled in. The maximum 99 and the
        // value 41 are then read back.
        click("create-digit-dialog", Resources.get("create-digit-dialogBoundedLabel"));
        fill("create-digit-dialog", "0", "99", "41");
        press("create-digit-dialog", "Apply");
        LxDigit d = (LxDigit) top();
        assertEquals(99, d.getMaximum(), 0);
        assertEquals(41, d.getValue(), 0);
    }

    /** dyno-chain-dialog: the grabbed slider drives the selected dial. */
    @Test
    public void chainedDialFollowsTheGrabbedSlider() {
        // A horizontal slider whose BOX spans x 300..400 and y 40..60, so the press at (350, 50)
        // below lands inside it.
        LxSlider s = onEdt(() -> {
            LxSlider x = new LxSlider(true, true);
            x.add(shape(new LxRectangle(), "BOX", 300, 40, 100, 20));
            f.graph.add(x);
            return x;
        });
        LxDial d = onEdt(() -> {
            LxDial x = new LxDial();
            x.add(shape(new LxRectangle(), "BOX", 40, 40, 100, 60));
            // The dial's range is 0..10 and its value is 0. The final assert compares toPercent
            // rather than raw values.
            x.setAll(0, 10, 0);
            f.graph.add(x);
            return x;
        });
        select(d);
        Window w = open("dyno-chain-dialog");
        // While grabbing, the selected dial is hidden. The press inside the slider's BOX picks the
        // slider, the dial comes back shown and selected, and a label names the grabbed class.
        click("dyno-chain-dialog", Resources.get("dyno-chain-dialogGrabDynoLabel"));
        assertFalse(d.isVisible());
        mouse(f.graph.getView(0), MouseEvent.MOUSE_PRESSED, 350, 50);
        assertTrue(d.isVisible() && d.isSelected());
        assertTrue(EditorFixture.findAll(w, JLabel.class).stream().anyMatch(l -> l.getText().contains("LxSlider")));
        press("dyno-chain-dialog", "Apply");
        // After Apply the chain is live: moving the slider to 0.7 moves the dial to the same
        // percent.
        onEdt(() -> {
            s.setValue(0.7);
            return null;
        });
        assertEquals(0.7, d.toPercent(), 1e-9);
    }

    /** remove-dyno-behavior: the dyno becomes a plain group at its place, with its children and name. */
    @Test
    public void undynofyLeavesAPlainGroupInPlace() {
        // below and above bracket the button, so that index 1 in the graph can be checked after
        // the button is replaced.
        LxRectangle below = rect("", 0, 0, 10, 10, null);
        LxPushButton b = onEdt(() -> {
            LxPushButton x = new LxPushButton();
            x.add(shape(new LxRectangle(), "", 40, 40, 50, 20));
            x.add(shape(new LxRectangle(), "", 50, 45, 20, 10));
            x.setName("ok-button");
            f.graph.add(x);
            return x;
        });
        LxRectangle above = rect("", 200, 0, 10, 10, null);
        select(b, above);
        // Only the button is a dyno. The selected rectangle above it stays a rectangle at index 2.
        f.run("remove-dyno-behavior");
        LxComponent g = f.graph.getComponent(1);
        // assertSame on the class rules out any subclass of LxGroup.
        assertSame(LxGroup.class, g.getClass());
        assertEquals("ok-button", g.getName());
        assertEquals(2, ((LxAbstractGroup) g).getComponentCount());
        // x 40 is the left edge of the first, wider child, so the group keeps its place.
        assertEquals(40, g.getX(), 1e-9);
        assertTrue(g.isSelected());
        assertSame(below, f.graph.getComponent(0));
        assertSame(above, f.graph.getComponent(2));
    }

    /** spy-dialog: the window follows the mouse over the drawing. */
    @Test
    public void spyShowsThePointedObject() {
        // A 50 by 40 rectangle at (100, 100). The mouse at (120, 120) is inside it, and at (400,
        // 400) it is over nothing.
        rect("lamp", 100, 100, 50, 40, null);
        f.run("spy-dialog");
        List<JLabel> l = spyLabels();
        move(120, 120);
        // Only odd label indices are read: 1 is the name, 7 the position, 9 the size and 11 the
        // class.
        assertEquals("lamp", l.get(1).getText());
        assertEquals("No", l.get(5).getText());
        assertEquals("100 , 100", l.get(7).getText());
        assertEquals("50 x 40", l.get(9).getText());
        assertEquals("LxRectangle", l.get(11).getText());
        move(400, 400);
        // Over nothing, the name label is cleared to an empty string.
        assertEquals("", l.get(1).getText());
    }

    /** link-dialog: automatic reconnection on the selected links only, one undo step. */
    @Test
    public void linkDialogSetsReconnectionAsOneEdit() {
        LxRectangle a = rect("", 40, 40, 100, 60, null), b = rect("", 300, 200, 100, 60, null);
        // The handles are set after the link is in the graph. The link joins a's handle 4 to b's
        // handle 0.
        LxLink link = onEdt(() -> {
            LxLink x = new LxLink();
            f.graph.add(x);
            x.setHandles(a.getHandle(4), b.getHandle(0));
            return x;
        });
        select(link, a);
        open("link-dialog");
        click("link-dialog", Resources.get("link-dialogAutoLabel"));
        press("link-dialog", "Apply");
        assertTrue(link.isAutoReconnected());
        // A single undo clears the flag, which shows that the Apply was recorded as one edit.
        f.run("undo-action");
        assertFalse(link.isAutoReconnected());
    }

    /** Each check answers once: a non-number, a maximum below the minimum, angles too far apart, a missing part, no variable. */
    @Test
    public void dialogChecksAnswerBadInput() {
        select(dialParts());
        open("create-dial-dialog");
        // Only the ratio field, index 8, gets a non-number. The other fields keep what the dialog
        // opened with.
        fill("create-dial-dialog", null, null, null, null, null, null, null, null, "abc");
        assertTrue(pressFor("create-dial-dialog", "Apply").contains("must hold a number"));
        // The ratio is made valid again, so the maximum of -5 is the only new value.
        fill("create-dial-dialog", null, "-5", null, null, null, null, null, null, "80");
        assertTrue(pressFor("create-dial-dialog", "Apply").contains("between 0 and"));
        // the hidden interval field (maximum - minimum angle) must lie within 360
        fill("create-dial-dialog", null, "1", null, null, null, null, "-300", "300");
        assertTrue(pressFor("create-dial-dialog", "Apply").contains("between -360 and 360"));
        // None of the three failed Applies put a dial on top of the graph.
        assertFalse(top() instanceof LxDial);

        // A lone unnamed rectangle has no INDICATOR. The knob dialog must refuse it and leave the
        // rectangle on top.
        select(rect("", 0, 0, 10, 10, null));
        open("create-knob-dialog");
        assertTrue(pressFor("create-knob-dialog", "Apply").contains("No object named INDICATOR"));
        assertSame(LxRectangle.class, top().getClass());

        open("dyno-chain-dialog");
        // The chain dialog is applied without grabbing a dyno first, and the whole message must
        // equal the resource text.
        assertEquals(Resources.get("dyno-chain-dialogNoLinkError"), pressFor("dyno-chain-dialog", "Apply"));
    }

    /** The threshold field is off with its box; an all-negative range takes an increment. */
    @Test
    public void valuePanelThresholdAndIncrement() {
        select(dialParts());
        open("create-dial-dialog");
        // Index 5 is the threshold value field. It is enabled only while check box 1 is on.
        JTextField threshold = texts("create-dial-dialog").get(5);
        assertFalse(threshold.isEnabled());
        check("create-dial-dialog", 1, true);
        assertTrue(threshold.isEnabled());
        check("create-dial-dialog", 1, false);
        // The box is turned off again before filling. A range of -50..-10 with increment 5 and
        // value -20 must pass without an error box.
        fill("create-dial-dialog", "-50", "-10", "5", "-20");
        assertNull(pressFor("create-dial-dialog", "Apply"));
        LxDial dial = (LxDial) top();
        assertEquals(-10, dial.getMaximum(), 0);
        assertEquals(5, dial.getIncrement(), 0);
    }

    /** Update takes the flags from the first slider, not from the first selected object. */
    @Test
    public void sliderUpdateTakesFlagsFromTheFirstSlider() {
        // other is added and selected first, so a dialog that read only the first selected object
        // would miss the slider's flags.
        LxRectangle other = rect("", 0, 0, 10, 10, null);
        LxSlider s = onEdt(() -> {
            LxSlider x = new LxSlider(true, true);
            x.add(shape(new LxRectangle(), "BOX", 300, 40, 100, 20));
            x.setThreshold(true);
            x.setThresholdValue(0.25);
            x.setColorIndicator(true);
            f.graph.add(x);
            return x;
        });
        select(other, s);
        open("create-slider-dialog");
        List<JCheckBox> boxes = EditorFixture.findAll(dialog("create-slider-dialog"), JCheckBox.class);
        // Box 0 (color indicator) and box 1 (threshold) show the slider's flags, and field 5 shows
        // its threshold of 0.25.
        assertTrue(boxes.get(0).isSelected() && boxes.get(1).isSelected());
        assertEquals("0.25", texts("create-slider-dialog").get(5).getText());
        press("create-slider-dialog", "Apply");
        // Applying does not clear the flags that the dialog read.
        assertTrue(s.getThreshold() && s.getColorIndicator());
    }

    /** The digit dialog reads the selected digit when it opens; an "A" that is no group is reported, and the next Apply works. */
    @Test
    public void digitDialogReadsTheDigitAndReportsAPlainA() {
        // A digit with one part, range 0..10 and value 7. Field 2 of the dialog holds the value.
        LxDigit d = onEdt(() -> {
            LxDigit x = new LxDigit();
            x.add(shape(new LxRectangle(), "", 0, 0, 10, 10));
            x.setAll(0, 10, 7);
            f.graph.add(x);
            return x;
        });
        select(d);
        open("create-digit-dialog");
        assertEquals("7", texts("create-digit-dialog").get(2).getText());
        press("create-digit-dialog", "Apply");
        assertEquals(10, d.getMaximum(), 0);
        assertEquals(7, d.getValue(), 0);
        // The digit changes after the first open. The second open must show 12, so the dialog
        // reads the digit each time it opens.
        onEdt(() -> {
            d.setAll(0, 20, 12);
            return null;
        });
        open("create-digit-dialog");
        assertEquals("12", texts("create-digit-dialog").get(2).getText());

        // A rectangle named A holds no segments, so the lookup of segment 1 fails and is reported.
        select(rect("A", 300, 300, 10, 10, null));
        assertTrue(pressFor("create-digit-dialog", "Apply").contains("No object named 1"));
        // With a real group selected, the same open dialog applies without an error box.
        select(digitGroup());
        assertNull(pressFor("create-digit-dialog", "Apply"));
        assertTrue(top() instanceof LxDigit);
    }

    /** Spy: the position after a group is not shifted, tiny sizes read plainly, closing removes the listener. */
    @Test
    public void spyPositionsSizesAndClose() {
        // The group holds inner at (600, 300). The polyline is 0.0001 wide and 80 high, and a 60
        // by 60 rectangle at (500, 40) is added after both.
        onEdt(() -> {
            LxGroup g = new LxGroup();
            g.add(shape(new LxRectangle(), "inner", 600, 300, 50, 50));
            f.graph.add(g);
            LxPolyline thin = new LxPolyline();
            thin.addPoint(200, 400);
            thin.addPoint(200.0001, 480);
            thin.setLineThickness(5);
            f.graph.add(thin);
            return null;
        });
        rect("", 500, 40, 60, 60, null);
        Component view = (Component) f.graph.getView(0);
        // Motion listeners are counted before the spy opens, to prove that closing it takes its
        // listener away.
        int before = view.getMouseMotionListeners().length;
        f.run("spy-dialog");
        List<JLabel> l = spyLabels();
        move(625, 325);
        assertEquals("inner", l.get(1).getText());
        assertEquals("600 , 300", l.get(7).getText());
        // The rectangle added after the group must still report its own (500, 40).
        move(520, 60);
        assertEquals("500 , 40", l.get(7).getText());
        move(200, 440);
        // A width of 0.0001 shows with three decimals as 0.000, next to the height of 80.
        assertEquals("0.000 x 80", l.get(9).getText());
        Window spy = SwingUtilities.getWindowAncestor(l.get(0));
        onEdt(() -> {
            // WINDOW_CLOSING is dispatched the way a user closing the window would send it. No
            // dispose is called directly.
            spy.dispatchEvent(new WindowEvent(spy, WindowEvent.WINDOW_CLOSING));
            return null;
        });
        assertEquals(before, view.getMouseMotionListeners().length);
    }

    // ---- helpers ----

    private static <T extends LxComponent> T shape(T c, String name, double x, double y, double w, double h) {
        // A polyline gets two points, (x, y) and (x + w, y + h), so w and h may be negative. Any
        // other component takes them as bounds.
        if (c instanceof LxPolyline) {
            ((LxPolyline) c).addPoint(x, y);
            ((LxPolyline) c).addPoint(x + w, y + h);
        } else {
            c.setBounds(x, y, w, h);
        }
        c.setName(name);
        return c;
    }

    private LxRectangle rect(String name, double x, double y, double w, double h, Color paint) {
        return onEdt(() -> {
            LxRectangle r = shape(new LxRectangle(), name, x, y, w, h);
            // A null paint leaves the rectangle's default paint.
            if (paint != null) {
                r.setPaint(paint);
            }
            f.graph.add(r);
            return r;
        });
    }

    private LxText text(String name, double x, double y, String s) {
        return onEdt(() -> {
            LxText t = new LxText();
            t.setText(s);
            t.setLocation(new java.awt.geom.Point2D.Double(x, y));
            t.setName(name);
            f.graph.add(t);
            return t;
        });
    }

    /** BOX, a needle pointing west from the bottom middle, VALUE and a COLOR strip. */
    private LxComponent[] dialParts() {
        // BOX spans x 40..240 and y 40..150. The needle runs from (140, 150), the bottom middle,
        // to (60, 150).
        LxRectangle box = rect("BOX", 40, 40, 200, 110, Color.lightGray);
        LxPolyline needle = onEdt(() -> {
            LxPolyline p = shape(new LxPolyline(), "INDICATOR", 140, 150, -80, 0);
            p.setLineThickness(5);
            f.graph.add(p);
            return p;
        });
        return new LxComponent[] { box, needle, text("VALUE", 120, 175, "VAL"), rect("COLOR", 40, 200, 200, 15, null) };
    }

    /** A group "A" of the seven segments of a digit. */
    private LxGroup digitGroup() {
        return onEdt(() -> {
            // Each row is x, y, width, height: 1 is the top bar, 2 and 3 the upper sides, 4 the
            // middle bar, 5 and 6 the lower sides, 7 the bottom bar.
            double[][] s = { { 108, 300, 40, 8 }, { 100, 308, 8, 40 }, { 148, 308, 8, 40 }, { 108, 348, 40, 8 },
                { 100, 356, 8, 40 }, { 148, 356, 8, 40 }, { 108, 396, 40, 8 } };
            LxGroup g = new LxGroup();
            for (int i = 0; i < 7; i++) {
                // Segments are named 1 to 7, from the loop index plus one.
                LxRectangle r = shape(new LxRectangle(), "" + (i + 1), s[i][0], s[i][1], s[i][2], s[i][3]);
                r.setPaint(Color.red);
                g.add(r);
            }
            g.setName("A");
            f.graph.add(g);
            return g;
        });
    }

    private void select(LxComponent... cs) {
        onEdt(() -> {
            // The selection is cleared first, so each call replaces it instead of adding to it.
            f.graph.unselectAll();
            for (LxComponent c : cs) {
                c.setSelected(true);
            }
            return null;
        });
    }

    private LxComponent top() {
        // The tests rely on a newly made dyno being last in the graph, so this is where they read
        // what Apply made.
        return onEdt(() -> f.graph.getComponent(f.graph.getComponentCount() - 1));
    }

    private Window open(String id) {
        f.run(id);
        return dialog(id);
    }

    private Window dialog(String id) {
        // Reaches the window through the action's _dialog field rather than by searching the open
        // windows.
        return (Window) ((AbstractDialogAction) f.action(id))._dialog.getDialog();
    }

    private List<JTextField> texts(String id) {
        // Fields come in the order findAll returns them, and fill, texts().get and the test
        // indices all rely on that order.
        return onEdt(() -> EditorFixture.findAll(dialog(id), JTextField.class));
    }

    private static void type(JTextField t, String s) {
        onEdt(() -> {
            t.setText(s);
            return null;
        });
    }

    /** Types the non-null values into the dialog's text fields, in order. */
    private void fill(String id, String... values) {
        List<JTextField> t = texts(id);
        for (int i = 0; i < values.length; i++) {
            // A null skips a field and leaves its text as it was.
            if (values[i] != null) {
                type(t.get(i), values[i]);
            }
        }
    }

    private void check(String id, int box, boolean on) {
        JCheckBox b = EditorFixture.findAll(dialog(id), JCheckBox.class).get(box);
        // The box is clicked only when its state differs, since doClick toggles it and fires its
        // listeners.
        if (b.isSelected() != on) {
            click(b);
        }
    }

    private void click(String id, String text) {
        click(EditorFixture.find(dialog(id), AbstractButton.class, text));
    }

    private static void click(AbstractButton b) {
        onEdt(() -> {
            b.doClick();
            return null;
        });
    }

    private void press(String id, String text) {
        // Fails the test if the press opened an error box.
        assertNull(pressFor(id, text));
    }

    /** Clicks the dialog's button; returns the message of the error box it opened (closed), or null. */
    private String pressFor(String id, String text) {
        return EditorFixture.messageAfter(EditorFixture.find(dialog(id), AbstractButton.class, text)::doClick);
    }

    private static void mouse(LxAbstractView v, int id, int x, int y) {
        onEdt(() -> {
            Component c = (Component) v;
            // Button 1 is held for every event except a release, and the click count is 1.
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? 0 : MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    private void move(int x, int y) {
        // Moves go to view 0, the same view whose motion listeners the spy test counts.
        mouse(f.graph.getView(0), MouseEvent.MOUSE_MOVED, x, y);
    }

    private List<JLabel> spyLabels() {
        return onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Picks the first showing dialog whose title starts with Spy. The list holds the
                // label components themselves, so their texts can be read after each move.
                if (w.isShowing() && w instanceof java.awt.Dialog
                    && ((java.awt.Dialog) w).getTitle().startsWith("Spy")) {
                    return new ArrayList<JLabel>(EditorFixture.findAll(w, JLabel.class));
                }
            }
            // Returns null when no spy dialog is showing.
            return null;
        });
    }
}
