/*
 * Receives the edit state each time a blend mode or its mix is picked.
 */
package app.maker.blend;

import layout.maker.gifedit.services.ImageEditState;

public interface ModeChangeListener {
    void onStateChanged(ImageEditState state);
}
