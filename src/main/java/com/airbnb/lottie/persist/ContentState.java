/*
 * Holds only the content's name, while the animated properties come from BaseAnimatablesState.
 * Each subclass rebuilds its own kind of content through createModelByState, and the two
 * constructors mirror the base's, with and without an id.
 */
package com.airbnb.lottie.persist;

import com.airbnb.lottie.model.content.Content;
import com.airbnb.lottie.model.content.ShapeGroup;

/**
 * The persisted state of one content of a shape layer (a path, a fill, a stroke, a group...):
 * its name, its animated properties (kept by name), and how to build the content back from it.
 */
public abstract class ContentState extends BaseAnimatablesState {
    public String name;

    public ContentState() {
        super();
    }

    public ContentState(long id) {
        super(id);
    }

    /** Builds the content this state describes, inside the given group. */
    public abstract Content createModelByState(ShapeGroup parentGroup);
}
