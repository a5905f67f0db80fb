/*
 * Provides a find dialog for a graph: the user enters a query, and the graph's components whose
 * name or short class name matches it are listed in a two-column table. Selecting rows in that
 * table selects the same components in the graph. The Swing dialog is built on the first
 * processAction call, and later calls only reset the results and show it again. The search
 * button's listener fills the shared _tableData vector through _match, which compares plain text
 * or passes '*' and '?' patterns to Match.match. The table model and the row selection listener
 * both read that same vector, and the editable combo box keeps a history of at most ten queries.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxComponent;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** This action finds elements with given string.
 *
 */
final class FindDialogAction
        extends AbstractDialogAction implements Constants {

    //
    // Properties
    //
    private final static String ACTION = "find-dialog";
    /**
     * Resource keys are built by appending a suffix to the action name, so DIALOG_TITLE is
     * "find-dialogTitle"; each is passed to Resources.get when the dialog is built.
     */
    private final static String DIALOG_TITLE = ACTION + "Title";
    private final static String DIALOG_MESSAGE_STR = ACTION + "MessageLabel";
    private final static String DIALOG_SEARCH_STR = ACTION + "SearchLabel";
    private final static String DIALOG_CASE_STR = ACTION + "CaseLabel";
    private final static String DIALOG_WHOLE_STR = ACTION + "WholeLabel";
    private final static String DIALOG_REGULAR_STR = ACTION + "RegularLabel";
    private final static String DIALOG_FROMNAME_STR = ACTION + "FromNameLabel";
    private final static String DIALOG_FROMCLASS_STR = ACTION + "FromClassLabel";
    private final static String DIALOG_HEADER1_STR = ACTION + "Header1Label";
    private final static String DIALOG_HEADER2_STR = ACTION + "Header2Label";
    private final static String DIALOG_NOFOUND_STR = ACTION + "NoFoundMessage";
    // The table data
    Vector _tableData = new Vector();
    // Table view
    private JTable _tableView;
    // If search button was pressed
    boolean _searchPressed = false;
    // True while a search is running
    private boolean _searching = false;

    public FindDialogAction(LxAbstractGraph graph) {
        // The icon path uses the action name up to its last hyphen, so "find-dialog" gives
        // ".../images/find.gif".
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/" + ACTION.substring(0, ACTION.lastIndexOf("-")) + ".gif", true);
        // This graph is the one whose components are searched, and it is also passed to
        // _createDialog.
        super._graph = graph;
    }

    public void processAction(ActionEvent ae) {
        // The dialog is built only once; on later calls the old results and the searched flag are
        // cleared so the table reopens empty, without the not-found row.
        if (super._dialog != null) {
            _searchPressed = false;
            _tableData.removeAllElements();
            // The data is emptied before the selection is cleared, so the selection listener sees
            // no rows and leaves the graph's current selection untouched.
            _tableView.getSelectionModel().clearSelection();
            _tableView.revalidate();
            super._dialog.show();
            super._focusButton.requestFocus();
            return;
        }

        // Main panel
        JPanel panel = new JPanel();

        // Message label
        JLabel message = new JLabel(Resources.get(DIALOG_MESSAGE_STR));
        // Search combo-box
        final JComboBox searchField = new JComboBox();
        searchField.setEditable(true);
        // Selecting all the text on focus lets a new query replace the old one by just typing.
        searchField.addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent fe) {
                searchField.getEditor().selectAll();
            }
        });

        // Search button
        final JButton searchButton = new JButton(Resources.get(DIALOG_SEARCH_STR));
        // An action on the combo-box starts the search
        searchField.addActionListener(new ActionListener() {
            // Pressing Enter in the editable combo box or picking an item fires this listener, so
            // both run the same search as the button.
            public void actionPerformed(ActionEvent ae) {
                searchButton.doClick();
            }
        });
        // Wildcard pattern
        final JCheckBox wildcards = new JCheckBox(Resources.get(DIALOG_REGULAR_STR));
        // Case sensitive
        final JCheckBox matchCase = new JCheckBox(Resources.get(DIALOG_CASE_STR));
        // Whole word
        final JCheckBox wholeWord = new JCheckBox(Resources.get(DIALOG_WHOLE_STR));
        // Disable the wholeWord checkbox while the wildcard pattern is selected
        wildcards.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent ce) {
                // Whole-word matching applies only to plain text, because _match ignores that flag
                // when wildcards are on, so the box is greyed out to reflect this.
                wholeWord.setEnabled(!wildcards.isSelected());
            }
        });

        // Radio group
        ButtonGroup group = new ButtonGroup();
        // Radio buttons
        final JRadioButton byName = new JRadioButton(Resources.get(DIALOG_FROMNAME_STR), true);
        // The group allows only one choice, with name as the default; the search tests byName and
        // treats the other choice as a class search.
        group.add(byName);
        final JRadioButton byClass = new JRadioButton(Resources.get(DIALOG_FROMCLASS_STR));
        group.add(byClass);

        // A listener of search button
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Guards against re-entry, because setSelectedIndex below can fire the combo box's
                // action listener, which clicks this button again while the search is still
                // running.
                if (_searching) {
                    return;
                }
                _searching = true;
                // Clear the table
                _tableData.removeAllElements();
                // Set before the table refreshes so that an empty result shows the not-found row
                // instead of a blank table.
                _searchPressed = true;
                // The editor's text is read rather than the selected item, so a query that was
                // typed but not yet committed to the list is the one searched.
                String searchText = (String) searchField.getEditor().getItem();
                // See if search string is in combo-box items
                boolean found = false;
                // A query already in the history is selected where it is, and a new one is
                // inserted at the top; searching "Node" twice leaves a single "Node" entry.
                for (int i = 0; i < searchField.getItemCount(); i++) {
                    if (searchText.equals(searchField.getItemAt(i))) {
                        found = true;
                        searchField.setSelectedIndex(i);
                        break;
                    }
                }
                if (!found) {
                    searchField.insertItemAt(searchText, 0);
                    searchField.setSelectedIndex(0);
                }
                // A search adds at most one entry, so removing the single bottom item keeps the
                // history at ten entries.
                if (searchField.getItemCount() > 10) {
                    searchField.removeItemAt(searchField.getItemCount() - 1);
                }
                // Now search
                for (int i = 0; i < _graph.getComponentCount(); i++) {
                    // The components are tested in index order, so the table lists matches in the
                    // graph's order; the radio choice decides whether the name or the short class
                    // name is compared.
                    LxComponent c = _graph.getComponent(i);
                    if (byName.isSelected()) {
                        if (_match(c.getName(), searchText, wildcards.isSelected(), matchCase.isSelected(), wholeWord.isSelected())) {
                            _tableData.add(c);
                        }
                    } else {
                        if (_match(_getShortClassName(c), searchText, wildcards.isSelected(), matchCase.isSelected(), wholeWord.isSelected())) {
                            _tableData.add(c);
                        }
                    }
                }
                // Clearing the selection drops row indices from the previous result, which would
                // otherwise point at different components in the new list; revalidate and repaint
                // make the table read the model again.
                _tableView.getSelectionModel().clearSelection();
                _tableView.revalidate();
                _tableView.repaint();
                _searching = false;
            }
        });

        // Table's headers
        final String[] headers = {
            Resources.get(DIALOG_HEADER1_STR), Resources.get(DIALOG_HEADER2_STR)
        };

        // A tables model
        TableModel model = new AbstractTableModel() {
            public int getColumnCount() {
                return headers.length;
            }

            // Adds one placeholder row when a search has run and found nothing, so the not-found
            // message can be shown; before any search, the empty vector gives zero rows.
            public int getRowCount() {
                if ((_tableData.size() == 0) && _searchPressed) {
                    return 1;
                }
                return _tableData.size();
            }

            public Object getValueAt(int row, int column) {
                // With results, column 0 is the component name and column 1 its short class name;
                // with none after a search, only the placeholder row exists, and its second cell
                // stays empty.
                if (_tableData.size() > 0) {
                    LxComponent c = (LxComponent) _tableData.get(row);
                    switch (column) {
                        case 0:
                            return c.getName();
                        case 1:
                            return _getShortClassName(c);
                    }
                } else if (_searchPressed) {
                    switch (column) {
                        case 0:
                            return Resources.get(DIALOG_NOFOUND_STR);
                    }
                }
                return null;
            }

            public String getColumnName(int column) {
                return headers[column];
            }

            // Every cell is reported as text, since the name, the class name and the message are
            // all strings.
            public Class getColumnClass(int column) {
                return (new String()).getClass();
            }

            // Results are read-only, and setValueAt below also ignores writes.
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            public void setValueAt(Object value, int row, int column) {
            }
        };

        // The table
        _tableView = new JTable(model);
        // Column 1 is made resizable, and both columns start with the same preferred width.
        _tableView.setRowHeight(20);
        _tableView.getColumnModel().getColumn(1).setResizable(true);
        _tableView.getColumnModel().getColumn(0).setPreferredWidth(30);
        _tableView.getColumnModel().getColumn(1).setPreferredWidth(30);
        _tableView.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                // Copies the table selection onto the graph, so each listed component is selected
                // exactly when its row is; the index check skips the not-found placeholder row,
                // which has no component behind it.
                for (int i = 0; i < _tableView.getRowCount(); i++) {
                    if (i < _tableData.size()) {
                        LxComponent c = (LxComponent) _tableData.get(i);
                        if (_tableView.isRowSelected(i)) {
                            c.setSelected(true);
                        } else {
                            c.setSelected(false);
                        }
                    }
                }
            }
        });

        // A scrollable pane
        JScrollPane scrollPane = new JScrollPane(_tableView);

        // Grid bag
        GridBagLayout bag = new GridBagLayout();
        // Grid bag constraints
        GridBagConstraints c = new GridBagConstraints();
        // One constraints object is reused for every cell, and setConstraints stores a copy, so
        // only the fields that differ are changed before each cell; each change carries over to
        // the cells after it.
        c.weighty = 0.0;
        c.gridheight = 1;
        c.insets = stdInsets;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;

        // Layout
        panel.setLayout(bag);
        // Rows from top to bottom: the message; the search box spanning three columns, then the
        // button; the case and wildcard boxes; the whole-word box; the two radio buttons; the
        // table.
        c.weightx = 1.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(message, c);
        panel.add(message);
        JPanel flowPanel = new JPanel();
        flowPanel.setLayout(new FlowLayout());
        c.gridwidth = 3;
        c.weightx = 1.0;
        bag.setConstraints(searchField, c);
        panel.add(searchField);
        // The button gets no horizontal weight, so extra width goes to the search field.
        c.weightx = 0.0;
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(searchButton, c);
        panel.add(searchButton);

        // Now a check boxes and radio buttons
        c.gridwidth = 2;
        bag.setConstraints(matchCase, c);
        panel.add(matchCase);
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(wildcards, c);
        panel.add(wildcards);
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(wholeWord, c);
        panel.add(wholeWord);
        // Radio buttons
        c.gridwidth = 2;
        bag.setConstraints(byName, c);
        panel.add(byName);
        c.gridwidth = GridBagConstraints.REMAINDER;
        bag.setConstraints(byClass, c);
        panel.add(byClass);

        // The table
        c.gridwidth = GridBagConstraints.REMAINDER;
        // Only the table gets vertical weight and BOTH fill, so it takes all the extra height when
        // the dialog grows.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.NORTH;
        bag.setConstraints(scrollPane, c);
        panel.add(scrollPane);

        _createDialog(_graph, Resources.get(DIALOG_TITLE), panel, null, CLOSE_BUTTON);
        super._dialog.pack();
        // This fixed size, set after pack, replaces the packed size.
        super._dialog.setSize(330, 380);
    }

    /**
     * The class's toString is "class " plus the full name, and only the part after the last dot is
     * kept: "a.b.Node" gives "Node", a nested class keeps "Outer$Inner", and a class with no
     * package has no dot and comes back as "class Foo".
     */
    String _getShortClassName(Object c) {
        String shortClass = c.getClass().toString();
        int index = shortClass.lastIndexOf('.');
        if (index != -1) {
            shortClass = shortClass.substring(index + 1);
        }
        return shortClass;
    }

    // Matches the text against a wildcard pattern or, otherwise, as plain text
    boolean _match(String text, String patternExp, boolean wildcards, boolean matchCase, boolean wholeWord) {
        if (wildcards) {
            return Match.match(text, patternExp, matchCase);
        } else {
            // When case is ignored, plain mode lowercases both sides. Whole word here means the
            // entire text equals the query, so "node" finds "MyNode" only while whole word is off.
            String p = matchCase ? patternExp : patternExp.toLowerCase();
            String s = matchCase ? text : text.toLowerCase();
            if (!wholeWord) {
                return s.indexOf(p) != -1;
            } else {
                return s.equals(p);
            }
        }
    }

    /**
     * Static helpers for wildcard matching, in which '?' matches any single character and the text
     * between '*' characters forms the fragments that are searched for.
     */
    public static class Match {

        /**
         * Region matches two strings taking "?" like
         * an expression in account
         * @param s1 Base string
         * @param s2 String to compare
         * @param s1offset Start offset
         * @param s2offset Start offset
         * @param length Length to compare or if <= 0 whole strings are compared
         * @param wildcard If "?" matches any character
         * @return true if matches and false otherwise
         */
        static boolean _regionMatches(String s1, String s2, int s1offset, int s2offset, int length, boolean wildcard) {
            int s1len = s1.length();
            int s2len = s2.length();
            // A length of zero or less means whole-string comparison, where unequal lengths fail
            // at once and the offsets are not checked; otherwise a region that runs past either
            // string returns false instead of throwing.
            if (length <= 0) {
                if (s1len != s2len) {
                    return false;
                } else {
                    length = s1len;
                }
            } else if ((s1offset < 0) || (s2offset < 0) || (s1offset + length > s1len) || (s2offset + length > s2len)) {
                return false;
            }
            for (int i = 0; i < length; i++) {
                char c1 = s1.charAt(s1offset + i);
                char c2 = s2.charAt(s2offset + i);
                // The wildcard test is symmetric, so a '?' in either string matches any character,
                // including a '?' in the text being searched.
                if (wildcard) {
                    if ((c1 != '?') && (c2 != '?') && (c1 != c2)) {
                        return false;
                    }
                } else if (c1 != c2) {
                    return false;
                }
            }
            return true;
        }

        static boolean _startsWith(String s1, String prefix) {
            // The prefix must not be empty, because a zero length would switch _regionMatches to
            // whole-string comparison; fragments coming from match are never empty.
            return _regionMatches(s1, prefix, 0, 0, prefix.length(), true);
        }

        static boolean _endsWith(String s1, String postfix) {
            // A postfix longer than s1 gives a negative offset, which the bounds check turns into
            // false; "abc" ends with "?c" because the comparison starts at offset 1.
            return _regionMatches(s1, postfix, s1.length() - postfix.length(), 0, postfix.length(), true);
        }

        static int _indexOf(String s1, String s2, int fromIndex) {
            // lastStart is the last offset where s2 still fits, so a fromIndex past it, or an s2
            // longer than s1, returns -1 without any comparison.
            int lastStart = s1.length() - s2.length();
            for (int i = fromIndex; i < lastStart + 1; i++) {
                if (_regionMatches(s1, s2, i, 0, s2.length(), true)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Fragments are matched left to right, each at its first fit after the previous one, and
         * then the pattern's edges are checked. For "lx*angle" against "LxRectangle" with case
         * ignored, the fragments are "lx" and "angle": "lx" must be a prefix, so esi becomes 2,
         * and "angle" is found at 6, so esi becomes 11. The pattern has no trailing star, so
         * "angle" must also end the text, which it does, and the result is true.
         */
        static boolean match(String text, String patternExp, boolean matchCase) {
            String s = matchCase ? text : text.toLowerCase();
            String p = matchCase ? patternExp : patternExp.toLowerCase();
            // First, check for trivial match
            if (p.equals("*")) {
                return true;
            }
            Vector pparts = new Vector();
            // StringTokenizer drops empty tokens, so a run of stars acts as one and pparts never
            // holds an empty fragment.
            StringTokenizer st = new StringTokenizer(p, "*");
            while (st.hasMoreTokens()) {
                pparts.add(st.nextToken());
            }
            // A pattern of stars only matches everything, an empty one only empty text
            if (pparts.isEmpty()) {
                return p.length() > 0 || s.length() == 0;
            }
            // Now do a "real" pattern matching
            int esi = 0, epi = 0, sl = s.length();
            boolean is = true;
            // Select the first positions
            int s2index;
            // A leading star lets the first fragment start anywhere; otherwise it must be a prefix
            // of the text. In both cases an esi of -1 means there is no match.
            if (p.startsWith("*")) {
                s2index = _indexOf(s, (String) pparts.get(epi), 0);
                esi = s2index == -1 ? -1 : s2index + ((String) pparts.get(epi)).length();
            } else {
                is = _startsWith(s, (String) pparts.get(epi));
                esi = is ? ((String) pparts.get(epi)).length() : -1;
            }
            if (esi == -1) {
                return false;
            }
            epi++;
            // Select other positions
            while (epi < pparts.size()) {
                // Each later fragment is searched from esi, so fragments cannot overlap or appear
                // out of order: with "*a*b" against "ba", "a" ends at 2 and no "b" follows it,
                // giving false.
                s2index = _indexOf(s, (String) pparts.get(epi), esi);
                if (s2index == -1) {
                    return false;
                }
                esi = s2index + ((String) pparts.get(epi)).length();
                epi++;
            }
            // the last fragment must end the text, after the ones before it (no star: it is the whole text)
            return (p.endsWith("*")) || (_endsWith(s, (String) pparts.get(pparts.size() - 1)) && (p.indexOf('*') >= 0 || esi == sl));
        }
    }
}
