/*
 * Fills a VIP header view with the user's avatar, nickname, a VIP or non-VIP badge and, for
 * members, an expiry line. The constructor finds the views, starts the avatar load and then calls
 * bindData. bindData can be called again later to rebind the text and badge without reloading the
 * avatar.
 */
package app.receive;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrirel.R;
import com.elrirel.data.TYUserPublicInfo;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.TimeFormatUtils;

import java.util.Date;

import layout.user.UserVipStatus;

public class UserVipHeader {
    public ImageView avatarView;
    public TextView uidView;
    public TextView expireView;
    public ImageView vipFlagView;
    public UserVipStatus vipStatus;

    public UserVipHeader(View view, TYUserPublicInfo pInfo, UserVipStatus vipStatus) {
        avatarView = (ImageView) view.findViewById(R.id.login_userPic);

        // The avatar loads asynchronously and is set only on success; a failure leaves the view's
        // current image.
        MyImageManage.getInstance().loadImageWithListener(pInfo.userImageUrl, CancelFlag.DEFAULT, new MyImageManage.ImageLoadListener() {
            @Override
            public void onProgress(String url, float percent) {

            }

            @Override
            public void onFailed(String url, Exception e, Drawable oldImage) {

            }

            @Override
            public void onFinish(String url, String localPath, Drawable drawable) {
                avatarView.setImageDrawable(drawable);
            }
        });

        uidView = (TextView) view.findViewById(R.id.login_uid);
        expireView = (TextView) view.findViewById(R.id.vipexpiretime);
        vipFlagView = (ImageView) view.findViewById(R.id.vipflag);

        bindData(view.getContext(), pInfo, vipStatus);
    }

    public void bindData(Context context, TYUserPublicInfo info, UserVipStatus vipStatus) {

        uidView.setText(info.nickName);

        this.vipStatus = vipStatus;

        // A null status is replaced by a default UserVipStatus so that isValid can be called on
        // it.
        if (this.vipStatus == null) {
            this.vipStatus = new UserVipStatus();
        }

        if (this.vipStatus.isValid()) {
            expireView.setVisibility(View.VISIBLE);
            vipFlagView.setImageResource(R.drawable.vipx);
            // Lifetime members get a fixed label instead of a date.
            if (vipStatus.isLifeTime()) {
                expireView.setText(R.string.lifetimemembership);
            } else {
                String tips = context.getString(R.string.vipexpiredremind);
                // Expiry is shown as now plus validDays whole days; 30 days adds 30 × 86,400,000 =
                // 2,592,000,000 ms. The L suffix keeps the product in long, whereas int arithmetic
                // would already overflow at 25 days (2,160,000,000 ms).
                long intervalMS = vipStatus.validDays * (24 * 60 * 60 * 1000L);
                tips += TimeFormatUtils.formatDate(new Date(new Date().getTime() + intervalMS));
                expireView.setText(tips);
            }
        } else {
            expireView.setVisibility(View.GONE);
            vipFlagView.setImageResource(R.drawable.nonvip);
        }


    }

}
