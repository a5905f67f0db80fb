/*
 * Dialog that groups the unlocked selected objects into a new LxPushButton. The dialog body is a
 * fixed picture drawn by an anonymous component: a raised shaded shape and a push button in its
 * pressed "ON" and raised "OFF" looks, each labelled with an arrow. Pressing Apply checks
 * checkParts, refuses a selection that already contains a push button, and otherwise adds every
 * unlocked selected object to a new button, which is added to the graph and selected. _update is
 * empty, so reopening only shows the dialog again.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractPushButton;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxPushButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;

final class PushButtonDialogAction extends AbstractDialogAction implements Constants {

    private static final String ACTION              = "create-pushbutton-dialog";
    private static final String DIALOG_TITLE        = "create-pushbutton-dialogTitle"; 
    private static final String DIALOG_MESSAGE      = "create-pushbutton-dialogMessage"; 

    /**
     * Create a push button dialog action.
     */      
    public PushButtonDialogAction(LxAbstractGraph g) 
    {          
        super(ACTION,
              BLANK,
              BLANK,
              "com/gardaria/jloox/editor/images/pushbutton.gif", true);

        _graph = g;
    }

    /**
     * Process an action called.
     *
     * @param e The action event.
     */
    public void processAction(ActionEvent e) 
    {          
        // Once built, the dialog is only shown again; _update has nothing to refresh.
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update();
            return;
        }
        
        final JPanel   panel1       = new JPanel();
        final JPanel   panel2       = new JPanel();
        // Paints at fixed coordinates that fit its 300x100 preferred size.
        final JComponent  drawing   = new JComponent() {

                 final public Color DYNOColor =  new Color(0x70D0);

                 // Draws a horizontal line from x to xx with an arrowhead at x, made of two
                 // 5-pixel strokes rising and falling 3 pixels.
                 public void drawLeftArrow(Graphics g, int x, int xx, int y) {
		     g.drawLine(x, y, xx, y);
		     g.drawLine(x, y, x + 5, y - 3);
		     g.drawLine(x, y, x + 5, y + 3); 
                 }

                 // Same as drawLeftArrow but with the arrowhead at the right end xx.
                 public void drawRightArrow(Graphics g, int x, int xx, int y) { 
		     g.drawLine(x, y, xx, y);
		     g.drawLine(xx, y, xx - 5, y - 3);
		     g.drawLine(xx, y, xx - 5, y + 3);
                 }

                 public void paint(Graphics g) {
                     /* a shadowed shape */
                     int i;
                     g.setColor(Color.lightGray);
                     // Body from (20,30) to (110,90); the loops below add a 2-pixel bevel inside
                     // its edges.
                     g.fillRect(20, 30, 90, 60); 
                     g.setColor(Color.lightGray.brighter().brighter());
                     // Light top and left edges with dark bottom and right edges make the shape
                     // look raised.
                     for (i = 0; i < 2; i++) { 
                         g.drawLine(20 + i, 30 + i, 110 - i, 30 + i); 
                         g.drawLine(20 + i, 30 + i, 20 + i, 90 - i); 
                     } 
                     g.setColor(Color.lightGray.darker().darker());
                     for (i = 0; i < 2; i++) { 
                         g.drawLine(20 + i, 90 - i, 110 - i, 90 - i); 
                         g.drawLine(110 - i, 30 + i, 110 - i, 90 - i); 
                     } 
                     g.setFont(new Font("courier", Font.PLAIN, 12)); 
                     g.setColor(Color.black);
                     g.drawString("SHADOWED SHAPE", 5, 20);
                     
                     int x = 150;
                     int y = 30;

                     /* "on" state */
                     g.setFont(new Font("courier", Font.PLAIN, 14)); 
                     // The pressed look reverses the bevel: dark top and left edges, light bottom
                     // and right edges, on a darker face at (150,30).
                     g.setColor(Color.lightGray.darker());
                     g.fillRect(x, y, 60, 40);
                     g.setColor(Color.lightGray.darker().darker());
                     for (i = 0; i < 2; i++){
			g.drawLine(x + i, y + i, x + 60 - i, y + i);
			g.drawLine(x + i, y + i, x + i, y + 40 - i);
                     }
                     g.setColor(Color.lightGray.brighter().brighter());
                     for (i = 0; i < 2; i++) {
			g.drawLine(x + i, y + 40 - i, x + 60 - i, y + 40 - i);
			g.drawLine(x + 60 - i, y + i, x + 60 - i, y + 40 - i);
                     }
                     
                     /* the text */
                     g.setColor(Color.black);
                     // The label sits 19 pixels in and 25 down, here at (169,55).
                     g.drawString("OK", x + 15 + 4, y + 12 + 13);
                     
                     /* the arrow */
                     drawLeftArrow(g, x + 60 + 1, x + 60 + 40, y + 10);
                     g.drawString("ON", x + 60 + 45, y + 10); 

                     // The raised look is drawn 20 pixels right and down, at (170,50), overlapping
                     // the lower right of the pressed one.
                     x += 20;
                     y += 20;

                     /* "off" state */
                     g.setColor(Color.lightGray);
                     g.fillRect(x, y, 60, 40);
                     g.setColor(Color.lightGray.brighter().brighter());
                     for (i = 0; i<2; i++) {
                         g.drawLine(x + i, y + i, x + 60 - i, y + i);
                         g.drawLine(x + i, y + i, x + i, y + 40 - i);
                     }
                     g.setColor(Color.lightGray.darker().darker());
                     for (i = 0; i<2; i++) {
                         g.drawLine(x + i, y + 40 - i, x + 60 - i, y + 40 - i);
                         g.drawLine(x + 60 - i, y + i, x + 60 - i, y + 40 - i);
                     }
                     g.setColor(Color.black);
                     g.drawString("OK", x + 15 + 4, y + 12 + 13);
                     
                     /* the arrow */
                     drawLeftArrow(g, x + 60 + 1, x + 60 + 20, y + 10);
                     g.drawString("OFF", x + 60 + 25, y + 10); 
                 }
              };
        drawing.setPreferredSize(new Dimension(300, 100));
        // GridBagLayout with a single child centres the drawing inside the bordered panel.
        panel2.setLayout(new GridBagLayout());        
        panel2.setBorder(stdBorder);
        panel2.add(drawing);
        panel1.add(panel2, 0);
        panel1.add(Box.createVerticalStrut(6), 1);
        panel1.add(Box.createVerticalStrut(6));
        _createDialog(_graph, Resources.get(DIALOG_TITLE), 
                      panel1, Resources.get(DIALOG_MESSAGE),
                      APPLY_BUTTON | UPDATE_BUTTON); 
        _update();
    }

    protected void _apply() 
    {        
        // If checkParts fails, nothing is created.
        if (!checkParts()) {
            return;
        }
        LxComponent[] objs = _graph.getUnlockedSelectedObjects();
        boolean contains = false;
        // No button is made when any selected object is already a push button, so this action
        // never nests push buttons.
        for(int i=0; i<objs.length; i++){
            if((objs[i] instanceof LxAbstractPushButton)){
                contains = true;
            }
        }
        if(contains == true) {
            return;
        }
        // With no unlocked selection and checkParts passing, an empty button is still added and
        // selected.
        LxPushButton group = new LxPushButton();
        for(int i=0; i<objs.length; i++){
            group.add(objs[i]);
        }
        _graph.add(group);
        group.setSelected(true);
    }

    /**
     * Left empty, so the calls from processAction have no effect.
     */
    protected void _update()
    {
    }
}
