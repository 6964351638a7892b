/*
 * Chooses and builds a frame decoder for a media source. createDrawable() sends video extensions
 * straight to VideoDecoder. For other sources it reads the stream once to detect the real format
 * from its contents, then asks FrameDecoderRegistry for the webp, gif or png decoder. The
 * create*Drawable helpers log failures and return null rather than throwing.
 * createFramesDrawable() merges a list of image and pre-decoded video items into one
 * MakerFramesDrawable and derives a common size and frame rate.
 */
package app.drawable;

import android.content.Context;

import app.frames.MakerFramesDrawable;
import app.lorrelin.GifFrameCache;
import app.lorrelin.MediaSource2;
import app.lorrelin.MediaSourceFactory;
import app.render2.VideoDecoder;
import com.elrirel.data.maker_entity.ItemIsStringOrVideo;
import com.elrirel.data.maker_entity.MakerFrames;
import com.elrirel.data.maker_entity.VideoToGifItem;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.FileTypeUtils;
import com.elrirel.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.FrameDecoder;
import pl.droidsonroids.gif.FrameDecoderRegistry;

public class DrawableCreator {
    public static FrameDecoder createDrawable(String path)
    {
        FrameDecoder res = null;
        try{
            // The extension is checked on the raw path before normalizing, so video sources never
            // have a stream opened here.
            if(FileTypeUtils.isVideoExtension(path))
            {
                return new VideoDecoder(path);
            }
            // Normalized first so that the stream used for detection and the decoder opened
            // afterwards see the same URI.
            path = GifFrameCache.normalizeUri(path);
            ImageLoader loader = ImageLoader.getInstance();
            BaseImageDownloader downloader = ImageDownloaders.get();
            String type = "";
            try(InputStream is = downloader.getStream(path, null)) {
                type = FileTypeUtils.detectTypeFromStream(is);
            }
            // The type comes from the file's bytes, not its name, so a ".png" file that holds GIF
            // data is sent to the gif decoder.
            if ("webp".equals(type)){
                res = createWebpDrawable(path);
            }
            else if ("gif".equals(type)){
               res = createGifDrawable(path);
            }
            else if(FileTypeUtils.isVideoExtension(type) || "invalid".equals(type))
            {

            }
            else
            {
                // Every other type, including an empty or unrecognized one, is opened under the
                // "png" key, which DrawableDecoderRegistry maps to BitmapDrawableFactory.
                res = createPngDrawable(path);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including a stream that cannot be opened, is logged and yields null.
            AppLog.errorWithThrowable("MyDrawablesCreator",ex);
        }
        return res;
    }
    public static FrameDecoder createGifDrawable(String path)
    {
        try{
            return FrameDecoderRegistry.getInstance().open(path,"gif",false,0,0);
        }
        catch (Exception ex)
        {
            AppLog.errorWithThrowable("MyDrawablesCreator",ex);
        }
        return null;
    }
    /**
     * Builds one frame source per item and adds up their frame counts. Width and height come from
     * the first item only, and the frame rate comes from the first item that reports a positive
     * one. Any exception, even from a single item, discards the whole result and returns null.
     */
    public static FrameDecoder createFramesDrawable(Context context, List<ItemIsStringOrVideo> fileInfos)
    {
        List<MakerFrames> ret = new ArrayList<>(fileInfos.size());
        try{
            int width = 0;
            int height = 0;
            int delayMs = 0;
            int framesCount = 0;
            float fps = 0;
            for(int i=0; i< fileInfos.size();i++)
            {
                ItemIsStringOrVideo fileInfo= fileInfos.get(i);
                VideoToGifItem decodedFrame = fileInfo.getVideoToGifItem();
                if(decodedFrame == null)
                {
                    // The localized path is written back into the caller's item, so the list
                    // passed in is changed.
                    fileInfo.setmUrl(FileUtils.localizePath(fileInfo.getmUrl(), context));
                    MediaSource2 mediaSource2 = MediaSourceFactory.create(fileInfo.getmUrl());
                    framesCount += mediaSource2.getFrameCount();
                    ret.add(MakerFrames.createGifOrBitmapFrames(fileInfo.getmUrl(), mediaSource2));
                    if (i == 0) {
                        width = mediaSource2.getWidth();
                        height = mediaSource2.getHeight();
                    }
                    if (fps == 0) {
                        float sourceFps = mediaSource2.getFps();
                        if (sourceFps > 0) {
                            fps = sourceFps;
                        }
                    }
                }
                else
                {
                    // Items that already carry decoded video frames skip localization and use
                    // their own frame count, size and decode frame rate.
                    MakerFrames frames = MakerFrames.createVideoToGifItemFrames(decodedFrame);
                    ret.add(frames);
                    framesCount += frames.resFrameCount;
                    if(i == 0)
                    {
                        width = decodedFrame.width;
                        height = decodedFrame.height;
                    }
                    if(fps == 0 && decodedFrame.decode_framerate > 0)
                    {
                        fps = decodedFrame.decode_framerate;
                    }
                }
            }
            // Used when the first item gave no usable size, e.g. a media source that reports width
            // 0.
            if(width < 1 || height < 1)
            {
                AppLog.error("MyDrawablesCreator","failed to get width and height use default 800*800");
                width = 800;
                height = 800;
            }
            if(fps == 0)
            {
                fps = 10;
            }
            // Integer division truncates: the default 10 fps gives 100 ms, and 24 fps gives 41 ms
            // rather than 41.67.
            delayMs = (int)(1000 / fps);
            MakerFramesDrawable safeDrawable = new MakerFramesDrawable(context,ret,width,height,fps,framesCount,delayMs);
            return safeDrawable;
        }
        catch (Exception ex)
        {
            AppLog.errorWithThrowable("MyDrawablesCreator",ex);
        }
        return null;
    }
    /**
     * Opens through the "png" key, so the decoder comes from whichever factory is registered
     * there.
     */
    public static FrameDecoder createPngDrawable(String path)
    {
        try{
            return FrameDecoderRegistry.getInstance().open(path,"png",false,0,0);
        }
        catch (Exception ex)
        {
            AppLog.errorWithThrowable("MyDrawablesCreator",ex);
        }
        return null;
    }
    public static FrameDecoder createWebpDrawable(String path)
    {
        try{
            return FrameDecoderRegistry.getInstance().open(path,"webp",false,0,0);
        }
        catch (Exception ex)
        {
            AppLog.errorWithThrowable("MyDrawablesCreator",ex);
        }
        return null;
    }
}
