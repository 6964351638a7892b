/*
 * Fills a settings list where each row shows an ActionItem title. A row is either a toggle bound
 * to the item's checked state or a tappable row that runs the item's action. Row 0 also gets a
 * white clickable overlay. Depending on useTwitterAction, that overlay opens the app's Twitter
 * page or a dialog that shows the share sheet and copies an account id to the clipboard.
 * Activities start through the fragment held in fragmentRef, while dialogs, toasts and broadcasts
 * use the adapter's context.
 */
package app.userpage2;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elrirel.AppBootstrap;
import com.elrirel.mode.EmojiDataLayer;
import com.selvilio.R;
import com.elrirel.utils.DeviceUtils;
import com.elrirel.utils.LogUtil;

import app.editor.ActionItem;
import app.lorrelin.MySetting;
import app.share.ShareHelper;

import java.lang.ref.WeakReference;
import java.util.List;

public class SettingsAdapter extends ArrayAdapter<ActionItem> {

    /**
     * Row layout inflated for every position; it is the same resource passed to the superclass.
     */
    public final int layoutResId;

    /**
     * Fixed at construction: when true, tapping row 0 opens the Twitter page; when false, it opens
     * the copy dialog.
     */
    public final boolean useTwitterAction;

    /**
     * Held weakly so the adapter does not keep the fragment alive; activity launches go through
     * the fragment rather than the adapter context.
     */
    public final WeakReference<Fragment> fragmentRef;

    public SettingsAdapter(Context context, Fragment frag, boolean useTwitterAction, @NonNull List<ActionItem> objects) {
        super(context, R.layout.base_list_item, objects);
        layoutResId = R.layout.base_list_item;
        this.useTwitterAction = useTwitterAction;
        fragmentRef = new WeakReference<>(frag);
    }

    /**
     * Builds the profile address by appending the app tag from MySetting and a fixed query suffix;
     * the context argument plays no part in the result.
     */
    public String getTwitterUrl(Context context) {
        String url = "https://twitter.com/" + MySetting.getInstance().getAppTag() + "?s=09";
        return url;
    }


    public void openTwitter() {
        // A VIEW intent on the address lets the system pick whichever installed app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getTwitterUrl(getContext())));
        try {
            // The launch happens only when resolveActivity finds a handler, which avoids
            // ActivityNotFoundException; any other exception from the launch is caught and
            // dropped.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                fragmentRef.get().startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an alert with cancel and confirm buttons; cancel only dismisses it.
     */
    public final void showCopyDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(context.getString(R.string.dialog_copy_wx));
        builder.setMessage(context.getString(R.string.desc_copy_wx));
        builder.setNegativeButton(context.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(context.getText(R.string.confirm),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Confirm acts only while AppBootstrap reports a current activity; otherwise the
                // tap does nothing.
                if (AppBootstrap.getCurrentActivity() != null) {
                    ShareHelper.from(getContext()).show();

                    final String wx = "示例公众号";
                    ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied id comes from the "e_wpid" setting; an empty value, or any
                    // exception while reading it, falls back to the fixed name held in wx.
                    String wx_pid = "";
                    try {
                        String wx_id = MySetting.getInstance().getString("e_wpid");
                        wx_pid = TextUtils.isEmpty(wx_id) ? wx : wx_id;
                    } catch (Exception e) {
                        wx_pid = wx;
                    }
                    // The clip has no label and holds only the chosen id as plain text.
                    ClipData myClip = ClipData.newPlainText(null, wx_pid);
                    myClipboard.setPrimaryClip(myClip);
                }
            }
        });
        builder.show();
    }

    /**
     * Clears the recent searches (kept by EmojiDataLayer under "emojisearchrecentlist") and tells
     * the search screens, which listen for the same event as when a search is added.
     */
    public void clearSearchHistory() {
        EmojiDataLayer.getInstance().featureTagCache.delete("emojisearchrecentlist");
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent("ADD_RECENT_SEARCH_EVENT"));
    }

    /**
     * Static wrapper that the row 0 click listener in getView calls.
     */
    public static void openCopyDialog(SettingsAdapter adapter, Context context) {
        adapter.showCopyDialog(context);
    }

    public void launchTwitterApp() {
        // The app is launched only if its package is installed; otherwise a short toast asks the
        // user to install it.
        boolean installed = DeviceUtils.isAppInstalled(getContext(), "com.twitter.android");
        if (installed) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // An explicit component sends the launch straight to the app's start activity instead
            // of offering a chooser.
            ComponentName cn = new ComponentName("com.twitter.android", "com.twitter.android.StartActivity");
            intent.setComponent(cn);
            fragmentRef.get().startActivity(intent);
        } else {
            Toast.makeText(getContext(), R.string.desc_install_twitter, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so convertView is not reused and every listener below is
        // attached to a fresh view.
        View view = View.inflate(getContext(), layoutResId, null);
        final FrameLayout bg = view.findViewById(R.id.bg_holder);

        ToggleButton tog = view.findViewById(R.id.switchBtn);
        if (position == 0){
            tog.setVisibility(View.INVISIBLE);
        }else {
            tog.setVisibility(View.INVISIBLE);
        }
        // Both branches give row 0 a visible white clickable overlay and hide it on other rows;
        // they differ only in what a click opens.
        if (!useTwitterAction) {
            if (position == 0) {
                bg.setClickable(true);
                bg.setVisibility(View.VISIBLE);
                bg.setBackgroundColor(Color.WHITE);
                bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCopyDialog(SettingsAdapter.this, getContext());
                    }
                });
            } else {
                bg.setClickable(false);
                bg.setVisibility(View.INVISIBLE);
            }
        } else {
            if (position == 0) {
                bg.setClickable(true);
                bg.setVisibility(View.VISIBLE);
                bg.setBackgroundColor(Color.WHITE);
                bg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openTwitter();
                    }
                });
            } else {
                bg.setClickable(false);
                bg.setVisibility(View.INVISIBLE);
            }
        }

        TextView title = (TextView) view.findViewById(R.id.item_title);
        final ActionItem item = getItem(position);
        title.setText(item.title);

        // For toggle rows, setChecked runs before the listener is attached, so restoring the saved
        // state does not fire the condition callback.
        if (item.hasCondition) {
            tog.setVisibility(View.VISIBLE);
            tog.setChecked(item.checked);
            tog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is written back to the item first, so a rebuilt row shows it;
                    // only then is the optional condition told.
                    item.checked = isChecked;
                    if (item.condition != null) {
                        item.condition.onResult(isChecked);
                    }
                }
            });
            // Returning here means a toggle row gets no row click listener, so its action is never
            // run from a tap.
            return view;
        } else {
            tog.setVisibility(View.INVISIBLE);
        }

        // Plain rows run the item's action on tap. A null action makes the tap a no-op, and any
        // exception is logged under "SettingArray" instead of propagating.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (item.action != null) {
                        item.action.run();
                    }

                } catch (Exception e) {
                    LogUtil.errorWithThrowable("SettingArray", e);
                }
            }
        });
        return view;
    }
}
