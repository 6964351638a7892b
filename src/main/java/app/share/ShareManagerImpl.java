/*
 * Implements EmojiActionListener by forwarding each callback's item, drawable and activity to one
 * static ShareManager call, keeping no state. onSave and onCopy both save to the album, and
 * onDelete sends to a WeChat chat. onSend goes to QQ, onShareFromActivity to WeChat Moments, and
 * onFilter to the system share sheet.
 */
package app.share;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.elrirel.data.MyEmojiItem;

import emoji.share.EmojiActionListener;

/**
 * The share actions the Application hands out for an emoji or a made GIF, each done by
 * ShareManager: save to the album, WeChat chat and Moments, QQ, or the system share sheet (filter
 * names the target package, empty for the chooser).
 */
public class ShareManagerImpl implements EmojiActionListener {

    @Override
    public void onSave(MyEmojiItem item, Drawable gifdrawable, FragmentActivity context) {
        ShareManager.saveToAlbum(item, gifdrawable, context);
    }

    @Override
    public void onCopy(MyEmojiItem item, Drawable gifdrawable, FragmentActivity context) {
        ShareManager.saveToAlbum(item, gifdrawable, context);
    }

    @Override
    public void onFilter(MyEmojiItem item, Drawable gifDrawable, FragmentActivity context, String filter) {
        // filter is passed on unchanged to pick the target.
        ShareManager.shareToSystem(item, gifDrawable, context, filter);
    }

    @Override
    public void onDelete(MyEmojiItem item, Drawable gifDrawable, FragmentActivity context) {
        ShareManager.shareEmojiToWechat(item, gifDrawable, context);
    }

    @Override
    public void onSend(MyEmojiItem item, Drawable gifdrawable, FragmentActivity context) {
        ShareManager.shareToQq(item, gifdrawable, context);
    }

    @Override
    public void onShareFromActivity(MyEmojiItem item, Drawable gifDrawable, Activity context) {
        ShareManager.shareToWechatMoments(item, gifDrawable, context);
    }
}
