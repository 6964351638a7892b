/*
 * Fills a text layer with an image texture read from a file at path, either one still frame or a
 * sequence of frames. load opens the file through DrawableCreator, records the frame count and
 * media size, and sets ready. When ready, buildFrames installs a ShaderFactory on the text
 * properties that returns a BitmapShader of the current frame; the shader is rebuilt when the
 * composition bounds or the frame index change. Frames come from GifFrameCache, and a blank 1x1
 * bitmap replaces any that are missing. The shared matrix, sizes, shader and lastFrame are read
 * and written by the factory callbacks and by the setters.
 */
package app.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;

import com.elrirel.data.MySize;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.LogUtil;

import animatable.AnimatableTextProperties;

import app.drawable.DrawableCreator;
import app.lorrelin.GifFrameCache;
import app.keyframe.Keyframe;
import app.layer.LayerBuilder;
import app.layer.LayerEntry;
import app.media.decode.FrameSink;

import animation.keyframe.ShaderKeyframeAnimation;

import java.util.ArrayList;
import java.util.List;

public class TextureAnimation extends BaseTextAnimation {
    public String path;
    public pl.droidsonroids.gif.FrameDecoder gifDrawable;
    /**
     * ready is set only after the file opened and its frame count and size were read. Until then
     * buildFrames returns early and frameIndexAt gives 0.
     */
    public boolean ready;
    public int frameCount;
    public MySize mediaSize;
    public boolean started = false;
    /**
     * The decode sink's isCancelled reads this flag. onEnter sets it and buildFrames clears it. It
     * is volatile so the async decode sees changes made elsewhere.
     */
    public volatile boolean cancelled = false;
    public List<Runnable> pendingRunnables = new ArrayList<>();
    public CancelFlag pendingTask;
    public float rotation=0;
    public float scale=1.0f;
    /**
     * The matrix is built on the first buildFrames and stays null before that, which the setters
     * check. It holds scale, then rotation, about the centre of the bounds.
     */
    public Matrix matrix;
    /**
     * viewSize is the composition size when the matrix was first built. Rebuilt bitmaps are scaled
     * relative to its width.
     */
    public MySize viewSize;
    public MySize lastSize;
    public Shader shader=null;
    /**
     * A value of -1 means no frame index has been cached yet, so the first factory call always
     * loads a frame.
     */
    public int lastFrame=-1;


    public TextureAnimation(){

    }

    public TextureAnimation(String path) {
        load(path);
    }

    @Override
    public int getLayerType(){
        if(gifDrawable!=null){
            return gifDrawable.getNumberOfFrames();
        }
        return 1;
    }

    @Override
    public String getName() {
        return "TextureAnimation";
    }
    @Override
    public void onEnter(){
        super.onEnter();
        cancelled=true;
    }

    /**
     * 图层中还有其它动画时不调整时长
     */
    @Override
    public void clampDuration(){
        // The layer's animation list is copied and this animation removed. If any other animation
        // remains, the duration is left unchanged.
        List<LayerBuilder> animations = new ArrayList<>(getTextCallback().getAnimations());
        animations.remove(this);
        boolean shouldExit = animations.size() > 0;
        if(shouldExit){
            return;
        }
        super.clampDuration();
    }

    @Override
    public void buildFrames(){
        if(!ready){
            return;
        }

        // This clears the flag set by onEnter, so the decode started below is not reported as
        // cancelled at once.
        cancelled =false;
        started=true;
        layer.getDrawable().invalidateSelf();

        AnimatableTextProperties textProperties=new AnimatableTextProperties(layer.textModel);
        // The matrix pivots on the centre of the bounds. For example, bounds of 200x100 give the
        // pivot (100,50). Math.abs turns a negative-width rect into a positive size.
        if(matrix==null){
            matrix=new Matrix();
            RectF bitmapBounds= this.composition.getBounds();
            viewSize=new MySize(Math.abs(bitmapBounds.width()),Math.abs(bitmapBounds.height()));
            lastSize=viewSize;
            matrix.setScale(scale,scale,viewSize.width/2,viewSize.height/2);
            matrix.preRotate(rotation,viewSize.width/2,viewSize.height/2);
        }
        //单帧时直接取第一帧，多帧时其它帧异步拉取
        if(frameCount<=1) {
            Bitmap bitmap = GifFrameCache.getInstance().loadSmallFrame(path, 0);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            // REPEAT tiling repeats the frame when the text covers more area than the bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            textProperties.setAnimatedPath(0, new ShaderKeyframeAnimation.ShaderFactory() {
                @Override
                public Shader createShader(Keyframe<Shader> gradientColorKeyframe, Matrix layerTransform, float startProgress,
                                           float shaderScale, ShaderKeyframeAnimation animation,int tileMode) {
                    RectF bitmapBounds = composition.getBounds();
                    MySize newSize = new MySize(Math.abs(bitmapBounds.width()), Math.abs(bitmapBounds.height()));
                    // The frame is rescaled only when the bounds changed since the last call. The
                    // scale is newWidth/viewWidth, so going from 400 to 200 wide gives 0.5, and
                    // the matrix is re-centred. Otherwise the cached shader is reused with the
                    // current matrix, which carries any setScale or setRotation change.
                    if(!newSize.equals(lastSize)) {
                        Bitmap bitmap = GifFrameCache.getInstance().loadSmallFrame(path, 0);
                        if (bitmap == null) {
                            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                        }
                        float scale = (float) newSize.width / (float) viewSize.width;
                        Matrix bitmapM = new Matrix();
                        bitmapM.postScale(scale, scale);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapM, true);
                        Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                        lastSize = newSize;

                        matrix.reset();
                        matrix.setScale(TextureAnimation.this.scale, TextureAnimation.this.scale, lastSize.width / 2, lastSize.height / 2);
                        matrix.preRotate(rotation, lastSize.width / 2, lastSize.height / 2);
                        shader.setLocalMatrix(matrix);
                        TextureAnimation.this.shader = shader;
                        return shader;
                    }

                    TextureAnimation.this.shader.setLocalMatrix(matrix);
                    return TextureAnimation.this.shader;
                }
            });
            LayerEntry layerEntry=layer.createEntry(textProperties);
            frames.add(layerEntry);
            return;
        }

        // Asks GifFrameCache for a range starting at frame 1. The sink ignores the delivered
        // bitmaps and reports every frame ready; it only supplies the cancel check.
        GifFrameCache.getInstance().decodeRangeAsync(path, 1, frameCount - 1, new FrameSink() {
            @Override
            public boolean isCancelled() {
                return cancelled;
            }

            @Override
            public boolean isFrameReady(long time) {
                return true;
            }

            @Override
            public void onFrame(Bitmap bitmap, long time, boolean ready) {
            }
        });

        textProperties.setAnimatedPath(0, new ShaderKeyframeAnimation.ShaderFactory() {
            @Override
            public Shader createShader(Keyframe<Shader> gradientColorKeyframe, Matrix layerTransform, float startProgress,
                                       float shaderScale, ShaderKeyframeAnimation animation,int tileMode) {

                // When the frame index and a cached shader are both unchanged, the shader is
                // returned without loading a bitmap again.
                int imageIndex=frameIndexAt(startProgress);
                if(imageIndex==lastFrame && shader!=null){
                    shader.setLocalMatrix(matrix);
                    return shader;
                }
                RectF bitmapBounds=composition.getBounds();
                MySize newSize=new MySize(Math.abs(bitmapBounds.width()),Math.abs(bitmapBounds.height()));
                // This compares against viewSize, not lastSize as the single-frame path does. Once
                // the bounds differ from the first size, every new frame index goes through this
                // rescale branch.
                if(!newSize.equals(viewSize)) {
                    Bitmap bitmap = GifFrameCache.getInstance().loadSmallFrame(path,imageIndex);
                    lastFrame=imageIndex;
                    if (bitmap == null) {
                        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    }
                    float scale=(float)newSize.width/(float)viewSize.width;
                    Matrix bitmapM=new Matrix();
                    bitmapM.postScale(scale,scale);
                    bitmap=Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),bitmapM,true);
                    Shader shader=new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

                    lastSize=newSize;

                    matrix.reset();
                    matrix.setScale(TextureAnimation.this.scale,TextureAnimation.this.scale,lastSize.width/2,lastSize.height/2);
                    matrix.preRotate(rotation,lastSize.width/2,lastSize.height/2);
                    shader.setLocalMatrix(matrix);
                    TextureAnimation.this.shader =shader;
                    return shader;
                }
                else{
                    // With the bounds unchanged, the frame is loaded at its cached size through
                    // createShader, which also updates shader and lastFrame.
                    lastFrame=imageIndex;
                    shader=TextureAnimation.this.createShader(imageIndex);
                    TextureAnimation.this.shader=shader;
                    return shader;
                }
            }
        });
        LayerEntry layerEntry=layer.createEntry(textProperties);
        frames.add(layerEntry);
    }

    /**
     * Only a real bitmap updates shader and lastFrame. For a missing frame the blank placeholder
     * is returned, and lastFrame keeps its old value so the next call tries loading again.
     */
    public Shader createShader(int imageIndex){
        Bitmap bitmap = GifFrameCache.getInstance().loadSmallFrame(path,imageIndex);
        boolean hasBitmap=true;
        if (bitmap == null) {
            hasBitmap=false;
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        Shader shader=new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        shader.setLocalMatrix(matrix);
        if(hasBitmap) {
            this.shader = shader;
            this.lastFrame = imageIndex;
        }
        return shader;
    }

    /**
     * Maps progress linearly to a frame index by truncation. For example, 10 frames at progress
     * 0.35 give index 3.
     */
    public int frameIndexAt(float progress){
        if(!ready){
            return 0;
        }
        int imageIndex=(int)((float)gifDrawable.getNumberOfFrames()*progress);
        return imageIndex;
    }

    /**
     * 绑定Gif文件
     * @param path
     */
    public void load(String path){
        // onEnter sets cancelled, which stops a decode that an earlier buildFrames started on the
        // previous path.
        onEnter();

        ready =false;
        this.path=path;

        pendingRunnables.clear();

        started=false;
        // The outstanding task is cancelled and dropped before the new path is opened.
        if(pendingTask!=null){
            pendingTask.cancel();
            pendingTask=null;
        }

        // For an empty or null path nothing is opened and ready stays false, so buildFrames does
        // nothing.
        if(!TextUtils.isEmpty(path)) {
            try {
                gifDrawable = DrawableCreator.createDrawable(path);
                gifDrawable.open(this.path,false);
                frameCount=gifDrawable.getNumberOfFrames();
                mediaSize=new MySize(gifDrawable.getWidth(),gifDrawable.getHeight());
                ready =true;

                for(Runnable runnable:pendingRunnables){
                    runnable.run();
                }
                pendingRunnables.clear();
            } catch (Exception e) {
                LogUtil.errorWithThrowable("TextureAnimation", e);
            }

            pendingRunnables.add(new Runnable() {
                @Override
                public void run() {
                    onExit();
                }
            });
        }
    }

    public String getPath() {
        return path;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        // Before the first buildFrames only the field is stored, and it is used when the matrix is
        // built. Afterwards the matrix is rebuilt at once around viewSize's centre and picked up
        // on the factory's next call.
        if(matrix!=null){
            matrix.reset();
            matrix.setScale(scale,scale,viewSize.width/2,viewSize.height/2);
            matrix.preRotate(rotation,viewSize.width/2,viewSize.height/2);
        }
    }

    public void setScale(float scale) {
        this.scale = scale;
        if(matrix!=null){
            matrix.reset();
            // Scale is applied about the same centre as rotation, so both changes keep the texture
            // centred on the view.
            matrix.setScale(scale,scale,viewSize.width/2,viewSize.height/2);
            matrix.preRotate(rotation,viewSize.width/2,viewSize.height/2);
        }
    }


}
