/*
 * Builds a dialog holding a tabbed palette of graph views, from which shapes can be copied into
 * the main graph. Tabs come from the "palette" resource through GUI.configureTabPane, or from
 * files the user imports, each tab being a scroll pane around a view. A view carrying a
 * "paletteKey" client property is filled through GUI.configureTab the first time its tab is shown.
 * _old_graph marks the graph of the visible tab, which alone carries _item_lstnr, so the copy
 * button follows that graph's selection and copying reads from it. The dialog is built on the
 * first action and only shown again afterwards.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxGraph;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class PaletteDialogAction extends AbstractDialogAction implements Constants {

    private static final String PALETTE           = "palette";
    private static final String ACTION            = "palette-dialog";
    private static final String DIALOG_TITLE      = "palette-dialogTitle"; 
    private static final String IMPORT_LABEL      = "palette-dialogImportLabel";
    private static final String IMPORT_TIP        = "palette-dialogImportTooltip";
    private static final String COPY_LABEL        = "palette-dialogCopyLabel";
    private static final String COPY_TIP          = "palette-dialogCopyTooltip";
    private static final String IMPORTED_TIP      = "palette-dialogImportedTooltip";

    /**
     * Created in _createDialog; null until the dialog has first been built.
     */
    private JTabbedPane         _pane             = null;
    /**
     * Graph of the visible tab, which alone has _item_lstnr attached; null between a tab switch
     * and the next _loadSelectedPane.
     */
    private LxAbstractGraph     _old_graph        = null;
    
    private ItemListener _item_lstnr = new ItemListener() {
        public void itemStateChanged(ItemEvent e) 
        {
            LxAbstractGraph graph = (LxAbstractGraph) e.getSource();
            // The copy button is enabled only while the visible palette graph has at least one
            // selected object.
            _custom2Button.setEnabled(graph.getSelectedObjectCount() > 0);
        }
    };

    /**
     * Creates a palette dialog action.
     */      
    public PaletteDialogAction(LxAbstractGraph g) 
    {
        super(ACTION,
              BLANK,
              BLANK,
              "com/gardaria/jloox/editor/images/palette.gif", true);
              
        _graph = g;
    }

    /**
     * Process an action called.
     *
     * @param e The action event.
     */
    public void processAction(ActionEvent e) 
    {          
        // Once built, the dialog is reused: shown again with focus restored rather than rebuilt.
        if (_dialog != null) {
            _dialog.show();
            _focusButton.requestFocus();
            return;
        }
        _createDialog();
    }

    /**
     * Invoked when the import from palette button
     * is pressed.
     */
    protected void _custom1Action() 
    {          
        FileDialog dialog = new FileDialog();
        // Cancelling the chooser leaves the tabs unchanged.
        if (dialog.showOpenDialog(_pane) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        URL url = null;
        try {
            // A file that cannot be turned into a URL aborts quietly, before any tab is added.
            url = dialog.getSelectedFile().toURL();
        } catch(Exception ex) {        
            return;
        }
        LxAbstractGraph graph = new LxGraph();

        LxAbstractView view = graph.addView();
        view.setEditMode(1);
        view.setDropMode(0);
        view.setDragMode(1);
        view.setPreferredSize(new Dimension(1000,1000));
        view.setAntialiasingActivated(true);
        
        JScrollPane scroller = new JScrollPane(view);
        // Remembered so the previous tab can be reselected if loading the file fails.
        Component saved_comp = _pane.getSelectedComponent();  
        // The tab title is the last part of the URL path, so a file at /a/b/shapes.jlx gives the
        // tab "shapes.jlx".
        _pane.addTab((new File(url.getFile())).getName(), null, scroller, 
                     Resources.get(IMPORTED_TIP));
        // Selecting the new tab fires the change listener, which moves _item_lstnr onto the new
        // graph before the file is read.
        _pane.setSelectedComponent(scroller);
        
        // On failure the empty tab is dropped and the earlier tab, if any, is selected again.
        if (!OpenAction._loadFile(url, graph, false)) {
            _pane.remove(scroller);
            if (saved_comp != null) _pane.setSelectedComponent(saved_comp);
        }
        else {
            GUI.trackSelection(view);        
        }
    }
    
    /**
     * Invoked when the copy to top window button
     * is pressed.
     */
    protected void _custom2Action() 
    {          
        // Reads the selection of the visible palette graph; the button is only enabled while that
        // selection is non-empty.
        LxComponent[] comps = (LxComponent[]) _old_graph.getSelectedObjects();
        _graph.copyToClipboard(comps);
    }

    void _createDialog()
    {         
        _pane = new JTabbedPane();
        _pane.setPreferredSize(new Dimension(480,320));

        // Requests both custom buttons, which are served by _custom1Action (import) and
        // _custom2Action (copy).
        _createDialog(_graph, Resources.get(DIALOG_TITLE), _pane, null, CUSTOM1_BUTTON | CUSTOM2_BUTTON);
        _dialog.setSize(500, 400);

        /**
         * Configure the import and copy buttons...
         */ 
        
        String str = Resources.get(IMPORT_LABEL);
        // The import button is shown only when its label resource exists and is non-empty.
        if (str != null && !str.equals("")) {
            _custom1Button.setVisible(true);
            _custom1Button.setText(str); 
            _custom1Button.setToolTipText(Resources.get(IMPORT_TIP));
        }
        else
            _custom1Button.setVisible(false);
            
        _custom2Button.setText(Resources.get(COPY_LABEL));
        _custom2Button.setToolTipText(Resources.get(COPY_TIP));
        // Stays disabled until a palette graph reports a selection through _item_lstnr.
        _custom2Button.setEnabled(false);
                
        /**
         * Read palette properties from the resources...
         */       
        if (Resources.get(PALETTE) != null) {
            // The first tab is loaded by hand here, because the change listener below is not yet
            // registered.
            GUI.configureTabPane(_pane, PALETTE);
            _loadSelectedPane();
        }
        
        // On each tab switch the old graph's selection is cleared and its listener removed first,
        // so only one graph ever drives the copy button.
        _pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (_old_graph != null) {
                    _old_graph.unselectAll();
                    _old_graph.removeItemListener(_item_lstnr);
                    _old_graph = null;
                }
                _loadSelectedPane();
            }
        });
    }
    
    private void _loadSelectedPane()
    {
        // Assumes every tab is a JScrollPane whose viewport holds an LxAbstractView; with no tabs
        // there is nothing to load.
        JScrollPane scroller = (JScrollPane) _pane.getSelectedComponent();
        if (scroller == null) return;
        LxAbstractView view = (LxAbstractView) scroller.getViewport().getView();
        String key = (String) view.getClientProperty("paletteKey");
        LxAbstractGraph graph = view.getGraph();

        if(key != null) {
            GUI.configureTab(key, graph);        
            // Clearing the key makes configureTab run only once per tab, on its first showing.
            view.putClientProperty("paletteKey", null);
        }
        // Starts with an empty selection so the copy button matches the newly shown graph.
        graph.unselectAll();
        graph.addItemListener(_item_lstnr);
        _old_graph = graph;
    }
}
