/*
 * Undoable user action that strips recognised animations from a text layer and puts them back on
 * undo. The constructor snapshots the layer's animations as enum values. perform removes whatever
 * recognised animations the layer has at that moment, undo rebuilds the snapshot through
 * TextAnimationFactory, and both then run onChange.
 */
package app.maker;

import app.animation.TextAnimationFactory;
import app.layer.LayerBuilder;

import com.elrirel.utils.UserAction;

import java.util.ArrayList;
import java.util.List;

import layout.maker.workitems.eTextAnimations;

import text.TextLayer;

public final class TextAnimationAction extends UserAction {
    public final TextLayer layer;
    public final List<eTextAnimations> animations;
    public final Runnable onChange;

    public TextAnimationAction(TextLayer layer, Runnable onChange) {
        this.layer = layer;
        // The snapshot is taken at construction, so undo restores the animations that existed
        // then, not the ones removed at perform time.
        this.animations = collectAnimations(layer);
        this.onChange = onChange;
    }

    public boolean hasAnimations() {
        return !animations.isEmpty();
    }

    @Override
    public void perform() {
        for (eTextAnimations name : collectAnimations(layer)) {
            layer.removeAnimation(name.name());
        }
        onChange.run();
    }

    @Override
    public void undo() {
        for (eTextAnimations name : animations) {
            layer.addAnimation(TextAnimationFactory.createAnimation(name));
        }
        onChange.run();
    }

    public static List<eTextAnimations> collectAnimations(TextLayer layer) {
        List<eTextAnimations> result = new ArrayList<>();
        for (LayerBuilder animator : layer.getAnimationItems()) {
            try {
                // Names that are not eTextAnimations constants are skipped, so those animations
                // are neither removed by perform nor restored by undo.
                result.add(eTextAnimations.valueOf(animator.getName()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return result;
    }
}
