/*
 * Shows strings as centered white text rows and draws one selected row in the selected color.
 * Selection is tracked by text, not position. Binding picks the first row when nothing is selected
 * yet. Clicking a different text recolors the old holder, records the new text and holder, then
 * tells the listener the row's position.
 */
package app.editor;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrirel.R;
import com.elrirel.utils.DeviceUtils2;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends RecyclerView.Adapter<TextListAdapter.TextViewHolder> {
	public Context context;
	public DisplayMetrics displayMetrics;
	public List<String> items = new ArrayList<>();
	public final String TAG = "TextViewAdapter";
	/**
	 * Field initializers run before this body, so the paddings start at their dp defaults and are
	 * converted here; for example, horizontalPadding 5 at density 3.0 becomes 15 pixels. items
	 * becomes data itself and may be null.
	 */
	public TextListAdapter(Activity activity, List<String> data) {
		this.context = activity;
		
		displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		items = data;
		
		verticalPadding = DeviceUtils2.toPixels(verticalPadding, activity);
		bottomPadding = DeviceUtils2.toPixels(bottomPadding, activity);
		horizontalPadding = (int)((float)horizontalPadding * DeviceUtils2.getDefaultDensity());
	}
	
	/**
	 * Static accessors used by the click listener created in onBindViewHolder.
	 */
	public static String getSelectedText(TextListAdapter adapter) {
		return adapter.selectedText;
	}
	
	public static String setSelectedText(TextListAdapter adapter, String text) {
		adapter.selectedText = text;
		return text;
	}
	
	public static Context getContext(TextListAdapter adapter) {
		return adapter.context;
	}
	
	public static OnItemClickListener getListener(TextListAdapter adapter) {
		return adapter.listener;
	}
	
	public final int normalColor = 0;
	
	/**
	 * Holder last drawn as selected; it may since have been rebound to another row.
	 */
	public TextViewHolder selectedHolder = null;
	public String selectedText = null;
	
	public int margin = 5;
	
	// 在文本三边留白
	public int verticalPadding = 10;
	public int bottomPadding = 3;
	
	public int horizontalPadding = 5;
	
	public class TextViewHolder extends RecyclerView.ViewHolder {
		public TextViewHolder(View itemView) {
			super(itemView);
		}
		
		public TextView textView;
	}
	
	@Override
	public int getItemCount() {
		// A null list counts as empty.
		return items != null ? items.size() : 0;
	}
	
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	
	@Override
	public void onBindViewHolder(final TextViewHolder holder, final int position) {
		if (holder.textView != null) {
			holder.textView.setText(items.get(position));
		}
		
		// Binding position 0 selects it only while nothing is selected yet; every bound row is
		// drawn in the color that matches the current selection.
		if (position == 0 && selectedText == null) {
			selectedText = holder.textView.getText().toString();
		}
		// Rows with equal text all count as selected, since the match is by string.
		if (holder.textView.getText().toString().equals(selectedText)) {
			selectedHolder = holder;
			holder.textView.setTextColor(context.getResources().getColor(R.color.colorPrimarySelected));
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.white));
		}
		
		holder.textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = holder.textView.getText().toString();
				// Clicking the already selected text does nothing and does not call the listener.
				if (!text.equals(getSelectedText(TextListAdapter.this))) {
					// The old holder is reset only if it still shows the selected text, because a
					// recycled holder may now show another row.
					if (selectedHolder != null && selectedHolder.textView != null
							&& selectedHolder.textView.getText() != null
							&& selectedHolder.textView.getText().equals(getSelectedText(TextListAdapter.this))) {
						selectedHolder.textView.setTextColor(TextListAdapter.getContext(TextListAdapter.this).getResources().getColor(R.color.white));
					}
					holder.textView.setTextColor(TextListAdapter.getContext(TextListAdapter.this).getResources().getColor(R.color.colorPrimarySelected));
					setSelectedText(TextListAdapter.this, text);
					selectedHolder = holder;
					
					if(TextListAdapter.getListener(TextListAdapter.this) != null){
						// position is the value captured when this row was bound.
						TextListAdapter.getListener(TextListAdapter.this).onItemClick(holder.itemView, position);
					}
				}
			}
		});
	}
	
	@Override
	public TextViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
		// The TextView is centered inside a wrap-content RelativeLayout, which becomes the
		// holder's itemView. The holder keeps the TextView in its field.
		RelativeLayout relativeLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		TextView textView = new TextView(context);
		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, bottomPadding);
		textView.setTextColor(context.getResources().getColor(R.color.white));
		textView.setGravity(Gravity.CENTER);
		relativeLayout.addView(textView, params);
		
		TextViewHolder holder = new TextViewHolder(relativeLayout);
		holder.textView = textView;
		return holder;
	}
	
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
	public OnItemClickListener listener;
	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
}
