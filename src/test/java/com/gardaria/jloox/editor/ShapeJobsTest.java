/*
 * Tests the editor's shape dialogs and tools as a user runs them, using a fresh EditorFixture made
 * before each test. add places named shapes, and select sets the selection. open runs a dialog's
 * action and returns its window, where fields are typed, sliders moved and buttons pressed before
 * the shapes are read back. All Swing access goes through onEdt or EditorFixture.edt. pressFor and
 * rename capture the text of any error box a press opens, or null if none appears.
 * EditorFixture.closeAll runs after each test.
 */
package com.gardaria.jloox.editor;

import static com.gardaria.jloox.editor.EditorFixture.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxArray;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxCircle;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxCustomShape;
import com.gardaria.jloox.LxElement;
import com.gardaria.jloox.LxGroup;
import com.gardaria.jloox.LxLayers;
import com.gardaria.jloox.LxLink;
import com.gardaria.jloox.LxMultiState;
import com.gardaria.jloox.LxPolyline;
import com.gardaria.jloox.LxPushButton;
import com.gardaria.jloox.LxRectangle;
import com.gardaria.jloox.LxText;
import com.gardaria.jloox.LxTextArea;
import com.gardaria.jloox.LxView;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The drawing and editing jobs run as a user runs them: shapes of the palette classes placed and
 * selected, the dialog opened from its action, its fields filled and its buttons pressed, the
 * result read in the drawing.
 */
public class ShapeJobsTest {
    /**
     * The Escape character; tests check that no action for it is left on the view once a grab has
     * finished.
     */
    private static final KeyStroke ESC = KeyStroke.getKeyStroke('\u001B');
    /**
     * Replaced before each test, so no shapes or dialogs carry over between tests.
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

    /** geometry-dialog: + moves by one unit per click, faster while held, each an undoable edit; "abc" is refused. */
    @Test
    public void geometryButtonsMoveAndRepeat() {
        // The box starts at (20, 20) with the default 80×50 size, which the width check below
        // relies on.
        LxRectangle r = select(add(new LxRectangle(), "box", 20, 20));
        Window w = open("geometry-dialog");
        // The "+" buttons in window order; index 0 steps X and index 2 steps the width.
        List<AbstractButton> plus = buttons(w, "+");
        // The listener is added before any press, so the list holds only the edits made below.
        List<String> edits = edits();
        // One press and release moves X from 20 to 21, records one "geometry" edit and refreshes
        // the X field.
        mouse(plus.get(0), MouseEvent.MOUSE_PRESSED, 2, 2, 0, 1, false);
        mouse(plus.get(0), MouseEvent.MOUSE_RELEASED, 2, 2, 0, 1, false);
        assertEquals(21, r.getX(), 0);
        assertEquals("[geometry]", edits.toString());
        assertEquals("21", texts(w).get(0).getText());
        // Holding the width "+" for 1.5 s makes it repeat.
        mouse(plus.get(2), MouseEvent.MOUSE_PRESSED, 2, 2, 0, 1, false);
        EditorFixture.sleep(1500);
        mouse(plus.get(2), MouseEvent.MOUSE_RELEASED, 2, 2, 0, 1, false);
        // edits.size() − 1 leaves out the X edit; growing by more than that count shows the steps
        // got bigger while held, and more than 5 shows the repeat started.
        double grown = r.getWidth() - 80;
        assertTrue("grew by " + grown + " in " + (edits.size() - 1) + " steps", grown > edits.size() - 1 && grown > 5);

        // Non-numeric X is refused with a message box, and the box keeps X = 21.
        type(texts(w).get(0), "abc");
        assertEquals("The field \"X\" must hold a number.", pressFor(w, "Apply"));
        assertEquals(21, r.getX(), 0);
    }

    /** geometry-dialog Apply: each selected object moves and resizes by the change typed over the shown values; a line's zero height is a size. */
    @Test
    public void geometryApplyChangesEachByTheTypedDifference() {
        // A horizontal line from (20, 200) to (120, 200): width 100, height 0.
        LxPolyline line = onEdt(() -> {
            LxPolyline p = new LxPolyline();
            p.addPoint(20, 200);
            p.addPoint(120, 200);
            f.graph.add(p);
            return p;
        });
        LxRectangle r = add(new LxRectangle(), "box", 200, 20);
        select(line, r);
        Window w = open("geometry-dialog");
        // The fields show the first selected object, the line, so the height field reads 0.
        assertEquals("0", texts(w).get(3).getText());
        // X 20→30 and width 100→150 are changes of +10 and +50, and each selected object gets the
        // same changes.
        type(texts(w).get(0), "30");
        type(texts(w).get(2), "150");
        assertNull(pressFor(w, "Apply"));
        // The line becomes x 30, width 150, and keeps height 0 with no error.
        assertEquals(new Rectangle2D.Double(30, 200, 150, 0), new Rectangle2D.Double(line.getX(), line.getY(), line.getWidth(), line.getHeight()));
        // The box moves from 200 to 210 and widens from 80 to 130; y and height stay as they were.
        assertEquals(new Rectangle2D.Double(210, 20, 130, 50), new Rectangle2D.Double(r.getX(), r.getY(), r.getWidth(), r.getHeight()));
    }

    /** rotate-dialog: a rectangle becomes a custom shape turned about its centre, in place, still linked; Reset turns it back; a text turns about the selection's centre. */
    @Test
    public void rotateTurnsAboutCentreAndResets() {
        // An 80×50 box at (100, 100), centred on (140, 125).
        LxRectangle r = add(new LxRectangle(), "box", 100, 100);
        LxRectangle post = add(new LxRectangle(), "post", 300, 100);
        LxLink link = add(new LxLink(), "wire", 0, 0);
        // The link joins a handle of the box to a handle of post, so it must follow the box when
        // the box is replaced.
        EditorFixture.edt(() -> link.setHandles(r.getHandle(3), post.getHandle(7)));
        select(r);
        Window w = open("rotate-dialog");
        // Turning the rectangle replaces it at index 0 with a custom shape that keeps its name and
        // selection.
        slide(EditorFixture.find(w, JSlider.class, null), 90);
        LxComponent c = f.graph.getComponent(0);
        assertTrue(c instanceof LxCustomShape);
        assertEquals("box", c.getName());
        assertTrue(c.isSelected());
        // A quarter turn about (140, 125) swaps the sides to 50×80, so the bounds start at (140 −
        // 25, 125 − 40) = (115, 85).
        assertBounds(new Rectangle2D.Double(115, 85, 50, 80), c.getBounds2D());
        // The link's first handle now belongs to the replacement shape.
        assertSame(c, link.getHandle1().getComponent());
        press(w, "Reset");
        // Reset returns the shape to its unturned bounds.
        assertBounds(new Rectangle2D.Double(100, 100, 80, 50), c.getBounds2D());

        // a text cannot turn: with another object its centre turns about the selection's mean centre
        LxText t = add(new LxText(), "label", 300, 200);
        select(t, c);
        // p = (px, py) is the midpoint of the text's centre and the shape's centre (140, 125); tx,
        // ty keep the text's centre from before the turn.
        double px = (t.getCenterX() + 140) / 2, py = (t.getCenterY() + 125) / 2, tx = t.getCenterX(), ty = t.getCenterY();
        slide(EditorFixture.find(w, JSlider.class, null), 180);
        // The expected values are those of a half turn about p: each centre c goes to 2p − c, for
        // the text and for the shape.
        assertEquals(2 * px - tx, t.getCenterX(), 1e-6);
        assertEquals(2 * py - ty, t.getCenterY(), 1e-6);
        assertEquals(2 * px - 140, c.getCenterX(), 1e-6);
    }

    /** arc-dialog on a circle and a rectangle; polygon-dialog closes a polyline and leaves the arcs' default closure. */
    @Test
    public void arcAndPolygonClosure() {
        LxCircle c = add(new LxCircle(), "ball", 20, 20);
        LxRectangle r = add(new LxRectangle(), "box", 200, 20);
        select(c, r);
        Window w = open("arc-dialog");
        List<JSlider> sliders = EditorFixture.findAll(w, JSlider.class);
        // Slider 0 sets the arc extent and slider 1 the start angle.
        slide(sliders.get(0), 90);
        slide(sliders.get(1), 45);
        assertEquals(90, c.getAngleExtent(), 0);
        assertEquals(45, c.getAngleStart(), 0);
        // The arc starts out closed by a chord.
        assertTrue(c.isChordClosed());
        // Switching chord closure off also sets the graph's default arc closure to false.
        click(EditorFixture.findAll(w, JToggleButton.class).get(0));
        assertFalse(c.isChordClosed());
        assertFalse(f.graph.getDefaultArcClosure());
        // The arc dialog leaves the selected rectangle without rounded corners.
        assertFalse(r.isRounded());

        LxPolyline p = select(add(new LxPolyline(), "zig", 20, 200));
        w = open("polygon-dialog");
        // Toggle 1 closes the polyline and toggle 0 opens it again.
        click(EditorFixture.findAll(w, JToggleButton.class).get(1));
        assertTrue(p.isClosed());
        // Closing a polyline leaves the graph's default arc closure as the arc dialog set it.
        assertFalse("the arcs' default closure", f.graph.getDefaultArcClosure());
        click(EditorFixture.findAll(w, JToggleButton.class).get(0));
        assertFalse(p.isClosed());
    }

    /** array-dialog: 3 rows, 5 columns; 0 rows is refused. */
    @Test
    public void arrayRowsAndColumns() {
        LxArray a = select(add(new LxArray(), "grid", 20, 20));
        Window w = open("array-dialog");
        // The rows field starts at 2.
        assertEquals("2", texts(w).get(0).getText());
        type(texts(w).get(0), "3");
        type(texts(w).get(1), "5");
        press(w, "Apply");
        assertEquals(3, a.getRowCount());
        assertEquals(5, a.getColumnCount());
        type(texts(w).get(0), "0");
        // Rows must be at least 1 with no upper bound; the refused 0 keeps 3 rows.
        assertEquals("The field \"Rows\" must lie between 1 and \u221e.", pressFor(w, "Apply"));
        assertEquals(3, a.getRowCount());
    }

    /** align-dialog: left edges, then one under another 10 apart in their order; a shift "abc" is refused. */
    @Test
    public void alignLeftThenSideBySide() {
        // Default 80×50 boxes: a at (50, 10), b at (20, 100), c at (80, 60).
        LxRectangle a = add(new LxRectangle(), "a", 50, 10);
        LxRectangle b = add(new LxRectangle(), "b", 20, 100);
        LxRectangle c = add(new LxRectangle(), "c", 80, 60);
        select(a, b, c);
        Window w = open("align-dialog");
        List<JRadioButton> radios = EditorFixture.findAll(w, JRadioButton.class);
        // Radio 1 aligns left edges to the leftmost, x = 20; b is already there.
        click(radios.get(1));
        press(w, "Apply");
        assertEquals(20, a.getX(), 0);
        assertEquals(20, c.getX(), 0);
        // Radio 9 with a gap of 10 stacks the boxes in their current top-to-bottom order a, c, b.
        click(radios.get(9));
        type(texts(w).get(1), "10");
        press(w, "Apply");
        // a stays at y = 10; c goes to 10 + 50 + 10 = 70; b goes to 70 + 50 + 10 = 130.
        assertEquals(10, a.getY(), 0);
        assertEquals(70, c.getY(), 0);
        assertEquals(130, b.getY(), 0);
        // Field 0 is the shift field; the refused value leaves b where it was.
        type(texts(w).get(0), "abc");
        assertEquals("The field \"Shift\" must hold a number.", pressFor(w, "Apply"));
        assertEquals(130, b.getY(), 0);
    }

    /** rectangle-dialog: rounded corners; a fractional arc is shown and written back as it is; -5 is refused. */
    @Test
    public void rectangleRoundedCornersKeepFractions() {
        LxRectangle r = select(add(new LxRectangle(), "box", 20, 20));
        Window w = open("rectangle-dialog");
        // The first toggle turns rounded corners on at once, before any Apply.
        click(EditorFixture.findAll(w, JToggleButton.class).get(0));
        assertTrue(r.isRounded());
        type(texts(w).get(0), "12.5");
        type(texts(w).get(1), "25");
        press(w, "Apply");
        // Update reloads the fields from the shape, and 12.5 comes back unrounded.
        press(w, "Update");
        assertEquals("12.5", texts(w).get(0).getText());
        // Applying the reloaded fields keeps the fractional width exactly.
        press(w, "Apply");
        assertEquals(12.5, r.getArcWidth(), 0);
        assertEquals(25, r.getArcHeight(), 0);
        type(texts(w).get(0), "-5");
        // Arc width must be at least 0; the refused −5 keeps 12.5.
        assertEquals("The field \"Arc width\" must lie between 0 and \u221e.", pressFor(w, "Apply"));
        assertEquals(12.5, r.getArcWidth(), 0);
    }

    /** shadow-dialog: a 4-unit raised edge, then sunken; -1 is refused. */
    @Test
    public void shadowThicknessAndInverted() {
        LxRectangle r = add(new LxRectangle(), "box", 20, 20);
        // A box and a text are selected together; only the box's shadow is checked.
        select(r, add(new LxText(), "label", 20, 100));
        Window w = open("shadow-dialog");
        type(texts(w).get(0), "4");
        press(w, "Apply");
        assertEquals(4, r.getShadowThickness(), 0);
        assertFalse(r.isInverted());
        // The toggle sets the edge sunken at once, with no Apply.
        click(EditorFixture.findAll(w, JToggleButton.class).get(0));
        assertTrue(r.isInverted());
        type(texts(w).get(0), "-1");
        // −1 is refused with some message, and the thickness stays 4.
        assertNotNull(pressFor(w, "Apply"));
        assertEquals(4, r.getShadowThickness(), 0);
    }

    /** droppedshadow-dialog: the panel's parts; light from NW, depth 2 groups the object over a copy 2 units down right. */
    @Test
    public void droppedShadowGroupsObjectWithOffsetCopy() {
        LxRectangle r = select(add(new LxRectangle(), "door", 40, 40));
        f.run("droppedshadow-dialog");
        Window w = window("Dropped Shadow (100%)");
        // The dialog's controls are named parts of a small graph shown in an LxView inside the
        // dialog.
        LxView panel = EditorFixture.find(w, LxView.class, null);
        for (String b : "N NE E SE S SO O NO".split(" ")) {
            assertTrue(b, panel.getGraph().getComponent("SHADOW_DIRECTION_" + b) instanceof LxPushButton);
        }
        for (String b : "SHADOW_COLOR FOREGROUND_COLOR FONT".split(" ")) {
            assertTrue(b, panel.getGraph().getComponent(b) instanceof LxPushButton);
        }
        for (String b : "NORMAL SHADOW BACKGROUND".split(" ")) {
            assertTrue(b, panel.getGraph().getComponent(b) instanceof LxRectangle);
        }
        assertTrue(panel.getGraph().getComponent("TEXT_LABEL") instanceof LxAbstractText);
        LxMultiState depth = (LxMultiState) panel.getGraph().getComponent("SHADOW_DEPTH");
        // The depth control spans two steps between its minimum and maximum.
        assertEquals(2, depth.getMaximum() - depth.getMinimum());
        assertTrue(panel.getGraph().getBounds2D().getMaxY() <= 400);
        // Chooses the north-west direction, then clicks the depth control once.
        operate(panel, "SHADOW_DIRECTION_NO");
        operate(panel, "SHADOW_DEPTH");
        press(w, "Apply");
        // The new group is the last component of the drawing.
        LxAbstractGroup g = (LxAbstractGroup) top();
        assertEquals("door", g.getName());
        assertTrue(g.isSelected());
        LxElement fg = (LxElement) g.getComponent("FOREGROUND_ELEMENT"), sh = (LxElement) g.getComponent("SHADOW_ELEMENT");
        // The original rectangle itself becomes the foreground element, not a copy of it.
        assertSame(r, fg);
        // The copy sits 2 units right and 2 units down, with the paint of the panel's SHADOW
        // swatch.
        assertEquals(fg.getX() + 2, sh.getX(), 0);
        assertEquals(fg.getY() + 2, sh.getY(), 0);
        assertEquals(((LxElement) panel.getGraph().getComponent("SHADOW")).getPaint(), sh.getPaint());

        // two objects selected: nothing happens
        select(g, add(new LxCircle(), "ball", 300, 40));
        int count = f.graph.getComponentCount();
        press(w, "Apply");
        assertEquals(count, f.graph.getComponentCount());
    }

    /** droppedshadow-dialog: Cancel in the font chooser keeps the text's font; the typed text goes to both texts; the text row follows the selection at opening. */
    @Test
    public void droppedShadowFontCancelAndTextRow() {
        LxText t = add(new LxText(), "title", 40, 40);
        // A bold 24 font that the cancelled chooser must leave in place.
        EditorFixture.edt(() -> t.setFont(new Font("Dialog", Font.BOLD, 24)));
        select(t);
        f.run("droppedshadow-dialog");
        Window w = window("Dropped Shadow (100%)");
        LxView panel = EditorFixture.find(w, LxView.class, null);
        // The FONT button shows because a text is selected.
        assertTrue(panel.getGraph().getComponent("FONT").isVisible());
        Rectangle2D b = panel.getGraph().getComponent("FONT").getBounds2D();
        // Drawing coordinates of the FONT part times the zoom factor give the view pixel to press.
        int x = (int) (b.getCenterX() * panel.getZoomFactor()), y = (int) (b.getCenterY() * panel.getZoomFactor());
        mouse(panel, MouseEvent.MOUSE_PRESSED, x, y, 0, 1, false);
        // The release is queued with invokeLater so the test thread stays free to press Cancel in
        // the font chooser it opens.
        SwingUtilities.invokeLater(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED,
            System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
        EditorFixture.click("Cancel");
        // Field 0 holds the text, and Apply writes it to both the foreground and the shadow text.
        type(texts(w).get(0), "Shadowed");
        press(w, "Apply");
        LxAbstractText fg = (LxAbstractText) ((LxAbstractGroup) top()).getComponent("FOREGROUND_ELEMENT");
        assertEquals(new Font("Dialog", Font.BOLD, 24), fg.getFont());
        assertEquals("Shadowed", fg.getText());
        assertEquals("Shadowed", ((LxAbstractText) ((LxAbstractGroup) top()).getComponent("SHADOW_ELEMENT")).getText());
        press(w, "Close");

        // Reopening with a rectangle selected hides the FONT button, and Apply groups that
        // rectangle.
        LxRectangle r = select(add(new LxRectangle(), "door", 40, 200));
        f.run("droppedshadow-dialog");
        assertFalse(panel.getGraph().getComponent("FONT").isVisible());
        press(w, "Apply");
        assertSame(r, ((LxAbstractGroup) top()).getComponent("FOREGROUND_ELEMENT"));
    }

    /** text-dialog: Enter sets the text; the font button sets font and size; Cancel and an empty field change nothing. */
    @Test
    public void textDialogSetsTextAndFont() {
        LxText t = select(add(new LxText(), "title", 40, 40));
        Window w = open("text-dialog");
        JTextField field = texts(w).get(0);
        type(field, "Hello");
        // postActionEvent acts as Enter in the field and sets the text at once.
        EditorFixture.edt(() -> field.postActionEvent());
        assertEquals("Hello", t.getText());
        // The font button's text is the current font name, style and size.
        AbstractButton font = buttons(w, "Dialog.plain 12").get(0);
        // Queued, because the font chooser it opens would block the test thread.
        SwingUtilities.invokeLater(font::doClick);
        Window chooser = EditorFixture.click("Cancel");
        // Waits until the cancelled chooser is gone before checking that the font is still plain.
        while (onEdt(chooser::isShowing)) {
            EditorFixture.sleep(20);
        }
        assertEquals(Font.PLAIN, t.getFont().getStyle());
        SwingUtilities.invokeLater(font::doClick);
        chooser = window("Font");
        JSpinner size = EditorFixture.find(chooser, JSpinner.class, null);
        EditorFixture.edt(() -> size.setValue(Integer.valueOf(24)));
        click(EditorFixture.find(chooser, JCheckBox.class, "Bold"));
        press(chooser, "OK");
        // Flushes the EDT so the chooser's OK has been fully handled.
        onEdt(() -> null);
        assertEquals(new Font("Dialog", Font.BOLD, 24), t.getFont());
        // Setting a text's font also sets the graph's default font.
        assertEquals(t.getFont(), f.graph.getDefaultFont());
        // An empty field with Apply leaves the text as "Hello".
        type(field, "");
        press(w, "Apply");
        assertEquals("Hello", t.getText());
    }

    /** The text toolbar: size 24 and bold on a text area, its lines kept; text-toolbar hides and shows the bar. */
    @Test
    public void textToolbarSizeBoldAndToggle() {
        LxTextArea a = select(add(new LxTextArea(), "note", 40, 40));
        TextPropertiesToolbar bar = EditorFixture.find(f.frame, TextPropertiesToolbar.class, null);
        // Flushes the EDT so the toolbar has reacted to the new selection before its combos are
        // read.
        onEdt(() -> null);
        List<JComboBox> combos = EditorFixture.findAll(bar, JComboBox.class);
        // Combo 1 is the size combo, enabled while a text area is selected.
        assertTrue(combos.get(1).isEnabled());
        EditorFixture.edt(() -> combos.get(1).setSelectedItem("24"));
        // Only the toolbar's direct JButton children, in order.
        List<JButton> b = new ArrayList<JButton>();
        for (Component k : bar.getComponents()) {
            if (k instanceof JButton) {
                b.add((JButton) k);
            }
        }
        // After the first button is pressed the area is at size 24 and bold.
        click(b.get(0));
        assertEquals(24, a.getFont().getSize());
        assertTrue(a.getFont().isBold());
        // Pressing buttons 2 and 3 leaves the area's two lines of text as they were.
        click(b.get(2));
        assertEquals("Text area\nof several lines", a.getText());
        click(b.get(3));
        click(b.get(2));
        assertEquals("Text area\nof several lines", a.getText());

        // Each run of text-toolbar flips the bar's visibility.
        f.run("text-toolbar");
        assertFalse(bar.isVisible());
        f.run("text-toolbar");
        assertTrue(bar.isVisible());
    }

    /** clip-dialog: Apply before Grab, or with the clip selected, is refused; the grabbed circle clips the picture; Esc is the view's again; Close right after a grab. */
    @Test
    public void clipAndDetachClip() {
        LxRectangle pic = select(add(new LxRectangle(), "pic", 40, 40));
        LxCircle lens = add(new LxCircle(), "lens", 150, 30);
        JComponent v = (JComponent) f.graph.getView(0);
        Window w = open("clip-dialog");
        // Apply before any grab is refused with a message.
        assertEquals("Grab the clip shape first.", pressFor(w, "Apply"));
        // While waiting for the grab, the selected picture is hidden.
        press(w, "Grab");
        assertFalse(pic.isVisible());
        // The click at (180, 60) lands on the lens and ends the grab; the picture shows again and
        // stays selected.
        click(v, 180, 60, 0, 1);
        assertTrue(pic.isVisible() && pic.isSelected());
        select(pic, lens);
        // The grabbed lens may not also be selected; the picture gets no clip.
        assertEquals("The clip shape must not be part of the selection.", pressFor(w, "Apply"));
        assertNull(pic.getClipComponent());
        select(pic);
        press(w, "Apply");
        assertSame(lens, pic.getClipComponent());
        // No Escape action is left on the view, so grab mode has ended.
        assertNull(v.getActionForKeyStroke(ESC));
        f.run("detach-clip");
        assertNull(pic.getClipComponent());
        // Also checks that Close works straight after a grab.
        grabThenClose(w, 180, 60);
    }

    /** attach-trajectory-dialog: the ball goes onto the grabbed path and advances; animation-speed slows it; detach stops it; Close right after a grab. */
    @Test
    public void trajectoryAnimationSpeedAndDetach() {
        add(new LxPolyline(), "path", 100, 100);
        LxCircle ball = select(add(new LxCircle(), "ball", 300, 300));
        Window w = open("attach-trajectory-dialog");
        assertEquals("Grab the trajectory first.", pressFor(w, "Apply"));
        press(w, "Grab");
        // (120, 120) lands on the path, which becomes the grabbed trajectory.
        click((Component) f.graph.getView(0), 120, 120, 0, 1);
        // 150 in the first field is refused, and no trajectory is attached.
        type(texts(w).get(0), "150");
        assertNotNull(pressFor(w, "Apply"));
        assertNull(ball.getTrajectory());
        type(texts(w).get(0), "0");
        type(texts(w).get(1), "10");
        press(w, "Apply");
        // 0 in the first field with 10 in the second gives an increment of 0.1.
        assertEquals(0.1, ball.getTrajectoryIncrement(), 1e-9);
        // More than 4 distinct positions in 600 ms shows the ball is moving along the path.
        assertTrue(positions(ball, 600) > 4);

        Window speed = open("animation-speed-dialog");
        // −5 is refused; 1000 slows the animation to at most 2 positions in 600 ms.
        type(texts(speed).get(0), "-5");
        assertNotNull(pressFor(speed, "Apply"));
        type(texts(speed).get(0), "1000");
        press(speed, "Apply");
        assertTrue(positions(ball, 600) <= 2);

        f.run("detach-trajectory");
        assertNull(ball.getTrajectory());
        // After detaching, the ball is seen at only one place.
        assertEquals(1, positions(ball, 300));
        grabThenClose(w, 120, 120);
    }

    /** share-style-dialog: the selection takes the grabbed circle's style (a group is passed over); detach-style parts them; Close right after a grab. */
    @Test
    public void shareAndDetachStyle() {
        // a, b and group g (holding inner) are selected; the red circle at (250, 20) is the style
        // source.
        LxRectangle a = add(new LxRectangle(), "a", 20, 20), b = add(new LxRectangle(), "b", 120, 20);
        LxGroup g = add(new LxGroup(), "g", 0, 0);
        LxRectangle inner = add(new LxRectangle(), "inner", 20, 120);
        EditorFixture.edt(() -> g.add(inner));
        LxCircle red = add(new LxCircle(), "red", 250, 20);
        select(a, b, g);
        Window w = open("share-style-dialog");
        assertEquals("Grab the object whose style is to be shared first.", pressFor(w, "Apply"));
        press(w, "Grab");
        // (280, 50) lands on the red circle.
        click((Component) f.graph.getView(0), 280, 50, 0, 1);
        press(w, "Apply");
        assertSame(red.getStyle(), a.getStyle());
        assertSame(red.getStyle(), b.getStyle());
        assertNull(((JComponent) f.graph.getView(0)).getActionForKeyStroke(ESC));
        // The style object is shared, so a change through red shows in b.
        EditorFixture.edt(() -> red.setLineThickness(5));
        assertEquals(5f, b.getLineThickness(), 0);

        // Detaching a (and g) gives a its own style: a's new thickness 1 leaves b, still sharing
        // with red, at 5.
        select(a, g);
        f.run("detach-style");
        assertNotSame(red.getStyle(), a.getStyle());
        EditorFixture.edt(() -> a.setLineThickness(1));
        assertEquals(5f, b.getLineThickness(), 0);
        grabThenClose(w, 280, 50);
    }

    /** layer-assignment-dialog: the box goes on layer 3 only, ticked in the table; a view hiding 3 no longer shows it. */
    @Test
    public void layerAssignment() {
        LxRectangle r = select(add(new LxRectangle(), "box", 20, 20));
        Window w = open("layer-assignment-dialog");
        JTable table = EditorFixture.find(w, JTable.class, null);
        // The box starts on layer 0 only; clicking the editor's button in column 1 at row 0
        // unticks it and at row 3 ticks it.
        for (int row : new int[] { 0, 3 }) {
            onEdt(() -> {
                table.editCellAt(row, 1);
                ((AbstractButton) table.getEditorComponent()).doClick();
                // Stops editing if the click did not, so each value is committed before Apply.
                if (table.isEditing()) {
                    table.getCellEditor().stopCellEditing();
                }
                return null;
            });
        }
        press(w, "Apply");
        assertTrue(r.getLayer(3));
        assertFalse(r.getLayer(0));
        LxAbstractView v = f.graph.getView(0);
        // A view showing only layer 0 finds no component at (40, 40), where the box is.
        onEdt(() -> {
            LxLayers l = new LxLayers();
            l.setLayer(0, true);
            v.setLayers(l);
            return null;
        });
        assertNull(v.getLxComponentAt(40, 40));
    }

    /** browser-dialog: the tree of a group; a child renamed; a locked one refused. */
    @Test
    public void browserRenamesChildren() {
        LxGroup door = door();
        select(door);
        // runLater, then window() waits for the browser dialog to show.
        f.runLater("browser-dialog");
        Window w = window("Object Browser");
        JTree tree = EditorFixture.find(w, JTree.class, null);
        EditorFixture.edt(() -> tree.expandRow(0));
        // The root expanded shows the group and its two children: 3 rows.
        assertEquals(3, (int) onEdt(tree::getRowCount));
        // Row 2 is panel, the group's component 1.
        assertNull(rename(tree, 2, "leaf"));
        assertEquals("leaf", door.getComponent(1).getName());
        EditorFixture.edt(() -> door.getComponent(0).setLocked(true));
        // Once frame is locked its rename is refused, and the name stays "frame".
        assertEquals("This object is locked: its name cannot be changed.", rename(tree, 1, "x"));
        assertEquals("frame", door.getComponent(0).getName());
        EditorFixture.click("Close");
    }

    /** browser-dialog: the parameters and attributes dialogs show the clicked object, and apply to it. */
    @Test
    public void browserParametersAndAttributesShowTheObject() {
        LxGroup door = door();
        select(door);
        f.runLater("browser-dialog");
        JTree tree = EditorFixture.find(window("Object Browser"), JTree.class, null);
        // Expands and selects the root row on the EDT and reads its bounds to aim the click.
        Rectangle row = onEdt(() -> {
            tree.expandRow(0);
            tree.setSelectionRow(0);
            return tree.getRowBounds(0);
        });
        // A right-button press with the popup trigger set on the group's row opens Object
        // Parameters.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, row.x + 10, row.y + 10, 1, true, MouseEvent.BUTTON3)));
        Window p = window("Object Parameters");
        List<JCheckBox> boxes = EditorFixture.findAll(p, JCheckBox.class);
        // Checkboxes are read by position: box 6 is enabled but not yet ticked, and ticking it
        // with Apply turns on blinking.
        assertFalse(boxes.get(0).isSelected());
        assertTrue(boxes.get(1).isSelected());
        assertFalse(boxes.get(6).isSelected());
        assertTrue(boxes.get(6).isEnabled());
        click(boxes.get(6));
        press(p, "Apply");
        assertTrue(door.isBlinkingEnabled());
        assertFalse(door.isLocked());
        press(p, "Close");

        Rectangle frameRow = onEdt(() -> tree.getRowBounds(1));
        // A double click on row 1, frame, opens its Attributes dialog showing frame's red paint.
        SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, frameRow.x + 10, frameRow.y + 10, 2, false, MouseEvent.BUTTON1)));
        Window a = window("Attributes");
        assertEquals(Color.red, EditorFixture.find(a, LxAttributesPanel.class, null).getPaint());
        press(a, "Close");
        EditorFixture.click("Close");
    }

    /** find-dialog: by name with a pattern, by class, no hit; a chosen row selects its object. */
    @Test
    public void findByNameAndClass() {
        LxRectangle d1 = add(new LxRectangle(), "door1", 20, 20);
        add(new LxRectangle(), "door2", 120, 20);
        LxCircle c = add(new LxCircle(), "window", 220, 20);
        Window w = open("find-dialog");
        click(EditorFixture.find(w, JCheckBox.class, "Wildcards (* and ?)"));
        // With wildcards, "door*" matches door1 and door2 but not window.
        assertEquals("[door1, door2]", search(w, "door*").toString());
        JTable table = EditorFixture.find(w, JTable.class, null);
        // Selecting a result row selects its object in the drawing.
        EditorFixture.edt(() -> table.setRowSelectionInterval(0, 0));
        assertTrue(d1.isSelected());
        click(EditorFixture.find(w, JCheckBox.class, "Wildcards (* and ?)"));
        click(EditorFixture.find(w, JRadioButton.class, "By class"));
        // Searching by class, "circle" finds the one LxCircle, named window.
        assertEquals("[window]", search(w, "circle").toString());
        assertEquals("[Nothing found]", search(w, "zzz").toString());
        // The "Nothing found" row stands for no object, so selecting it selects nothing.
        EditorFixture.edt(() -> table.setRowSelectionInterval(0, 0));
        assertFalse(c.isSelected());
    }

    /** find-dialog patterns: each fragment is used once, in order, and the pattern covers the whole name. */
    @Test
    public void findPatternsMatchWholeNames() {
        for (String n : new String[] { "abx", "ab", "a", "abab", "abb" }) {
            add(new LxRectangle(), n, 20, 20);
        }
        Window w = open("find-dialog");
        click(EditorFixture.find(w, JCheckBox.class, "Wildcards (* and ?)"));
        // "*ab*b*" needs "ab" and then a later "b": abab and abb match; abx and ab have no b after
        // their ab.
        assertEquals("[abab, abb]", search(w, "*ab*b*").toString());
        // "ab*b" must start with ab and end with a further b, so "ab" alone fails: its only b is
        // used by the first fragment.
        assertEquals("[abab, abb]", search(w, "ab*b").toString());
        // No name starts with a and ends with a second a; "a" has only one a, which a single
        // fragment uses up.
        assertEquals("[Nothing found]", search(w, "a*a").toString());
        assertEquals("[ab]", search(w, "ab").toString());
        // "a?*" needs a then at least one more character, so only "a" is left out.
        assertEquals("[abx, ab, abab, abb]", search(w, "a?*").toString());
    }

    // ---- helpers ----

    private <T extends LxComponent> T add(T c, String name, double x, double y) {
        return onEdt(() -> {
            f.graph.add(c);
            c.setName(name);
            // Groups and links are only added and named, not moved.
            if (!(c instanceof LxGroup) && !(c instanceof LxLink)) {
                c.setLocation(new Point2D.Double(x, y));
            }
            return c;
        });
    }

    /** A group "door" of a red "frame" and a "panel". */
    private LxGroup door() {
        // frame goes in first, so it is door's component 0 and panel is component 1.
        LxRectangle frame = add(new LxRectangle(), "frame", 20, 20), panel = add(new LxRectangle(), "panel", 30, 30);
        LxGroup door = add(new LxGroup(), "door", 0, 0);
        return onEdt(() -> {
            frame.setPaint(Color.red);
            door.add(frame);
            door.add(panel);
            return door;
        });
    }

    @SafeVarargs
    private final <T extends LxComponent> T select(T... cs) {
        // Clears the old selection first; the first argument is returned for chaining, so at least
        // one is needed.
        onEdt(() -> {
            f.graph.unselectAll();
            for (LxComponent c : cs) {
                c.setSelected(true);
            }
            return null;
        });
        return cs[0];
    }

    /** Grabs at x, y and at once presses Close, which closes the dialog. */
    private void grabThenClose(Window w, int x, int y) {
        press(w, "Grab");
        // The click ends the grab just before Close is pressed.
        click((Component) f.graph.getView(0), x, y, 0, 1);
        press(w, "Close");
        assertFalse(w.isShowing());
    }

    private LxComponent top() {
        // The component added last, at the end of the drawing's list.
        return f.graph.getComponent(f.graph.getComponentCount() - 1);
    }

    private Window open(String id) {
        f.run(id);
        // Returns the window held by the dialog field of the action that was just run.
        return (Window) ((AbstractDialogAction) f.action(id))._dialog.getDialog();
    }

    /** The showing dialog with this title, waited for. */
    private static Window window(String title) {
        // Up to 100 tries 50 ms apart; fails the test if no showing dialog has that exact title.
        for (int i = 0; i < 100; i++) {
            Window found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof Dialog && title.equals(((Dialog) w).getTitle())) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            EditorFixture.sleep(50);
        }
        throw new AssertionError("no window " + title);
    }

    private static List<JTextField> texts(Window w) {
        // Text fields in component order; tests pick fields by index.
        return onEdt(() -> EditorFixture.findAll(w, JTextField.class));
    }

    private static List<AbstractButton> buttons(Window w, String text) {
        List<AbstractButton> l = new ArrayList<AbstractButton>();
        for (AbstractButton b : EditorFixture.findAll(w, AbstractButton.class)) {
            // Exact text match, in component order.
            if (text.equals(b.getText())) {
                l.add(b);
            }
        }
        return l;
    }

    private static void type(JTextField t, String s) {
        EditorFixture.edt(() -> t.setText(s));
    }

    private static void slide(JSlider s, int value) {
        EditorFixture.edt(() -> s.setValue(value));
    }

    private static void click(AbstractButton b) {
        EditorFixture.edt(() -> b.doClick());
    }

    private static void press(Window w, String text) {
        // Presses the first button with that text.
        click(buttons(w, text).get(0));
    }

    /** Clicks the button; returns the message of the error box it opened (closed), or null. */
    private static String pressFor(Window w, String text) {
        return EditorFixture.messageAfter(buttons(w, text).get(0)::doClick);
    }

    private static void mouse(Component c, int id, int x, int y, int mods, int clicks, boolean popup) {
        onEdt(() -> {
            // Right button if the modifiers carry BUTTON3_DOWN_MASK; presses also get
            // BUTTON1_DOWN_MASK, releases get the modifiers as given, e.g. 0 for a plain left
            // click.
            int button = (mods & InputEvent.BUTTON3_DOWN_MASK) != 0 ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
            c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
                id == MouseEvent.MOUSE_RELEASED ? mods : mods | InputEvent.BUTTON1_DOWN_MASK, x, y, clicks, popup, button));
            return null;
        });
    }

    private static void click(Component c, int x, int y, int mods, int clicks) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, mods, clicks, false);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, mods, clicks, false);
    }

    /** Clicks the named part of the panel, in edit mode 1. */
    private static void operate(LxView panel, String name) {
        Rectangle2D b = panel.getGraph().getComponent(name).getBounds2D();
        // Drawing coordinates times zoom give view pixels, e.g. a centre at 50 at zoom 2 is pixel
        // 100.
        click(panel, (int) (b.getCenterX() * panel.getZoomFactor()), (int) (b.getCenterY() * panel.getZoomFactor()), 0, 1);
    }

    private List<String> edits() {
        List<String> l = new ArrayList<String>();
        // Records each edit's presentation name as it is posted, so callers can inspect the list
        // after acting.
        EditorFixture.edt(() -> f.graph.addUndoableEditListener(e -> l.add(e.getEdit().getPresentationName())));
        return l;
    }

    private static void assertBounds(Rectangle2D expected, Rectangle2D actual) {
        // Rounds each actual value to the nearest integer first, so 114.9999 after a rotation
        // compares equal to 115.
        assertTrue(expected + " != " + actual, expected.getFrame().equals(new Rectangle2D.Double(Math.rint(actual.getX()),
            Math.rint(actual.getY()), Math.rint(actual.getWidth()), Math.rint(actual.getHeight()))));
    }

    /** The number of places c is seen at in ms milliseconds. */
    private static int positions(LxComponent c, long ms) {
        Set<Point2D> seen = new HashSet<Point2D>();
        // Samples the location every 20 ms until the time runs out; the set keeps distinct points
        // only.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; EditorFixture.sleep(20)) {
            seen.add(onEdt(c::getLocation));
        }
        return seen.size();
    }

    /** Double-clicks the name of the tree's row and types name; returns the error shown instead, or null. */
    private static String rename(JTree tree, int row, String name) {
        Rectangle r = onEdt(() -> tree.getRowBounds(row));
        // A double click near the right end of the row's bounds opens the name editor; any error
        // box's text comes back instead.
        String error = EditorFixture.messageAfter(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, r.x + r.width - 10, r.y + 10, 2, false, MouseEvent.BUTTON1)));
        if (error == null) {
            onEdt(() -> {
                JTextField t = null;
                // The editor's text field is searched for among the tree's children, skipping the
                // renderer pane and keeping the first one found.
                for (Component k : tree.getComponents()) {
                    t = k instanceof javax.swing.CellRendererPane || t != null ? t : EditorFixture.find(k, JTextField.class, null);
                }
                t.setText(name);
                // postActionEvent commits the typed name as Enter would.
                t.postActionEvent();
                return null;
            });
        }
        return error;
    }

    /** Searches text; the names listed. */
    private static List<String> search(Window w, String text) {
        return onEdt(() -> {
            JComboBox<?> box = EditorFixture.find(w, JComboBox.class, null);
            // Types into the combo's editor, presses Search, then reads column 0 of every result
            // row.
            box.getEditor().setItem(text);
            buttons(w, "Search").get(0).doClick();
            JTable t = EditorFixture.find(w, JTable.class, null);
            List<String> names = new ArrayList<String>();
            for (int i = 0; i < t.getRowCount(); i++) {
                names.add(String.valueOf(t.getValueAt(i, 0)));
            }
            return names;
        });
    }
}
