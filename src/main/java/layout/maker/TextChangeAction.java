/*
 * Undoable text edit that holds both strings: perform sets newText on the TextLayer and undo puts
 * oldText back. Both methods only call setText, and neither triggers any view refresh.
 */
package layout.maker;

import com.elrirel.utils.UserAction;

import text.TextLayer;

public class TextChangeAction extends UserAction {
    public final MyGifMakerFragment fragment;
    public final TextLayer textLayer;
    public final String newText;
    public final String oldText;

    public TextChangeAction(MyGifMakerFragment fragment, TextLayer textLayer, String text, String oldText) {
        this.fragment = fragment;
        this.textLayer = textLayer;
        this.newText = text;
        this.oldText = oldText;
    }

    @Override
    public void perform() {
        this.textLayer.setText(this.newText);
    }

    @Override
    public void undo() {
        this.textLayer.setText(this.oldText);
    }
}
