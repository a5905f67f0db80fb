/*
 * Dialog that switches the selected polylines and general paths between open and closed. Two
 * toggle buttons share a ButtonGroup; a listener on the closed button records the state in _closed
 * and applies it to every unlocked selected polyline or general path. _update reads the current
 * selection and sets the buttons to the majority state, raising _updating so that this
 * programmatic change is not written back. recalcEnabled keeps a running count from selection
 * notifications and enables the action while that count is positive.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGeneralPath;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractPolyline;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PolygonDialogAction extends AbstractDialogAction implements Constants, SelectionEnabled {

    private static final String ACTION                  = "polygon-dialog";
    private static final String DIALOG_CLOSURE_STR      = "polygon-dialogClosureLabel";
    private static final String DIALOG_TITLE            = "polygon-dialogTitle"; 

   /**
    * Count of selected unlocked polygons.
    */
    private int attCount = 0;

   /**
    * The default is: the polygon is open.
    */
    private boolean _closed = false;
    /**
     * True while _update sets the buttons, so the change listener records the state without
     * calling _apply.
     */
    private boolean _updating = false;
    private JToggleButton _close = null;
    private JToggleButton _open = null;
           
    /**
     * Create a new polypolgon dialog.
     */      
    public PolygonDialogAction(LxAbstractGraph g) 
    {          
        super(ACTION,
              BLANK,
              BLANK,
              "com/gardaria/jloox/editor/images/polygons.gif", false);

        _graph = g;
    }

    /**
     * Process an action called.
     *
     * @param e The action event.
     */
    public void processAction(ActionEvent e) 
    {          
        // Reopening refreshes the buttons from whatever is selected now.
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            _update(); /// update the open/closed attribute
            return;
        }
            
        Icon on_icon  = Resources.getIcon("com/gardaria/jloox/editor/images/polyclosed.gif");
        Icon off_icon = Resources.getIcon("com/gardaria/jloox/editor/images/polyopen.gif");
        
        // Both buttons start from _closed, so exactly one of them is selected.
        _close = new JToggleButton(on_icon, _closed);
        _open  = new JToggleButton(off_icon, !_closed);
        
        // Only _close has a listener; choosing _open makes the group deselect _close, which also
        // fires here with isSelected() false.
        _close.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                JToggleButton button = (JToggleButton) e.getSource();
                _closed  = button.isSelected();
                if (!_updating)
                    _apply();
            }

            
        });

        JPanel toggle_panel = new JPanel();
        JPanel center_panel = new JPanel();
        JPanel center_panel_north = new JPanel();
        
        ButtonGroup segments = new ButtonGroup();
        segments.add(_open);
        segments.add(_close);

        center_panel.setLayout(new BoxLayout(center_panel, BoxLayout.X_AXIS));
        center_panel.add(Box.createHorizontalGlue());
        center_panel.add(_open);
        center_panel.add(Box.createHorizontalStrut(6));
        center_panel.add(Box.createHorizontalGlue());
        center_panel.add(_close);
        center_panel.add(Box.createHorizontalGlue());
        
        center_panel_north.setLayout(new BorderLayout());
        center_panel_north.add(new JLabel(Resources.get(DIALOG_CLOSURE_STR)), BorderLayout.NORTH);
        center_panel_north.add(center_panel, BorderLayout.CENTER);
        // Capping the height at the preferred height lets the vertical glue centre the panel
        // instead of stretching it.
        center_panel_north.setMaximumSize(new Dimension(center_panel_north.getMaximumSize().width, 
                                                        center_panel_north.getPreferredSize().height));
        
        toggle_panel.setLayout(new BoxLayout(toggle_panel, BoxLayout.Y_AXIS));
        toggle_panel.setBorder(stdBorder);
        toggle_panel.add(Box.createVerticalGlue());
        toggle_panel.add(center_panel_north);
        toggle_panel.add(Box.createVerticalGlue());
        
        _createDialog(_graph, Resources.get(DIALOG_TITLE), 
                      toggle_panel, null, 
                      REAPPLY_BUTTON | UPDATE_BUTTON); 
                      
        _update(); /// update the open/closed attribute
    }

    protected void _apply() 
    {        
        // Locked objects are skipped, and components of other types are left untouched.
        LxComponent[] objs = _graph.getUnlockedSelectedObjects();
        for(int i=0; i<objs.length; i++){
            LxComponent oc = objs[i];            
            if((oc instanceof LxAbstractPolyline))
                ((LxAbstractPolyline)oc).setClosed(_closed);
            if((oc instanceof LxAbstractGeneralPath))
                ((LxAbstractGeneralPath)oc).setClosed(_closed);
        }
    }
    
    protected void _update()
    {        
        LxComponent[] objs = _graph.getUnlockedSelectedObjects();
        int count = 0, closed_count = 0;
        
        for(int i=0; i<objs.length; i++){
            LxComponent oc = objs[i];            
            if((oc instanceof LxAbstractPolyline)) {
                count++;
                if(((LxAbstractPolyline)oc).isClosed())
                    closed_count++;
            }
            if((oc instanceof LxAbstractGeneralPath)) {
                count++;
                if(((LxAbstractGeneralPath)oc).isClosed())
                    closed_count++;
            }
        }

        // With no polylines or general paths selected, both _closed and the buttons keep their
        // previous state.
        if(count > 0) {        
            // Closed wins when at least half the shapes are closed: with 1 of 3 closed, 2 >= 3 is
            // false, giving open; with 2 of 4 closed, 4 >= 4 gives closed, so ties go to closed.
            _closed = ((closed_count << 1) >= count);
            _updating = true;
            if(_closed)
                _close.setSelected(true);
            else 
                _open.setSelected(true);
            _updating = false;            
        }               
    }

    public void recalcEnabled(LxComponent cmp)
    {
        // Components of other types never change the count.
        if ( !(cmp instanceof LxAbstractPolyline) && !(cmp instanceof LxAbstractGeneralPath))
            return;
        // A selection of an unlocked shape counts up, and any other notification counts down.
        if (! cmp.isLocked() && cmp.isSelected())
            attCount++;
        else
            attCount--;

        setEnabled(attCount > 0);

    }

}
