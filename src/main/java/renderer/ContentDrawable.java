package renderer;

import com.airbnb.lottie.model.content.Content;

/**
 * What draws one shape content on a layer: a path (outline), a paint (fill or stroke) or a group
 * of them.
 */
public interface ContentDrawable {
    /** The content this draws. */
    Content getContent();
}
