/*
 * Declares only the two abstract operations; subclasses hold whatever state they need to reapply
 * or revert the change.
 */
package com.elrirel.utils;

/**
 * One undoable step of the editors' history. perform applies (and re-applies on redo) the
 * change, undo reverts it. {@link MyUndoManager} keeps these on its undo and redo stacks.
 */
public abstract class UserAction {

    public abstract void perform();

    public abstract void undo();
}
