/*
 * Adapts TextAnimationAction to UserAction. The layer and callback go to one inner action at
 * construction, and canPerform, perform and undo pass straight to it, so the same inner action
 * undoes what it performed. canPerform lets a caller skip a step that would change nothing.
 */
package actions;

import com.elrirel.utils.UserAction;

import app.maker.TextAnimationAction;
import text.TextLayer;

/**
 * Takes the animation page's animations off a text layer; undo puts the same ones back. The work is
 * TextAnimationAction's (every eTextAnimations animation, as the page marks them; the texture is not
 * one and stays). The callback runs after each change so the screen can follow.
 */
public class ClearTextAnimationAction extends UserAction {
    private final TextAnimationAction action;

    public ClearTextAnimationAction(TextLayer layer, Runnable onChanged) {
        action = new TextAnimationAction(layer, onChanged);
    }

    /** Whether the layer has an animation of the page to take off. */
    public boolean canPerform() {
        return action.hasAnimations();
    }

    @Override
    public void perform() {
        action.perform();
    }

    @Override
    public void undo() {
        action.undo();
    }
}
