/*
 * Sends the window's close box through the editor's exit-app action, so closing the window and
 * choosing exit take one path.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final
class EditorWindowListener extends WindowAdapter
{
    private final JLooxMaker editor;

    EditorWindowListener(JLooxMaker editor)
    {
        this.editor = editor;
    }

    public void windowClosing(WindowEvent evt)
    {
        // The synthetic ACTION_PERFORMED event carries the window as source and a null command.
        editor.getAction("exit-app").actionPerformed(
            new ActionEvent(evt.getSource(),
                            ActionEvent.ACTION_PERFORMED,
                            null));
    }
}
