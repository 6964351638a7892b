package tags;

/**
 * Stand-in for the TagView library's tag model (me.kaede.tagview, not served by any registry):
 * one chip's text and its look.
 */
public class EmojiTag {
    public String text;
    public int textColor;
    public int selectedTextColor;
    public int backgroundColor;
    public int pressedColor;
    public int borderColor;
    public float radius;
    public float textSize;
    public float borderWidth;

    public EmojiTag(String text) {
        this.text = text;
    }
}
