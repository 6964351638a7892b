package me.kaede.tagview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tags.EmojiTag;
import tags.TagClickListener;

/**
 * Stand-in for the TagView library (me.kaede.tagview, not served by any registry): a row of
 * rounded text chips, one per tag, each reporting its clicks with its position.
 */
public class TagView extends LinearLayout {
    private final List<EmojiTag> tags = new ArrayList<>();
    private TagClickListener listener;

    public TagView(Context context) {
        super(context);
        // Tags go in one horizontal row that never wraps, unlike the library's TagView, which
        // starts a new line whenever the next tag would pass the view's width.
        setOrientation(HORIZONTAL);
    }

    public void setOnTagClickListener(TagClickListener listener) {
        this.listener = listener;
    }

    public void addTag(EmojiTag tag) {
        final int position = tags.size();
        tags.add(tag);
        TextView chip = new TextView(getContext());
        chip.setText(tag.text);
        chip.setGravity(Gravity.CENTER);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, tag.textSize);
        int pressedText = tag.selectedTextColor != 0 ? tag.selectedTextColor : tag.textColor;
        chip.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_pressed}, {}}, new int[]{pressedText, tag.textColor}));
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed},
                chipShape(tag, tag.pressedColor != 0 ? tag.pressedColor : tag.backgroundColor));
        bg.addState(new int[]{}, chipShape(tag, tag.backgroundColor));
        chip.setBackground(bg);
        int pad = (int) (tag.radius > 0 ? tag.radius : 8);
        chip.setPadding(pad, pad / 2, pad, pad / 2);
        chip.setOnClickListener(v -> {
            if (listener != null) {
                listener.onTagClick(position, tag);
            }
        });
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = pad;
        addView(chip, lp);
    }

    public void addTags(List<EmojiTag> list) {
        for (EmojiTag tag : list) {
            addTag(tag);
        }
    }

    private static GradientDrawable chipShape(EmojiTag tag, int fill) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(fill);
        shape.setCornerRadius(tag.radius);
        if (tag.borderWidth > 0) {
            shape.setStroke((int) Math.ceil(tag.borderWidth), tag.borderColor);
        }
        return shape;
    }
}
