/*
 * Shows a list of items as image-above-text buttons and reports a tapped button to a listener.
 * Each item's color is passed to setImageResource, so it holds a drawable resource id. It is also
 * stored on the button as imageResId for the listener to read. Button style and text color are
 * fixed when a button is created.
 */
package app.editor;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import layout.common.views.MyImageAboveTextButton;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public Context context;
	/**
	 * getItemViewType always returns 0, matching this value, so onCreateViewHolder always builds a
	 * button.
	 */
	public final int viewType = 0;
	public int buttonStyle;
	public int textColor = Color.BLACK;
	
	public ColorPickerAdapter(Context context, int textLocation) {
		this.context = context;
		buttonStyle = textLocation;
	}
	
	public interface OnColorSelectListener {
		void onColorSelected(MyImageAboveTextButton colorSelected);
	}
	
	public OnColorSelectListener listener;
	
	public void setOnColorSelectListener(OnColorSelectListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Only buttons created after this call get the new color; existing ones keep theirs.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}
	
	public static class ColorItem {
		public String text;
		public int color;
	}
	
	public ArrayList<ColorItem> items = new ArrayList<>();
	
	public int getItemCount() {
		return items.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	/**
	 * Copies the given list, or empties it on null; no change notification is sent here.
	 */
	public void setItems(List<ColorItem> list) {
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}
	
	public class ColorViewHolder extends RecyclerView.ViewHolder {
		public MyImageAboveTextButton button;
		
		public ColorViewHolder(MyImageAboveTextButton button) {
			super(button);
			this.button = button;
		}
		
		public MyImageAboveTextButton getButton() {
			return button;
		}
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof ColorViewHolder) {
			ColorViewHolder h = (ColorViewHolder) viewHolder;
			if (items != null) {
				if (items.size() > 0) {
					ColorItem item = items.get(position);
					if (item != null) {
						// An empty or null text hides the label, so the button shows only its
						// image.
						if (TextUtils.isEmpty(item.text)) {
							h.getButton().textView.setVisibility(View.GONE);
						} else {
							h.getButton().textView.setVisibility(View.VISIBLE);
							h.getButton().textView.setText(item.text);
						}
						
						// Sets a wrap-content size centered in its cell, reapplied on every bind.
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						params.gravity = Gravity.CENTER;
						h.getButton().setLayoutParams(params);
						h.getButton().imageResId = item.color;
						h.getButton().imageView.setImageResource(item.color);
					}
				}
			}
		}
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == this.viewType) {
			MyImageAboveTextButton imageButton = new MyImageAboveTextButton(context, buttonStyle);
			imageButton.setTextColor(textColor);
			ColorViewHolder holder = new ColorViewHolder(imageButton);
			
			// The listener receives the button itself, not a position, so it works from the
			// button's state such as imageResId.
			imageButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v instanceof MyImageAboveTextButton) {
						MyImageAboveTextButton button = (MyImageAboveTextButton) v;
						if (listener != null) {
							listener.onColorSelected(button);
						}
					}
				}
			});
			return holder;
		}
		return null;
	}
}
