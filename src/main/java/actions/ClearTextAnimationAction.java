package actions;

import com.elrirel.utils.UserAction;

import app.animation.TextureAnimation;
import text.TextLayer;

/**
 * Takes the text animation off a text layer; undo puts the same animation back. The callback runs
 * after each change so the screen can follow.
 */
public class ClearTextAnimationAction extends UserAction {
    private final TextLayer layer;
    private final Runnable onChanged;
    private TextureAnimation removed;

    public ClearTextAnimationAction(TextLayer layer, Runnable onChanged) {
        this.layer = layer;
        this.onChanged = onChanged;
    }

    /** Whether the layer has a text animation to take off. */
    public boolean canPerform() {
        return layer.getTextAnimation() != null;
    }

    @Override
    public void perform() {
        removed = layer.getTextAnimation();
        layer.setTextAnimation(null);
        if (onChanged != null) {
            onChanged.run();
        }
    }

    @Override
    public void undo() {
        layer.setTextAnimation(removed);
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
