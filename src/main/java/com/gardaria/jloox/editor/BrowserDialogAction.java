/*
 * Shows the graph's unlocked selected components as a tree in a dialog and lets the user rename
 * them, change their flags and change their drawing attributes from that tree. Each run of the
 * action builds a fresh LxJTree from the current selection, clears the graph selection, and adds
 * menus that expand or collapse the tree by level or by the selected rows. One static builder
 * makes the cell for both the renderer and the editor: a 32-pixel image of the component followed
 * by a text field holding its name. The editor's click test routes mouse events: a double click on
 * the name starts a rename, a double click on a leaf's image opens the attributes dialog, and a
 * popup trigger on a selected row opens the parameters dialog. Both sub-dialogs write their
 * changes to every selected tree node and then repaint the tree. Static colors read from UIManager
 * and a static "ask again" flag for renaming dyno parts are shared by every instance.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractDyno;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractToggleAction;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxArrowElement;
import com.gardaria.jloox.LxAttributesEvent;
import com.gardaria.jloox.LxAttributesListener;
import com.gardaria.jloox.LxAttributesPanel;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxContainer;
import com.gardaria.jloox.LxElement;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Holds the two lazily built sub-dialogs and the current tree, which the cell editor and the
 * sub-dialogs all read through _tree.
 */
final class BrowserDialogAction extends AbstractDialogAction implements Constants {
    /**
     * Every key below is ACTION plus a suffix and is looked up through Resources; for example
     * DIALOG_TITLE is "browser-dialogTitle".
     */
    private static final String ACTION = "browser-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String LEVELS_STR = ACTION + "LevelsLabel";
    private static final String LEVEL_STR = ACTION + "LevelLabel";
    private static final String LEVEL_TIP = ACTION + "LevelTooltip";
    private static final String EC_STR = ACTION + "ExpandCollapseLabel";
    private static final String E_NODE_STR = ACTION + "ExpandNodesLabel";
    private static final String C_NODE_STR = ACTION + "CollapseNodesLabel";
    private static final String E_BRANCH_STR = ACTION + "ExpandBranchesLabel";
    private static final String C_BRANCH_STR = ACTION + "CollapseBranchesLabel";
    private static final String AGAIN_STR = ACTION + "AgainLabel";
    private static final String DYNO_NAME_ERR = ACTION + "DynoNameError";
    private static final String LOCKED_NAME_ERR = ACTION + "LockedNameError";
    private static final String DIALOG_ERROR_TITLE = ACTION + "ErrorTitle";
    /**
     * Used for the cell icon, the row height (imageSize + 2 = 34) and the x thresholds in
     * isCellEditable, so changing it moves all three together.
     */
    private static final int imageSize = 32;
    static final Rectangle2D imageBounds = new Rectangle2D.Double(0, 0, imageSize, imageSize);
    /**
     * Preferred width of a six-column text field, computed once when the class loads, so short or
     * empty names still get a field wide enough to click.
     */
    private static final int minimumCellWidth = (int) new JTextField(6).getPreferredSize().getWidth();
    /**
     * Names that count as dyno parts; _isNameEditable asks for confirmation before renaming a
     * child of a dyno that carries one of these names.
     */
    private static final String[] dynoPartLabels = LxAbstractDyno.getPartLabels();
    /**
     * These colors stay null until _setColors runs, which the tree's constructor and updateUI both
     * do before any cell is built.
     */
    private static Color selForeColor = null;
    private static Color nonForeColor = null;
    private static Color selBackColor = null;
    private static Color nonBackColor = null;
    static Color focusBorderColor = null;
    /**
     * Static, so once the user ticks the "again" box the dyno prompt is skipped for every instance
     * until the class is reloaded.
     */
    private static boolean confirmDynoEdition = true;

    /**
     * Both sub-dialogs are created empty here; their Swing windows are only built on their first
     * show.
     */
    private final AttributesDialog _attrib_dialog = new AttributesDialog();
    final ParametersDialog _param_dialog = new ParametersDialog();

    private final LxTreeCellEditor _lxCellEditor = new LxTreeCellEditor();
    private final TreeCellRenderer _lxCellRenderer = new LxTreeCellRenderer();
    /**
     * Replaced on every processAction, so everything that reads _tree works on the most recently
     * opened browser.
     */
    LxJTree _tree = null;

    public BrowserDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/browser.gif", false);
        super._graph = graph;
    }

    /**
     * Builds a new tree on each call, so the browser reflects the graph selection at the moment it
     * opens; the level menu gets one item per nesting level found while building.
     */
    public void processAction(ActionEvent evt) {
        this._tree = new LxJTree(this);
        JPanel pane = new JPanel();
        JMenuBar menubar = new JMenuBar();
        JMenu lvl_menu = new JMenu(Resources.get(LEVELS_STR));
        JMenu ec_menu = new JMenu(Resources.get(EC_STR));
        JMenuItem expand_nodes_item = new JMenuItem(Resources.get(E_NODE_STR));
        JMenuItem collapse_nodes_item = new JMenuItem(Resources.get(C_NODE_STR));
        JMenuItem expand_branches_item = new JMenuItem(Resources.get(E_BRANCH_STR));
        JMenuItem collapse_branches_item =
                new JMenuItem(Resources.get(C_BRANCH_STR));
        String lvl_tip = Resources.get(LEVEL_TIP);

        // With a tree depth of 3 this adds items 1, 2 and 3; item i calls expandToLevel(root, i),
        // so item 1 shows the top-level rows collapsed and item 2 also opens those rows.
        for (int i = 1; i <= this._tree.getDepth(); i++) {
            // A final copy of the loop counter is needed for the anonymous listener to capture it.
            final int expandLevel = i;
            JMenuItem item = new JMenuItem(Resources.get(LEVEL_STR) + " " + i);
            item.setToolTipText(replaceString(lvl_tip, "''", "" + i));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    _tree.expandToLevel(_tree.getRootNode(), expandLevel);
                }
            });
            lvl_menu.add(item);
        }

        // Opens only the selected rows themselves, one level deep; with nothing selected
        // getSelectionPaths returns null and the action does nothing.
        expand_nodes_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;
                for (int i = 0; i < paths.length; i++) _tree.expandPath(paths[i]);
            }
        });

        collapse_nodes_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;
                for (int i = 0; i < paths.length; i++) _tree.collapsePath(paths[i]);
            }
        });

        // Passing the full tree depth is enough to open every descendant, because no subtree can
        // be deeper than the whole tree.
        expand_branches_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;
                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    _tree.expandToLevel(node, _tree.getDepth());
                }
            }
        });

        // A level of 0 collapses the node, and the recursion passes ever lower values to its
        // descendants, so every branch under it is collapsed too.
        collapse_branches_item.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;
                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    _tree.expandToLevel(node, 0);
                }
            }
        });

        ec_menu.add(expand_nodes_item);
        ec_menu.add(collapse_nodes_item);
        ec_menu.add(expand_branches_item);
        ec_menu.add(collapse_branches_item);
        menubar.add(lvl_menu);
        menubar.add(ec_menu);
        JScrollPane sp = new JScrollPane(_tree);

        sp.addComponentListener(new BrowserScrollPaneListener(this, sp));

        pane.setLayout(new BorderLayout());
        pane.add(menubar, BorderLayout.NORTH);
        pane.add(sp, BorderLayout.CENTER);
        // Preferred size of the dialog's content, 300 by 300 pixels.
        pane.setPreferredSize(new Dimension(300, 300));

        _createDialog(super._graph, Resources.get(DIALOG_TITLE), pane, null, CLOSE_BUTTON, true);
    }

    /**
     * Disposes both sub-dialogs; each close returns at once if that dialog was never shown.
     */
    protected void _close() {
        this._attrib_dialog.close();
        this._param_dialog.close();
    }

    /**
     * Reads the tree colors from the current look and feel so that cells built by hand match
     * normal JTree cells.
     */
    private static void _setColors() {
        selForeColor = UIManager.getColor("Tree.selectionForeground");
        nonForeColor = UIManager.getColor("Tree.textForeground");
        selBackColor = UIManager.getColor("Tree.selectionBackground");
        nonBackColor = UIManager.getColor("Tree.textBackground");
        focusBorderColor = UIManager.getColor("Tree.selectionBorderColor");
    }

    /**
     * Lays out one cell by hand: the image at (1,1), then the name field, pushed 12 pixels further
     * right on non-leaf rows to leave room next to the icon. The editable argument is the only
     * difference between the renderer and the editor.
     */
    private static Component _getTreeCellComponent(JTree tree, Object value, boolean selected,
                                                   boolean expanded, boolean leaf, int row, boolean hasFocus,
                                                   boolean editable) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        Object obj = node.getUserObject();

        // The hidden root holds the String "root", so it and any other non-component node render
        // as empty glue.
        if (!(obj instanceof LxComponent)) {
            return Box.createVerticalGlue();
        }

        LxComponent comp = (LxComponent) obj;
        JTextField nameField = new JTextField(comp.getName());

        // With the border removed, the preferred size measures only the text, which the width sums
        // below rely on.
        nameField.setBorder(null);

        int cellWidth = (int) nameField.getPreferredSize().getWidth();

        cellWidth = Math.max(cellWidth, minimumCellWidth);

        int textHeight = (int) nameField.getPreferredSize().getHeight();

        // For a leaf whose field is 80 wide this gives 80 + 4 + 4 + 32 = 120; a branch adds 12,
        // giving 132.
        int totalWidth = cellWidth + 4 + 4 + imageSize + (leaf ? 0 : 3 * 4);

        // With a text height of 20 this is max(34, 24) = 34, the same as the tree's row height.
        int cellHeight = Math.max(imageSize + 2, textHeight + 2 + 2);

        int yiPos = (int) (0.5 * (cellHeight - imageSize));
        // Text x offset: 2 + 32 + 2 + 2 = 38 for a leaf and 50 for a branch.
        int xtPos = 2 + imageSize + 2 + 2 + (leaf ? 0 : 3 * 4);
        // Centers the field vertically; a 34-pixel cell with 20-pixel text gives (34 - 20) / 2 =
        // 7.
        int ytPos = (int) (0.5 * (cellHeight - textHeight));

        nameField.setEditable(editable);
        nameField.setBackground(selected ? selBackColor : nonBackColor);
        nameField.setForeground(selected ? selForeColor : nonForeColor);
        // The text highlight color is swapped with the cell background so selected text stays
        // visible on a selected row.
        nameField.setSelectionColor(selected ? nonBackColor : selBackColor);
        nameField.setSize(new Dimension(cellWidth, textHeight));
        nameField.setLocation(xtPos, ytPos);

        Component graphImage = new BrowserComponentImage(comp);

        graphImage.setSize(new Dimension(imageSize, imageSize));
        graphImage.setLocation(2 - 1, 2 - 1);

        BrowserCellPanel result =
                new BrowserCellPanel(leaf, cellHeight, expanded, hasFocus, totalWidth, null);

        result.setPreferredSize(new Dimension(totalWidth, cellHeight));
        result.setBackground(selected ? selBackColor : nonBackColor);
        result.setForeground(selected ? selForeColor : nonForeColor);
        // Order matters: the cell editor takes child index 1 as the name field, so the image must
        // be added first.
        result.add(graphImage);
        result.add(nameField);

        return result;
    }

    /**
     * Returns false for null or locked components, the latter after an error dialog. It returns
     * true when the prompt is turned off, when the parent is not a dyno, or when the name is not a
     * part label; otherwise it asks for confirmation.
     */
    private boolean _isNameEditable(final LxComponent comp) {
        if (comp == null) return false;
        if (comp.isLocked()) {
            String title = Resources.get(DIALOG_ERROR_TITLE);
            String message = Resources.get(LOCKED_NAME_ERR);

            DialogFrame.showConfirmDialog(super._dialog.getDialog(), message, title,
                    JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            this._tree.repaint();

            return false;
        } else if (!confirmDynoEdition) {
            return true;
        } else if (!(comp.getParent() instanceof LxAbstractDyno)) {
            return true;
        } else {
            String name = comp.getName();
            int i = 0;

            // A linear search; when no label matches, i ends equal to the array length.
            for (i = 0; i < dynoPartLabels.length; i++) if (name.equals(dynoPartLabels[i])) break;

            // For example, a dyno child named something outside dynoPartLabels leaves i at the
            // length and may be renamed without a prompt.
            if (i == dynoPartLabels.length) return true;

            String title = Resources.get(DIALOG_ERROR_TITLE);
            JPanel message = new JPanel();
            JTextArea label = new JTextArea(Resources.get(DYNO_NAME_ERR));
            JCheckBox check_box = new JCheckBox(Resources.get(AGAIN_STR), false);

            label.setEditable(false);
            label.setBackground(check_box.getBackground());
            label.setHighlighter(null);
            // Two rows: the message text above the "again" checkbox.
            message.setLayout(new GridLayout(2, 1, 6, 6));
            message.add(label);
            message.add(check_box);

            int reply = DialogFrame.showConfirmDialog(super._dialog.getDialog(), message, title,
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE);

            this._tree.repaint();
            // The flag is taken from the checkbox whatever the reply, so ticking it and cancelling
            // still turns the prompt off.
            confirmDynoEdition = !check_box.isSelected();

            // Only OK allows editing; Cancel or closing the dialog returns false.
            return reply == JOptionPane.OK_OPTION;
        }
    }

    /**
     * A modal dialog with eight flag checkboxes. Its window is built once, on the first show,
     * using the passed component's toggle actions for the labels. Every show then reloads the
     * boxes from that component, compared against the rest of the selection.
     */
    final class ParametersDialog {
        private final static String ACTION = "browser-dialog";
        private final static String VISIBLE_STR = ACTION + "VisibleLabel";
        private final static String PARAMETERS_TITLE = ACTION + "ParametersTitle";

        /**
         * The index matches the checkbox array and the setter order in Apply; slot 1 is empty
         * because visibility has no action here and uses VISIBLE_STR for its label.
         */
        private final String[] _actionNames = new String[]{
                "toggle-lock", "", "toggle-resizable", "toggle-movable",
                "toggle-sensitive", "toggle-zoomable", "toggle-blink-enable",
                "toggle-opaque"
        };

        private JDialog _dialog = null;
        private JLabel _label = new JLabel();
        /**
         * _shared[i] is true when every selected component has the same value for flag i as the
         * component passed to show.
         */
        private JCheckBox[] _checkboxes = new JCheckBox[8];
        private boolean[] _shared = new boolean[8];
        /**
         * False when the lock box is checked or the lock state differs across the selection; it
         * keeps boxes 1 to 7 disabled.
         */
        private boolean _enable_mask = true;

        private ParametersDialog() {
        }

        /**
         * Disposes the window so the next show builds it again; safe to call when it was never
         * built.
         */
        public void close() {
            if (this._dialog == null) return;
            this._dialog.dispose();
            this._dialog = null;
        }

        /**
         * comp must not be null and must supply every toggle action named in _actionNames, because
         * the labels come from those actions on the first call.
         */
        public void show(final LxComponent comp) {
            if (this._dialog == null) {
                Frame frame = Util.getFrame(comp.getGraph());

                // Modal, so the show call at the end blocks until the dialog is hidden.
                this._dialog = new JDialog(frame, Resources.get(PARAMETERS_TITLE), true);

                JPanel pp = new JPanel(new BorderLayout());
                JPanel buttonpanel = new JPanel(new FlowLayout());
                JPanel messpanel = new JPanel(new GridLayout(9, 1, 6, 6));
                JButton applyButton = new JButton(Resources.get("applyLabel"));
                JButton closeButton = new JButton(Resources.get("closeLabel"));

                applyButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Apply works on the tree selection at the moment of the click, not on the
                        // selection that existed when the dialog opened.
                        TreePath[] paths = _tree.getSelectionPaths();
                        if (paths == null) return;
                        boolean[] checked = new boolean[8];
                        boolean[] enabled = new boolean[8];

                        // Takes a snapshot of each box's checked and enabled state before writing
                        // anything.
                        for (int i = 0; i < 8; i++) {
                            checked[i] = _checkboxes[i].isSelected();
                            enabled[i] = _checkboxes[i].isEnabled();
                        }

                        for (int i = 0; i < paths.length; i++) {
                            DefaultMutableTreeNode node =
                                    (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                            LxComponent comp = (LxComponent) node.getUserObject();

                            // Disabled boxes are skipped, so a flag whose values differed across
                            // the selection is left as each component had it; for example a
                            // selection of one locked and one unlocked component never has its
                            // lock changed here.
                            if (enabled[0]) comp.setLocked(checked[0]);
                            if (enabled[1]) comp.setVisible(checked[1]);
                            if (enabled[2]) comp.setUserResizable(checked[2]);
                            if (enabled[3]) comp.setUserMovable(checked[3]);
                            if (enabled[4]) comp.setSensitive(checked[4]);
                            if (enabled[5]) comp.setZoomable(checked[5]);
                            if (enabled[6]) comp.setBlinkingEnabled(checked[6]);
                            if (enabled[7]) comp.setOpaque(checked[7]);
                        }

                        _tree.repaint();
                    }
                });

                closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        // Hides the dialog without disposing it, so the same window and checkboxes
                        // are reused on the next show.
                        _dialog.setVisible(false);
                    }
                });

                buttonpanel.add(applyButton);
                buttonpanel.add(closeButton);
                // Enter in the dialog triggers Apply.
                this._dialog.getRootPane().setDefaultButton(applyButton);
                messpanel.add(this._label);

                for (int i = 0; i < this._checkboxes.length; i++) {
                    // Visibility has no toggle action, so its label comes from resources instead.
                    if (i == 1) {
                        this._checkboxes[i] = new JCheckBox(Resources.get(VISIBLE_STR), true);
                        messpanel.add(this._checkboxes[i]);
                    } else {
                        LxAbstractAction action = (LxAbstractToggleAction)
                                comp.getAction(this._actionNames[i]);
                        this._checkboxes[i] = new JCheckBox(action.getLabel(), true);
                        messpanel.add(this._checkboxes[i]);
                    }
                }

                // Checking the lock box disables the other seven boxes; unchecking it enables
                // again those whose values the selection shares.
                this._checkboxes[0].addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent evt) {
                        _enable_mask = _shared[0] && !_checkboxes[0].isSelected();

                        for (int i = 1; i < 8; i++) {
                            _checkboxes[i].setEnabled(_shared[i] && _enable_mask);
                        }
                    }
                });

                messpanel.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), stdBorder));
                pp.add("Center", messpanel);
                pp.add("South", buttonpanel);
                this._dialog.getContentPane().add(pp);
                this._dialog.setLocationRelativeTo(frame);
                this._dialog.pack();
            }

            // With no selection this returns before the dialog is shown, although its window may
            // already have been built above.
            TreePath[] paths = BrowserDialogAction.this._tree.getSelectionPaths();
            if (paths == null) return;
            // The passed component's flags are the reference values that every selected component
            // is compared with.
            boolean[] checked = new boolean[]{
                    comp.isLocked(), comp.isVisible(), comp.isUserResizable(),
                    comp.isUserMovable(), comp.isSensitive(), comp.isZoomable(),
                    comp.isBlinkingEnabled(), comp.isOpaque()
            };

            for (int i = 0; i < 8; i++) _shared[i] = true;
            for (int i = 0; i < paths.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                LxComponent other = (LxComponent) node.getUserObject();

                // == binds tighter than &, so each line reads shared AND (reference value == this
                // component's value).
                _shared[0] = _shared[0] & checked[0] == other.isLocked();
                _shared[1] = _shared[1] & checked[1] == other.isVisible();
                _shared[2] = _shared[2] & checked[2] == other.isUserResizable();
                _shared[3] = _shared[3] & checked[3] == other.isUserMovable();
                _shared[4] = _shared[4] & checked[4] == other.isSensitive();
                _shared[5] = _shared[5] & checked[5] == other.isZoomable();
                _shared[6] = _shared[6] & checked[6] == other.isBlinkingEnabled();
                _shared[7] = _shared[7] & checked[7] == other.isOpaque();
            }

            // If comp is locked the mask is false, so only the lock box can be changed until it is
            // unchecked.
            this._enable_mask = _shared[0] && !checked[0];
            this._checkboxes[0].setSelected(checked[0]);
            this._checkboxes[0].setEnabled(_shared[0]);

            for (int i = 1; i < 8; i++) {
                this._checkboxes[i].setSelected(checked[i]);
                this._checkboxes[i].setEnabled(_shared[i] && this._enable_mask);
            }

            // Strips the package: "a.b.LxRect" gives index 4 and the label "Object : LxRect"; a
            // name without a dot keeps index 0 and stays whole.
            String compclass = comp.getClass().getName();
            int dotidx = compclass.lastIndexOf('.') + 1;

            this._label.setText("Object : " + compclass.substring(dotidx));
            this._dialog.pack();
            // Placed over the browser dialog rather than the graph's frame.
            this._dialog.setLocationRelativeTo(BrowserDialogAction.this._dialog.getDialog());
            this._dialog.show();
        }
    }

    /**
     * The renderer is the shared cell builder with editable set to false.
     */
    private final class LxTreeCellRenderer implements TreeCellRenderer {
        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean selected, boolean expanded, boolean leaf,
                                                      int row, boolean hasFocus) {
            return _getTreeCellComponent(tree, value, selected, expanded, leaf, row, hasFocus, false);
        }
    }

    /**
     * Returns the edited component itself as the value and writes the new name to it in
     * stopCellEditing; listeners are kept in a Vector and notified last-added first.
     */
    private final class LxTreeCellEditor implements TreeCellEditor {
        private final Vector _listeners = new Vector();
        private LxComponent _edited = null;
        private JTextField _editor = null;

        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected,
                                                    boolean expanded, boolean leaf, int row) {
            // The editor cell is drawn focused and with an editable name field.
            Component result = _getTreeCellComponent(tree, value, selected, expanded, leaf, row, true, true);
            Object obj = ((DefaultMutableTreeNode) value).getUserObject();

            if (obj instanceof LxComponent) {
                this._edited = (LxComponent) obj;
                // Index 1 is the name field added second by _getTreeCellComponent.
                this._editor = (JTextField) ((Container) result).getComponent(1);
                // Pressing Enter in the name field commits the rename.
                this._editor.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        stopCellEditing();
                    }
                });
            } else {
                this._edited = null;
                this._editor = null;
            }

            return result;
        }

        public void addCellEditorListener(CellEditorListener l) {
            this._listeners.addElement(l);
        }

        public void cancelCellEditing() {
            ChangeEvent ce = new ChangeEvent(this._edited);
            int size = this._listeners.size();

            for (int i = size - 1; i >= 0; i--) {
                ((CellEditorListener) this._listeners.get(i)).editingCanceled(ce);
            }

            this._editor = null;
            this._edited = null;
        }

        /**
         * JTree receives the component itself, not the typed text.
         */
        public Object getCellEditorValue() {
            return this._edited;
        }

        /**
         * Acts as the click router as well as the edit test. Only mouse events over a row are
         * considered; apart from approving a rename, every branch returns false, opening a
         * sub-dialog as a side effect where one applies.
         */
        public boolean isCellEditable(EventObject evt) {
            if (evt == null) {
                return false;
            } else if (!(evt instanceof MouseEvent)) {
                return false;
            } else {
                MouseEvent mouseEvt = (MouseEvent) evt;
                TreePath path = _tree.getPathForLocation(mouseEvt.getX(), mouseEvt.getY());

                if (path == null) {
                    return false;
                }

                Object obj = null;

                try {
                    obj = ((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject();
                    this._edited = (LxComponent) obj;
                } catch (Exception e) {
                }

                // A popup trigger opens the parameters dialog only on a row that is already
                // selected and never starts editing.
                if (mouseEvt.isPopupTrigger()) {
                    if (_tree.isPathSelected(path)) {
                        _param_dialog.show(this._edited);
                    }

                    return false;
                } else if (mouseEvt.getClickCount() != 2) {
                    return false;
                }

                Rectangle cellbounds = _tree.getPathBounds(path);

                if (cellbounds == null) {
                    return false;
                }

                // Horizontal click offset measured from the left edge of the row's cell.
                int xdelta = mouseEvt.getX() - (int) cellbounds.getX();

                // The name starts at 34 for a leaf and 46 for a container. A double click at
                // offset 40 on a leaf goes to the rename check, while the same click on a
                // container returns false; a click at offset 20 on a leaf opens the attributes
                // dialog.
                if (xdelta >= 2 + imageSize + (this._edited instanceof LxContainer ? 3 * 4 : 0)) {
                    return _isNameEditable(this._edited);
                } else if (xdelta >= 2 + imageSize || this._edited instanceof LxContainer) {
                    return false; // Outside of the image area
                }

                _attrib_dialog.show(this._edited);
            }

            return false;
        }

        public void removeCellEditorListener(CellEditorListener l) {
            this._listeners.removeElement(l);
        }

        /**
         * Puts keyboard focus in the name field when an edit has started, so typing goes straight
         * into it.
         */
        public boolean shouldSelectCell(EventObject evt) {
            if (this._editor != null) {
                this._editor.requestFocus();
                return true;
            }

            return false;
        }

        /**
         * Copies the field text into the component's name, notifies the listeners and always
         * returns true, so JTree never sees a rename refused here.
         */
        public boolean stopCellEditing() {
            if (this._edited != null) {
                this._edited.setName(this._editor.getText());
            }

            ChangeEvent ce = new ChangeEvent(this._edited);
            int size = this._listeners.size();

            for (int i = size - 1; i >= 0; i--) {
                ((CellEditorListener) this._listeners.get(i)).editingStopped(ce);
            }

            this._editor = null;
            this._edited = null;

            return true;
        }
    }

    /**
     * Holds a snapshot of the graph's unlocked selected components as tree nodes, the deepest
     * nesting found while building it, and the component whose selection handles were last drawn
     * on the view.
     */
    static final class LxJTree extends JTree {
        private int level;
        private int depth;
        private final DefaultMutableTreeNode root;
        private LxComponent _highlight_comp;
        private double _highlight_x;
        private double _highlight_y;

        final BrowserDialogAction owner;

        public LxJTree(BrowserDialogAction dia_action) {
            super(new DefaultMutableTreeNode("root"));
            this.owner = dia_action;
            level = 0;
            depth = 0;
            _highlight_comp = null;
            _highlight_x = 0.0;
            _highlight_y = 0.0;
            // The root node is the String node created by the super call; it is hidden and holds
            // the top-level components.
            root = (DefaultMutableTreeNode) getModel().getRoot();

            _setColors();
            setRootVisible(false);
            setShowsRootHandles(true);
            // Matches the minimum cell height of 34, so every row is tall enough for the icon.
            setRowHeight(imageSize + 2);
            // With an editable tree, JTree asks the cell editor's isCellEditable on clicks, which
            // is how the sub-dialogs get opened.
            setEditable(true);
            setCellRenderer(dia_action._lxCellRenderer);
            setCellEditor(dia_action._lxCellEditor);
            putClientProperty("JTree.lineStyle", "Angled");

            // The selection must be read before unselectAll clears it on the graph.
            LxComponent[] comps = dia_action._graph.getUnlockedSelectedObjects();

            for (int i = 0; i < comps.length; i++) this.addNode(comps[i], this.root);
            dia_action._graph.unselectAll();
            addMouseListener(new BrowserTreeMouseListener(this));

            addTreeSelectionListener(new BrowserTreeSelectionListener(this));

            // Starts with the top-level rows shown and collapsed.
            this.expandToLevel(this.root, 1);
        }

        /**
         * Adds comp below node and recurses into containers. level counts the current nesting and
         * depth keeps its highest value; a container holding one leaf reaches level 2, so depth
         * becomes 2.
         */
        private void addNode(LxComponent comp, DefaultMutableTreeNode node) {
            DefaultMutableTreeNode branch = new DefaultMutableTreeNode(comp, comp instanceof LxContainer);

            this.level++;
            if (this.level > this.depth) this.depth = this.level;
            if (comp instanceof LxContainer) {
                LxContainer cont = (LxContainer) comp;
                int size = cont.getComponentCount();

                for (int i = 0; i < size; i++) {
                    LxComponent child = cont.getComponent(i);

                    this.addNode(child, branch);
                }
            }

            branch.setUserObject(comp);
            node.add(branch);
            this.level--;
        }

        /**
         * Works children first and the node last. JTree's expandPath also opens ancestors, so
         * handling the parent last makes its own state the final one. Each level down receives
         * depth - 1: expandToLevel(root, 2) opens the root and the top-level rows and collapses
         * their child branches.
         */
        public void expandToLevel(DefaultMutableTreeNode node, int depth) {
            // Leaves have nothing to expand, so the depth argument is ignored for them.
            if (node.isLeaf()) return;
            TreePath path = new TreePath(node.getPath());

            for (int i = 0; i < node.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);

                if (!child.isLeaf()) {
                    this.expandToLevel(child, depth - 1);
                }
            }

            if (depth >= 1) {
                this.expandPath(path);
            } else {
                this.collapsePath(path);
            }
        }

        public int getDepth() {
            return this.depth;
        }

        public DefaultMutableTreeNode getRootNode() {
            return this.root;
        }

        /**
         * Paints the selection handles of hcomp straight onto view 0, shifted by the zoomed sum of
         * its ancestors' positions. A null argument paints the stored component once more and then
         * forgets it.
         */
        public void drawHandles(LxComponent hcomp) {
            LxAbstractView view =
                    this.owner._graph.getView(0);
            if (hcomp != null) {
                // Handles the previously stored component first, as a null call would.
                if (this._highlight_comp != null) this.drawHandles(null);

                LxContainer par = hcomp.getParent();
                boolean ptr_found = false;
                double offset_x = 0.0;
                double offset_y = 0.0;
                double zfactor = view.getZoomFactor();

                // Example: a component inside a group at (10,20), itself inside a group at (5,5),
                // at zoom 2 gives an offset of (30,50). A component placed directly in the graph
                // skips the loop, so nothing is stored for it.
                while (par != this.owner._graph) {
                    ptr_found = true;
                    LxComponent comp = (LxComponent) par;

                    offset_x += comp.getX();
                    offset_y += comp.getY();
                    par = comp.getParent();
                }

                if (ptr_found) {
                    offset_x *= zfactor;
                    offset_y *= zfactor;
                    this._highlight_comp = hcomp;
                    this._highlight_x = offset_x;
                    this._highlight_y = offset_y;
                }
            }

            if (this._highlight_comp == null) return;
            Graphics2D g = (Graphics2D) view.getGraphics();

            g.translate(this._highlight_x, this._highlight_y);
            view.paintSelection(this._highlight_comp, g);
            g.translate(-this._highlight_x, -this._highlight_y);
            // The Graphics came from getGraphics, so it is released here once painting is done.
            g.dispose();
            if (hcomp == null) this._highlight_comp = null;
        }

        /**
         * Also runs from JTree's own constructor and on look-and-feel changes, so the colors are
         * read again and the root and row settings reapplied after the new UI is installed.
         */
        public void updateUI() {
            _setColors();
            super.updateUI();
            setRootVisible(false);
            setShowsRootHandles(true);
            setRowHeight(imageSize + 2);
        }
    }

    /**
     * An attributes panel dialog built on the first show. Its listener writes each changed
     * attribute to every selected component of a suitable type and then repaints the tree.
     */
    private final class AttributesDialog {
        private LxAttributesPanel _atts = null;
        private JDialog _dialog = null;
        private LxAttributesListener _lstnr = new LxAttributesListener() {
            // Left empty: attributes are applied one change at a time by the methods below.
            public void applyAttributes(LxAttributesEvent e) {
            }

            public void lineArrowsChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                int a = _atts.getLineArrow();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    // Only arrow elements take the arrow setting; other selected components are
                    // skipped.
                    if (comp instanceof LxArrowElement) ((LxArrowElement) comp).setLineArrow(a);
                }

                _tree.repaint();
            }

            public void lineColorChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                Color c = _atts.getLineColor();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    // Non-element components in the selection are skipped; the same rule holds for
                    // dashes, thickness, paint and transparency below.
                    if (comp instanceof LxElement) ((LxElement) comp).setLineColor(c);
                }

                _tree.repaint();
            }

            public void lineDashesChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                float[] dashes = _atts.getLineDashes();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    if (comp instanceof LxElement) ((LxElement) comp).setLineDashes(dashes);
                }

                _tree.repaint();
            }

            public void lineThicknessChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                float lt = _atts.getLineThickness();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    if (comp instanceof LxElement) ((LxElement) comp).setLineThickness(lt);
                }

                _tree.repaint();
            }

            public void paintChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                Paint p = _atts.getPaint();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    if (comp instanceof LxElement) ((LxElement) comp).setPaint(p);
                }

                _tree.repaint();
            }

            public void transparencyChanged(LxAttributesEvent e) {
                TreePath[] paths = _tree.getSelectionPaths();
                if (paths == null) return;

                float t = _atts.getTransparency();

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                            (DefaultMutableTreeNode) paths[i].getLastPathComponent();
                    LxComponent comp = (LxComponent) node.getUserObject();

                    if (comp instanceof LxElement) ((LxElement) comp).setTransparency(t);
                }

                _tree.repaint();
            }
        };

        /**
         * Unhooks the listener before disposing, so the discarded panel no longer writes to the
         * tree's selection.
         */
        public void close() {
            if (this._dialog == null) return;
            this._atts.removeAttributesListener(this._lstnr);
            this._dialog.dispose();
            this._atts = null;
            this._dialog = null;
        }

        /**
         * Does nothing for null or for components whose default double-click behavior is turned
         * off.
         */
        public void show(LxComponent comp) {
            if (comp == null) return;
            if (!comp.isDefaultDoubleClickBehaviorEnabled()) return;

            if (this._dialog == null) {
                this._atts = new LxAttributesPanel();
                this._dialog = LxAttributesPanel.createDialog(null, null, this._atts);

                // Modal, so show blocks until the user closes the panel.
                this._dialog.setModal(true);
                this._atts.addAttributesListener(this._lstnr);
            }

            // The panel is loaded from the clicked component each time, while changes go to the
            // whole selection.
            this._atts.setStyle(comp);
            this._dialog.setLocationRelativeTo(BrowserDialogAction.this._dialog.getDialog());
            this._dialog.show();
        }
    }
}
