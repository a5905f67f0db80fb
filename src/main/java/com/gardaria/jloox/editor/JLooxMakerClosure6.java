package com.gardaria.jloox.editor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final
class JLooxMakerClosure6 extends WindowAdapter
{
    private final JLooxMaker editor;

    JLooxMakerClosure6(JLooxMaker editor)
    {
        this.editor = editor;
    }

    public void windowClosing(WindowEvent evt)
    {
        editor.getAction("exit-app").actionPerformed(
            new ActionEvent(evt.getSource(),
                            ActionEvent.ACTION_PERFORMED,
                            null));
    }
}
