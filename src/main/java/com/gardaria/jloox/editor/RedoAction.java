/*
 * Runs redo on a shared UndoManager and keeps its own label and enabled state in step with it,
 * paired with an UndoAction so that each action refreshes the other after it runs; the constructor
 * registers this action with its UndoAction for that purpose.
 */
package com.gardaria.jloox.editor;

import com.gardaria.jloox.LxAbstractAction;

import java.awt.event.ActionEvent;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.UndoManager;

/**
 * Redo action.
 */

final class RedoAction extends LxAbstractAction implements Constants {

    private static final String ACTION = "redo-action";
    private final UndoManager _undo_manager;
    private final UndoAction _undo_action;

    /**
    * Constructs a <code>RedoAction</code>.
    *
    * @param undo_manager the UndoManager.
    * @param undo_action the matching UndoAction.
    */
    public RedoAction(UndoManager undo_manager, UndoAction undo_action) {
        super(ACTION, BLANK, BLANK, "com/gardaria/jloox/editor/images/redo.gif", false);
        _undo_manager = undo_manager;
        _undo_action = undo_action;
        _undo_action._setRedoAction(this);
    }

    /**
     * Processes the action event.
     */
    public void processAction(ActionEvent e) {
        try {
            // When redo fails the error is printed and both actions keep their current labels and
            // enabled states.
            _undo_manager.redo();
        } catch (CannotRedoException cre) {
            System.err.println("TBD: Unable to redo: " + cre);
            return;
        }

        // Update the other actions
        update();
        // Redoing also changes what can be undone, so the undo action is refreshed too.
        _undo_action.update();
    }

    /**
     * Updates the action.
     */
    public void update() {
        // While redo is possible the label is the manager's redo presentation name; otherwise it
        // returns to the action's original label.
        if (_undo_manager.canRedo()) {
            setEnabled(true);
            setLabel(_undo_manager.getRedoPresentationName());
        } else {
            setLabel(getOriginalLabel());
            setEnabled(false);
        }
    }
}
