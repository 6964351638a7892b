/*
 * Builds one child BaseLayer per layer model and draws the children either onto a 2D canvas or
 * through the Layer3DRenderer. The constructor and updateMatteTargets link each matte-typed layer
 * to a lower non-adjustment layer and set that source's dirty flag, which the draw paths use to
 * skip it. Each draw rebuilds adjustBitmaps first, so layers controlled by an adjustment layer
 * render into that layer's bitmap. Access to layers and layersById is guarded by synchronizing on
 * the layers list. draw with direct false goes to renderLayers, the 3D path.
 */
package com.airbnb.lottie.model.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;

import androidx.annotation.FloatRange;
import androidx.collection.LongSparseArray;

import app.lorrelin.BitmapPool;
import app.lorrelin.PerfTracer;
import app.render.AdjustLayer;
import camera.SnapshotRef;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.KeyPath;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import cube.ActionQueue;
import cube.Image2DModel;
import cube.Layer3DRenderer;
import cube.ModelAction;
import cube.ModelContainer;
import cube.ViewportUtils;
import light.DrawCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fake layer that contains a list of layers.
 */
public class CompositionLayer extends BaseLayer {
  /**
   * Ordered the same as the layerModels passed to the constructor. Most code that touches this
   * list locks on the list itself.
   */
  public final List<BaseLayer> layers = new ArrayList<>();

  /**
   * Lookup by layer id, filled alongside layers by the constructor and addLayer.
   */
  public final Map<Long, BaseLayer> layersById = new HashMap<>();
  public final RectF layerBounds = new RectF();
  public final RectF tempBounds = new RectF();

  /**
   * Rebuilt on every draw by collectAdjustBitmaps, with one entry per in-range adjustment layer
   * whose control count is nonzero.
   */
  public List<AdjustBitmap> adjustBitmaps=new ArrayList<>();
  public List<BaseLayer> matteLayers=new ArrayList<>();

  /**
   * Reused light list, cleared and refilled on each renderLayers call.
   */
  public ArrayList<DrawCommand> drawCommands=new ArrayList<>(10);

  public CompositionLayer(Layer layerModel, List<Layer> layerModels, LottieComposition composition) {
    super(layerModel);

    LongSparseArray<BaseLayer> layerMap = new LongSparseArray<>(composition.getLayers().size());

    BaseLayer layerForMatte = null;
    Layer matteLayer=null;
    //时间轴上最后一个layer的matte layer是时间轴上最先出现的layer
    //所以BaseLayer的创建需要倒着来
    for (int i = layerModels.size() - 1; i >= 0; i--) {
      Layer lm = layerModels.get(i);
      BaseLayer layer = createLayer(lm, composition);
      if (layer == null) {
        continue;
      }
      // Inserting at the front while walking backward keeps layers in the same order as
      // layerModels.
      this.layers.add(0, layer);
      layersById.put(layer.getLayerId(), layer);
      layerMap.put(layer.getLayerModel().getLayerId(), layer);
      // Walking from the last model down, a pending matte-typed layer claims the first lower
      // non-adjustment layer as its matte and marks it dirty. For models [A, B] with B
      // matte-typed, B is remembered at i=1, and A becomes B's matte at i=0. A layer taken as a
      // matte is not checked for its own matte type. Adjustment layers fall to the else branch and
      // do not end the search unless they carry a matte type themselves.
      if (matteLayer != null && lm.state.layerType != Layer.LayerType.Adjust) {
        lm.dirty = true;
        layerForMatte.matteLayer = layer;
        matteLayer = null;
      }
      else{
        lm.dirty = false;
        if(lm.getMatteType()!= Layer.MatteType.None){
          layerForMatte = layer;
          matteLayer=lm;
        }
      }
    }

    for (int i = 0; i < layerMap.size(); i++) {
      long layerId = layerMap.keyAt(i);
      BaseLayer parentLayer = layerMap.get(layerId);
    }
  }

  @Override
  public void drawContent(final Canvas canvas, final Bitmap lastFrame, Matrix parentMatrix, final int parentAlpha,
                             final CancelFlag cancelFlag) {

    MySize size = composition.getSize();
    // Reserves pool capacity at the composition size before any adjustment bitmap is obtained from
    // the pool.
    BitmapPool.reserve(size.width,size.height);

    canvas.save();

    // Adjustment bitmaps are collected again each frame because frame ranges and control counts
    // can change between draws.
    adjustBitmaps.clear();
    collectAdjustBitmaps();

    // Copy of the incoming matrix. It is restored into parentMatrix before each layer because a
    // layer's draw may modify it.
    Matrix alphaMatrix=new Matrix(parentMatrix);
    for (int i = this.layers.size() - 1; i >= 0; i--) {

      if(cancelFlag.isCancelled()){
        AppLog.error("render", "draw is canceled");
        return;
      }

      BaseLayer layer = this.layers.get(i);

      if (!layer.isInFrameRange()) {
        continue;
      }

      // layers serving as mattes are not drawn on their own
      if(layer.layerModel.dirty|| (layer instanceof ImageLayer && ((ImageLayer2)layer.getLayerModel()).isImageMissing())){
        continue;
      }

      long startAt=System.currentTimeMillis();

      parentMatrix.set(alphaMatrix);

      // A layer controlled by an adjustment layer draws into that adjustment's shared bitmap
      // instead of the canvas. If the adjustment is hidden, the layer is not drawn at all.
      AdjustBitmap ab=findAdjustBitmap(layer.getLayerModel());

      if(ab==null){
        layer.draw(canvas,lastFrame, parentMatrix, parentAlpha,true,cancelFlag);
        long endAt=System.currentTimeMillis();
      }
      else if(ab.adjustLayer.getLayerModel().isLayerVisible()){
        // The bitmap is sized from the canvas on first use and reused for every later layer of the
        // same adjustment in this pass.
        Bitmap bmp=ab.getOrCreateBitmap(canvas.getWidth(),canvas.getHeight());
        Canvas c2=new Canvas(bmp);
        layer.draw(c2,bmp,parentMatrix,parentAlpha,true,cancelFlag);
        long endAt=System.currentTimeMillis();
      }
    }
    canvas.restore();
  }

  @Override
  public void collectChildKeyPaths(KeyPath keyPath, int depth, List<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
    for (int i = 0; i < this.layers.size(); i++) {
      BaseLayer layer = this.layers.get(i);
      layer.collectKeyPaths(keyPath, depth, accumulator, currentPartialKeyPath);
    }
  }

  @Override
  public Bitmap renderContent(Layer3DRenderer layerRenderer, MySize size, Canvas canvas, Bitmap lastFrame, Matrix parentMatrix, Matrix4 mat4){
    // Returns null here. The children are drawn by their own layers.
    return null;
  }

  @Override
  public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
    super.setProgress(progress);
    // Children run on this composition's local timeline. With progress 0.6 and a start progress of
    // 0.2, each child gets 0.4.
    float childProgress = progress - layerModel.getStartProgress();
    for (int i = this.layers.size() - 1; i >= 0; i--) {
      BaseLayer layer = this.layers.get(i);
      layer.setProgress(childProgress);
    }
  }

  @Override
  public Bitmap createContentBitmap(int width,int height){
    //模拟图层通常是分组信息，不需要创建bitmap
    return null;
  }

  public boolean addLayer(int index,Layer layerModel){

    // Creation, insertion, id registration and matte relinking all run under the list lock.
    // Returns false when createLayer yields null.
    synchronized (layers) {
      BaseLayer layer = createLayer(layerModel, composition);
      if (layer != null) {
        layers.add(index,layer);
        layersById.put(layerModel.getLayerId(),layer);
        updateMatteTargets();
        // The new layer is brought to the current progress so it draws the right frame straight
        // away.
        layer.setProgress(getLayerProgress());
        return true;
      }
    }
    return false;
  }

  public void updateMatteTargets(){
    synchronized (layers) {
      // Every link and dirty flag is cleared first, so matte sources that lost their target stop
      // being skipped.
      for (int i = 0; i < layers.size(); i++) {
        BaseLayer layer = layers.get(i);
        layer.layerModel.dirty = false;
        layer.matteLayer = null;
      }

      for (int i = layers.size() - 1; i >= 0; i--) {
        BaseLayer layer = layers.get(i);
        if (layer.layerModel.state.matteType != Layer.MatteType.None) {
          // the matte is the nearest lower layer that is not an adjustment layer
          BaseLayer matteSource = null;
          for (int j = i - 1; j >= 0; j--) {
            BaseLayer lower = layers.get(j);
            if (lower.layerModel.state.layerType != Layer.LayerType.Adjust) {
              matteSource = lower;
              break;
            }
          }
          // For [A, Adj, B] with B matte-typed, Adj is passed over, A becomes B's matte, and A is
          // marked dirty. Unlike the constructor, a matte source here can still have a matte of
          // its own. A layer with no eligible layer below it gets no matte.
          if (matteSource != null) {
            layer.matteLayer = matteSource;
            matteSource.layerModel.dirty = true;
          }
        }
      }
    }
  }

  public void collectAdjustBitmaps(){
    synchronized (layers) {
      for (int i = this.layers.size() - 1; i >= 0; i--) {
        BaseLayer layer = this.layers.get(i);
        if (!layer.isInFrameRange()) {
          continue;
        }
        if (layer instanceof AdjustLayer) {
          AdjustLayer al = (AdjustLayer) layer;
          // Adjustment layers with a control count of zero get no bitmap, so findAdjustBitmap
          // never routes layers to them. The index records the layer's position in layers.
          if(((AdjustmentLayer) al.getLayerModel()).getControlLayerCount()!=0) {
            AdjustBitmap ab = new AdjustBitmap(al, i);
            adjustBitmaps.add(ab);
          }
        }
      }
    }
  }

  public void renderLayers(Canvas canvas, final Bitmap lastFrame, Matrix parentMatrix, final int parentAlpha,
                             final CancelFlag cancelFlag){

    // Exits before canvas.save when the draw is cancelled, the composition is still initializing,
    // or there are no layers, in which last case the canvas is cleared.
    if (cancelFlag.isCancelled()) {
      AppLog.error("render", "Cancel draw,progress:%f",layerProgress);
      return;
    }

    if(this.composition.isDuringInit()) {
      AppLog.error("render", "isDuringInit true,progress:%f",layerProgress);
      return;
    }

    if(this.layers.size()<1){
      BitmapUtils.clearCanvas(canvas);
      return;
    }


    canvas.save();

    adjustBitmaps.clear();
    collectAdjustBitmaps();

    Layer3DRenderer layerRenderer=composition.getRenderer();

    // The renderer must be ready. It is then resized to the output bitmap.
    if(!layerRenderer.isReady()) {
      AppLog.error("CompLayer", "3d manager is not running");
      return;
    }
    layerRenderer.resize(lastFrame.getWidth(),lastFrame.getHeight());

    Matrix alphaMatrix=new Matrix(parentMatrix);

    int currentFrame=(int)composition.getCurrentFrame();

    PerfTracer.getInstance().begin("create all model");
    int count = 0;
    // First pass: refreshes each adjustment layer's cache and counts the layers that would
    // actually draw, meaning those that are not music-pending, are visible and are in range.
    for (int i = this.layers.size() - 1; i >= 0; i--) {
      BaseLayer layer;
      synchronized (layers) {
        layer = this.layers.get(i);
      }
      Layer lm = layer.layerModel;
      if (lm instanceof AdjustmentLayer) {
        ((AdjustLayer) layer).updateCache(layerRenderer);
        continue;
      }

      if (lm instanceof ImageLayer2 && ((ImageLayer2) lm).isMusicPending()) {
        continue;
      }

      if(!layer.layerModel.isLayerVisible()) {
        continue;
      }

      if(!layer.isInFrameRange()) {
        continue;
      }
      count++;
    }

    // above the model limit, layers are queued as actions instead of using the shared model pool
    boolean islocalUpdate = count > ViewportUtils.INSTANCE.getLimit();
    // Exactly one of pool and aPool is non-null. Direct mode fills the shared model pool, local
    // mode queues ModelActions in the action pool, and the renderer is enabled only in direct
    // mode.
    ModelContainer pool=islocalUpdate?null:layerRenderer.getModelPool();
    ActionQueue aPool=islocalUpdate? layerRenderer.getActionPool():null;
    try {
      layerRenderer.setEnabled(!islocalUpdate);
      layerRenderer.restoreModels();
      for (int i = this.layers.size() - 1; i >= 0; i--) {
        // Cancellation is checked per layer only in local mode.
        if(islocalUpdate && cancelFlag.isCancelled()){
          break;
        }
        BaseLayer layer;
        synchronized (layers) {
          layer = this.layers.get(i);
        }
        Layer lm = layer.layerModel;
        // An adjustment layer goes on only if none of its targets are 3D and it is visible, in
        // range and has filters.
        if (lm instanceof AdjustmentLayer) {
          AdjustmentLayer al=(AdjustmentLayer) lm;
          if(!al.allLayersHidden())
            continue;

          if (!al.isLayerVisible())
            continue;
          if(!layer.isInFrameRange())
            continue;
          if(!al.hasFilters())
            continue;

        }
        if(lm instanceof ImageLayer2){
          ImageLayer2 il2=(ImageLayer2)lm;
          if(il2.isMusicPending()) continue;//时间轴上，pending image不需要显示(比如音乐)
        }

        // Only layers that are visible, in range and whose findVisibleParent returns null are
        // drawn at this level.
        if(layer.layerModel.isLayerVisible()&&layer.isInFrameRange()&&layer.layerModel.findVisibleParent()==null) {

          DrawState state;
          if(lm instanceof AdjustmentLayer){//调节图层在编码时，他的control layer并没有在这里，需要主动计算其变化
            AdjustmentLayer adjustmentLayer=(AdjustmentLayer) lm;
            state=adjustmentLayer.collectMattes(currentFrame);
          }
          else {//普通图层，直接获取
            state = composition.getDrawState(lm,currentFrame);
          }

          // parentMatrix is reset from the saved copy, so each layer starts from the same base
          // transform.
          parentMatrix.set(alphaMatrix);
          Matrix4 parentMat4=layer.computeChildMatrix(parentMatrix,layerRenderer);
          int alpha=layer.getOpacity();
          float pA=layer.getParentOpacity();
          // Folds parent opacity into the layer alpha when it differs from 1. Opacity 200 with
          // parent opacity 0.5 gives 100, and the result is capped at 255.
          if(Math.abs(pA-1f)>0.001)
            alpha=(int)(alpha/255f*pA*255);
          if(alpha>255)
            alpha=255;

          if(islocalUpdate)
            state.markChanged();//强制重绘

          if (!islocalUpdate) {
            // The shared output bitmap is cleared before each direct drawNode.
            lastFrame.eraseColor(Color.TRANSPARENT);
            layer.drawNode(state, layerRenderer, pool, canvas, lastFrame, parentMatrix,parentMat4,alpha);
          } else {
            // The matrices are copied because parentMatrix and parentMat4 change for later layers
            // before the queued action runs. The final locals let the anonymous action capture
            // them.
            Matrix4 fmat=new Matrix4(parentMat4);
            Matrix fmatCp=new Matrix(parentMatrix);
            boolean has3dBelow=false;
            // For a 3D layer, has3dBelow is true when the nearest lower layer that is neither an
            // adjustment layer nor music-pending is also 3D. For a 2D layer it follows hasMatte.
            // The value becomes the action's isDone result.
            if(layer.layerModel.is3D()){
              for(int j=i-1;j>=0;j--){
                BaseLayer lower=this.layers.get(j);
                Layer llm = lower.layerModel;
                if(llm instanceof AdjustmentLayer||(llm instanceof ImageLayer2&&((ImageLayer2)llm).isMusicPending())){
                  continue;
                }
                if(lower.layerModel.is3D()){
                  has3dBelow=true;
                }
                break;
              }
            }else{
              has3dBelow=layer.layerModel.hasMatte();//如果有matte，matte图层在下面，必须跟随显示，matte图层不用显示
            }
            Layer3DRenderer finalLayerRenderer = layerRenderer;
            int finalAlpha = alpha;
            boolean finalHas3dBelow = has3dBelow;
            ModelAction action=new ModelAction() {
              @Override
              public boolean update(ModelContainer container) {
                lastFrame.eraseColor(Color.TRANSPARENT);
                return layer.drawNode(state, finalLayerRenderer, container, canvas, lastFrame, fmatCp,fmat,finalAlpha);
              }
              @Override
              public boolean isDone() {
                return finalHas3dBelow;
              }
            };
            aPool.addAction(action);

          }

        }
      }
      // In local mode the renderer's models are disposed once every action has been queued.
      if(islocalUpdate) {
        layerRenderer.disposeModels();
      }
      if(cancelFlag.isCancelled()) {
        AppLog.error("CompLayer", "cancel draw,progress:%f", layerProgress);
        return;
      }

      // With a scene enabled, rendering uses the active camera or, if there is none, one created
      // through addCamera. Without a scene, the camera model is cleared.
      if (composition.isSceneEnabled()) {
        SnapshotRef sr = composition.getScene().getActiveCamera();
        if (sr != null)
          layerRenderer.setCameraModel(sr);
        else
          layerRenderer.setCameraModel(composition.getScene().addCamera(1));
      } else {
        layerRenderer.setCameraModel(null);
      }

      drawCommands.clear();
      // With a scene, active lights are collected, and the sun light is used when none are active.
      if(composition.isSceneEnabled()) {
        composition.getScene().collectActiveLights(drawCommands);
        if(drawCommands.size()==0)
          drawCommands.add(composition.getScene().getOrCreateSunLight());
        layerRenderer.updateLights(true,drawCommands);
      }
      else{
        layerRenderer.updateLights(false,drawCommands);
      }

      PerfTracer.getInstance().end();

      PerfTracer.getInstance().begin("render");
      // Renders whichever container was chosen earlier into lastFrame.
      if(islocalUpdate) {
        layerRenderer.renderLayeredToBitmap(aPool, lastFrame, cancelFlag);
      }
      else {
        layerRenderer.renderToBitmap(pool, lastFrame,cancelFlag);
      }
      PerfTracer.getInstance().end();

      PerfTracer.getInstance().begin("after render");
      // Post-draw actions run on the finished frame for every in-range layer except matte sources.
      synchronized (layers) {
        for (int i = this.layers.size() - 1; i >= 0; i--) {
          BaseLayer layer = this.layers.get(i);
          if (!layer.isInFrameRange()) {
            continue;
          }
          Layer lm = layer.layerModel;
          if (lm.dirty) {//matteLayer
            continue;
          }
          layer.applyPostDrawActions(lastFrame);
        }
      }
      PerfTracer.getInstance().end();
    } catch (Exception ex) {
      layerRenderer.flushModels(cancelFlag.isCancelled());
      PerfTracer.getInstance().end();
      throw ex;
    } finally {
      layerRenderer.flushModels(cancelFlag.isCancelled());
      if(pool!=null){
        layerRenderer.releaseContainer(pool);
      }else if(aPool!=null){
        layerRenderer.releaseContainer(aPool);
      }
      canvas.restore();
    }
  }

  /**
   * Returns the first collected adjustment whose model controls this layer, or null. The search
   * order follows collectAdjustBitmaps, highest index first.
   */
  public AdjustBitmap findAdjustBitmap(Layer layer){
    for(AdjustBitmap ab:adjustBitmaps){
      if(((AdjustmentLayer)ab.adjustLayer.getLayerModel()).containsLayer(layer))
        return ab;
    }
    return null;
  }

  public class AdjustBitmap{
    public final AdjustLayer adjustLayer;
    public final int index;
    public Bitmap bitmap;
    public AdjustBitmap(AdjustLayer adjustLayer,int index){
      this.index=index;
      this.adjustLayer=adjustLayer;
    }
    public Bitmap getOrCreateBitmap(int width,int height){
      // The bitmap is allocated lazily from BitmapPool and handed to the adjust layer as its
      // cache. Later calls ignore width and height.
      if(bitmap==null) {
        bitmap = BitmapPool.obtain(width, height);
        adjustLayer.setCachedBitmap(bitmap);

      }
      return bitmap;
    }
  }

  /**
   * Walks the model's parent chain and returns the matching AdjustLayers outermost first, since
   * each is inserted at the front. A parent id with no built layer is logged and skipped, and each
   * layer found is cast to AdjustLayer.
   */
  public List<AdjustLayer> getAdjustLayers(BaseLayer layer){
    List<AdjustLayer> cs=new ArrayList<>();
    Layer l=layer.getLayerModel().getParentLayer();
    while(l!=null){
      BaseLayer bl=getLayerById(l.getLayerId());
      if(bl!=null) {
        AdjustLayer al = (AdjustLayer) bl;
        cs.add(0, al);
      }
      else{
        AppLog.error("CompLayer","failed to find adjustlayer for model");
      }
      l=l.getParentLayer();
    }
    return cs;
  }

  /**
   * Unchecked cast to the caller's type. Returns null for an unknown id.
   */
  public <T extends BaseLayer> T getLayerById(long id) {
    synchronized (layers) {
      return (T) layersById.get(id);
    }
  }

  /**
   * Returns true when any layer that is not a matte source is 3D.
   */
  public boolean hasVisibleAdjustLayer(){
    synchronized (layers) {
      for (int i = this.layers.size() - 1; i >= 0; i--) {
        BaseLayer layer = this.layers.get(i);
        Layer lm = layer.layerModel;
        if (lm.dirty) {
          continue;
        }
        if (lm.is3D())
          return true;
      }
    }
    return false;
  }

  @Override
  public Image2DModel obtainCachedNode(DrawState drawState, Layer3DRenderer layerRenderer,
      ModelContainer pool, Matrix matrix, Matrix4 mat4) {
    return null;
  }

  @Override
  public void draw(Canvas canvas, Bitmap lastFrame, Matrix parentMatrix, int parentAlpha,boolean direct,final CancelFlag cancelFlag) {
    // direct false takes the 3D renderLayers path, and direct true defers to BaseLayer.draw.
    if(!direct){
      renderLayers(canvas, lastFrame, parentMatrix, parentAlpha,cancelFlag);
    }
    else {
      super.draw(canvas, lastFrame, parentMatrix, parentAlpha,true, cancelFlag);
    }
  }
}
