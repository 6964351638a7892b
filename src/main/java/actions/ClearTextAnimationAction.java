package actions;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import app.animation.TextAnimationFactory;
import app.layer.LayerBuilder;
import layout.maker.workitems.eTextAnimations;
import text.TextLayer;

/**
 * Takes the animation page's animations (those named after an eTextAnimations constant, as the
 * page marks them) off a text layer; undo puts the same ones back. The texture is not the page's
 * and stays. The callback runs after each change so the screen can follow.
 */
public class ClearTextAnimationAction extends UserAction {
    private final TextLayer layer;
    private final Runnable onChanged;
    private List<eTextAnimations> removed;

    public ClearTextAnimationAction(TextLayer layer, Runnable onChanged) {
        this.layer = layer;
        this.onChanged = onChanged;
    }

    /** The page's animations on the layer, in the layer's order. */
    private List<eTextAnimations> pageAnimations() {
        List<eTextAnimations> found = new ArrayList<>();
        for (LayerBuilder item : layer.getAnimationItems()) {
            for (eTextAnimations animation : eTextAnimations.values()) {
                if (animation.toString().equals(item.getName())) found.add(animation);
            }
        }
        return found;
    }

    /** Whether the layer has an animation of the page to take off. */
    public boolean canPerform() {
        return !pageAnimations().isEmpty();
    }

    @Override
    public void perform() {
        removed = pageAnimations();
        for (eTextAnimations animation : removed) {
            layer.removeAnimation(animation.toString());
        }
        if (onChanged != null) {
            onChanged.run();
        }
    }

    @Override
    public void undo() {
        for (eTextAnimations animation : removed) {
            layer.addAnimation(TextAnimationFactory.createAnimation(animation));
        }
        if (onChanged != null) {
            onChanged.run();
        }
    }
}
