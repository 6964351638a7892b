/*
 * Hosts a video trimmer screen that opens the video given in the "url" extra and returns the GIF
 * items the trimmer creates. onCreate sets up a banner ad, turns native media codec use off and
 * wires the trimmer's listeners; onDestroy turns it back on. When the trimmer reports finished
 * items, they are serialized to JSON on a background thread and written to a file. The file path
 * goes back as the "framepath" extra, and the activity finishes with result code 1 on the UI
 * thread. Exceptions during setup are logged rather than thrown.
 */
package layout.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.widget.FrameLayout;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elrirel.R;
import com.elrirel.data.maker_entity.VideoToGifItem;
import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileUtils;
import com.elrirel.utils.ThreadUtils;
import com.quadetra.K4LVideoTrimmer;

import java.io.IOException;
import java.util.ArrayList;

import lifecycle.BannerAdHelper;

import app.lorrelin.MySetting;

import layout.common.languageSetting.BaseLanguageActivity;

import trimmer.OnCreateGifFinishListener;
import trimmer.OnK4LVideoListener;
import trimmer.OnTrimVideoListener;

public class ClipActivity extends BaseLanguageActivity implements OnTrimVideoListener,OnK4LVideoListener{
    public K4LVideoTrimmer videoTrimmer;
    public BannerAdHelper adHelper;

    public void initAD(){
        FrameLayout bannerContainer=this.findViewById(R.id.bannerContainer);
        adHelper=new BannerAdHelper();
        adHelper.attachAdView(this,bannerContainer);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.fragment_clip);
            initAD();
            // Paired with useMediaCodec(true) in onDestroy, so this setting lasts only while this
            // screen exists.
            NativeMethods.useMediaCodec(false);
            Intent intent=getIntent();
            String uri="";
            if (intent != null) {
                // getStringExtra can return null; the check before setVideoURI covers that as well
                // as the empty default.
                uri=intent.getStringExtra("url");
            }
            videoTrimmer = (K4LVideoTrimmer) findViewById(R.id.timeLine);
            if (videoTrimmer != null) {
                videoTrimmer.setMaxDuration(180);
                videoTrimmer.setOnTrimVideoListener(this);
                videoTrimmer.setOnK4LVideoListener(this);
                videoTrimmer.setCreateGifFinishListener(new OnCreateGifFinishListener() {
                    @Override
                    public void onCreateGifFinish(final ArrayList<VideoToGifItem> items) {
                        ThreadUtils.getBackgroundExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                Intent data=new Intent();
                                Bundle bundle=new Bundle();
                                // WriteClassName keeps each item's type in the JSON so it can be
                                // read back as the same class, and DisableCircularReferenceDetect
                                // writes shared objects out in full instead of as fastjson $ref
                                // references.
                                String newlist= com.alibaba.fastjson.JSON.toJSONString(items,
                                        new SerializerFeature[]{
                                                SerializerFeature.WriteClassName,
                                                SerializerFeature.DisableCircularReferenceDetect});
                                Context activity=ClipActivity.this.getBaseContext();
                                String decodeFramePath=MySetting.getInstance().getVideoToGifDir(activity);
                                try {
                                    FileUtils.writeStringToFile(decodeFramePath,newlist);
                                    bundle.putString("framepath",decodeFramePath);
                                } catch (IOException e) {
                                    // If the file cannot be written, the JSON goes into the "list"
                                    // extra as Base64 instead, so the caller receives either
                                    // "framepath" or "list".
                                    bundle.putString("list",Base64.encodeToString(newlist.getBytes(),Base64.DEFAULT));
                                    e.printStackTrace();
                                }

                                data.putExtras(bundle);
                                // setResult and finish are moved back to the UI thread after the
                                // background write.
                                ThreadUtils.postToUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setResult(1,data);
                                        ClipActivity.this.finish();
                                    }
                                });

                            }
                        });
                    }
                });
                if (uri != null && uri.length() > 0) {
                    videoTrimmer.setVideoURI(Uri.parse(uri));
                    videoTrimmer.setVideoInformationVisibility(true);
                }

            }
        }
        catch (Exception e){
            AppLog.errorWithThrowable("ClipActivity",e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NativeMethods.useMediaCodec(true);
        if(videoTrimmer!=null) {
            videoTrimmer.y();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(videoTrimmer!=null) {
            if (videoTrimmer.O != null) {
                videoTrimmer.O.setPlayWhenReady(false);
            }
        }
        // Pausing ends the activity, so this screen is never resumed after it is left.
        this.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVideoPrepared() {

    }

    @Override
    public void cancelAction() {
        this.finish();
    }

    @Override
    public void onGifItemCreated(VideoToGifItem item) {

    }


}
