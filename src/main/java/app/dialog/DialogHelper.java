/*
 * Static helpers that build and show the app's dialogs: plain and titled messages, confirm and
 * OK/Cancel prompts, a save choice, a privacy notice whose text comes from an HTML asset, and a
 * colour picker. Most helpers that take an Activity swap a missing, finishing or destroyed one for
 * the top activity, and throw IllegalStateException if that one is unusable too. showConfirmDialog
 * only falls back when its context is null. Each Dialog-based helper uses the CustomDialog style,
 * and its buttons dismiss the dialog before running any callback. The colour picker keeps the five
 * latest picks in the static recentColors list, loaded from and saved to MySetting.
 */
package app.dialog;

import functions.Function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.lorrelin.MySetting;

import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;

import callback.ResultCallback;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 提醒用户的dialog
 */
public class DialogHelper {

    /**
     * Tag passed to LogUtil when reading an asset fails.
     */
    public static String TAG = "ReminderDialog";
    /**
     * Nineteen opaque ARGB presets, offered after the recent colours.
     */
    public static final int[] PRESET_COLORS = new int[]
            {0xffffffff, 0xff000000, 0xfff44336, 0xffe91e63,
                    0xffff2c93, 0xff9c27b0, 0xff673ab7, 0xff2196f3, 0xff03a9f4,
                    0xff00bcd4, 0xff009688, 0xff4caf50, 0xff8bc34a, 0xffffeb3b,
                    0xffffc107, 0xffff9800, 0xff795548, 0xff607d8b, 0xff9e9e9e};
    /**
     * Shared by every picker; null until the first showColorPicker loads it, then kept in memory
     * and written back after each pick.
     */
    public static List<Integer> recentColors;

    /**
     * Returns styled text rather than a String so the formatting and links made by Html.fromHtml
     * survive; an unreadable asset yields empty text.
     */
    public static CharSequence assetHtmlToText(Activity activity, String assetPath) {
        // The (?is) flags below make the patterns case-insensitive and let . match across lines;
        // the lazy .*? ends each match at the first closing tag.
        String html = readAssetText(activity, assetPath);
        // Drop the <head> section.
        html = html.replaceAll("(?is)<head.*?</head>", "");
        // Drop <style> blocks.
        html = html.replaceAll("(?is)<style.*?</style>", "");
        // Flag 0 is the legacy mode, which ends block elements with line breaks; the loop below
        // trims them, so text ending in two newlines comes back without them.
        CharSequence text = Html.fromHtml(html, 0);

        // Remove trailing blank spaces.
        int len = text.length();
        while (len > 0 && Character.isWhitespace(text.charAt(len - 1))) {
            len--;
        }
        return text.subSequence(0, len);
    }

    /**
     * Accepts a bare asset path or one containing /android_asset/, and cuts everything up to and
     * including that marker; e.g. /android_asset/docs/a.html opens docs/a.html.
     */
    public static String readAssetText(Activity activity, String assetPath) {
        String assetAndroidPrefix = "/android_asset/";
        String path = assetPath;
        int pos = path.indexOf(assetAndroidPrefix);
        if (pos >= 0) {
            path = path.substring(pos + assetAndroidPrefix.length());
        }
        InputStream in = null;
        try {
            in = activity.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Bytes are collected first and decoded once, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            byte[] buf = new byte[4096];
            while (true) {
                int r = in.read(buf);
                if (r == -1) {
                    break;
                }
                out.write(buf, 0, r);
            }
            return new String(out.toByteArray(), "utf-8");
        } catch (Exception e) {
            LogUtil.errorWithThrowable(TAG, e);
            return "";
        } finally {
            // Errors on close are swallowed so they cannot replace the returned text.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // ignore
            }
        }
    }


    /**
     * Shows a title and message with one OK button; tapping the container view or OK dismisses it,
     * and back also closes it since it is cancelable.
     */
    public static Dialog showInfoDialog(Activity context, String title, String msg) {
        // Falls back to the top activity when the given one cannot host a dialog.
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            context = AppBootstrap.getTopActivity();
            if (context == null || context.isFinishing() || context.isDestroyed()) {
                throw new IllegalStateException("activity is finishing");
            }
        }
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.view_remind_dialog);
        dialog
                .findViewById(R.id.optional_picture_dialog_container)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        TextView titleText = (TextView) dialog.findViewById(R.id.titletext);
        titleText.setText(title);
        TextView contenttext = (TextView) dialog.findViewById(R.id.contenttext);
        contenttext.setText(msg);

        TextView oktext = (TextView) dialog.findViewById(R.id.oktext);

        oktext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * callback may be null; the chosen colour is still recorded in recentColors.
     */
    public static void showColorPicker(FragmentActivity context, int defaultColor, ResultCallback<Integer> callback) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            context = (FragmentActivity) AppBootstrap.getTopActivity();
            if (context == null || context.isFinishing() || context.isDestroyed()) {
                throw new IllegalStateException("activity is finishing");
            }
        }
        if (recentColors == null) {
            // Unchecked cast: whatever was stored under this key is treated as a list of Integer.
            recentColors = (List<Integer>) MySetting.getInstance().getObject("k_lastselectedcolors");
            if (recentColors == null) {
                recentColors = new ArrayList<>();
            }
        }
        // Up to five recent colours come first, then the presets not already in the list; e.g. two
        // recent colours, one of them equal to a preset, give 2 + 18 = 20 swatches.
        List<Integer> presetList = new ArrayList<>(5 + PRESET_COLORS.length);
        for (int i = 0, N = Math.min(5, recentColors.size()); i < N; i++) {
            presetList.add(recentColors.get(i));
        }
        for (int i = 0, N = PRESET_COLORS.length; i < N; i++) {
            if (!presetList.contains(PRESET_COLORS[i])) {
                presetList.add(PRESET_COLORS[i]);
            }
        }
        int[] presets = new int[presetList.size()];
        int i = 0;
        for (int c : presetList) {
            presets[i++] = c;
        }
        // Custom colours, shades and the alpha slider are enabled, so the chosen colour can be
        // translucent.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setColor(defaultColor)
                .setAllowCustom(true)
                .setDialogId(1)
                .setAllowPresets(true)
                .setShowAlphaSlider(true)
                .setShowColorShades(true)
                .setPresets(presets).create();
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                if (callback != null) {
                    callback.onResult(color);
                }
                // Moves the pick to the front without duplicates and trims to five: with A,B,C,D,E
                // picking C gives C,A,B,D,E and picking F gives F,A,B,C,D.
                ListUtils.removeAll(recentColors, new Function<Boolean, Integer>() {
                    @Override
                    public Boolean Func1(Integer integer) {
                        // The Integer is unboxed, so equal values match even when they are
                        // different objects.
                        return integer == color;
                    }

                });
                recentColors.add(0, color);
                if (recentColors.size() > 5) {
                    recentColors.remove(recentColors.size() - 1);
                }
                // Saved under the same key it was loaded from.
                MySetting.getInstance().saveObject("k_lastselectedcolors", recentColors);
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });
        dialog.show(context.getSupportFragmentManager(), "color-picker-dialog");
    }


    /**
     * confirmCallback must be non-null because both buttons call it without a check; tapping the
     * container view dismisses without calling it.
     */
    public static Dialog showConfirmDialog(Context context, boolean cancelable, String title, String msg, String okText, String cancelText, ConfirmCallback confirmCallback) {
        Dialog dialog = new Dialog(context != null ? context : AppBootstrap.getTopActivity(), R.style.CustomDialog);
        dialog.setTitle(title);
        dialog.setCancelable(cancelable);
        dialog.setContentView(R.layout.view_my_confirm_dialog);
        dialog
                .findViewById(R.id.optional_picture_dialog_container)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        TextView contenttext = dialog.findViewById(R.id.contenttext);
        contenttext.setText(msg);
        TextView oktext = dialog.findViewById(R.id.ok_text);
        oktext.setText(okText);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        cancel_text.setText(cancelText);
        oktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmCallback.onConfirm();
            }
        });
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmCallback.onCancel();
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Not cancelable, so only the ok and no buttons close it; either runnable may be null.
     */
    public static Dialog showPrivacyDialog(Activity activity, String assetPath, Runnable ok, Runnable no) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            activity = AppBootstrap.getTopActivity();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                throw new IllegalStateException("activity is finishing");
            }
        }
        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.privacy_declaration_template);
        dialog
                .findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ok != null) {
                    ok.run();
                }
            }
        });
        dialog
                .findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (no != null) {
                    no.run();
                }
            }
        });
        TextView aboutText = dialog.findViewById(R.id.content_text);
        // Makes links in the asset text respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.setCancelable(false);
        CharSequence chars = assetHtmlToText(activity,assetPath);
        aboutText.setText(chars);
        dialog.show();
        return dialog;
    }

    /**
     * context must be non-null here, since the button labels are read from it before
     * showConfirmDialog gets a chance to fall back.
     */
    public static Dialog showOkCancelDialog(Context context, String title, String msg, ConfirmCallback confirmCallback) {
        return showConfirmDialog(
                context,
                true,
                title,
                msg,
                context.getString(R.string.ok),
                context.getString(R.string.cancel),
                confirmCallback
        );
    }

    /**
     * Like showInfoDialog, but also sets the window title and hides the title view when title is
     * null or empty.
     */
    public static Dialog showTitledInfoDialog(Activity context, String title, String msg) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            context = AppBootstrap.getTopActivity();
            if (context == null || context.isFinishing() || context.isDestroyed()) {
                throw new IllegalStateException("activity is finishing");
            }
        }
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setTitle(title);
        dialog.setContentView(R.layout.view_remind_dialog);
        dialog
                .findViewById(R.id.optional_picture_dialog_container)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        TextView titleText = (TextView) dialog.findViewById(R.id.titletext);
        if (title == null || title.length() < 1) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
        TextView contenttext = (TextView) dialog.findViewById(R.id.contenttext);
        contenttext.setText(msg);

        TextView oktext = (TextView) dialog.findViewById(R.id.oktext);

        oktext.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * The picture option calls onConfirm and the emoji option calls onCancel; tapping the
     * container closes it without a callback.
     */
    public static Dialog showSaveOptionsDialog(Activity context, ConfirmCallback confirmCallback) {
        if (context == null || context.isFinishing() || context.isDestroyed()) {
            context = AppBootstrap.getTopActivity();
            if (context == null || context.isFinishing() || context.isDestroyed()) {
                throw new IllegalStateException("activity is finishing");
            }
        }
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.view_save_emoji_or_pic_dialog);
        dialog
                .findViewById(R.id.optional_picture_dialog_container)
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
        LinearLayout picture = dialog.findViewById(R.id.picture);
        LinearLayout emoji = dialog.findViewById(R.id.emoji);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmCallback.onConfirm();
            }
        });
        emoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                confirmCallback.onCancel();

            }
        });
        dialog.setCancelable(true);
        dialog.show();
        return dialog;
    }

    /**
     * Two-way result for the confirm and save dialogs; each method is called after the dialog is
     * dismissed.
     */
    public interface ConfirmCallback {

        /**
         * 确认
         */
        public void onConfirm();

        /**
         * 取消
         */
        public void onCancel();
    }

}
