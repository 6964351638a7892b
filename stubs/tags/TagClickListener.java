package tags;

/** Stand-in for the TagView library's tag click callback (me.kaede.tagview, not served). */
public interface TagClickListener {
    void onTagClick(int position, EmojiTag tag);
}
