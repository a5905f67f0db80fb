/*
 * Edits the text and font of the unlocked, selected text shapes in the graph. The first
 * processAction builds a two-row form, with a text field and a font button, and hands it to
 * _createDialog. Later calls reopen that dialog and resync it with the selection through _update.
 * Pressing Enter in the field applies the text at once, the font button applies a newly chosen
 * font, and _apply pushes both. _text and _font are the state shared by the widgets, _update and
 * _apply, and recalcEnabled keeps a running count that decides whether the action is enabled.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;
import com.gardaria.jloox.LxAbstractGraph;
import com.gardaria.jloox.LxAbstractText;
import com.gardaria.jloox.LxComponent;
import com.gardaria.jloox.LxFontChooser;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Action to handle some options on text shapes.
 * 
 */
final class TextDialogAction extends AbstractDialogAction implements Constants, 
                                                                     SelectionEnabled {

    private static final String ACTION = "text-dialog";
    private static final String DIALOG_TITLE = ACTION + "Title";
    private static final String TEXT_STR = ACTION + "TextLabel";
    private static final String FONT_STR = ACTION + "FontLabel";
    
    /**
     * Adjusted by recalcEnabled; the action is enabled only while this is above zero.
     */
    private int _count = 0;
    
    /**
     * Starts as the graph's default font and is replaced by the font of the first selected text in
     * _update.
     */
    private Font _font = null;
    private String _text = "???";
    
    /**
     * Both widgets are created on the first processAction; _update and _apply use them, so they
     * must not run before that.
     */
    private JTextField _text_input = null;
    private JButton _font_btn = null;
    
    /**
     * Creates a new action.
     * 
     * @param graph The graph to edit.
     */
    public TextDialogAction(LxAbstractGraph graph) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/text.gif", false);

        super._graph = graph;
        _font = graph.getDefaultFont();
    }

    /** {@inheritDoc} */
    public void processAction(ActionEvent e) {
        // Reuses the existing dialog and reloads the field and the button from the current
        // selection.
        if (super._dialog != null) {
            super._dialog.show();
            super._focusButton.requestFocus();

            _update();

            return;
        }
        
        JPanel panel = new JPanel();
        JLabel textLabel = new JLabel(Resources.get(TEXT_STR));
        JLabel fontLabel = new JLabel(Resources.get(FONT_STR));
        _text_input = new JTextField(_text);
        _font_btn = new JButton(_getFontName());
        
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        
        // Listeners stuff.
        _text_input.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent ae) 
                {
                    String input = _text_input.getText();
                    
                    // update the text of the selected components.
                    if(input != null && input.length() != 0) 
                    {
                        // Empty input is ignored, and only the text is set here; the font is left
                        // unchanged, unlike in _apply.
                        _text = input;

                        LxComponent comps[] = _graph.getUnlockedSelectedObjects(); 

                        for(int i = 0; i < comps.length ; i++)
                        {
                            LxComponent obj = comps[i];

                            if(obj instanceof LxAbstractText) ((LxAbstractText)obj).setText(_text);
                        }
                    }
                }
            }
        );        
        
        _font_btn.addActionListener
        (
            new ActionListener() 
            {
                public void actionPerformed(ActionEvent ae)
                {
                    // Preview sample: at most 24 characters. Longer text is cut at the last space
                    // at or before index 24, or at exactly 24 when that space is before index 12
                    // or missing (-1). Example: "Hello world this is a long sample" is cut at 21,
                    // giving "Hello world this is a".
                    int lim = _text.length();
                    
                    if (lim > 24)
                    {
                        lim = _text.lastIndexOf(' ', 24);
                        if (lim < 12) lim = 24;
                    }
                    
                    Font font = LxFontChooser.showDialog
                    (
                        _dialog.getDialog(), _font, _text.substring(0, lim)
                    );
                    
                    // A cancelled chooser (null) or an unchanged font does nothing. A new font
                    // also becomes the graph default.
                    if(font != null && !font.equals(_font))
                    {
                        _graph.setDefaultFont(font);
                        _font = font;
                        _font_btn.setText(_getFontName());
                        
                        LxComponent comps[] = _graph.getUnlockedSelectedObjects(); 
                        
                        for(int i = 0; i < comps.length ; i++)
                        {
                            LxComponent obj = comps[i];
                            
                            if(obj instanceof LxAbstractText) ((LxAbstractText) obj).setFont(_font);
                        }
                    }
                }
            }
        );
        
        // Define dialog gadgets.
        panel.setLayout(gbl);
        panel.setBorder(stdHalfBorder);

        // Fill the panel with components.
        gbc.weighty = 1.0;
        gbc.insets = stdInsets;
        
        // First line.
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;

        gbl.setConstraints(textLabel, gbc);
        panel.add(textLabel);

        gbc.weightx = 1.0;
        // REMAINDER ends the row, so the next label starts a new line.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.HORIZONTAL;

        gbl.setConstraints(_text_input, gbc);
        panel.add(_text_input);

        // Second line.
        gbc.weightx = 0.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;
        // Fill goes back to NONE, so the button keeps its natural width and is centred in its
        // cell.
        gbc.fill = GridBagConstraints.NONE;

        gbl.setConstraints(fontLabel, gbc);
        panel.add(fontLabel);
        
        gbc.weightx = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.anchor = GridBagConstraints.CENTER;
            
        gbl.setConstraints(_font_btn, gbc);
        panel.add(_font_btn);

        // Once the dialog exists, later calls take the early-return path above.
        super._createDialog
        (
            _graph, Resources.get(DIALOG_TITLE), panel, null, 5
        );
        
        _update();
    }

    /** {@inheritDoc} */
    protected void _apply() 
    {
        // An empty field skips the update entirely, so the font is not applied either.
        String input = _text_input.getText();
        
        // update the text and font of the selected components.
        if(input != null && input.length() != 0) 
        {
            _text = input;

            LxComponent comps[] = _graph.getUnlockedSelectedObjects(); 

            for(int i = 0; i < comps.length ; i++)
            {
                LxComponent obj = comps[i];

                if(obj instanceof LxAbstractText)
                {
                    LxAbstractText txt = (LxAbstractText)obj;
                    
                    txt.setText(_text); txt.setFont(_font);
                }
            }
        }
    }
    
    /** {@inheritDoc} */  
    protected void _update() 
    {
        LxComponent comps[] = _graph.getUnlockedSelectedObjects(); 
        int i = 0;
        
        // The loop has an empty body and only finds the first text shape. When there is none, i
        // equals the length and the current text and font are kept.
        for(; i < comps.length && !(comps[i] instanceof LxAbstractText) ; i++);
        
        if(i < comps.length)
        {
            LxAbstractText txt = (LxAbstractText)comps[i];
            
            _text  = txt.getText();
            _font  = txt.getFont();
            
            _text_input.setText(_text);
            _font_btn.setText(_getFontName());
        }
    }
    
    /**
     * Shows the font chooser dialog.
     * 
     * @param parent The parent component.
     * @param defaultFont The default font to show.
     * @param source The sample text for the preview area.
     * 
     * @return The selected font or null if no font selected.
     */
    public Font showFontChooserDialog(Component parent, Font defaultFont,
                                      String source) 
    {
        // Only returns the choice; it changes neither _font nor the graph default.
        return LxFontChooser.showDialog(parent, defaultFont, source);
    }

    /**
     * Returns the font name of the selected font.
     * 
     * @return The font name of the selected font.
     */
    private String _getFontName() 
    {
        // For example "Dialog 12": the font name and its point size.
        return _font.getFontName() + " " + _font.getSize();
    }
    
    /** {@inheritDoc} */
    public void recalcEnabled(LxComponent comp) 
    {
        // Only text shapes change the count.
        if (!(comp instanceof LxAbstractText)) return;
        
        // A selected, unlocked text adds one; any other state of a text takes one away.
        if(!comp.isLocked() && comp.isSelected()) _count++;
        else _count--;
        
        super.setEnabled(_count > 0);
    }
}
