/*
 * Draws an image layer's current frame either flat onto an Android Canvas or as a 3D model in a
 * scene renderer. getFrameBitmap picks the model's bitmap for the current time and may crop it to
 * the model's clip rect. getCurrentBitmap then runs a GPU alpha adjustment, and the drawing
 * methods all start from that bitmap. drawNode builds or reuses a BorderLayer model stored in the
 * scene under an ImageKey, and the cacheValid flag, cleared by setProgress, decides when a cached
 * path is taken. renderLayerBitmap draws the flat layer into a world-sized buffer, crops it to the
 * mapped bounds, optionally applies effects and composites it over a given background. Several
 * methods cast layerModel to ImageLayer2, so any other model type fails with a ClassCastException.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.model.DrawState;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.data.MySize;
import com.elrirel.mode.MyImageManage;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.LogUtil;

import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageAdjustAlphaFilter;

import animation.keyframe.BaseKeyframeAnimation;

import app.lorrelin.BitmapPool;
import app.lorrelin.PerfTracer;

import app.gl.util.PixelBuffer;

import cube.BorderLayer;
import cube.Layer3DRenderer;
import cube.ModelContainer;

import app.cube.CubeLayer;

import pool.RectPool;

public class ImageLayer extends BaseLayer {
  /**
   * One Paint is reused by every draw; alpha and color filter are set per call, and a filter stays
   * on the paint when colorFilterAnimation later becomes null.
   */
  public final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
  /**
   * Scratch rectangles shared by drawContent, drawFrameOn, createContentBitmap and cropBitmapTo;
   * each call overwrites them before use, so these calls must not overlap.
   */
  public final Rect src = new Rect();
  public final Rect dst = new Rect();
  @Nullable public BaseKeyframeAnimation<ColorFilter, ColorFilter> colorFilterAnimation;
  /**
   * Cleared by setProgress; drawNode reads it to decide whether the base-class path may be used
   * without redrawing, and sets it after each full redraw.
   */
  public boolean cacheValid = true;
  /**
   * Once this is false for a single-frame image, getFrameBitmap returns null straight away without
   * asking the model again.
   */
  public boolean frameAvailable = true;//false once a single-frame image could not be loaded

    public ImageLayer(Layer layerModel) {
        super(layerModel);
    }
  @Override
  public void drawContent(
	@NonNull Canvas parentCanvas,
    Bitmap dstBitmap,
    Matrix matrix,
    int alpha,
    CancelFlag cancelFlag
  ) {

    // Checked before fetching the bitmap, since getCurrentBitmap may decode, crop and run a GPU
    // pass.
    if(cancelFlag.isCancelled()){
      return;
    }

    Bitmap bitmap = getCurrentBitmap();
    if(bitmap == null||bitmap.isRecycled()){
      return;
    }

    paint.setAlpha(alpha);
    if (colorFilterAnimation != null) {
      paint.setColorFilter(colorFilterAnimation.getCurrentValue());
    }
      // save and concat keep the layer matrix local to this draw; restore undoes it after the
      // bitmap is drawn.
      parentCanvas.save();
      parentCanvas.concat(matrix);

      // The whole bitmap is stretched into the model's layer bounds, so a 100x50 frame drawn into
      // bounds 0,0,200,100 is scaled by 2 on both axes.
      src.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
      RectF dst = layerModel.getLayerBounds();

      parentCanvas.drawBitmap(bitmap, src, dst, paint);
      // The drawn bitmap is handed to BitmapPool as soon as it has been drawn, so no reference to
      // it should be kept.
      BitmapPool.addToPool(bitmap);
      parentCanvas.restore();
  }

  @Override
  public Bitmap renderContent(
          Layer3DRenderer scene,
          MySize sceneSize,
          Canvas parentCanvas,
          Bitmap dstBitmap,
          Matrix matrix,
          Matrix4 projectMatrix){
      // Always returns a bitmap of exactly the scene size: a blank ARGB_8888 bitmap when there is
      // no frame, the frame itself when sizes match, otherwise a filtered scaled copy, e.g. a
      // 1920x1080 frame for a 1280x720 scene gives a new 1280x720 bitmap.
      Bitmap bitmap = getImageBitmap();
      if(bitmap==null){
          return Bitmap.createBitmap(sceneSize.width,sceneSize.height,Bitmap.Config.ARGB_8888);
      }
      if(bitmap.getWidth()==sceneSize.width&&bitmap.getHeight()==sceneSize.height){
          return bitmap;
      }else{
          Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap,sceneSize.width,sceneSize.height,true);
          return scaledBitmap;
      }
  }

  @Override
  public void setProgress(float progress){
    super.setProgress(progress);
    // Any time change invalidates the cached 3D state, so the next drawNode redraws the frame.
    cacheValid = false;
  }


    @Override
     public Bitmap createContentBitmap(int width, int height){
        // The frame is stretched to fill width by height on a white background, ignoring aspect
        // ratio; with no frame the result is plain white.
        Bitmap src = getImageBitmap();
        Bitmap bitmap = BitmapPool.obtainArgb8888(width,height);
        Canvas c = new Canvas(bitmap);
        c.drawColor(Color.WHITE);

        dst.set(0, 0, width, height);
        if(src!=null){
            c.drawBitmap(src,null,dst, BitmapUtils.smoothPaint);
        }
        return bitmap;
}

  /**
   * The clip rect is in unit coordinates, so 0,0,1,1 means the full image and returns the input
   * unchanged. Otherwise the pixel rect comes from the image layer state, and an odd width or
   * height is made even by moving the right or bottom edge inward when it touches the image edge,
   * outward otherwise.
   */
  public Bitmap cropToClip(Bitmap bitmap){
    ImageLayer2 mModel = (ImageLayer2)layerModel;
    RectF clipRect = mModel.getClipRect2();
    if(clipRect!=null){
      if(clipRect.left==0&&clipRect.right==1.0f
              &&clipRect.top==0&&clipRect.bottom==1.0f){
        //no change
        return bitmap;
      }
      int width = bitmap.getWidth();
      int height = bitmap.getHeight();
      Rect r = mModel.getImageLayerState().clipRect(width,height);
      // Example: width 1000 and r spanning 100 to 401 gives width 301, so right becomes 402; a
      // rect ending at 1000 would instead end at 999.
      if(r.width()%2!=0){
        //width is limited to an even number
        if(r.right>=width){
          --r.right;
        }else{
          ++r.right;
        }
      }
      if(r.height()%2!=0){
        //height is limited to an even number
        if(r.bottom>=height){
          --r.bottom;
        }else{
          ++r.bottom;
        }
      }

      // createBitmap copies only the clip region, so the result is a separate bitmap of r's size.
      bitmap = Bitmap.createBitmap(bitmap,r.left,r.top,r.width(),r.height());
      return bitmap;
    }
    return bitmap;
  }

    /**
     * Draws the current frame at full opacity, sized to the model's size shrunk by
     * BitmapUtils.shrinkSize to fit the canvas. setMatrix replaces the canvas matrix rather than
     * concatenating it, so any transform already on the canvas is ignored until restore.
     */
    public void drawFrameOn(Canvas c, Bitmap bitmap,RectF destRect,Matrix matrix,int alpha, CancelFlag cancelFlag){
        Bitmap bmp = getCurrentBitmap();
        if(bmp==null){
            return;
        }

        paint.setAlpha(255);
        if (colorFilterAnimation != null) {
            paint.setColorFilter(colorFilterAnimation.getCurrentValue());
        }

        src.set(0, 0, bmp.getWidth(), bmp.getHeight());

        MySize renderSize = layerModel.getSize();
        renderSize = BitmapUtils.shrinkSize(renderSize,c.getWidth(),c.getHeight());

        dst.set(0, 0, renderSize.width, renderSize.height);
        c.save();
        c.setMatrix(matrix);
        c.drawBitmap(bmp, src, dst, paint);
        c.restore();
    }

    /**
     * Same bitmap as getCurrentBitmap: cropped and alpha-adjusted, possibly null.
     */
    public Bitmap getImageBitmap(){
      return getCurrentBitmap();
    }

  @Nullable
    public Bitmap getCurrentBitmap() {
      // Crops to the clip rect and passes whether the composition is released as the cache flag;
      // the result may be null.
      Bitmap bitmap = getFrameBitmap(true,composition.isReleased());
      bitmap = applyOpacity(bitmap);
      return bitmap;
    }

    /**
     * With image info, a duration of at most 1 marks a single-frame image; the layer's current
     * frame is turned into an offset by getImageEndOffset and the bitmap at that offset is
     * fetched, then cropped only when cropped is true and a non-full clip rect exists. Without
     * image info, the placeholder image is centred in a pooled bitmap of the layer's size.
     */
    public Bitmap getFrameBitmap(boolean cropped,boolean cache) {
      PerfTracer.getInstance().begin("getCurrentFrame");
        if (((ImageLayer2) layerModel).getImageInfo() != null) {
            Bitmap sourceBitmap ;
            boolean singleFrame = ((ImageLayer2) layerModel).getImageDuration()<=1;
            if(singleFrame&&!frameAvailable){
                //not available
                return null;
            }

            long currentTimestamp = layerModel.getCurrentFrame();
            long realOffset =  ((ImageLayer2) layerModel).getImageEndOffset(currentTimestamp);
            sourceBitmap = ((ImageLayer2) layerModel).getBitmap(realOffset);
            if(sourceBitmap!=null&&cropped&&hasCropRect()){
                sourceBitmap = cropToClip(sourceBitmap);
            }

          // Updated on every lookup: only a single-frame image that yields null marks the frame
          // unavailable; a missing frame of a multi-frame image leaves it true.
          if(singleFrame&&(sourceBitmap==null)){
                frameAvailable = false;
          }else{
              frameAvailable = true;
          }

            PerfTracer.getInstance().end();
            return sourceBitmap;
        }else{
          LogUtil.error("ImageLayer", "failed to get imagedata");
          // Fallback placeholder shown when the model has no image info.
          Bitmap bitmap = MyImageManage.getImageNotExistBitmap();
          if(bitmap==null||bitmap.isRecycled()){
            LogUtil.error("ImageLayer", "failed to find imagenot exist");
            PerfTracer.getInstance().end();
            return null;
          }

            MySize renderSize = layerModel.getSize();
            Bitmap frameBitmap = BitmapPool.obtainArgb8888(renderSize.width, renderSize.height);
            BitmapUtils.drawCentered(bitmap,frameBitmap);
            return frameBitmap;
        }

    }

  /**
   * Uses the same test as cropToClip; the floats are compared exactly, so a right edge of 0.9999
   * already counts as a crop.
   */
  public boolean hasCropRect(){
    ImageLayer2 mModel = (ImageLayer2)layerModel;
    RectF clipRect = mModel.getClipRect2();
    if(clipRect!=null){
      if(clipRect.left==0&&clipRect.right==1.0f
              &&clipRect.top==0&&clipRect.bottom==1.0f){
        //no change
        return false;
      }

      return true;
    }

    return false;
  }

  /**
   * Copies the targetRect region of bitmap into a new ARGB_8888 bitmap of its size. Width is
   * truncated then rounded up to even while dst keeps the truncated width, so for a width of 301.6
   * the bitmap is 302 wide and its last column stays transparent.
   */
  public Bitmap cropBitmapTo(Bitmap bitmap, boolean cache, RectF targetRect, int alpha){
      int width = (int)targetRect.width();
      int height = (int)targetRect.height();
      //limited to an even width only
      if(width%2!=0){
          ++width;
      }
      Bitmap targetbmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(targetbmp);


      src.set((int)targetRect.left,(int)targetRect.top,(int)targetRect.right,(int)targetRect.bottom);
      dst.set(0,0,(int)targetRect.width(),(int)targetRect.height());
      c.drawBitmap(bitmap,src,dst, BitmapUtils.smoothPaint);

      return targetbmp;
  }

  public Bitmap applyOpacity(Bitmap bitmap){
      // The model's black border limit is used as the strength of the alpha adjust filter.
      float alphaAdjust = ((ImageLayer2)layerModel).getBlackBorderLimit();
      //1/255: nothing to adjust
      if(bitmap==null||alphaAdjust<= 0.003921569f){
          return bitmap;
      }

      // The filter runs in an offscreen GL pixel buffer of the bitmap's size; makeCurrent must
      // precede applyFilterToBitmap.
      PixelBuffer pixelBuffer = PixelBuffer.acquireWithoutContext(bitmap.getWidth(), bitmap.getHeight(), true);
      GPUImageAdjustAlphaFilter filter = new GPUImageAdjustAlphaFilter(alphaAdjust);
      pixelBuffer.makeCurrent();
      pixelBuffer.applyFilterToBitmap(filter, bitmap);
      // A mutable bitmap is overwritten in place; an immutable one is replaced by a pooled bitmap
      // of the buffer size.
      if (bitmap.isMutable()) {
          pixelBuffer.readImage(bitmap);
      } else {
          bitmap = BitmapPool.obtainArgb8888(pixelBuffer.getWidth(), pixelBuffer.getHeight());
          pixelBuffer.readImage(bitmap);
      }
      PixelBuffer.releaseFromCache(pixelBuffer);

      return bitmap;
    }

    @Override
    public boolean drawNode(
            DrawState drawState,
            Layer3DRenderer scene,
            ModelContainer root,
            Canvas parentCanvas,
            Bitmap dstBitmap,
            Matrix geometryOffsetMatrix,
            Matrix4 renderModelMatrix,
            int alpha){
        // Only 3D layers build a BorderLayer; flat layers use the base-class node drawing.
        if(!layerModel.is3D()){
            return super.drawNode(drawState,scene,root,parentCanvas,dstBitmap,geometryOffsetMatrix,renderModelMatrix,alpha);
        }

        releaseResources();

        onPreDraw(scene);
        Bitmap textureBitmap = dstBitmap;
        RectF rect = mapBounds(geometryOffsetMatrix);
        int bitmapWidth = Math.round(rect.width());
        int bitmapHeight = Math.round(rect.height());
        Canvas canvas = parentCanvas;
        Bitmap tmpBitmap = null;
        // The texture target must hold the mapped bounds: for bounds of 800x600 and a 640x480
        // dstBitmap, a pooled 800x600 bitmap and its own canvas are used instead, returned to the
        // pool in finally.
        if(textureBitmap.getWidth()<bitmapWidth||textureBitmap.getHeight()<bitmapHeight){
            tmpBitmap = BitmapPool.obtainArgb8888(bitmapWidth,bitmapHeight);
            textureBitmap = tmpBitmap;
            canvas = new Canvas(textureBitmap);
        }

        try{
            // When everything is dirty the cached paths are skipped and the frame is always
            // redrawn.
            boolean skipCache = drawState.isAllDirty();
            short[] blendStates = getBlendStates();
            CubeLayer cubeLayer = (CubeLayer)layerModel.getDepthTransform();
            boolean[] enabled = getEnabledBuffers();
            boolean flipState = hasFlippedTransform();
            float[] angles = cubeLayer.getFaceAngles();

            // The key combines this layer with blend states, face angles, enabled buffers and flip
            // state, so any change there selects a different cached model.
            ImageKey key = new ImageKey(this,blendStates,angles,enabled,flipState);

            BorderLayer border = null;
            boolean finishedBorder = false;
            if(!skipCache){
                if(cacheValid){
                    return super.drawNode(drawState,scene,root,canvas,textureBitmap,geometryOffsetMatrix,renderModelMatrix,alpha);
                }
                // takeModel hands back the model stored under a matching key; a finished one
                // forces a content redraw below, while an unfinished one only gets a new
                // transform, scale and material before returning.
                border = (BorderLayer) scene.takeModel(key);
                if(border!=null){
                    root.addModel(border);
                    if(border.isFinished()) {
                        drawState.markContentDirty();
                        finishedBorder = true;
                    }else{
                        //reuse the cached model with the current transform
                        if(!layerModel.isCacheable()) {
                            Matrix4 m4 = transform.getEffectMatrix(layerModel, composition.getRenderer(), layerModel.getLayerBounds());
                            // mulLeft puts renderModelMatrix on the left, so the final transform
                            // is renderModelMatrix times the layer's effect matrix.
                            m4.mulLeft(renderModelMatrix);
                            border.setTransform(m4.getValues());
                        }else {
                            // Cacheable layers use the effect matrix computed with the model's own
                            // scaleX and scaleY.
                            Matrix4 m4 = transform.getEffectMatrixAt(layerModel, composition.getRenderer(), layerModel.getLayerBounds(), layerModel.scaleX, layerModel.scaleY);
                            m4.mulLeft(renderModelMatrix);
                            border.setTransform(m4.getValues());
                        }
                        // Alpha 0 to 255 becomes a scale of 0 to 1, e.g. 128 gives about 0.502.
                        border.setScale(((float)alpha)/255.0f);
                        applyMaterialParams(border);
                        return true;
                    }
                }
            }

            drawFrameOn( canvas, textureBitmap,rect,geometryOffsetMatrix,alpha, CancelFlag.DEFAULT);

            ImageLayer2 mModel = (ImageLayer2)layerModel;
            boolean frameFlip = mModel.isEdgeConstruct3DEnabled();
            // Curve geometry is skipped when edge construction is off, or for a video layer
            // without masks on it or its parents.
            boolean refrain = !frameFlip;
            if(frameFlip&&(mModel.isVideo()&&!mModel.hasMasksOrParentMasks(true))){
                LogUtil.error("ImageLayer","image is video,and useCube is false, no masks");
                refrain = true;
            }

            long pts = mModel.getCurrentFrame();
            List<List<PointF>> curveContour;
            cropBitmapTo( textureBitmap, true, rect,alpha);
            RectF bounds = layerModel.getLayerBounds();
            if(!refrain) {
                // Building the curve mesh needs the cached shape points for this timestamp; when
                // they are missing, or the layer is not 3D, a NullPointerException leaves this
                // method, and finally still returns the temporary bitmap.
                ImageLayer2.ShapePointsEntry entry = mModel.getCacheEntry(pts);
                if (entry == null || layerModel.isNot3D()) {
                    throw new NullPointerException();
                }
                curveContour = entry.paths;
            }else{
                curveContour = null;
            }
            // Flat layers mark the cache valid, so later calls take the cheaper base path until
            // setProgress clears the flag.
            cacheValid = refrain;

            if(refrain){
                return super.drawNode(drawState,scene,root,canvas,textureBitmap,geometryOffsetMatrix, renderModelMatrix,alpha);
            }
            // A border already taken above is not taken again, so it is added to root only once.
            if(!finishedBorder){
                border = (BorderLayer) scene.takeModel(key);
                if(border!=null){
                    root.addModel(border);
                }
            }

            if(border!=null){
                // A reused model keeps its geometry and textures unless the layer content has been
                // marked dirty.
                if(!drawState.isLayerContentDirty()){
                    return true;
                }
            }else{
                // A new model is registered with both root and scene under the key, so the next
                // frame can find it with takeModel.
                border = new BorderLayer(scene, renderState, blendStates, flipState, 0, false);
                root.addModel(border);
                scene.addModel(key, border);
            }

            applyMaterialParams(border);

            if(!layerModel.isCacheable()) {
                Matrix4 m4 = transform.getEffectMatrix(layerModel, composition.getRenderer(), layerModel.getLayerBounds());
                m4.mulLeft(renderModelMatrix);
                border.setTransform(m4.getValues());
            }else {
                Matrix4 m4 = transform.getEffectMatrixAt(layerModel, composition.getRenderer(), layerModel.getLayerBounds(), layerModel.scaleX, layerModel.scaleY);
                m4.mulLeft(renderModelMatrix);
                border.setTransform(m4.getValues());
            }

            // Thickness is updated from the layer bounds and the cube's animated Y and X values,
            // in that order.
            border.updateThickness(bounds, cubeLayer.getAnimatedY(), cubeLayer.getAnimatedX(), true);

            Bitmap[] bmpArray = new Bitmap[6];
            short[] textureStates = new short[6];
            // The first argument is true only when the composition is not exporting.
            prepareBitmaps(!composition.isExporting(),bmpArray, textureStates);
            int[] intArray = new int[6];
            for(int i=0;i<6;++i){
                // enabled is the same array held by the key, so rewriting it from the filled face
                // bitmaps also changes the key's flags.
                enabled[i] = (bmpArray[i]!=null);
                int state = textureStates[i];
                intArray[i] = state;
            }

            border.setAngles(cubeLayer.getFaceAngles());
            border.buildCurveMesh(curveContour,enabled);

            resolveTextureStates(bmpArray,intArray);
            border.updateTextures(bmpArray,intArray);

            border.setScale(((float)alpha)/255.0f);

            return true;
        }finally {
            // Runs on every exit, including the early returns and exceptions, so the temporary
            // texture always goes back to the pool.
            if(tmpBitmap!=null){
                BitmapPool.addToPool(tmpBitmap);
            }
        }
    }

    @Override
    public Bitmap renderLayerBitmap(Bitmap dstBitmap, int alpha, CancelFlag cancelFlag, Matrix4 projectionMatrix, Matrix matrix){
        // 3D layers are rendered by the base class; only flat layers take this path.
        if(layerModel.is3D()){
            return super.renderLayerBitmap(dstBitmap,alpha,cancelFlag,projectionMatrix,matrix);
        }

        prepareRender();
        Layer3DRenderer scene = composition.getRenderer();
        // The whole layer is drawn first into a pooled bitmap the size of the renderer's world;
        // outside the frame range this empty buffer is returned.
        Bitmap dstBmp = BitmapPool.obtainArgb8888(
                (int)scene.getWorldWidthPx(), (int)scene.getWorldHeightPx());

        if (dstBmp == null) {
            Log.e("ImageLayer", "OOM on createLayerSurface");
            return null;
        }
        if(isInFrameRange()){
            Canvas dstCanvas = new Canvas(dstBmp);
            Matrix drawMatrix = transform.getMatrix(layerModel.getShapeTransform(), layerModel.getTransform());
            drawMatrix.postConcat(matrix);
            // Effective alpha is alpha/255 times opacity/100 times 255, truncated: alpha 255 and
            // opacity 50 give 127.
            drawContent(dstCanvas,dstBmp,drawMatrix,(int)((alpha/255.0f)*transform.getOpacity().getCurrentValue()/100.0f*255),CancelFlag.DEFAULT);
        }else{
            return dstBmp;
        }

        RectF posRect = layerModel.getLayerBounds();
        RectF mapRect = new RectF(posRect);
        matrix.mapRect(mapRect);
        // x0 and y0 are the mapped left and top clamped to at least 0, while w and h hold the
        // mapped right and bottom edges clamped to the buffer size. Example: mapped bounds
        // -20,10,300,2000 on a 1080x1920 buffer give 0, 10, 300 and 1920.
        int x0=0,y0=0,w=0,h=0;

        if(mapRect.left>=0){
            x0 = Math.round(mapRect.left);
        }
        if(mapRect.top>=0){
            y0 = Math.round(mapRect.top);
        }
        if(mapRect.right<0){
            w = 0;
        }else{
            w = Math.round(mapRect.right);
            if(w>dstBmp.getWidth()){
                w = dstBmp.getWidth();
            }
        }
        if(mapRect.bottom<0){
            h = 0;
        }else{
            h = Math.round(mapRect.bottom);
            if(h>dstBmp.getHeight()){
                h = dstBmp.getHeight();
            }
        }

        Rect rect = RectPool.accessor.getPool().obtain(x0,y0,w,h);
        // An empty crop returns the full world buffer instead.
        if(rect.width()<1||rect.height()<1){
            return dstBmp;
        }
        Bitmap inputLayer = Bitmap.createBitmap(dstBmp,x0,y0,rect.width(),rect.height());

        if (hasEffects()) {
            PixelBuffer pixelBuffer = PixelBuffer.acquireWithoutContext(composition.getWidth(), composition.getHeight(), true);
            Bitmap tempBitmap = BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());
            // The layer is centred in the composition-sized buffer, e.g. 300x400 in 1080x1920
            // starts at 390,760, and the result is cut back out at that same offset.
            int x = pixelBuffer.getWidth()/2 - rect.width() / 2;
            int y = pixelBuffer.getHeight()/2 - rect.height() / 2;
            RectF dstRectF = new RectF(x, y, x + rect.width(), y + rect.height());
            drawBitmapWithFilters(pixelBuffer, inputLayer, dstRectF);
            pixelBuffer.makeCurrent();
            pixelBuffer.readImage(tempBitmap);
            pixelBuffer.releaseCurrent();
            PixelBuffer.releaseFromCache(pixelBuffer);
            inputLayer.recycle();
            // The crop uses the centred position written above.
            inputLayer = Bitmap.createBitmap(tempBitmap, x, y, rect.width(), rect.height());
            BitmapPool.addToPool(tempBitmap);
        }

        // With a background, dstBitmap is stretched into a bitmap of the cropped size and the
        // layer is drawn over it.
        if(dstBitmap!=null&&!dstBitmap.isRecycled()){
            Bitmap result = BitmapPool.obtainArgb8888(inputLayer.getWidth(),inputLayer.getHeight());
            Canvas cvs = new Canvas(result);
            // targetRect is taken from rect's size before rect is reset to the layer's full source
            // area.
            Rect targetRect = RectPool.accessor.getPool().obtain(0,0,rect.width(),rect.height());
            Rect sourceRect = new Rect(0,0,dstBitmap.getWidth(),dstBitmap.getHeight());
            cvs.drawBitmap(dstBitmap,sourceRect,targetRect,BitmapUtils.smoothPaint);
            rect.set(0,0,inputLayer.getWidth(),inputLayer.getHeight());
            cvs.drawBitmap(inputLayer,rect,targetRect,BitmapUtils.smoothPaint);
            inputLayer.recycle();

            BitmapPool.addToPool(dstBmp);
            RectPool.accessor.getPool().release(rect);
            RectPool.accessor.getPool().release(targetRect);
            inputLayer.recycle();

            return result;
        }

        // Without a background the cropped layer is returned, and the world buffer goes back to
        // the pool.
        BitmapPool.addToPool(dstBmp);
        RectPool.accessor.getPool().release(rect);
        return inputLayer;
    }

    /**
     * Token for finding a cached 3D model: it matches on the identity of the layer plus the
     * contents of the arrays and the flip flag. The arrays are kept by reference, so later writes
     * to them change what the key matches.
     */
    public static class ImageKey implements Layer3DRenderer.ModelToken{
        public final ImageLayer layer;
        public final short[] shorts;
        public final float[] floats;
        public final boolean[] flags;
        public final boolean flipState;

        public ImageKey(ImageLayer layer, short[] shorts, float[] floats, boolean[] flags,boolean flipState){
            this.layer = layer;
            this.shorts = shorts;
            this.floats = floats;
            this.flags = flags;
            this.flipState = flipState;
        }

        @Override
        public boolean matches(Layer3DRenderer.ModelToken modelToken) {
            if(!(modelToken instanceof ImageKey)){
                return false;
            }

            ImageKey imageKey = (ImageKey)modelToken;
            if(imageKey.layer!=layer
                    ||!Arrays.equals(imageKey.shorts,shorts)
                    ||!Arrays.equals(imageKey.floats,floats)
                    ||!Arrays.equals(imageKey.flags,flags)
                    ||imageKey.flipState!=flipState){
                return false;
            }

            return true;
        }
    }
    }
