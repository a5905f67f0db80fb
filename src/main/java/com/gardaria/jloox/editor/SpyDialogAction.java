/*
 * Builds a floating inspector window that follows the mouse over the graph's first view and
 * reports on the component under it. processAction places the window using the summed offsets of
 * the view's ancestors and fills a seven-row grid of caption and value labels. It then registers a
 * motion listener that, on every move, finds the pointed component, descending into plain groups
 * through getComponent, and refreshes the labels. getComponent stores the parent offset of the
 * matched child in retx/rety, and the listener adds that offset to the child's own coordinates
 * when showing its position. Precision formats every number shown.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractGroup;
import com.gardaria.jloox.LxComponent;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

/**
 * Action showing information about the component under the mouse.
 * 
 */
final class SpyDialogAction extends LxAbstractAction implements Constants {

    /**
     * Also used as the prefix of the resource keys for the dialog title and message.
     */
    private static final String ACTION = "spy-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String DIALOG_MESSAGE = ACTION + "Message";

    /**
     * Graph being inspected; only view 0 is used, and it is cast to a Component throughout.
     */
    final LxAbstractGraph _graph;

    /**
     * Maximum number of digits Precision keeps after the decimal point; 0 drops the point as well.
     */
    private int precision = 3;
    
    /**
     * Creates a new action.
     * 
     * @param graph The graph to edit.
     */
    public SpyDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, null, true);

        _graph = graph;
    }

    /** {@inheritDoc} */
    public void processAction(ActionEvent e) {
        // When the graph sits inside an internal frame the window is attached to that frame;
        // otherwise it is attached to the parent of view 0.
        final JInternalFrame internal = Util.getInternalFrame(_graph);
        final DialogFrame frame;
        
        if(internal == null){
            frame = new DialogFrame(
                _graph.getView(0).getParent(),
                Resources.getMessage(DIALOG_TITLE, 1.0F),
                false
            );
        }
        else{
            frame = new DialogFrame(
                internal,
                Resources.getMessage(DIALOG_TITLE, 1.0F),
                false
            );
        }

        Insets insets = new Insets(3, 3, 3, 3);

        JPanel panel = new JPanel();
        panel.setBorder(new CompoundBorder(new EtchedBorder(), new EmptyBorder(insets)));
        frame.getContentPane().add(panel);
        
        // Seven rows of two columns: a right-aligned caption and its value label, filled in the
        // order they are added below.
        GridLayout gbl = new GridLayout(7,2);
        
        panel.setLayout(gbl);
        // Starts from the view's parent; that parent's own position is not counted.
        Component ancestor = _graph.getView(0).getParent();
    	
        int offsetX = 0;
    	int offsetY = 0;
    	boolean foundOffset = false;
    	
    	// Each ancestor reached by getParent adds its x/y, including a JFrame when one is reached,
    	// and the walk stops after that. Example: parent inside a panel at (10,20) whose parent is
    	// a JFrame at (100,50) gives an offset of (110,70).
    	while(!foundOffset && (ancestor != null)){
    		if(ancestor instanceof JFrame){
    		    foundOffset = true;
    		    ancestor = null;
    		}
    		else{
    		    ancestor = ancestor.getParent();
    		    
    			if(ancestor != null){
    			    offsetX += ancestor.getX();
    			    offsetY += ancestor.getY();
    			}
    		}
    	}
    	
    	
        // Initial location from the accumulated offsets.
        frame.getDialog().setLocation(offsetX, offsetY);
        JLabel labelAux = new JLabel("Object name : ");
        labelAux.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux);
        
        JLabel labelObjectName = new JLabel();
        panel.add(labelObjectName);
        
        JLabel labelAux2 = new JLabel("DYNO class : ");
        labelAux2.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux2);
        
        JLabel labelDynoClass = new JLabel();
        panel.add(labelDynoClass);
        
        JLabel labelAux3 = new JLabel("Animated : ");
        labelAux3.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux3);
        
        JLabel labelAnimated = new JLabel();
        panel.add(labelAnimated);
        
        JLabel labelAux5 = new JLabel("Position : ");
        labelAux5.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux5);
        
        JLabel labelPosition = new JLabel();
        panel.add(labelPosition);
        
        JLabel labelAux6 = new JLabel("Size : ");
        labelAux6.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux6);
    
        JLabel labelSize = new JLabel();
        panel.add(labelSize);
        
        JLabel labelAux7 = new JLabel("Pointed element : ");
        labelAux7.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux7);
        
        JLabel labelPointed = new JLabel();
        panel.add(labelPointed);
        
        JLabel labelAux8 = new JLabel("Mouse position : ");
        labelAux8.setHorizontalAlignment(JLabel.RIGHT);
        panel.add(labelAux8);
    
        JLabel labelMouse = new JLabel();
        panel.add(labelMouse);
        
    
        MouseMotionAdapter mouseListener = new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent e){
                labelMouse.setText(
                    Precision(e.getPoint().getX()) + " , " + Precision(e.getPoint().getY()));
                // getLxComponentAt gives the hit in the view. Plain groups are searched further,
                // starting from the group's own x/y, while dyno groups are reported as a whole.
                LxComponent c = _graph.getView(0).getLxComponentAt(e.getPoint());
                retx = rety = 0;
                if(c instanceof LxAbstractGroup && !(c instanceof LxAbstractDyno)){
                     c = getComponent(e,c.getX(),c.getY(),c);
                }
                if(c != null){
                    labelObjectName.setText(c.getName());
                    if (c instanceof LxAbstractDyno) {
                        String name = c.getClass().getName();
                        // Keeps only the simple class name, e.g. "a.b.Foo" becomes "Foo"; with no
                        // package, lastIndexOf gives -1 and the whole name stays.
                        name = name.substring(name.lastIndexOf('.') + 1, name.length());
                        labelDynoClass.setText(name);
                    }
                    else{
                        labelDynoClass.setText("");
                    }
                    labelAnimated.setText(
                        ( c.getTrajectory()!=null ? "Yes" : "No")
                    );
                    // retx/rety are reset on every move and change only inside getComponent, when
                    // it finds a matching child.
                    labelPosition.setText(Precision(
                            c.getX() + retx) + " , " + Precision(c.getY() + rety));
                    labelSize.setText(
                    Precision(c.getWidth()) + " x " + Precision(c.getHeight()));
                    String name = c.getClass().getName();
                    name = name.substring(name.lastIndexOf('.') + 1, name.length());
                    labelPointed.setText(name);
                }
                else{
                    labelObjectName.setText("");
                    labelDynoClass.setText("");
                    labelAnimated.setText("");
                    labelPosition.setText("");
                    labelSize.setText("");
                    labelPointed.setText("");
                    
                }
                
                
            }
        };
        
        _graph.getView(0).addMouseMotionListener(mouseListener);
        
        
        // The closing handler is attached when the window is a window (a JDialog, or a JFrame). It
        // disposes the window according to its concrete type, then removes the motion listener so
        // the closed window's labels stop being updated.
        if(frame.getDialog() instanceof Window){
            ((Window)frame.getDialog()).addWindowListener(new WindowAdapter(){
                public void windowClosing(WindowEvent e){
                    Container c = frame.getDialog();
                    if(c instanceof JDialog){
                        ((JDialog)c).dispose();
                    }
                    else{
                        if(c instanceof JInternalFrame){
                            ((JInternalFrame)c).dispose();
                        }
                        else{
                            if(c instanceof JFrame){
                                ((JFrame)c).dispose();
                            }
                        }
                    }        
                    _graph.getView(0).removeMouseMotionListener(mouseListener);
                }
            });
        }
         
        
        // Sizes the window to the grid before it is centred and shown.
        frame.pack();
        frame.center();
        frame.show();
    }
    
    /**
     * Offset of the group whose child was last matched by getComponent. The listener reads it to
     * turn child coordinates into view coordinates.
     */
    double retx = 0, rety = 0;
    
    /**
     * Returns the deepest child whose bounds, shifted by (retx, rety), contain the mouse point, or
     * p itself when none does. Bounds include both edges. Because the loop does not break, the
     * last matching child in array order wins. Example: a group at (10,10) with a child at (5,5)
     * of size 20x20; mouse at (20,20) falls inside 15..35, so the child is returned and retx=10.
     */
    final LxComponent getComponent(MouseEvent e, double retx, double rety, LxComponent p){
        LxComponent[] tempComps = ((LxAbstractGroup)p).getComponents();
        LxComponent result = p;
        
        for(int i = 0; i < tempComps.length; i++){
            if(e.getPoint().getX() >= tempComps[i].getX()+retx && 
               e.getPoint().getX() <= tempComps[i].getX()+retx+tempComps[i].getWidth() &&
                e.getPoint().getY() >= tempComps[i].getY()+rety && 
               e.getPoint().getY() <= tempComps[i].getY()+rety+tempComps[i].getHeight()){
                this.retx = retx;
                this.rety = rety;
                // Nested groups are searched with their own x/y added, and that call may overwrite
                // the stored offset with a deeper one.
                if(tempComps[i] instanceof LxAbstractGroup){
                    result = getComponent(e, retx + tempComps[i].getX(), 
                                          rety + tempComps[i].getY(), 
                                          tempComps[i]);   
                }
                else{
                    result = tempComps[i];
                }
            }
        }
            
        return result;
        
    }
    
    /**
     * Truncates the decimal text (never in E-notation) rather than rounding it. With precision 3:
     * 12.34567 gives "12.345", 5.0 gives "5", 1.0E-4 gives "0.000", and NaN gives "0".
     */
    final String Precision(double value){
        String result = Double.isNaN(value) || Double.isInfinite(value) ? Double.toString(value)
                : new java.math.BigDecimal(Double.toString(value)).toPlainString();
        int ponto = result.indexOf('.');
        // Cuts only when there are more fraction digits than precision allows.
        if (ponto > -1 && result.length() - (ponto + 1) > precision)
        {
            // Moving the index back one makes the substring end just before the point, so with
            // precision 0, 7.8 gives "7".
            if (precision == 0) // truncate without decimal point
                ponto--;
            result = result.substring(0, ponto + precision + 1);
        } else if (result.endsWith(".0"))
            result = result.substring(0, ponto);
        if (result.equals("NaN"))
            result = "0";
        return result;
        
        
    }
    
}
