/*
 * Menu row data; the extra constructor loads the label text from a string resource id.
 */
package app.dialog

import android.content.Context

data class DialogActionItem(val text: String, val action: Runnable, val isRedText: Boolean = false) {
    constructor(textid: Int, context: Context, action: Runnable, isRedText: Boolean = false): this(
        context.getString(textid), action, isRedText
    )
}
