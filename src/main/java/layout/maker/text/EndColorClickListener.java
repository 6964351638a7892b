/*
 * Click handler for the gradient end swatch: it opens the color picker seeded with the editor's
 * endColor and passes the result to an EndColorCallback, which reads the editor and the rotate
 * seek bar stored here.
 */
package layout.maker.text;

import android.view.View;

import layout.maker.myseekbar.MySeekBar2;

import app.dialog.DialogHelper;

public class EndColorClickListener implements android.view.View.OnClickListener {

        public final MyEditTextLayout editor;
        public final MySeekBar2 rotateSeekBar;

        public EndColorClickListener(MyEditTextLayout editor, MySeekBar2 rotateSeekBar) {
            this.editor = editor;
            this.rotateSeekBar = rotateSeekBar;
        }

        @Override
        public void onClick(View v) {
            // 调用DialogHelper的颜色选择器
            DialogHelper.showColorPicker(editor.host.getActivity(), editor.endColor, new EndColorCallback(this));
        }
    }
