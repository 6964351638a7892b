/*
 * Receives the color chosen in the end-color picker and applies it as the end of the current
 * gradient style. The swatch and endColor are updated first. yangshiStyle is then replaced by a
 * copy whose angle comes from the rotate bar and whose index-1 color is the new one, and the copy
 * is passed to onYangshiChanged.
 */
package layout.maker.text;

import callback.ResultCallback;

import app.graphics.GradientState;

public class EndColorCallback implements ResultCallback {

        public final EndColorClickListener clickListener;

        public EndColorCallback(EndColorClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onResult(Object target) {
            // The picker must deliver an Integer; any other result type throws ClassCastException
            // here.
            int color = (int) target;
            clickListener.editor.endGradient.setColor(color);
            clickListener.editor.endColorView.setBackground(clickListener.editor.endGradient);
            clickListener.editor.endColor = color;
            clickListener.editor.yangshiStyle = new GradientState(clickListener.editor.yangshiStyle);
            clickListener.editor.yangshiStyle.angle = clickListener.editor.progressToDegrees(clickListener.rotateSeekBar.getProsess());
            // With no color array yet, a two-entry array is built with startColor first; with a
            // three-color style, index 1 is the middle stop that gets replaced.
            if (clickListener.editor.yangshiStyle.colors == null) {
                clickListener.editor.yangshiStyle.colors = new int[2];
                clickListener.editor.yangshiStyle.colors[0] = clickListener.editor.startColor;
            }
            clickListener.editor.yangshiStyle.colors[1] = clickListener.editor.endColor;
            clickListener.editor.onYangshiChanged(clickListener.editor.yangshiStyle);
        }
    }
