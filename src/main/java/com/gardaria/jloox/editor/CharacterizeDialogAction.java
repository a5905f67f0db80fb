/*
 * Builds a dialog that renames every unlocked selected component of the graph, either by typing in
 * a text field or by picking an entry from a list. The list starts with one localized label per
 * part label and grows with each new name the dialog sees, kept in sorted order after those
 * labels. processAction builds the widgets once and afterwards only reshows the dialog. _update
 * copies the first selected object's name into the field, and _apply writes the field's text to
 * all unlocked selected objects. _hilightString keeps the list selection in step with the current
 * name, and _updating stops the list listener from rewriting the field meanwhile.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** This dialog sets the name of the selected objects.
 */

final class CharacterizeDialogAction extends AbstractDialogAction implements Constants {
  /**
   * The field, model and list are created here because they are final, but the model stays empty
   * until the dialog is first built.
   */
  public CharacterizeDialogAction(LxAbstractGraph graph) {
    super(ACTION,BLANK,BLANK,IMAGE_PATH + "characterize.gif",false);
    _addedName = new JTextField("",10);
    _classModel = new DefaultListModel();
    _classList = new JList(_classModel);

    _graph = graph;
    }

  public void processAction(ActionEvent e) {
    // After the first call the dialog already exists, so it is only reshown and refreshed from the
    // current selection.
    if (_dialog != null) {
      _dialog.show();
      _focusButton.requestFocus();
      _update();
      return;
      }

    // Selecting all text on focus lets a typed name replace the old one instead of being appended
    // to it.
    _addedName.addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent fe) {
	_addedName.selectAll();
	}
      });

    JPanel panel = new JPanel();
    JPanel class_panel = new JPanel();
    JPanel namePanel = new JPanel();

    JLabel namePanelLabel = new JLabel(Resources.get(DIALOG_NAME_STR));
    JLabel classPanelLabel = new JLabel(Resources.get(DIALOG_DEFINED_STR));
    JScrollPane sp = new JScrollPane();

    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    // Load _classModel with the part labels.
    for (int i=0;i<PART_LABELS.length;i++) {
      // The first PART_LABELS.length model entries are these localized labels in PART_LABELS
      // order, an ordering _hilightString depends on.
      String name = Resources.get(DIALOG_ACTION + PART_LABELS[i] + "Label");
      _classModel.addElement(name);
      }

    _classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    _classList.setVisibleRowCount(10);
    // Index 0 is selected before the listener is attached, so this initial selection does not
    // overwrite the text field.
    _classList.setSelectedIndex(0);
    _classList.ensureIndexIsVisible(0);

    _classList.addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent lse) {
        // With a single selection mode the picked entry becomes _name; during _update the field is
        // left alone because it already holds the text being matched.
        _name = (String)_classModel.get(_classList.getSelectedIndex());
	if (!_updating) _addedName.setText(_name);
        }
      });

    // Pressing Enter in the field applies the name right away.
    _addedName.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
	_apply();
        }
      });

    sp.setViewportView(_classList);

    classPanelLabel.setMaximumSize(new Dimension(classPanelLabel.getMaximumSize().width,
                                                 classPanelLabel.getPreferredSize().height));
    class_panel.setLayout(new BorderLayout());
    class_panel.add(classPanelLabel, "North");
    class_panel.add(sp, "Center");

    panel.setLayout(gridBag);
    panel.setBorder(stdHalfBorder);

    // First row: the list panel spans the full width and takes all extra space; the second row
    // holds the right-aligned label followed by the field.
    c.weighty = 1.0;
    c.weightx = 1.0;
    c.insets = stdInsets;
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.fill = GridBagConstraints.BOTH;
    c.anchor = GridBagConstraints.CENTER;
    gridBag.setConstraints(class_panel, c);
    panel.add(class_panel);

    c.weighty = 0.0;
    c.gridwidth = 1;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.EAST;
    gridBag.setConstraints(namePanelLabel, c);
    panel.add(namePanelLabel);

    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.CENTER;
    gridBag.setConstraints(_addedName, c);
    panel.add(_addedName);

    // The apply and update button flags are combined with a bitwise or.
    _createDialog(_graph,Resources.get(DIALOG_TITLE),panel,null,APPLY_BUTTON | UPDATE_BUTTON);

    // Fills the field from the selection on the first opening too.
    _update();
    }

  /**
   * Highlighting first adds a new name to the list, so it can be picked again later; an empty
   * field is applied as an empty name.
   */
  protected void _apply() {
    _name = _addedName.getText();
    _hilightString(_name);

    LxComponent[] objects = _graph.getUnlockedSelectedObjects();
    for (int i=0;i<objects.length;i++) objects[i].setName(_name);
    }

  protected void _update() {
    // With no unlocked selection nothing changes and the field keeps its previous text; with
    // several objects only the first one's name is shown.
    LxComponent[] objects = _graph.getUnlockedSelectedObjects();
    if (objects.length > 0) {
      _name = objects[0].getName();
      // The flag brackets both the text change and the list selection, since the selection change
      // fires the list listener.
      _updating = true;
      _addedName.setText(_name);
      _hilightString(_name);
      _updating = false;
      }
    }

  /**
   * Uses case-sensitive compareTo; for example, with "beta" and "delta" after the part labels,
   * "charlie" matches no part label, the second scan stops at "delta", and it is inserted there,
   * giving beta, charlie, delta.
   */
  private void _hilightString(String label) {
    int a;

    // Find label among the part labels.
    for (a=0;a<PART_LABELS.length;a++)
      if (label.compareTo((String)_classModel.get(a)) == 0) break;
    if (a < PART_LABELS.length) {
      _classList.setSelectedIndex(a);
      _classList.ensureIndexIsVisible(a);
      return;
      }

    // Find position for label after the part labels.
    for (;a<_classModel.size();a++)
      if (label.compareTo((String)_classModel.get(a)) <= 0)  break;

    // Select label if it's already there, but add it if it isn't.
    if (a < _classModel.size() && label.compareTo((String)_classModel.get(a)) == 0) {
      _classList.setSelectedIndex(a);
      _classList.ensureIndexIsVisible(a);
      }
    else {
      _classModel.add(a,label);
      _classList.setSelectedIndex(a);
      _classList.ensureIndexIsVisible(a);
      _classList.ensureIndexIsVisible(a);
      }
    }

  /**
   * Read once when the class loads; later changes to the part labels are not seen.
   */
  private static final String[] PART_LABELS = LxAbstractDyno.getPartLabels();
  private static final String DIALOG_ACTION      = "characterize-dialog";
  private static final String DIALOG_NAME_STR    = DIALOG_ACTION + "NameLabel";
  private static final String DIALOG_DEFINED_STR = DIALOG_ACTION + "DefinedLabel";
  private static final String DIALOG_TITLE       = DIALOG_ACTION + "Title";
  private static final String ACTION            = DIALOG_ACTION;

  private final DefaultListModel _classModel;
  private final JList _classList;
  final JTextField _addedName;
  private String _name = "";
  private boolean _updating = false;
  }
