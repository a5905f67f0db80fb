/*
 * Provides a Swing toolbar for editing the font family, size, bold and italic style, and text of
 * the text objects selected in a graph. Selection changes on the graph queue updateToolbar on the
 * event thread. It enables the controls only when a text object is selected, and copies the first
 * such object's font and text into them. Each control's listener marks which property the user
 * changed and calls setAttributes, which writes only the marked properties to every selected text
 * object and then clears the marks. The _setAttributes flag stays off while the toolbar fills its
 * own controls, so those programmatic changes are not taken as user edits.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.Lx;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxAbstractTextArea;
import com.gardaria.jloox.LxAbstractView;
import com.gardaria.jloox.LxComponent;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

class TextPropertiesToolbar extends JToolBar implements Constants {
    LxAbstractGraph _graph = null;
    private LxAbstractView _view = null;
    private JComboBox _fontList = null;
    private JComboBox _fontSize = null;
    private JButton _boldButton = null;
    private JButton _italicButton = null;
    private JTextArea _textArea = null;
    /**
     * Holds the same array, in the same order, that fills _fontList, so setAttributes can turn the
     * combo's selected index straight into a family name.
     */
    private String[] _fontNames = null;
    /**
     * Gate for applying edits: while false, listeners record no change and setAttributes returns
     * at once. It starts false and is first set by updateToolbar once a text object has been
     * shown, so edits made before that reach no object.
     */
    boolean _setAttributes = false;
    /**
     * Set by the Enter key or the check button; like the four flags below it, it is cleared at the
     * end of every setAttributes pass that gets past the gate.
     */
    boolean _textChanged = false;
    private boolean _fontChanged = false;
    private boolean _sizeChanged = false;
    private boolean _boldChanged = false;
    private boolean _italicChanged = false;
    /**
     * True from the moment a refresh is queued until updateToolbar starts, so a burst of selection
     * events queues only one refresh.
     */
    boolean _updatingToolbar = false;

    public TextPropertiesToolbar(LxAbstractView aview,
            LxAbstractGraph agraph) {
        this(aview, agraph, "", HORIZONTAL);
    }

    public TextPropertiesToolbar(LxAbstractView aview,
            LxAbstractGraph agraph,
            int orientation) {
        this(aview, agraph, "", orientation);
    }

    public TextPropertiesToolbar(LxAbstractView aview,
            LxAbstractGraph agraph,
            String name) {
        this(aview, agraph, name, HORIZONTAL);
    }

    /**
     * createGUI registers a listener on the graph, so _graph must be assigned before it runs.
     */
    public TextPropertiesToolbar(LxAbstractView aview,
            LxAbstractGraph agraph,
            String name, int orientation) {
        super(name, orientation);
        setFloatable(false);
        this._graph = agraph;
        this._view = aview;

        createGUI();
    }

    public void updateToolbar() {
        // Cleared first so that selection events arriving during or after this refresh can queue
        // another one.
        this._updatingToolbar = false;

        int count = this._graph.getSelectedObjectCount();
        boolean found_text = false;
        int index = 0;

        // Only the first selected text object in selection order supplies the values shown;
        // setAttributes still edits the later ones.
        for (int i = 0; i < count; i++) {
            LxComponent component = this._graph.getSelectedObject(i);
            if ((component instanceof LxAbstractText) ||
                    (component instanceof LxAbstractTextArea)) {
                found_text = true;
                index = i;

                break;
            }
        }

        this._fontList.setEnabled(found_text);
        this._fontSize.setEnabled(found_text);
        this._boldButton.setEnabled(found_text);
        this._italicButton.setEnabled(found_text);
        this._textArea.setEnabled(found_text);

        if (found_text) {
            // Starts from the library default font, which either branch below replaces with the
            // component's own font.
            Font font = Lx.getDefaultFont();
            String text = null;
            LxComponent component = this._graph.getSelectedObject(index);

            if (component instanceof LxAbstractText) {
                font = ((LxAbstractText)component).getFont();
                text = ((LxAbstractText)component).getText();
            } else if (component instanceof LxAbstractTextArea) {
                font = ((LxAbstractTextArea)component).getFont();
                text = ((LxAbstractTextArea)component).getText();
            }

            String fontStr = font.getFamily();
            String sizeStr = "" + font.getSize();
            int fontStyle = font.getStyle();

            // Turned off so that setSelectedItem, which fires the combo action listeners, and the
            // text fill are not recorded as user changes; setAttributes also returns early while
            // it is off.
            this._setAttributes = false;
            this._fontList.setSelectedItem(fontStr);
            this._fontSize.setSelectedItem(sizeStr);
            this._boldButton.setSelected((fontStyle & Font.BOLD) != 0);
            this._italicButton.setSelected((fontStyle & Font.ITALIC) != 0);

            // A null text leaves the previous contents in the text field.
            if (text != null) {
                this._textArea.setText(text);
            }

            this._setAttributes = true;
        }
    }

    private void createGUI() {
        // Selection changes on the graph reach this listener. The refresh itself is deferred to
        // the event dispatch thread with invokeLater, and _updatingToolbar keeps a second refresh
        // from being queued before the first one runs.
        this._graph.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ev) {
                    if (!_updatingToolbar) {
                        _updatingToolbar = true;

                        SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    updateToolbar();
                                }
                            });
                    }
                }
            });

        GraphicsEnvironment genv = GraphicsEnvironment.getLocalGraphicsEnvironment();
        this._fontNames = genv.getAvailableFontFamilyNames();
        this._fontList = new JComboBox(this._fontNames);
        this.add(this._fontList);
        this._fontList.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (_setAttributes) {
                        _fontChanged = true;
                    }

                    setAttributes();
                }
            });
        this._fontSize = new JComboBox();
        this.add(this._fontSize);

        // Offers sizes 2 through 200 as strings; setAttributes parses the selected string back to
        // an int.
        for (int i = 2; i < 201; i++) {
            this._fontSize.addItem("" + i);
        }

        this._fontSize.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (_setAttributes) {
                        _sizeChanged = true;
                    }

                    setAttributes();
                }
            });
        this.add(new JToolBar.Separator());
        this._boldButton = new JButton(Resources.getIcon(
                    "com/gardaria/jloox/editor/images/Bold.gif"));
        this._boldButton.setSelectedIcon(Resources.getIcon(
                "com/gardaria/jloox/editor/images/Bold_s.gif"));
        this.add(this._boldButton);
        this._boldButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (_setAttributes) {
                        _boldChanged = true;
                    }

                    // A plain JButton does not toggle its own selected state, so the handler flips
                    // it to show the selected icon; the style itself is toggled per object in
                    // setAttributes.
                    _boldButton.setSelected(!_boldButton.isSelected());
                    setAttributes();
                }
            });
        this._italicButton = new JButton(Resources.getIcon(
                    "com/gardaria/jloox/editor/images/Italic.gif"));
        this._italicButton.setSelectedIcon(Resources.getIcon(
                "com/gardaria/jloox/editor/images/Italic_s.gif"));
        this.add(this._italicButton);
        this._italicButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (_setAttributes) {
                        _italicChanged = true;
                    }

                    _italicButton.setSelected(!_italicButton.isSelected());
                    setAttributes();
                }
            });
        this.add(new JToolBar.Separator());

        this._textArea = new JTextArea(1, 50);
        this._textArea.setLineWrap(true);

        this._textArea.addKeyListener(new KeyAdapter() {
                public void keyReleased(KeyEvent ev) {
                    // Text edits apply only when Enter is released; setAttributes strips the
                    // newline the key inserted whenever no multi-line object takes the text.
                    if (ev.getKeyCode() == KeyEvent.VK_ENTER) {
                        if (_setAttributes) {
                            _textChanged = true;
                        }

                        setAttributes();
                    }
                }
            });

        JScrollPane scrollPane = new JScrollPane(this._textArea);

        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        this.add(scrollPane);

        AbstractButton button = new JButton(Resources.getIcon(
                    "com/gardaria/jloox/editor/images/Check.gif"));
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    if (_setAttributes) {
                        _textChanged = true;
                    }

                    setAttributes();
                }
            });
        this.add(button);

        button = new JButton(Resources.getIcon(
                    "com/gardaria/jloox/editor/images/Delete.gif"));
        button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ev) {
                    // Clears only the editing field; no object changes until the text is applied
                    // with Enter or the check button.
                    _textArea.setText("");
                }
            });
        this.add(button);

        // While the text field has focus, the graph's delete-selection action is disabled so it
        // cannot run as the user types; losing focus enables it again.
        this._textArea.addFocusListener(new FocusAdapter() {
                public void focusGained(FocusEvent ev) {
                    _graph.getAction("delete-selection").setEnabled(false);
                }

                public void focusLost(FocusEvent ev) {
                    _graph.getAction("delete-selection").setEnabled(true);
                }
            });
    }

    /**
     * Applies the flagged edits to every selected text object. Font changes start from each
     * object's own font, so unflagged attributes keep that object's values. Text goes unchanged to
     * multi-line objects and without newlines to single-line ones.
     */
    final void setAttributes() {
        if (!this._setAttributes) {
            return;
        }

        // The combo's items are exactly _fontNames, so its index selects the matching family name.
        String selectedFontStr =
                this._fontNames[this._fontList.getSelectedIndex()];
        int selectedSize = Integer.parseInt((String)this._fontSize
                .getSelectedItem());
        Object component = null;
        Font font = null;

        String text = this._textArea.getText();
        int count = this._graph.getSelectedObjectCount();
        int textAreaUpdated = 0;

        // Single-line text objects get the text with its line breaks removed
        String tmpText = "";
        // StringTokenizer skips empty tokens, so joining the tokens removes every newline: ab, a
        // newline, cd and a final newline become abcd.
        StringTokenizer tokenizer = new StringTokenizer(text, "\n");

        while (tokenizer.hasMoreTokens()) {
            tmpText += tokenizer.nextToken();
        }

        for (int i = 0; i < count; i++) {
            component = this._graph.getSelectedObject(i);

            if ((component instanceof LxAbstractText) ||
                    (component instanceof LxAbstractTextArea)) {
                if (this._fontChanged || this._sizeChanged || this._boldChanged ||
                        this._italicChanged) {
                    if (component instanceof LxAbstractText) {
                        font = ((LxAbstractText)component).getFont();
                    } else if (component instanceof LxAbstractTextArea) {
                        font = ((LxAbstractTextArea)component).getFont();
                    }

                    int size = font.getSize();
                    int style = font.getStyle();

                    // A new family keeps the object's current style and size.
                    if (this._fontChanged) {
                        font = new Font(selectedFontStr, style, size);
                    }

                    if (this._sizeChanged || this._boldChanged ||
                            this._italicChanged) {
                        int finalSize = this._sizeChanged ? selectedSize : size;
                        int finalStyle = style;

                        // Bold is flipped relative to each object's own font rather than set from
                        // the button, so with one bold and one plain object selected, both swap.
                        // The style tested here is still the object's original one, because a
                        // family change above kept the style.
                        if (this._boldChanged) {
                            if (font.isBold()) {
                                finalStyle &= (~Font.BOLD);
                            } else {
                                finalStyle |= Font.BOLD;
                            }
                        }

                        if (this._italicChanged) {
                            if (font.isItalic()) {
                                finalStyle &= (~Font.ITALIC);
                            } else {
                                finalStyle |= Font.ITALIC;
                            }
                        }

                        // finalSize widens to float, which selects deriveFont(int style, float
                        // size) and sets both in one step.
                        font = font.deriveFont(finalStyle, finalSize);
                    }

                    if (component instanceof LxAbstractText) {
                        ((LxAbstractText)component).setFont(font);
                    } else if (component instanceof LxAbstractTextArea) {
                        ((LxAbstractTextArea)component).setFont(font);
                    }
                }

                // Text is written only when the field is non-empty, so applying an empty field
                // leaves the objects' text as it was.
                if (this._textChanged && (text != null) && !text.equals("") &&
                        (text.length() != 0)) {
                    if (component instanceof LxAbstractText) {
                        ((LxAbstractText)component).setText(tmpText);
                    } else if (component instanceof LxAbstractTextArea) {
                        // Records that a multi-line object received the text with its line breaks,
                        // so the step below leaves the field as typed.
                        textAreaUpdated = 1;

                        ((LxAbstractTextArea)component).setText(text);
                    }
                }
            }
        }

        // When only single-line objects took the text, the field is replaced by the newline-free
        // version and the caret moves back one place to drop the newline that Enter inserted: a
        // caret at 6 after typing hello and Enter ends at 5. A position outside the text makes
        // setCaretPosition throw; that is ignored, and the caret stays where setText put it.
        if (this._textChanged && textAreaUpdated == 0) {
            int dotPos = this._textArea.getCaretPosition();

            this._textArea.setText(tmpText);

            try {
                this._textArea.setCaretPosition(dotPos - 1);
            } catch (Exception e) {}
        }

        // Clearing every flag makes each pass apply only what changed since the previous one.
        this._fontChanged = false;
        this._sizeChanged = false;
        this._boldChanged = false;
        this._italicChanged = false;
        this._textChanged = false;
    }
}
