/*
 * Receives the color chosen in the start-color picker and applies it as the first stop of the
 * current gradient style. The swatch and startColor are updated first. yangshiStyle is then
 * replaced by a copy whose angle comes from the rotate bar and whose index-0 color is the new one,
 * and the copy is passed to onYangshiChanged.
 */
package layout.maker.text;

import callback.ResultCallback;

import app.graphics.GradientState;

public class StartColorCallback implements ResultCallback {

        public final StartColorClickListener clickListener;

        public StartColorCallback(StartColorClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onResult(Object target) {
            // The picker must deliver an Integer; any other result type throws ClassCastException
            // here.
            int color = (int) target;
            clickListener.editor.startGradient.setColor(color);
            clickListener.editor.startColorView.setBackground(clickListener.editor.startGradient);
            clickListener.editor.startColor = color;
            clickListener.editor.yangshiStyle = new GradientState(clickListener.editor.yangshiStyle);
            clickListener.editor.yangshiStyle.angle = clickListener.editor.progressToDegrees(clickListener.rotateSeekBar.getProsess());
            // With no color array yet, a two-entry array is built with endColor in the second
            // slot, so the gradient runs from the new color to the end swatch's color.
            if (clickListener.editor.yangshiStyle.colors == null) {
                clickListener.editor.yangshiStyle.colors = new int[2];
                clickListener.editor.yangshiStyle.colors[1] = clickListener.editor.endColor;
            }
            clickListener.editor.yangshiStyle.colors[0] = clickListener.editor.startColor;
            clickListener.editor.onYangshiChanged(clickListener.editor.yangshiStyle);
        }
    }
