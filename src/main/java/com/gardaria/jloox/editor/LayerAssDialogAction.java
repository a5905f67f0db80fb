/*
 * Shows a table of all 256 layers, with their names and a checkbox each, so the user can set the
 * layer membership of the selected graph objects. The dialog is built on the first action and
 * reused after that. Each time it is shown or updated, the checkboxes are resynced from the
 * current selection. The Visibility menu changes the checkboxes in bulk, and _apply writes the
 * checked states back to the selection.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxLayers;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

final class LayerAssDialogAction extends AbstractDialogAction implements Constants {
    private static final String ACTION = "layer-assignment-dialog";

    private static final String DIALOG_TITLE = ACTION + "Title";

    private static final String DIALOG_MESSAGE = ACTION + "Message";

    private static final String DIALOG_UPDATE_STR = ACTION + "UpdateLabel";

    private static final String DIALOG_VISIBILITY_STR = ACTION + "VisibilityLabel";

    private static final String DIALOG_SETALL_STR = ACTION + "SetallLabel";

    private static final String DIALOG_UNSETALL_STR = ACTION + "UnsetallLabel";

    private static final String DIALOG_HEADER_1 = ACTION + "Header1Label";

    private static final String DIALOG_HEADER_2 = ACTION + "Header2Label";

    private static final String DIALOG_SETSEL_STR = ACTION
	    + "SetselectedLabel";

    private static final String DIALOG_UNSETSEL_STR = ACTION
	    + "UnsetselectedLabel";

    private LxLayers _layers = null;

    private final LxAbstractView _view;

    private JTable tableView;

    /**
     * _set only seeds the check column the first time the table is filled, and the constructor
     * marks only layer 0.
     */
    private final boolean[] _set = new boolean[256];

    /**
     * Gates which rows _apply copies into the layer set it builds; the constructor sets every
     * entry to true.
     */
    private final boolean[] _update = new boolean[256];

    private final boolean[] _visible = new boolean[256];

    /**
     * Backing store the table model reads and writes directly: column 0 holds the layer name and
     * column 1 a Boolean check state.
     */
    final Object[][] data = new Object[256][2];

    private TableModel dataModel;

    public LayerAssDialogAction(LxAbstractGraph graph) {
	super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/layer_assign.gif",
		true);
	_graph = graph;
	_view = graph.getView(0);
	_layers = _view.getLayers();

	for (int i = 0; i < 256; i++) {
	    _set[i] = false;
	    _update[i] = true;
	    _visible[i] = _layers.getLayer(i);
	}
	_set[0] = true;
    }

    public void processAction(ActionEvent e) {
	// Re-read on every action so that later _update calls take layer names from the view's current
	// layers.
	_layers = _view.getLayers();
	// Once the dialog exists, it is only re-shown and resynced with the selection rather than
	// rebuilt.
	if (_dialog != null) {
	    _dialog.show();
	    _focusButton.requestFocus();
	    _update();
	    return;
	}

	String[] columnNames = {
		Resources.get(DIALOG_HEADER_1),
		Resources.get(DIALOG_HEADER_2)
	};

	for (int i = 0; i < 256; i++) {
	    data[i][0] = _layers.getLayerName(i);
	    data[i][1] = new Boolean(_set[i]);
	}

	// Only column 1 is editable, so users toggle checks but cannot rename layers here.
	dataModel = new AbstractTableModel() {
	    public int getColumnCount() {
		return 2;
	    }

	    public int getRowCount() {
		return 256;
	    }

	    public String getColumnName(int col) {
		return columnNames[col];
	    }

	    public Object getValueAt(int row, int col) {
		return data[row][col];
	    }

	    public boolean isCellEditable(int row, int col) {
		return (col == 1);
	    }

	    public Class getColumnClass(int col) {
		return col == 1 ? Boolean.class : String.class;
	    }

	    public void setValueAt(Object value, int row, int col) {
		data[row][col] = value;
		fireTableCellUpdated(row, col);
	    }
	};

	tableView = new JTable(dataModel);
	tableView.setRowHeight(20);
	tableView.getColumnModel().getColumn(1).setResizable(true);
	tableView.getColumnModel().getColumn(1).setPreferredWidth(1);

	JScrollPane sp = new JScrollPane(tableView);

	DialogFrame dialog = _createDialog(_graph, Resources
		.get(DIALOG_TITLE), sp, Resources.get(DIALOG_MESSAGE),
		APPLY_BUTTON | UPDATE_BUTTON, false, false);

	JMenuBar menuBar = new JMenuBar();

	JMenu visMenu = new JMenu(Resources.get(DIALOG_VISIBILITY_STR));
	menuBar.add(visMenu);

	JMenuItem selOn = new JMenuItem(Resources.get(DIALOG_SETSEL_STR));
	visMenu.add(selOn);
	// Setting values through dataModel rather than data fires cell-update events, and only rows
	// whose check cell is selected change.
	selOn.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 256; i++) {
		    if (tableView.isCellSelected(i, 1))
			dataModel.setValueAt(new Boolean(true), i, 1);
		}
		tableView.repaint();
	    }
	});

	JMenuItem selOff = new JMenuItem(Resources.get(DIALOG_UNSETSEL_STR));
	visMenu.add(selOff);
	selOff.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 256; i++) {
		    if (tableView.isCellSelected(i, 1))
			dataModel.setValueAt(new Boolean(false), i, 1);
		}
		tableView.repaint();
	    }
	});

	visMenu.add(new JSeparator());

	JMenuItem set_all = new JMenuItem(Resources.get(DIALOG_SETALL_STR));
	visMenu.add(set_all);
	set_all.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 256; i++) {
		    dataModel.setValueAt(new Boolean(true), i, 1);
		}
		tableView.repaint();
	    }
	});

	JMenuItem unset_all = new JMenuItem(Resources.get(DIALOG_UNSETALL_STR));
	visMenu.add(unset_all);
	unset_all.addActionListener(new java.awt.event.ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < 256; i++) {
		    dataModel.setValueAt(new Boolean(false), i, 1);
		}
		tableView.repaint();
	    }
	});

	dialog.setJMenuBar(menuBar);

	// Runs before the dialog is shown so the checks come from the current selection rather than
	// from the _set seeds.
	_update();

	dialog.pack();
	dialog.setSize(350, 350);
	dialog.center();
	dialog.show();
    }

    protected void _apply() {
	// Starts from a fresh LxLayers and copies in the check state of every row allowed by _update,
	// then the graph applies it to the selection.
	LxLayers set = new LxLayers();
	for (int i = 0; i < 256; i++) {
	    if (_update[i])
		set.setLayer(i, ((Boolean) data[i][1]).booleanValue());
	}
	_graph.applyLayersToSelection(set);
    }

    protected void _update() {
	// Before the first processAction builds the table there is nothing to sync, so update calls
	// are ignored.
	if ((_graph == null) || (dataModel == null) || (tableView == null)) {
	    return;
	}

	// Counts, for each layer, how many unlocked selected objects are on it.
	LxComponent[] comps = _graph.getUnlockedSelectedObjects();
	int[] histo = new int[256];

	for (int i = 0; i < comps.length; i++) {
	    for (int j = 0; j < 256; j++) {
		if (comps[i].getLayer(j)) {
		    histo[j]++;
		}
	    }
	}

	int total = comps.length;

	for (int i = 0; i < 256; i++) {
	    dataModel.setValueAt(_layers.getLayerName(i), i, 0);
	}

	// With an empty selection the check column keeps its previous values. For example, with 3
	// objects selected and a layer holding 2 of them, 2 shifted left gives 4, which is at least 3,
	// so the layer is checked; with 1 of them, 2 is less than 3, so it is unchecked.
	if (total > 0) {
	    // a layer is checked when at least half of the selected objects are on it
	    for (int i = 0; i < 256; i++) {
		if ((histo[i] << 1) >= total)
		    dataModel.setValueAt(new Boolean(true), i, 1);
		else
		    dataModel.setValueAt(new Boolean(false), i, 1);
	    }
	}

	if (tableView != null) {
	    tableView.repaint();
	}
    }

    /**
     * Public entry that runs the same resync as _update.
     */
    public void update() {
	_update();
    }
}
