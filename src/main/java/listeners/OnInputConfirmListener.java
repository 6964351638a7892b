/*
 * A single callback that delivers the confirmed text with its layout choices.
 */
package listeners;

/** Told the text, its gravity and whether it runs vertically when a text input is confirmed. */
public interface OnInputConfirmListener {
    void onInputConfirm(String text, int gravity, boolean isVertical);
}
