/*
 * Keeps the editor's stored frame bounds current by passing the frame to storeFrameBounds on every
 * move and every resize.
 */
package com.gardaria.jloox.editor;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

final
class EditorFrameBoundsListener extends ComponentAdapter
{
    private final JLooxMaker editor;
    private final JFrame frame;

    EditorFrameBoundsListener(JLooxMaker editor, JFrame frame)
    {
        this.editor = editor;
        this.frame = frame;
    }

    public void componentMoved(ComponentEvent evt)
    {
        editor.storeFrameBounds(frame);
    }

    /**
     * Resizing stores as well, so a size change without a move is kept.
     */
    public void componentResized(ComponentEvent evt)
    {
        editor.storeFrameBounds(frame);
    }
}
