/*
 * Undo action that calls undo on a shared Swing UndoManager, then refreshes its own label and
 * enabled state and those of the paired redo action. That redo action must be set with
 * _setRedoAction before the first successful undo.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;

final class UndoAction extends LxAbstractAction implements Constants {
    private static final String ACTION = "undo-action";
    private final UndoManager _undo_manager;
    private RedoAction _redo_action = null;

    public UndoAction(UndoManager manager) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/undo.gif",
            false);
        _undo_manager = manager;
    }

    /**
     * A failed undo is reported on standard error and leaves both actions unchanged.
     */
    public void processAction(ActionEvent ae) {
        try {
            _undo_manager.undo();
        } catch (CannotUndoException e) {
            System.err.println("TBD: Unable to undo: " + e);

            return;
        }

        update();
        _redo_action.update();
    }

    /**
     * While undo is possible, the label shows the manager's undo presentation name; otherwise the
     * original label returns and the action is disabled.
     */
    public void update() {
        if (_undo_manager.canUndo()) {
            setEnabled(true);
            setLabel(_undo_manager.getUndoPresentationName());
        } else {
            setLabel(getOriginalLabel());
            setEnabled(false);
        }
    }

    void _setRedoAction(RedoAction action) {
        _redo_action = action;
    }
}
