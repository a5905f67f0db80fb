/*
 * Opens a dialog that sets the row and column counts of every array component in the graph's
 * unlocked selection. processAction builds the dialog once, caches it and only re-shows it on
 * later calls. Applying writes the two field values to each selected LxAbstractArray, and updating
 * fills the fields with the rounded average of their current counts. recalcEnabled keeps a running
 * count of unlocked, selected arrays so the action is enabled only while at least one exists.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractArray;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class ArrayDialogAction extends AbstractDialogAction
implements Constants, SelectionEnabled {
  private final static int DEFAULT = 20;
  private final static String ACTION = "array-dialog";
  private final static String DIALOG_COLS_STR = "array-dialogColumnsLabel";
  private final static String DIALOG_ROWS_STR = "array-dialogRowsLabel";
  private final static String DIALOG_TITLE = "array-dialogTitle";

  /**
   * Running total changed by one on each recalcEnabled call for an array; it is never recomputed
   * from the graph, so it stays correct only if every change to an array's selected or locked
   * state is reported once.
   */
  private int _count = 0;
  private JNumberField _row_input = null;
  private JNumberField _col_input = null;


  public ArrayDialogAction(LxAbstractGraph graph) {
    super(ACTION, BLANK, BLANK, 
	  "com/gardaria/jloox/editor/images/array.gif", false);

    _graph = graph;
  }

  public void processAction(ActionEvent e) {
    // The dialog is built once; later invocations re-show it, restore focus and refresh the fields
    // from whatever is selected now.
    if(_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();

      _update();
      return;
    }

    _row_input = new JNumberField(Resources.get(DIALOG_ROWS_STR), true, 4.0,
				 1.0, Double.POSITIVE_INFINITY);
    _col_input = new JNumberField(Resources.get(DIALOG_COLS_STR), true, 4.0,
				 1.0, Double.POSITIVE_INFINITY);
    
    // Put the labels and the text fields together
    JPanel center = new JPanel();
    center.setBorder(AbstractDialogAction.stdHalfBorder);
    JLabel row_label = 
      new JLabel(Resources.get(DIALOG_ROWS_STR) + ":");
    JLabel col_label = 
      new JLabel(Resources.get(DIALOG_COLS_STR) + ":");

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    center.setLayout(layout);

    // Constraints for row label and row text field
    constraints.weighty = 1.0;
    constraints.weightx = 1.0;
    constraints.insets = AbstractDialogAction.stdInsets;
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(row_label, constraints);
    center.add(row_label);

    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(_row_input, constraints);
    center.add(_row_input);

    // Constraints for column label and column text field
    constraints.gridwidth = 1;
    constraints.anchor = GridBagConstraints.EAST;
    layout.setConstraints(col_label, constraints);
    center.add(col_label);
    
    constraints.gridwidth = GridBagConstraints.REMAINDER;
    constraints.anchor = GridBagConstraints.CENTER;
    layout.setConstraints(_col_input, constraints);
    center.add(_col_input);

    // _update runs after the dialog exists so the first showing reflects the current selection
    // rather than the fields' construction values.
    _createDialog(_graph, Resources.get(DIALOG_TITLE), center,
		  null, APPLY_BUTTON | UPDATE_BUTTON);
    
    // Now that the dialog is made, set it to the correct values
    _update();
  }
  
  protected void _apply() {
    double rows = _row_input.getValue();

    // A NaN from either field aborts the whole apply, so no array gets a partial change.
    if(Double.isNaN(rows)) return;

    double cols = _col_input.getValue();

    if(Double.isNaN(cols)) return;

    // This doesn't *have* to be the same
    // But that's likely...
    int nrows = (int)rows;
    int ncols = (int)cols;

    LxComponent[] objs = _graph.getUnlockedSelectedObjects();

    for(int i = 0; i < objs.length; i++) {
      LxComponent obj = objs[i];

      // Non-array components in the selection are skipped.
      if(obj instanceof LxAbstractArray) {
	((LxAbstractArray)obj).setRows(nrows);
	((LxAbstractArray)obj).setColumns(ncols);
      }
    }
  }

  protected void _update() {
    LxComponent[] objs = _graph.getUnlockedSelectedObjects();

    int count = 0;
    int row_count = 0;
    int col_count = 0;

    for(int i = 0; i < objs.length; i++) {
      LxComponent obj = objs[i];

      if(obj instanceof LxAbstractArray) {
	count++;

	row_count += ((LxAbstractArray)obj).getRowCount();
	col_count += ((LxAbstractArray)obj).getColumnCount();
      }
    }

    // Set the values to -the average-
    // that's why I _have_ to add count to row_count before
    // the integer divide
    if(count > 0) {
      // (2*sum + count) / (2*count) is sum/count rounded half up in integer arithmetic: rows 3 and
      // 4 give (14+2)/4 = 4, and rows 3, 3 and 4 give (20+3)/6 = 3. With no arrays selected the
      // fields keep their previous values.
      _row_input.setValue(((row_count << 1) + count)/(count << 1));
      _col_input.setValue(((col_count << 1) + count)/(count << 1));
    }
  }

  public void recalcEnabled(LxComponent obj) {
    // Only arrays affect the count.
    if(!(obj instanceof LxAbstractArray)) return;

    // Are we enabling the action?
    if(!obj.isLocked() && obj.isSelected())
      _count++;
    else
      _count--;

    // Any call for an array that is not both unlocked and selected subtracts one.
    this.setEnabled(_count > 0);
  }
}
