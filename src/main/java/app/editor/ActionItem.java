/*
 * Describes an entry that either runs an action or, when hasCondition is true, carries a checked
 * state and a Boolean condition callback instead of an action.
 */
package app.editor;

import callback.ResultCallback;

public class ActionItem {
	public String title;
	public final Runnable action;
	public final boolean hasCondition;
	public final ResultCallback<Boolean> condition;
	public boolean checked;
	
	public ActionItem(String title, Runnable action) {
		this.title = title;
		this.action = action;
		this.hasCondition = false;
		this.condition = null;
	}
	
	public ActionItem(String title, boolean checked, ResultCallback<Boolean> condition) {
		this.title = title;
		this.action = null;
		this.hasCondition = true;
		this.checked = checked;
		this.condition = condition;
	}
}
