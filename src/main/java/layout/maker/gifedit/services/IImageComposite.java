/*
 * Declares a compositing service's calls beyond those inherited from TwoImageEffect: mode names
 * come back as a String array, a chosen or default mode travels as an ImageEditState, mode changes
 * reach a ModeChangeListener, and the panel is placed into a RelativeLayout and taken out through
 * a View.
 */
package layout.maker.gifedit.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

import app.maker.blend.ModeChangeListener;
import app.maker.blend.TwoImageEffect;

/**
 * A service that composites one image over another in a chosen mode, with a panel to pick the mode
 * (shown in a container) that reports each choice to a listener.
 */
public interface IImageComposite extends TwoImageEffect {
    String[] GetAllCompositeModes();

    void Init(Context context);

    void Show(RelativeLayout parent);

    void Hide(View parent);

    void SelectMode(ImageEditState state);

    ImageEditState getDefualtMode();

    void setModeChangeListener(ModeChangeListener listener);

    void setBitmap(Bitmap first, Bitmap second, Rect posInFisrt);
}
