// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2, not served here): a plain player with no decoder; it keeps the
// source, the play flag and the state, and tells its listeners when the state changes. It shows and plays nothing.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;

/** The view a player shows in; it keeps the player and the controller settings. */
public class PlayerView extends FrameLayout {
    private Player player;
    private boolean useController = true;
    private boolean controllerAutoShow = true;
    private boolean controllerHideOnTouch = true;
    private boolean showBuffering;

    public PlayerView(Context context) { super(context); }
    public PlayerView(Context context, AttributeSet attrs) { super(context, attrs); }

    public Player getPlayer() { return player; }
    /**
     * Only kept here; ExoPlayer's view also attaches the player to its surface and its controls.
     */
    public void setPlayer(Player player) { this.player = player; }
    public boolean getUseController() { return useController; }
    public void setUseController(boolean useController) { this.useController = useController; }
    public boolean getControllerAutoShow() { return controllerAutoShow; }
    public void setControllerAutoShow(boolean controllerAutoShow) { this.controllerAutoShow = controllerAutoShow; }
    public boolean getControllerHideOnTouch() { return controllerHideOnTouch; }
    public void setControllerHideOnTouch(boolean controllerHideOnTouch) { this.controllerHideOnTouch = controllerHideOnTouch; }
    public void setShowBuffering(boolean showBuffering) { this.showBuffering = showBuffering; }
    /**
     * Empty, as is hideController, so nothing is shown or hidden, where ExoPlayer's view toggles
     * its playback controls.
     */
    public void showController() { }
    public void hideController() { }
}
