/*
 * Declares a text layer's properties as getters and setters, covering text, font, alignment,
 * colours, outline, single-line and vertical layout, gradient effect and animations. Because it
 * extends CollectionElement, a text layer can be used wherever a CollectionElement is expected.
 */
package text;

import com.elrirel.data.maker_entity.FontNameAndPath;

import java.util.List;

import app.animation.TextureAnimation;
import app.graphics.GradientState;
import app.layer.LayerBuilder;
import model.CollectionElement;

/** A text layer of the editor (layout.maker.TextViewItem): its text, font, style and animations. */
public interface TextLayer extends CollectionElement {
    String getText();

    void setText(String text);

    FontNameAndPath getFontInfo();

    void setFont(FontNameAndPath font);

    int getTextAlign();

    /** The text colour. */
    int getAlpha2();

    /** Sets the text colour. */
    void setAlpha2(int color);

    int getBackgroundColor();

    /** Whether the text is kept on one line (its lines joined). */
    boolean isSingleLine();

    void setSingleLine(boolean singleLine);

    /** Whether the text of this layer may be changed now. */
    boolean isEditable();

    /**
     * Setter for getTextAlign, which is declared earlier with the other getters.
     */
    void setTextAlign(int textAlign);

    boolean isVerticalText();

    void setVertical(boolean vertical);

    float getOutlineWidth();

    void setOutlineWidth(float outlineWidth);

    int getOutlineColor();

    void setOutlineColor(int color);

    GradientState getTextEffect();

    void setTextEffect(GradientState state);

    TextureAnimation getTextAnimation();

    void setTextAnimation(TextureAnimation animation);

    List<LayerBuilder> getAnimationItems();

    /**
     * Animations are added as LayerBuilder objects but removed by a String name; getAnimationItems
     * returns them as a list.
     */
    void addAnimation(LayerBuilder builder);

    void removeAnimation(String name);

    /** Applies options to this layer; LayerOptions holds no option yet, so nothing changes. */
    default void apply(options.LayerOptions options) {
    }
}
