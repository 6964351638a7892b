/*
 * Renders one animation layer. It ties a Layer model to its keyframe animations, masks, GPU
 * filters and a 3D renderer. setProgress pushes remapped time into the transform, every registered
 * mask animation, the parent renderer and the filter layers, and onUpdate then invalidates the
 * host drawable. There are two output paths. The 2D path (draw, then renderLayerBitmap or
 * renderMatteBitmap, then drawNode or drawContent) composes into a caller's bitmap. The 3D path
 * (drawNode, then renderLayerNode, renderFilamentLayer or renderClassicLayer) takes cached model
 * nodes from Layer3DRenderer by key and fills their textures on a background thread. Masks are
 * rasterised with Canvas paths or image masks and then applied through PixelBuffer and GPUImage
 * filters, while subclasses supply drawContent, renderContent and createContentBitmap.
 */
package com.airbnb.lottie.model.layer;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import app.render.AdjustLayer;
import app.render.EmptyLayer;
import app.render.GradientLayer;
import app.render.MaskLayer;

import app.lorrelin.BitmapPool;
import app.lorrelin.MediaSource2;
import app.lorrelin.MediaSourceFactory;
import app.lorrelin.PerfTracer;

import app.gl.OffscreenFramebuffer;
import app.gl.util.PixelBuffer;
import app.curve.PathOffsetUtils;
import app.keyframe.ValueWrapper;
import app.layer.GpuFilterLayer;
import receive.VipRepository;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.MaskKeyframeAnimation;
import animation.keyframe.OpacityTransformKeyframeAnimation;
import animation.keyframe.PointConverter;
import animation.keyframe.TransformKeyframeAnimation;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.KeyPathElement;
import com.airbnb.lottie.model.LayerDebugInfo;
import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.persist.ImageMaskShapeData;
import com.airbnb.lottie.persist.MaterialObject;
import com.airbnb.lottie.persist.Point3D;
import com.badlogic.gdx.math.Matrix4;
import com.google.android.filament.Material;
import com.google.android.filament.MaterialInstance;
import com.google.android.filament.Texture;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils;

import geometry.MatrixUtils;

import cache.CacheManager;

import pool.RectPool;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorTransparentInverFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDrawFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMaskFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacity1Or0Filter;

import layout.maker.gifedit.services.ImageEditState;

import cube.Image2DModel;
import cube.Layer3DRenderer;
import cube.MatteNode;
import cube.Model3D;
import cube.ModelContainer;
import cube.RenderState;
import cube.RenderUtils;
import app.cube.CubeLayer;

/**
 * Registers itself as the update listener of its own transform and mask animations, so any
 * animated value change reaches onUpdate. It also acts as a key-path element, so value callbacks
 * can target this layer.
 */
public abstract class BaseLayer
    implements BaseKeyframeAnimation.UpdateListener, KeyPathElement {

  /**
   * whiteFillPaint is the single paint drawMasks uses for every mask shape and image. Its alpha is
   * overwritten per mask and put back in a finally block. Because the field is static, this one
   * paint is shared by every layer instance.
   */
  public static final Paint whiteFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  public static final Paint redStrokePaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
  public static final Paint tealStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Upper bound in pixels, per side, used by downscaleBitmap. It is set to 60 in the static block,
   * but it is public and non-final, so other code can change it.
   */
  public static int maxBitmapSize;
  public static final Matrix scratchMatrix = new Matrix();

  /**
   * Renderer that setProgress also drives, and whose presence hasParent reports. The mask and
   * matte helpers do not read this field; they follow layerModel.getParentLayer() and its renderer
   * instead.
   */
  public        BaseLayer                         parentLayer;
  /** The layer used as this layer's matte (set by the composition layer). */
  public        BaseLayer                         matteLayer;
  /**
   * Created lazily by obtainCachedNode, so the same token finds this layer's Image2DModel in the
   * renderer cache on every frame.
   */
  public        LayerKey                          ownerKey;
  /**
   * Created on first need by ensureGpuImage or draw, then reused for image-mask filtering and for
   * the final composite.
   */
  public        GPUImage                          gpuImage;
  /**
   * Created once by draw. It is given the rendered layer bitmap before each composite and cleared
   * back to null right after.
   */
  public        GPUImageDrawFilter                drawFilter;
  /**
   * renderMatteBitmap overwrites this with the caller's matrix on each call, then prepends the
   * layer's bounds offset and animated transform.
   */
  public final  Matrix                            layerMatrix     = new Matrix();
  /**
   * Reset to identity and rebuilt by every computeChildMatrix call. That method returns this same
   * instance, so a later call changes what an earlier caller holds.
   */
  public final  Matrix4                           combinedMatrix  = new Matrix4();
  public final  Paint                             fillPaint       = new Paint();
  public final  Paint                             dstInPaint      = new Paint();
  /**
   * The three xfermode paints get DST_IN, DST_OUT and CLEAR in the constructor.
   */
  public final  Paint                             dstOutPaint     = new Paint(
      Paint.ANTI_ALIAS_FLAG);
  public final  Paint                             clearPaint      = new Paint();
  public final  Matrix                            maskMatrix      = new Matrix();
  /**
   * Holds -1 until the first setProgress. The constructor therefore starts every mask animation at
   * progress -1.
   */
  public        float                             layerProgress   = -1f;
  /**
   * setProgress advances every entry. addAnimation keeps the list free of duplicates.
   */
  public final  List<BaseKeyframeAnimation<?, ?>> animations      = new ArrayList<>();
  public        RenderState                       renderState     = new RenderState();
  public final  Matrix                            translateMatrix = new Matrix();
  public        Rect                              srcRect         = new Rect();
  public        Rect                              dstRect         = new Rect();
  /**
   * Each action runs once on the finished layer bitmap in applyPostDrawActions and is then
   * dropped. draw also clears the list before rendering.
   */
  public        List<PostDrawAction>              postDrawActions = new ArrayList<>();
  /**
   * Scratch path reused across masks. drawMasks copies each mask's path into it, and may replace
   * it with a feather-extended path.
   */
  public        Path                              maskPath        = new Path();
  public final  LottieComposition                 composition;
  public final  Layer                             layerModel;
  public final  String                            drawTraceName;
  public final  OpacityTransformKeyframeAnimation transform;
  /**
   * Non-null only when the model has at least one mask.
   */
  @Nullable
  public        MaskKeyframeAnimation             maskContainer;

  static {
    // Sets up the shared paints and the default downscale limit once per class load.
    whiteFillPaint.setColor(Color.WHITE);
    whiteFillPaint.setStyle(Paint.Style.FILL);
    redStrokePaint.setColor(Color.rgb(0xFF, 0x00, 0x00));
    redStrokePaint.setStyle(Paint.Style.STROKE);
    tealStrokePaint.setColor(Color.rgb(0xB0, 0xE7, 0xE4));
    tealStrokePaint.setStyle(Paint.Style.STROKE);
    maxBitmapSize = 60;
  }

  /**
   * Returns null for null input. If both sides are within maxBitmapSize it returns the same bitmap
   * untouched; otherwise it returns a copy made by BitmapUtils.scaleBitmap with a 60 by 60 target
   * (at the default limit). With recycle set, the original goes back to BitmapPool, so the caller
   * must stop using source after the call.
   */
  public static Bitmap downscaleBitmap(Bitmap source, boolean recycle) {
    if (source == null) return null;
    if (source.getWidth() <= maxBitmapSize && source.getHeight() <= maxBitmapSize) {
      return source;
    }
    Bitmap scaled = BitmapUtils.scaleBitmap(source, maxBitmapSize, maxBitmapSize);
    if (recycle) {
      BitmapPool.addToPool(source);
    }
    return scaled;
  }

  // ---- 自定义绘制回调 ----
  public interface PostDrawAction {
    void draw(Canvas canvas, Bitmap bitmap);
  }

  /**
   * Builds the renderer for one model. It wires the xfermode paints, creates the transform
   * animation from the model's controller, and subscribes to it. When the model has masks, it also
   * registers every mask animation with this layer.
   */
  public BaseLayer(Layer layerModel) {
    fillPaint.setStyle(Paint.Style.FILL);
    fillPaint.setColor(0xFFFFFFFF);

    // The model holds this renderer only weakly, so the model does not keep the renderer alive.
    // The mask helpers reach parent renderers through this link.
    layerModel.rendererRef = new WeakReference<>(this);
    this.composition = layerModel.composition;
    this.layerModel = layerModel;
    // Label passed to tracing for this layer's draw, formed as layer name plus "#draw".
    this.drawTraceName = layerModel.getLayerName() + "#draw";
    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    dstInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

    // The transform's opacity and scale values feed getOpacity, hasFlippedTransform and the alpha
    // computed in the render paths.
    transform = layerModel.getController().createAnimation();
    transform.addListener(this);

    // Each mask animation group is added to animations, so setProgress drives it. Each is
    // subscribed so value changes trigger onUpdate, and each is set to the current progress, which
    // is still -1 at this point.
    if (layerModel.getMasks() != null && !layerModel.getMasks().isEmpty()) {
      maskContainer = new MaskKeyframeAnimation(layerModel.getMasks(), this);
      for (BaseKeyframeAnimation<IShapeData, Path> a : maskContainer.getMaskPathAnimations()) {
        addAnimation(a);
        a.addUpdateListener(this);
        a.setProgress(getLayerProgress());
      }
      for (BaseKeyframeAnimation<Float, Float> a : maskContainer.getMaskOpacityAnimations()) {
        addAnimation(a);
        a.addUpdateListener(this);
        a.setProgress(getLayerProgress());
      }
      for (BaseKeyframeAnimation<Float, Float> a : maskContainer.getExpansionAnimations()) {
        addAnimation(a);
        a.addUpdateListener(this);
        a.setProgress(getLayerProgress());
      }
      for (BaseKeyframeAnimation<Float, Float> a : maskContainer.getOpacityAnimations()) {
        addAnimation(a);
        a.addUpdateListener(this);
        a.setProgress(getLayerProgress());
      }
      // Mask point transforms register their own animations through addAnimationsToLayer instead
      // of one by one.
      for (TransformKeyframeAnimation t : maskContainer.getMaskPoints()) {
        t.addAnimationsToLayer(this);
        t.setProgress(getLayerProgress());
      }
      for (BaseKeyframeAnimation<Float, Float> a : maskContainer.getFeatherAnimations()) {
        addAnimation(a);
        a.addUpdateListener(this);
        a.setProgress(getLayerProgress());
      }
    }

    // initialize is final and empty, so subclasses cannot hook construction through it.
    initialize();
  }

  /**
   * Maps the model's layer type to a concrete renderer; for example, Shape becomes MaskLayer and
   * Solid becomes GradientLayer. Each cast assumes the model's class matches its declared type.
   * Unknown types are logged and yield null, so callers must handle a null result.
   */
  @Nullable
  public static BaseLayer createLayer(Layer layer, LottieComposition composition) {
    switch (layer.getLayerType()) {
      case Shape:
        return new MaskLayer((ShapeLayer) layer);
      case PreComp:
        return new CompositionLayer(layer, composition.getLayers(),
            composition);
      case Solid:
        return new GradientLayer((SolidLayer) layer);
      case Image:
        return new ImageLayer(layer);
      case Null:
        return new EmptyLayer(layer);
      case Text:
        return new TextLayer((TextLayerModel) layer);
      case Adjust:
        return new AdjustLayer(layer);
      default:
        AppLog.warn("BaseLayer", "Unknown layer type " + layer.getLayerType());
    }
    return null;
  }

  /**
   * Rounds each edge of a copy on its own; the input is not changed. Example: (0.4, 1.5, 10.6,
   * 20.2) becomes (0, 2, 11, 20).
   */
  public static RectF roundRectF(RectF r) {
    RectF r2 = new RectF(r);
    r2.left = Math.round(r.left);
    r2.top = Math.round(r.top);
    r2.right = Math.round(r.right);
    r2.bottom = Math.round(r.bottom);
    return r2;
  }

  /**
   * Clamps top and bottom into [0, mask height] and subtracts them. There is no floor at zero, so
   * the result is negative when the clamped bottom lies above the clamped top.
   */
  public static int clampedHeight(RectF r2, Bitmap mask) {
    int top = clampY(r2.top, mask);
    int bottom = clampY(r2.bottom, mask);
    return bottom - top;
  }

  /**
   * Clamps both edges into [0, mask width] and floors the difference at zero. Example: left -5 and
   * right 70 on a 64-wide mask become 0 and 64, so the width is 64.
   */
  public static int clampedWidth(RectF r2, Bitmap mask) {
    int left = clampX(r2.left, mask);
    int right = clampX(r2.right, mask);
    int w = right - left;
    if (w < 0) {
      w = 0;
    }
    return w;
  }

  /**
   * Clamps to [0, width], including width itself, so the result can serve as an exclusive right
   * edge. The cast then truncates toward zero; for example, 12.9 becomes 12.
   */
  public static int clampX(float x, Bitmap mask) {
    if (x < 0) {
      x = 0;
    } else if (x > mask.getWidth()) {
      x = mask.getWidth();
    }
    return (int) x;
  }

  /**
   * Same clamp as clampX, but against the bitmap height; the parameter is a y value despite its
   * name.
   */
  public static int clampY(float x, Bitmap mask) {
    if (x < 0) {
      x = 0;
    } else if (x > mask.getHeight()) {
      x = mask.getHeight();
    }
    return (int) x;
  }

  /**
   * Rasterises the mask into bm. With onlyParent false, it draws this layer's masks and the
   * parent's; otherwise it draws only the parent's. When nothing was drawn, bm is filled with
   * opaque white, so the result is an all-white mask bitmap.
   */
  public void drawLayerContent(Canvas canvas, Bitmap bm, Matrix mat, boolean onlyParent) {
    if (!onlyParent) {
      if (!drawMasksAndParent(canvas, bm, mat, true, true, true)) {
        bm.eraseColor(Color.WHITE);
      }
    } else if (!drawParentMask(canvas, bm, true)) {
      bm.eraseColor(Color.WHITE);
    }
  }

  /**
   * Key-path matching against this layer's name at the given depth. A layer named "__container"
   * adds no segment and is never a match itself, but the search still continues into its children.
   */
  public void collectKeyPaths(KeyPath keyPath, int depth, List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
    if (!keyPath.matches(getLayerName(), depth)) {
      return;
    }

    if (!"__container".equals(getLayerName())) {
      currentPartialKeyPath = currentPartialKeyPath.addKey(getLayerName());

      // A full match records the partial path resolved to this layer, so value callbacks can later
      // target it.
      if (keyPath.fullyResolvesTo(getLayerName(), depth)) {
        accumulator.add(currentPartialKeyPath.resolve(this));
      }
    }

    // The depth advances by however many path segments this layer consumed before the search moves
    // on to its children.
    if (keyPath.propagateToChildren(getLayerName(), depth)) {
      int newDepth = depth + keyPath.incrementDepthBy(getLayerName(), depth);
      collectChildKeyPaths(keyPath, newDepth, accumulator, currentPartialKeyPath);
    }
  }

  /**
   * Empty here, so by default the key-path search ends at this layer.
   */
  public void collectChildKeyPaths(KeyPath keyPath, int depth,
      List<KeyPath> accumulator,
      KeyPath currentPartialKeyPath) {
  }

  /**
   * Runs prepareBitmaps with a short array and widens each entry into outStates. outStates must
   * have at least 2 slots, and 6 when the model has a z offset, because prepareBitmaps writes up
   * to index 5.
   */
  public void copyStates(boolean scale, Bitmap[] outBms, int[] outStates) {
    short[] ms = new short[outStates.length];
    prepareBitmaps(scale, outBms, ms);
    for (int i = 0; i < outStates.length; i++) {
      outStates[i] = ms[i];
    }
  }

  /**
   * Each action's exceptions are logged and swallowed, so one failing action does not stop the
   * rest. The list is then cleared, so each action runs at most once.
   */
  @SuppressLint("WrongConstant")
  public void applyPostDrawActions(Bitmap bm) {
    if (postDrawActions.size() > 0) {
      Canvas canvas = new Canvas(bm);
      for (PostDrawAction action : postDrawActions) {
        try {
          action.draw(canvas, bm);
        } catch (Exception e) {
          AppLog.errorWithThrowable("BaseLayer", e);
        }
      }
      postDrawActions.clear();
    }
  }

  /**
   * Fills face bitmaps for a cube-shaped 3D layer. Slots are 0 front, 1 back, 2 left, 3 right, 4
   * top and 5 bottom. Faces with their own rendering come from the CubeLayer config. When front or
   * back lacks one, the layer's own content, filtered if the layer has effects, is used for that
   * face.
   */
  public void prepareBitmaps(boolean scale, Bitmap[] outBms, short[] outStates) {
    CubeLayer config = (CubeLayer) layerModel.getDepthTransform();
    RectF rect = getSourceBounds();
    VipRepository.requireVipAccess(composition.context);
    boolean needExternal = !config.hasFrontFace() || !config.hasBackFace();
    Bitmap content = null;
    MySize canvasRect = layerModel.getSize();
    // Thickness of the side faces in pixels, rounded from the animated offset sum. It is the width
    // of the left and right faces and the height of the top and bottom faces.
    int zw = Math.round(config.getAnimatedOffsetSum());
    // Content is rendered only if some face will show it. Otherwise content stays null and no
    // layer rendering is spent.
    if (needExternal) {
      content = createContentBitmap((int) rect.width(), (int) rect.height());
      if (this.hasEffects()) {
        content = applyFilters(content, rect);
      }
    }
    // State is the renderer's "one" value when the face render is ready, else its "zero" value.
    if (config.hasFrontFace()) {
      outBms[0] = config.renderFrontFace(null, canvasRect.width, canvasRect.height);
      if (config.isFrontFaceReady()) {
        outStates[0] = (short) RenderUtils.getOne();
      } else {
        outStates[0] = (short) RenderUtils.getZero();
      }
    } else {
      outBms[0] = content;
      outStates[0] = (short) RenderUtils.getZero();
    }
    // Without a back face, slot 1 reuses the content only when a front face exists. With neither
    // face, slot 1 is left as the caller passed it.
    if (config.hasBackFace()) {
      outBms[1] = config.renderBackFace(null, canvasRect.width, canvasRect.height);
      if (config.isBackFaceReady()) {
        outStates[1] = (short) RenderUtils.getOne();
      } else {
        outStates[1] = (short) RenderUtils.getZero();
      }
    } else if (config.hasFrontFace()) {
      outBms[1] = content;
      outStates[1] = (short) RenderUtils.getZero();
    }
    // Side faces exist only for models with a z offset. Each is written only when the config
    // defines it, so absent sides keep the caller's values.
    if (layerModel.hasZOffset()) {
      if (config.hasLeftFace()) {
        outBms[2] = config.renderLeftFace(null, zw, canvasRect.height);
        if (config.isLeftFaceReady()) {
          outStates[2] = (short) 1;
        } else {
          outStates[2] = (short) 0;
        }
      }
      if (config.hasRightFace()) {
        outBms[3] = config.renderRightFace(null, zw, canvasRect.height);
        if (config.isRightFaceReady()) {
          outStates[3] = (short) 1;
        } else {
          outStates[3] = (short) 0;
        }
      }
      if (config.hasTopFace()) {
        outBms[4] = config.renderTopFace(null, canvasRect.width, zw);
        if (config.isTopFaceReady()) {
          outStates[4] = (short) 1;
        } else {
          outStates[4] = (short) 0;
        }
      }
      if (config.hasBottomFace()) {
        outBms[5] = config.renderBottomFace(null, canvasRect.width, zw);
        if (config.isBottomFaceReady()) {
          outStates[5] = (short) 1;
        } else {
          outStates[5] = (short) 0;
        }
      }
    }

    // Optional cap of 500 pixels per side, applied to every filled slot.
    if (scale) {
      downscaleBitmaps(outBms);
    }
  }

  /**
   * Computes this layer's effect matrix in renderer space and multiplies the parent on the left.
   * Points therefore go through the layer's own transform first and the parent's second.
   */
  public void applyTransformTo(Image2DModel m, Matrix4 parentMatrix) {
    Matrix4 mat = transform.getEffectMatrix(layerModel, composition.getRenderer(),
            layerModel.getLayerBounds());
    mat.mulLeft(parentMatrix);
    m.setTransform(mat.getValues());
  }

  public RectF getLayerBounds() {
    return layerModel.getLayerBounds();
  }

  /**
   * When the layer uses normal blending, blending is switched off on the node. If the node already
   * holds a material for the same blend name, only its parameters are refreshed. Otherwise the
   * composite mode's material file is loaded from the renderer cache and a new instance is
   * created; a failed load logs and disables blending.
   */
  public void setupBlendMaterial(Image2DModel node, Layer3DRenderer r) {
    if (!usesCustomBlend()) {
      node.setBlendEnabled(false);
      return;
    }
    if (node.hasBlendMaterial()) {
      if (layerModel.getCompositeMode().ActionName.equals(node.getBlendName())) {
        applyMaterialParameters(node.getBlendMaterial());
        AppLog.error("BaseLayer", "already set blendold");
        return;
      }
    }
    node.setBlendName(layerModel.getCompositeMode().ActionName);
    node.setBlendEnabled(true);
    String blend = layerModel.getCompositeMode().getFilamentFileName();
    Material material = r.getMaterialCache().loadMaterial(blend);
    if (material == null) {
      AppLog.error("BaseLayer", "failed to load composite:%s", blend);
      node.setBlendEnabled(false);
    } else {
      MaterialInstance mi = material.createInstance();
      applyMaterialParameters(mi);
      node.setBlendMaterial(mi);
      AppLog.error("BaseLayer", "create new blendold");
    }
  }

  /**
   * Starts from identity. For each adjust layer in list order, it right-multiplies a translation
   * to that layer's bounds origin and then that layer's effect matrix, computed over its size
   * mapped through m. The first adjust layer is thus the outermost transform.
   */
  public Matrix4 computeChildMatrix(Matrix m, Layer3DRenderer renderer) {
    combinedMatrix.idt();
    List<AdjustLayer> layers = composition.getAdjustLayers(this);
    if (layers != null && layers.size() > 0) {
      for (AdjustLayer layer : layers) {
        RectF rect = layer.layerModel.getLayerBounds();
        Matrix4 bounding = new Matrix4();
        bounding.setTranslation(rect.left, rect.top, 0);
        combinedMatrix.mul(bounding);
        Matrix4 offset = layer.transform.getEffectMatrix(layer.layerModel, renderer,
                layer.mapBounds(m));
        combinedMatrix.mul(offset);
      }
    }
    return combinedMatrix;
  }

  /**
   * Sets each composite parameter that has a non-empty value and is needed by the state. Values
   * are parsed as floats with 0 passed as the fallback.
   */
  public void applyMaterialParameters(MaterialInstance node) {
    ImageEditState state = layerModel.getCompositeMode();
    if (state.parameters != null
        && state.parameters.size() > 0) {
      for (Map.Entry<String, String> entry : state.parameters
          .entrySet()) {
        // Entries with empty values are skipped, so the material keeps its default for those
        // uniforms.
        if (TextUtils.isEmpty(entry.getValue())) {
          continue;
        }
        if (!state.needParameter(entry.getKey())) {
          continue;
        }
        String rawValue = entry.getValue();
        float value = DeviceUtils.parseFloat(rawValue, 0f);
        node.setParameter(entry.getKey(), value);
      }
    }
  }

  public RectF getSourceBounds() {
    return layerModel.getLayerBounds();
  }

  /**
   * A flat layer with no parent renderer gets no matte. A node that already has a matte material
   * only gets its mode refreshed. Otherwise "matte.eff" is loaded, instantiated and given the
   * current matte mode.
   */
  public void setupMatteMaterial(Image2DModel node, Layer3DRenderer r) {
    if (!hasParent() && layerModel.isFlat()) {
      node.setMatteEnabled(false);
      return;
    }

    if (node.hasMatteMaterial()) {
      // node instanced.就不用load了
      AppLog.error("BaseLayer", "already set blendnext");
      node.getMatteMaterial().setParameter("matteMode", getMatteMode());
      return;
    }
    String blend = "matte.eff";
    Material mt = r.getMaterialCache().loadMaterial(blend);
    if (mt == null) {
      node.setMatteEnabled(false);
      AppLog.error("BaseLayer", "failed to load matte material:%s", blend);

    } else {
      node.setMatteEnabled(true);
      MaterialInstance mi = mt.createInstance();
      node.setMatteMaterial(mi);
      node.getMatteMaterial().setParameter("matteMode", getMatteMode());
    }
  }

  /**
   * Maps the (0, 0, width, height) rectangle of the layer size through local and returns its
   * axis-aligned bounds. Example: a 100 by 50 layer under a 90-degree rotation about the origin
   * yields a 50 by 100 box.
   */
  public RectF mapBounds(Matrix local) {
    MySize size = layerModel.getSize();
    RectF rect = new RectF(0, 0, size.width, size.height);
    RectF mapped = new RectF(rect);
    if (!local.isIdentity()) {
      local.mapRect(mapped);
    }
    return mapped;
  }

  /**
   * The model first remaps the incoming progress. The changed flag compares remapped values, so
   * listeners are notified only when the remapped time really moves.
   */
  public void setProgress(@FloatRange(from = 0f, to = 1f) float progress) {
    float oldProgress = layerProgress;
    progress = layerModel.getRemappedProgress(progress);
    boolean updated = progress != oldProgress;
    layerProgress = progress;

    transform.setProgress(progress);

    BaseLayer parent = getParentLayer();
    if (parent != null) {
      // The parent is driven with its own model's remap of this layer's progress.
      parent.setProgress(parent.layerModel.getRemappedProgress(progress));
    }

    // Indexed loop over animations; every registered keyframe animation, including the mask ones
    // from the constructor, gets the same progress.
    for (int i = 0; i < animations.size(); i++) {
      animations.get(i).setProgress(progress);
    }

    // Each filter layer attached to the model receives the layer progress through setOpacity.
    for (GpuFilterLayer filterLayer : layerModel.filters) {
      filterLayer.setOpacity(progress);
    }

    if (updated) {
      layerModel.notifyLayerListeners();
    }

    // 3D layers also push the progress into their depth listener, when one is set.
    if (layerModel.is3D()) {
      Layer.DepthListener t = layerModel.getDepthTransform();
      if (t != null) {
        t.setDepth(progress);
      }

    }
  }

  /**
   * Cast assumes the model's depth transform is a CubeLayer from app.cube.
   */
  public CubeLayer getRenderConfig() {
    return (CubeLayer) layerModel.getDepthTransform();
  }

  public final void initialize() {

  }

  public RectF getLayerRect() {
    return layerModel.getLayerBounds();
  }

  /**
   * Uses the matte layer's texture as the node's face mask. Without a matte layer, it clears the
   * mask to null.
   */
  public void applyParentTexture(MatteNode i, Layer3DRenderer renderer, boolean cube) {
    AdjustLayer parent = getMatteLayer();
    if (parent != null) {
      i.setFaceMaskTexture(parent.texture);
      return;
    }
    i.setFaceMaskTexture(null);
  }

  public MySize getCanvasSize() {
    return layerModel.getSize();
  }

  /**
   * Runs on a background thread from renderClassicLayer. It renders content into a pooled,
   * composition-sized bitmap and builds the front and back face bitmaps. Faces of a layer with its
   * own masks are masked (and filtered) on the GPU; otherwise they are only filtered on the CPU
   * path. The resulting states are then resolved, and the faces and states are handed to the node.
   */
  public void drawMaskedBitmaps(Layer3DRenderer renderer,
      MatteNode i,
      Matrix parentMatrix,
      Matrix4 parentMatrix4) {
    Bitmap canvas = BitmapPool
        .obtainArgb8888(composition.getWidth(), composition.getHeight());
    Canvas canvas2 = new Canvas(canvas);
    RectF rect = getLayerRect();
    int w = (int) rect.width();
    int h = (int) rect.height();
    Bitmap contented = renderContent(renderer, getCanvasSize(), canvas2, canvas, parentMatrix,
        parentMatrix4);
    CubeLayer config = getRenderConfig();
    // State per face: "one" for ready, "zero" for not ready, and the invalid index when the face
    // render returned null.
    int[] states = new int[2];
    Bitmap[] biRef = new Bitmap[2];
    if (!config.hasFrontFace()) {
      biRef[0] = contented;
      states[0] = RenderUtils.getZero();
    } else {
      biRef[0] = config.renderFrontFace(contented, w, h);
      if (biRef[0] != null) {
        if (config.isFrontFaceReady()) {
          states[0] = RenderUtils.getOne();
        } else {
          states[0] = RenderUtils.getZero();
        }
      } else {
        states[0] = RenderUtils.getInvalidIndex();
      }
    }

    // Without a back face, slot 1 reuses the content only when a front face exists; otherwise it
    // is null and skipped below.
    if (!config.hasBackFace()) {
      if (config.hasFrontFace()) {
        biRef[1] = contented;
        states[1] = RenderUtils.getZero();
      } else {
        biRef[1] = null;
      }
    } else {
      biRef[1] = config.renderBackFace(contented, w, h);
      if (biRef[1] != null) {
        if (config.isBackFaceReady()) {
          states[1] = RenderUtils.getOne();
        } else {
          states[1] = RenderUtils.getZero();
        }
      } else {
        states[1] = RenderUtils.getInvalidIndex();
      }
    }
    // Only this layer's own masks choose the GPU path; a masked parent is handled through the
    // matte texture instead.
    if (hasMaskOrParent(false)) {
      PixelBuffer buffer = PixelBuffer
          .acquireWithoutContext(composition.getWidth(),
              composition.getHeight(), true);
      // The read-back target is the content bitmap when its size matches the buffer; otherwise a
      // pooled bitmap of composition size is used and returned to the pool afterwards.
      Bitmap canvas3 = canvas;
      if (canvas.getWidth() == buffer.getWidth()
          && canvas.getHeight() == buffer.getHeight()) {

      } else {
        canvas3 = BitmapPool
            .obtainArgb8888(composition.getWidth(),
                composition.getHeight());
      }
      // index advances for skipped null slots as well, so it always equals jdx and each result
      // lands in its own slot.
      int index = 0;
      for (int jdx = 0; jdx < 2; jdx++) {
        Bitmap source = biRef[jdx];
        if (source == null) {
          index++;
          continue;
        }

        // Centres the layer rect in the buffer with integer halves. Example: a 1080 by 1920 buffer
        // and a 400 by 300 rect give a pivot of (340, 810) and a rect of (340, 810, 740, 1110).
        float pivotX = buffer.getWidth() / 2 - rect.width() / 2;
        float pivotY = buffer.getHeight() / 2 - rect.height() / 2;
        RectF rect2F = new RectF(pivotX, pivotY,
            pivotX + rect.width(),
            pivotY + rect.height());
        buffer.drawBitmapInto(source, rect2F,
            true);
        applyMaskIfNeeded(buffer, rect2F, false);
        if (hasEffects()) {
          buffer.makeCurrent();
          applyEffectFilters(buffer, rect2F);
          buffer.releaseCurrent();
        }
        buffer.makeCurrent();
        buffer.readImage(canvas3);
        buffer.releaseCurrent();
        // Crops the centred region out of the read-back image, clamped to the bitmap, so an
        // oversized rect cannot step outside it.
        Bitmap dup = Bitmap.createBitmap(canvas3, clampX(rect2F.left, canvas3),
            clampY(rect2F.top, canvas3), clampedWidth(rect2F, canvas3),
            clampedHeight(rect2F, canvas3));
        biRef[index] = dup;
        index++;
      }
      if (canvas3 != canvas) {
        BitmapPool.addToPool(canvas3);
      }
      PixelBuffer.releaseFromCache(buffer);
    } else {
      // CPU path: filters run on each face bitmap at its own size, and the back face is filtered
      // only when present.
      if (hasEffects()) {
        biRef[0] = applyFilters(biRef[0], rect);
        if (biRef[1] != null)
          biRef[1] = applyFilters(biRef[1], rect);
      }
    }
    // Turns "zero" states into transparent ones where needed before the node uploads the textures.
    resolveTextureStates(biRef, states);
    i.setFaceBitmaps(biRef[0], biRef[1], states[0], states[1]);
  }

  /**
   * Transform opacity runs 0 to 100 and is scaled to 0 to 255, then truncated. Example: 50 gives
   * 127.
   */
  public int getOpacity() {
    Float opacity = transform.getOpacity().getCurrentValue();
    return (int) (opacity / 100f * 255);
  }

  /**
   * False here; obtainCachedNode passes it to the Image2DModel constructor when a new node is
   * built.
   */
  public boolean requiresOffscreen(Layer3DRenderer renderer) {
    return false;
  }

  public long getStartFrame() {
    return layerModel.getLayerId();
  }

  /**
   * Resets mat, then prepends each child layer's transform when the model has children, and
   * finally this layer's own. Because each step pre-concatenates, points pass through this layer's
   * transform first and the children's afterwards.
   */
  public void setLayerMatrix(Matrix mat, PointConverter inCoordW,
      PointConverter outCoordW) {
    mat.reset();
    List<Layer> listChild = composition.getChildLayers(layerModel);
    if (listChild.size() > 0) {
      applyChildMatrices(mat, inCoordW);
    }
    appendLayerTransform(mat, inCoordW, outCoordW);
  }

  /**
   * Converts the bounds into inCoordW's space when its composition size differs from the model's
   * shape transform. It then pre-translates to the bounds origin and pre-concatenates the animated
   * matrix. Example: bounds at (20, 30) with an identity transform map the point (0, 0) to (20,
   * 30).
   */
  public void appendLayerTransform(Matrix mat, PointConverter inCoordW,
      PointConverter outCoordW) {
    RectF bounds = layerModel.getLayerBounds();
    if (!inCoordW.getCompositionSize().equals(layerModel.getShapeTransform().getCompositionSize())) {
      bounds = inCoordW.convertRectScaled(layerModel.getShapeTransform().convertRect(bounds));
    }
    mat.preTranslate(bounds.left, bounds.top);
    mat.preConcat(transform.getMatrix(inCoordW, outCoordW));
  }

  public Layer getLayerModel() {
    return layerModel;
  }

  public long getLayerId() {
    return layerModel.getLayerId();
  }

  /** Whether the host runs OpenGL ES 2, which GPUImage needs (as GPUImage itself checks). */
  public static boolean hasGpu(Context context) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 is ES 2.0.
    return am != null && am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
  }

  /** Draws the source through the GPU image's filter into the destination (which may be the source). */
  public static void renderBitmap(GPUImage gpuImage, Bitmap dst, Bitmap src) {
    Bitmap filtered = gpuImage.getBitmapWithFilterApplied(src);
    dst.eraseColor(Color.TRANSPARENT);
    new Canvas(dst).drawBitmap(filtered, 0, 0, null);
    if (filtered != src && filtered != dst) {
      filtered.recycle();
    }
  }

  /**
   * A precomp is always in range. Below progress 1, the layer shows on [start, end), end excluded;
   * at exactly 1, it shows only if it lasts to the composition's end; above 1, it never shows.
   * Example: start 0.2 and end 0.5 show 0.2 but not 0.5. Before the first setProgress, the -1
   * progress fails the range test unless the start is -1 or lower.
   */
  public boolean isInFrameRange() {
    if (layerModel.getLayerType() == Layer.LayerType.PreComp) {
      return true;
    }
    if (layerProgress < 1) {
      return !(layerProgress < layerModel.getStartProgress() ||
          layerProgress >= layerModel.getEndProgress());
    } else {
      return layerProgress == 1 && (layerModel.getEndFrame() >= composition.getEndFrame());
    }
  }

  public BaseLayer getParentLayer() {
    return parentLayer;
  }

  /**
   * Maps the model's matte type to the integer the matte shader reads as matteMode. Types without
   * a case, including the plain one, give 0.
   */
  public int getMatteMode() {
    Layer.MatteType type = layerModel.getMatteType();
    switch (type) {
      case AplhaInvert:
        return 1;
      case LuminanceAdd:
        return 2;
      case LuminanceInvert:
        return 3;
    }
    return 0;
  }

  public String getLayerName() {
    return layerModel.getLayerName();
  }

  /**
   * Multiplies the opacity fractions of all adjust layers that apply, skipping fully opaque ones.
   * Example: opacities of 127 and 255 give 127/255, about 0.498. With no adjust layers the result
   * is 1.
   */
  public float getParentOpacity() {
    List<AdjustLayer> listAdjust = composition.getAdjustLayers(this);
    float tans = 1;
    if (listAdjust != null && listAdjust.size() > 0) {
      for (AdjustLayer layer : listAdjust) {
        int transCur = layer.getOpacity();
        if (transCur == 255) {
          continue;
        } else {
          tans *= ((float) transCur / 255);
        }
      }
    }
    return tans;
  }

  /**
   * Renderer of the model's parent layer. The cast assumes that renderer is an AdjustLayer, and
   * the result is null when the model has no parent.
   */
  public AdjustLayer getMatteLayer() {
    if (layerModel.getParentLayer() != null) {
      return (AdjustLayer) layerModel.getParentLayer().getRenderer();
    }
    return null;
  }

  /**
   * Texture from the matte layer, or null. renderLayerNode reads it on the render thread.
   */
  public Texture getMatteTexture() {
    AdjustLayer layer = getMatteLayer();
    if (layer != null) {
      return layer.texture;
    }
    return null;
  }

  /**
   * Prepends each child's transform using inCoordW for both conversions. Children with no renderer
   * are logged and skipped, so the matrix is built from the rest.
   */
  public void applyChildMatrices(Matrix mat,
      PointConverter inCoordW) {
    List<Layer> listChild = composition.getChildLayers(layerModel);
    if (listChild.size() > 0) {
      for (Layer child : listChild) {
        BaseLayer childLayer = composition.findBaseLayer(child);
        if (childLayer == null) {
          AppLog.error("BaseLayer", "failed to find baselayer for getlayermatrix");
          continue;
        }
        childLayer.appendLayerTransform(mat, inCoordW, inCoordW);
      }
    }
  }

  @Override
  public void onUpdate() {
    // preInvalidate is an empty hook here; subclasses can refresh state before the drawable is
    // invalidated.
    preInvalidate();
    invalidateDrawable();
  }

  public void preInvalidate() {
  }

  public float getLayerProgress() {
    return layerProgress;
  }

  /**
   * Does nothing while the composition has invalidation switched off or no drawable is attached.
   */
  public final void invalidateDrawable() {
    if (composition.isInvalidateEnabled()) {
      LottieDrawable drawable = composition.drawable;
      if (drawable != null) {
        drawable.invalidateSelf();
      }
    }
  }

  /**
   * contains() is a linear scan, so adding the same animation twice keeps one entry.
   */
  public void addAnimation(BaseKeyframeAnimation<?, ?> newAnimation) {
    if (!containsAnimation(newAnimation)) {
      animations.add(newAnimation);
    }
  }

  /**
   * Taken from the 3D renderer's current size, not from the composition's declared size.
   */
  public MySize getCompositionSize() {
    Layer3DRenderer renderer = composition.getRenderer();
    return new MySize(renderer.getWidth(),
        renderer.getHeight());
  }

  /**
   * Blends src into dst with the model's composite mode and writes the result into dst. The target
   * rect spans src's full size.
   */
  public void applyBlendFilter(Bitmap dst, Bitmap src) {
    dstRect.set(0, 0, src.getWidth(), src.getHeight());
    layerModel.getTransformHolder().opTwoBitmap(composition.context, dst, src, dst,
        dstRect, layerModel.getCompositeMode());
  }

  public boolean hasEffects() {
    return layerModel.hasFilters();
  }

  /**
   * Custom blending needs both a transform holder and a composite mode other than normal.
   */
  public boolean usesCustomBlend() {
    return layerModel.getTransformHolder() != null
        && !layerModel.getCompositeMode().isNormal();
  }

  /**
   * Uploads dst into a pooled GL pixel buffer of the same size, runs every effect filter there,
   * and reads the result back into the bitmap. bounds, src and outputRect all span dst's full
   * size, so the read-back goes into dst itself. The pixel buffer returns to the cache before the
   * method returns.
   */
  public Bitmap applyFilters(Bitmap dst, RectF inputRect) {
    Rect bounds = new Rect(0, 0, dst.getWidth(), dst.getHeight());
    PixelBuffer buffer = PixelBuffer
        .acquireWithoutContext(bounds.width(), bounds.height(),
            true);
    Rect src = new Rect(0, 0, bounds.width(), bounds.height());
    RectF outputRect = new RectF(0, 0, bounds.width(), bounds.height());
    Bitmap baseImage = dst;
    if (bounds.width() == dst.getWidth()
        && bounds.height() == dst.getHeight()) {

    } else {
      baseImage = BitmapPool.obtainArgb8888(bounds.width(),
          bounds.height());
      BitmapUtils.drawSmooth(dst, bounds, baseImage, src);
    }
    // Each GL step is bracketed by makeCurrent and releaseCurrent, so the context is not left
    // bound to this thread between steps.
    buffer.makeCurrent();
    buffer.drawTexture(baseImage);
    applyEffectFilters(buffer, outputRect);
    buffer.releaseCurrent();
    buffer.makeCurrent();
    buffer.readImage(baseImage);
    buffer.releaseCurrent();
    if (baseImage != dst) {
      Bitmap retValue = dst;
      if (!dst.isMutable()) {
        retValue = BitmapPool.obtainArgb8888(bounds.width(),
                bounds.height());
      } else {
        retValue.eraseColor(Color.argb(0, 255, 255, 25));
      }
      BitmapUtils.drawSmooth(baseImage, src, retValue, bounds);
      dst = retValue;
    }
    PixelBuffer.releaseFromCache(buffer);
    return dst;
  }

  /**
   * Returns true if any mask has a current expansion or opacity value of at least 1.
   */
  public boolean hasOpaqueMask() {
    if (maskContainer != null) {
      for (int i = 0; i < maskContainer.getExpansionAnimations().size(); i++) {
        float maskExpand = maskContainer.getExpansionAnimation(i).getCurrentValue();
        if (maskExpand >= 1f) {
          return true;
        }
        float maskOpacity = maskContainer.getOpacityAnimation(i).getCurrentValue();
        if (maskOpacity >= 1f) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Draws the bitmap into drect and runs the effect filters under one current context. The caller
   * reads the pixels back afterwards.
   */
  public void drawBitmapWithFilters(PixelBuffer buffer, Bitmap baseImage, RectF drect) {

    buffer.makeCurrent();
    buffer.drawBitmapInto(baseImage, drect, false);
    applyEffectFilters(buffer, drect);
    buffer.releaseCurrent();
  }

  @Override
  @CallSuper
  public <T> void addValueCallback(final T property,
      @Nullable final ValueWrapper<T> callback) {
    // Value callbacks reach only the transform animation; mask animations are not keyed here.
    transform.addValueCallback(property, callback);
  }

  /**
   * True when the model's parent renderer has its own mask paths or, recursively, a masked parent.
   */
  public boolean isParentMasked() {
    BaseLayer parentLayer = getMatteLayer();
    if (parentLayer != null) {
      return parentLayer.hasMaskOrParent(true);
    } else {
      return false;
    }
  }

  /**
   * Copies the buffer's current frame into buffer1's framebuffer and rasterises this layer's masks
   * into a pooled bitmap the size of the buffer. It then runs a GPUImageMaskFilter that samples
   * buffer1's colour texture through that mask, writing back into the buffer.
   */
  public void applyLayerMask(PixelBuffer buffer, OffscreenFramebuffer buffer1,
      RectF drect, boolean includeParent) {
    buffer.makeCurrent();
    buffer.blitToFramebuffer(buffer1.getFramebufferId(), buffer1.getWidth(),
        buffer1.getHeight());
    buffer.releaseCurrent();
    Bitmap maskImage = BitmapPool.obtain(buffer.getWidth(),
        buffer.getHeight());
    Canvas card1 = new Canvas(maskImage);
    GPUImageMaskFilter filter = new GPUImageMaskFilter();
    PerfTracer.getInstance().begin("applyLayerMask");
    translateMatrix.reset();
    RectF bounds = getLayerBounds();
    RectF bounds2 = layerModel.getLayerBounds();
    // Offset that moves mask coordinates onto the drawn rect. With the base getLayerBounds both
    // bounds terms are equal, so dx is simply drect.left; for example, a rect at 340 gives 340.
    float dx = drect.left - bounds.left + bounds2.left;
    float dy = drect.top - bounds.top + bounds2.top;
    translateMatrix.setTranslate(dx, dy);

    // When no mask pixels were drawn, the buffer keeps the copied content unmasked and the trace
    // section is closed before returning.
    if (!drawMasksAndParent(card1, maskImage, translateMatrix, false, includeParent, true)) {
      AppLog.error("BaseLayer", "no valid mask");
      PerfTracer.getInstance().end();
      return;
    }

    PerfTracer.getInstance().end();
    buffer.makeCurrent();
    filter.setBitmap(maskImage);
    buffer.applyFilterTexture(filter, buffer1.getColorTextureId());
    filter.destroy();
    BitmapPool.addToPool(maskImage);
    buffer.releaseCurrent();

  }

  /**
   * Own mask paths are checked first; the parent chain is consulted only when includeParent is set
   * and no own mask exists.
   */
  public boolean hasMaskOrParent(boolean includeParent) {
    boolean hasBuffer = false;
    if (maskContainer != null) {
      if (maskContainer.getMaskPathAnimations().size() > 0) {
        hasBuffer = true;
      }
    }
    if (!hasBuffer && includeParent) {
      hasBuffer = isParentMasked();
    }
    return hasBuffer;
  }

  /**
   * The product of the scale components is negative when the layer is mirrored. Each flipped
   * ancestor inverts the answer. Example: scale (-1, 1, 1) gives -1, which is flipped, but under a
   * flipped parent it is not. A zero product never counts as flipped.
   */
  public boolean hasFlippedTransform() {
    Point3D s = transform.scale.getCurrentValue();
    float det = s.x * s.y * s.z;
    if (getLayerModel().getParentLayer() == null) {
      return det < 0;
    } else {
      BaseLayer layer = getLayerModel().getParentLayer().getRenderer();
      if (layer != null && layer.hasFlippedTransform()) {
        return !(det < 0);
      } else {
        return det < 0;
      }
    }
  }

  /**
   * For each non-null face still in the "zero" state: material type 0 becomes "one" when a masked
   * parent applies to a flat layer or the bitmap has any transparent pixel. Type 2 always becomes
   * "one", and other types are left unchanged.
   */
  public void resolveTextureStates(Bitmap[] bs, int[] ss) {
    CubeLayer config = getRenderConfig();
    boolean isParentMasked = isParentMasked();
    for (int i = 0; i < bs.length; i++) {
      if (bs[i] == null) {
        continue;
      }
      if (ss[i] == RenderUtils.getZero()) {
        if (config.getMaterialType(i) == 0) {
          boolean needTrans = (isParentMasked && !layerModel.hasZOffset())
                  || BitmapUtils.hasAnyTransparentPixel(bs[i]);
          if (needTrans) {
            ss[i] = RenderUtils.getOne();
          } else {
            ss[i] = RenderUtils.getZero();
          }

        } else if (config.getMaterialType(i) == 2) {
          ss[i] = RenderUtils.getOne();
        }
      }
    }
  }

  /**
   * Copies the current material values for all six faces, in face-index order, and the per-face
   * two-sided flags into the model.
   */
  public void applyMaterialParams(Model3D leaf) {
    CubeLayer config = (CubeLayer) layerModel.getDepthTransform();
    for (int i = 0; i < 6; i++) {
      MaterialObject m = config.getMaterial(i);
      leaf.setClearCoat(i, m.getCurrentClearCoat());
      leaf.setClearCoatRoughness(i, m.clearcoatRoughnessAnimation.getCurrentValue());
      leaf.setMetallic(i, m.getCurrentMetalic());
      leaf.setReflectance(i, m.reflectAnimation.getCurrentValue());
      leaf.setRoughness(i, m.roughnessAnimation.getCurrentValue());
    }
    leaf.setTransparentFaces(new boolean[]{
            config.isTwoSided(0), config.isTwoSided(1),
            config.isTwoSided(2), config.isTwoSided(3),
            config.isTwoSided(4), config.isTwoSided(5),
    });
  }

  public void prepareRender() {
  }

  public boolean hasParent() {
    return getParentLayer() != null;
  }

  /**
   * Draws the parent renderer's masks and its own parent chain into bm, using the shared
   * BitmapUtils matrix. It returns false when there is no parent, the parent has no renderer, or
   * the parent has no mask anywhere up its chain.
   */
  public boolean drawParentMask(Canvas canvas, Bitmap bm, boolean compositeMask) {
    if (layerModel.getParentLayer() != null) {
      PerfTracer.getInstance().begin("drawparent mask");
      BaseLayer parentLayer = (AdjustLayer) layerModel.getParentLayer().getRenderer();
      boolean mask = false;
      if (parentLayer != null) {
        if (parentLayer.hasMaskOrParent(true)) {
          mask = parentLayer.drawMasksAndParent(canvas, bm, BitmapUtils.matrix, true, true, compositeMask);
        }
      }
      PerfTracer.getInstance().end();
      return mask;
    }
    return false;

  }

  /**
   * Front and back modes always come from the config. Sides take their modes only with a z offset,
   * otherwise 3. The array is part of the node cache keys, so a change in any mode selects a
   * different cached node.
   */
  public short[] getBlendStates() {
    CubeLayer config = (CubeLayer) layerModel.getDepthTransform();
    short[] states = new short[6];
    states[0] = config.getTextureMode(0);
    states[1] = config.getTextureMode(1);
    if (layerModel.hasZOffset()) {
      states[2] = config.getTextureMode(2);
      states[3] = config.getTextureMode(3);
      states[4] = config.getTextureMode(4);
      states[5] = config.getTextureMode(5);
    } else {
      for (int i = 2; i < 6; i++) states[i] = 3;
    }
    return states;
  }

  public void releaseResources() {
    VipRepository.requireVipAccess(composition.context);
  }

  /**
   * Readiness state for all six faces in slot order, whether or not each face exists.
   */
  public int[] getTextureStates() {
    CubeLayer config = getRenderConfig();
    return new int[]{
            config.isFrontFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero(),
            config.isBackFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero(),
            config.isLeftFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero(),
            config.isRightFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero(),
            config.isTopFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero(),
            config.isBottomFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero()
    };
  }

  /**
   * Drops pending actions without running them.
   */
  public void clearPostDrawActions() {
    postDrawActions.clear();
  }

  /**
   * One flag per face in the same order: front, back, left, right, top, bottom.
   */
  public boolean[] getEnabledBuffers() {
    CubeLayer config = getRenderConfig();
    return new boolean[]{
            config.hasFrontFace(), config.hasBackFace(), config.hasLeftFace(),
            config.hasRightFace(), config.hasTopFace(), config.hasBottomFace()
    };
  }

  public boolean containsAnimation(
      BaseKeyframeAnimation<?, ?> newAnimation) {
    return animations.contains(newAnimation);
  }

  public void ensureGpuImage() {
    if (gpuImage == null) {
      gpuImage = new GPUImage(composition.context);
    }
  }

  /**
   * Looks up this layer's node by ownerKey. A cache miss invalidates the draw state so content is
   * rebuilt. Empty layer bounds fall back to the composition bounds. A new node gets the rect and
   * name and is registered with the renderer; an existing node gets a new rect only when content
   * is dirty.
   */
  public Image2DModel obtainCachedNode(DrawState drawstate, Layer3DRenderer renderer,
                                       ModelContainer pool,
                                       Matrix composite, Matrix4 parent) {
    if (ownerKey == null) ownerKey = new LayerKey(this);
    Image2DModel node = (Image2DModel) renderer.takeModel(ownerKey);
    if (node != null) {
      pool.removeModel(node);
    } else {
      if (node == null) {
        drawstate.invalidate();
      }
    }
    RectF rect2 = getLayerBounds();
    if (rect2.width() <= 0 || rect2.height() <= 0) {
      rect2 = composition.getBounds();
    }
    if (node == null) {
      node = new Image2DModel(composition.context, renderer,
              renderState, requiresOffscreen(renderer));
      node.setRect(rect2);
      node.setName(getLayerName());
      pool.removeModel(node);
      renderer.addModel(ownerKey, node);
    } else {
      if (drawstate.isContentDirty()) {
        node.setRect(rect2);
      }
    }
    // The transform is recomputed whenever content or transform changed, including for freshly
    // created nodes.
    if (drawstate.isContentDirty() || drawstate.isTransformDirty()) {
      applyTransformTo(node, parent);
    }
    return node;
  }

  /**
   * The cache key includes the blend states and the flip flag, so a change in either builds a new
   * node; a new node also invalidates the draw state. Cacheable models take their matrix from
   * getEffectMatrixAt with the model's stored scale, and other models from the current effect
   * matrix. Either way the parent is multiplied on the left.
   */
  public cube.CubeLayer obtainCachedMaterialNode(DrawState drawstate, Layer3DRenderer renderer,
      ModelContainer pool,
      Matrix composite, Matrix4 parent) {
    short[] blendStates = getBlendStates();
    boolean flipped = hasFlippedTransform();
    MaterialCacheKey key = new MaterialCacheKey(this,
            blendStates, flipped);
    cube.CubeLayer node = (cube.CubeLayer) renderer.takeModel(key);
    if (node == null) {
      node = new cube.CubeLayer(renderer,
              renderState, blendStates, flipped);
      pool.removeModel(node);
      renderer.addModel(key, node);
      drawstate.invalidate();
    } else {
      pool.removeModel(node);
    }
    if (drawstate.shouldDraw()) {
      if (!layerModel.isCacheable()) {
        Matrix4 mat = transform.getEffectMatrix(layerModel, composition.getRenderer(),
                layerModel.getLayerBounds());
        mat.mulLeft(parent);
        node.setTransform(mat.getValues());
      } else {
        TransformKeyframeAnimation h = transform;
        Matrix4 vec = h.getEffectMatrixAt(layerModel,
                composition.getRenderer(), layerModel.getLayerBounds(),
                layerModel.scaleX, layerModel.scaleY);
        vec.mulLeft(parent);
        node.setTransform(vec.getValues());
      }

    }

    return node;
  }

  /**
   * Same lookup and transform logic as obtainCachedMaterialNode, but for a MatteNode under its own
   * key type, so cube nodes and matte nodes of one layer never match each other.
   */
  public MatteNode obtainLayerNode(DrawState drawstate, Layer3DRenderer renderer,
      ModelContainer pool,
      Matrix composite, Matrix4 parent) {
    short[] blendStates = getBlendStates();
    boolean flipped = hasFlippedTransform();
    MatteCacheKey key = new MatteCacheKey(this,
            blendStates, flipped);
    MatteNode node = (MatteNode) renderer.takeModel(key);
    if (node == null) {
      node = new MatteNode(renderer,
              renderState, blendStates, flipped);
      pool.removeModel(node);
      renderer.addModel(key, node);
      drawstate.invalidate();
    } else {
      pool.removeModel(node);
    }
    if (drawstate.shouldDraw()) {
      if (!layerModel.isCacheable()) {
        Matrix4 mat = transform.getEffectMatrix(layerModel, composition.getRenderer(),
                layerModel.getLayerBounds());
        mat.mulLeft(parent);
        node.setTransform(mat.getValues());
      } else {
        TransformKeyframeAnimation h = transform;
        Matrix4 vec = h.getEffectMatrixAt(layerModel,
                composition.getRenderer(), layerModel.getLayerBounds(),
                layerModel.scaleX, layerModel.scaleY);
        vec.mulLeft(parent);
        node.setTransform(vec.getValues());
      }

    }

    return node;
  }

  /**
   * Removes by equality; a missing animation leaves the list unchanged.
   */
  public void removeAnimation(BaseKeyframeAnimation<?, ?> animation) {
    animations.remove(animation);
  }

  /**
   * Media sources are cached per path in CacheManager, so later frames of the same image mask
   * reuse the decoder. A source the factory cannot create, and any exception, gives null after
   * logging.
   */
  public Bitmap loadMaskImage(String path, int layerFrame, MySize targetSize) {
    try {
      MediaSource2 mediaSource = (MediaSource2) CacheManager.getInstance().get(path);
      if (mediaSource == null) {
        mediaSource = MediaSourceFactory.create(path);
        if (mediaSource == null) return null;
        CacheManager.getInstance().put(path, mediaSource);
      }
      return mediaSource.getThumbnail(layerFrame, targetSize);
    } catch (Exception e) {
      AppLog.errorWithThrowable("BaseLayer", e);
      return null;
    }
  }

  /**
   * Finds the first animation whose startDelay equals the key, removes it from the list and
   * returns it; the result is null when none match.
   */
  public BaseKeyframeAnimation<?, ?> removeAnimationByKey(long animationKey) {
    for (int i = 0; i < animations.size(); i++) {
      BaseKeyframeAnimation<?, ?> animation = animations.get(i);
      if (animation.startDelay == animationKey) {
        animations.remove(i);
        return animation;
      }
    }
    return null;
  }

  public void onPreDraw(Layer3DRenderer renderer) {

  }

  /**
   * Front and back faces render from the content bitmap at the world rect's size, or from null in
   * fallback mode. Side faces render only in fallback mode, using the truncated offset sum as
   * their thickness. A null render gives the invalid index as its state, and for the front face it
   * also turns its buffer off. A missing front face leaves buffers[0] and states[0] as passed.
   */
  public void fillBitmapsForRect(Layer3DRenderer renderer, Rect cachedWorldRect,
      boolean isFallback, Bitmap contentBitmap,
      Bitmap[] bms, boolean[] buffers, int[] states) {
    CubeLayer config = getRenderConfig();
    float zw = config.getAnimatedOffsetSum();
    Bitmap original = contentBitmap;
    if (isFallback) {
      original = null;
    }
    if (config.hasFrontFace()) {
      bms[0] = config.renderFrontFace(original,
              cachedWorldRect.width(),
              cachedWorldRect.height());
      if (bms[0] != null) {
        states[0] = config.isFrontFaceReady() ? RenderUtils
                .getOne() : RenderUtils.getZero();
        buffers[0] = true;
      } else {
        states[0] = RenderUtils.getInvalidIndex();
        buffers[0] = false;
      }
    }

    if (!config.hasBackFace()) {
      buffers[1] = false;
    } else {
      buffers[1] = true;
      bms[1] = config.renderBackFace(original,
              cachedWorldRect.width(),
              cachedWorldRect.height());
      if (bms[1] != null) {
        states[1] = config.isBackFaceReady() ? RenderUtils
                .getOne() : RenderUtils.getZero();
      } else {
        states[1] = RenderUtils.getInvalidIndex();
      }
    }
    if (isFallback) {
      if (config.hasLeftFace()) {
        buffers[2] = true;
        bms[2] = config.renderLeftFace(null,
                (int) zw, cachedWorldRect.height());
        if (bms[2] != null) {
          states[2] = config.isLeftFaceReady() ? RenderUtils
                  .getOne() : RenderUtils.getZero();
        } else {
          states[2] = RenderUtils.getInvalidIndex();
        }
      }
      if (config.hasRightFace()) {
        buffers[3] = true;
        bms[3] = config.renderRightFace(null,
                (int) zw,
                cachedWorldRect.height());
        if (bms[3] != null) {
          states[3] = config.isRightFaceReady() ? RenderUtils
                  .getOne() : RenderUtils.getZero();
        } else {
          states[3] = RenderUtils.getInvalidIndex();
        }
      }
      if (config.hasTopFace()) {
        buffers[4] = true;
        bms[4] = config.renderTopFace(null,
                cachedWorldRect.width(),
                (int) zw);
        if (bms[4] != null) {
          states[4] = config.isTopFaceReady() ? RenderUtils
                  .getOne() : RenderUtils.getZero();
        } else {
          states[4] = RenderUtils.getInvalidIndex();
        }
      }
      if (config.hasBottomFace()) {
        buffers[5] = true;
        bms[5] = config.renderBottomFace(null,
                cachedWorldRect.width(),
                (int) zw);
        if (bms[5] != null) {
          states[5] = config.isBottomFaceReady() ? RenderUtils
                  .getOne() : RenderUtils.getZero();
        } else {
          states[5] = RenderUtils.getInvalidIndex();
        }
      }
    }
  }

  /**
   * Runs in the background from renderLayerNode. Content goes into a composition-sized pooled
   * bitmap. Own masks are applied on the GPU unless the model is an AdjustmentLayer, and filters
   * follow. The image is then cropped to its opaque area when that area is under half the width or
   * height, and the node's rect is moved to match.
   */
  public void renderToNode(Image2DModel node, Matrix parentMatrix, Matrix4 parentMatrix4) {
    final boolean hasFilter = hasEffects();
    boolean hasMask = hasMaskOrParent(false);
    final Layer3DRenderer renderer = composition.getRenderer();
    RectF rect = new RectF(getLayerBounds());
    MySize intrinsicSize = new MySize(rect.width(), rect.height());
    // intrinsicSize keeps the original, possibly empty, size for renderContent, while rect falls
    // back to the full composition for masking and filtering.
    if (rect.width() <= 0 || rect.height() <= 0) {
      AppLog.error("BaseLayer", "intriscsize < 0");
      rect.set(0, 0, composition.getWidth(), composition.getHeight());
    }
    Bitmap bm = BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());
    Canvas canvas = new Canvas(bm);

    Bitmap dbm = renderContent(renderer, intrinsicSize, canvas, bm, parentMatrix,
            parentMatrix4);
    if (!(layerModel instanceof AdjustmentLayer) && hasMask) {
      PixelBuffer buffer = PixelBuffer
              .acquireWithoutContext(composition.getWidth(), composition.getHeight(), true);
      Bitmap canvas2 = bm;
      if (bm.getWidth() == buffer.getWidth()
              && bm.getHeight() == buffer.getHeight()) {

      } else {
        canvas2 = BitmapPool
                .obtainArgb8888(composition.getWidth(), composition.getHeight());
      }
      // Same integer centring as drawMaskedBitmaps; for example, a 1080 by 1920 buffer and a 400
      // by 300 rect start at (340, 810).
      float pivotX = buffer.getWidth() / 2 - rect.width() / 2;
      float pivotY = buffer.getHeight() / 2 - rect.height() / 2;
      RectF rect2F = new RectF(pivotX, pivotY, pivotX + rect.width(),
              pivotY + rect.height());
      buffer.drawBitmapInto(dbm, rect2F, true);
      applyMaskIfNeeded(buffer, rect2F, false);
      buffer.makeCurrent();
      buffer.readImage(canvas2);
      buffer.releaseCurrent();
      PixelBuffer.releaseFromCache(buffer);
      dbm = Bitmap.createBitmap(canvas2, clampX(rect2F.left, canvas2),
              clampY(rect2F.top, canvas2), clampedWidth(rect2F, canvas2),
              clampedHeight(rect2F, canvas2));
      if (canvas2 != bm) {
        BitmapPool.addToPool(canvas2);
      }
    }

    if (hasFilter) {
      dbm = applyFilters(dbm, rect);
    }

    // Example: a 400 by 300 image whose opaque area is 150 by 280 is cropped, since 150 is under
    // 200. The rect is then offset by the layer's rounded origin. A fully transparent image
    // becomes the pool's placeholder.
    Rect opaque = BitmapUtils.getOpaqueBounds(dbm);
    if (opaque.width() < dbm.getWidth() / 2 ||
            opaque.height() < dbm.getHeight() / 2) {
      if (opaque.width() < 1 || opaque.height() < 1) {
          dbm = BitmapPool.placeholder;
      } else {
          dbm = Bitmap.createBitmap(dbm, opaque.left, opaque.top, opaque.width(), opaque.height());
          opaque.offset(Math.round(rect.left), Math.round(rect.top));
          node.setRect(new RectF(opaque));
      }
    }
    BitmapPool.addToPool(bm);
    node.setImage(dbm);
  }

  /**
   * Sets up the flat node for this frame. It returns true whenever a node exists, even when
   * nothing needs drawing, and false only when no node was obtained.
   */
  public boolean renderLayerNode(DrawState drawstate, final Layer3DRenderer renderer,
      ModelContainer pool,
      Canvas canvas, final Bitmap dst, final Matrix parentMatrix, final Matrix4 parent,
      final int parentAlpha) {
    final Image2DModel node = obtainCachedNode(drawstate, renderer, pool, parentMatrix, parent);
    if (node != null) {
      if (node.needsRedraw()) {
        drawstate.invalidate();
      }
      if (!drawstate.shouldDraw()) {
        return true;
      }
      // Passes whether the model's parent layer exists and reports itself visible.
      node.setParentVisible(
              layerModel.getParentLayer() != null
                      && layerModel.getParentLayer().isVisible(true));

      // Blend and matte materials are set up only when the model is not marked dirty.
      if (!layerModel.dirty) {
        setupBlendMaterial(node, renderer);
        setupMatteMaterial(node, renderer);
      }
      node.setAlpha(parentAlpha / 255f);
      if (drawstate.isContentDirty()) {
        // The matte texture is fetched on the render thread because it is a GL resource; the
        // node's mask flag is set right away.
        if (isParentMasked()) {
          node.setMaskEnabled(true);
          node.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
              node.setMaskTexture(getMatteTexture());
            }
          });
        } else {
          node.setMaskEnabled(false);
        }
        // Copies the matrices because the background runnable runs later and the caller may change
        // the originals before then.
        final Matrix matrix1 = new Matrix(parentMatrix);
        final Matrix4 matrix4 = new Matrix4(parent);
        node.runInBackground(new Runnable() {
          @Override
          public void run() {
            renderToNode(node, matrix1, matrix4);
          }
        });
      } else {
        if (isParentMasked()) {
          node.setMaskEnabled(true);
          node.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
              node.setMaskTexture(getMatteTexture());
            }
          });
        } else {
          node.setMaskEnabled(false);
        }
      }
      return true;
    } else {
      return false;
    }
  }

  /**
   * For each filter layer that applies to this model: copies the current frame into the render
   * target, runs the filter sampling that copy, and destroys the filter. Another copy is made only
   * when further filters follow. The finally block releases the context and closes the trace even
   * when a filter throws.
   */
  public void applyEffectFilters(PixelBuffer buffer, RectF rect) {
    if (!hasEffects()) {
      return;
    }
    if (!layerModel.hasFilters()) {
      return;
    }
    PerfTracer.getInstance().begin("applyfilter");
    OffscreenFramebuffer fbo = buffer.getRenderTarget();
    buffer.makeCurrent();
    buffer.blitToFramebuffer(fbo.getFramebufferId(), fbo.getWidth(), fbo.getHeight());
    try {
      int index = 0;
      while (index < layerModel.filters.size()) {
        GpuFilterLayer filterLayer = layerModel.filters.get(index);
        if (filterLayer.containsLayer(layerModel)) {

          // Filter layers that return no filter are passed over without touching the buffer.
          GPUImageFilter filter = filterLayer.getGpuFilter();
          if (filter != null) {
            filter.onOutputSizeChanged(buffer.getWidth(), buffer.getHeight());
            buffer.applyFilterTexture(filter, fbo.getColorTextureId());
            filter.destroy();
            if (index + 1 < layerModel.filters.size()) {
              buffer.blitToFramebuffer(fbo.getFramebufferId(), fbo.getWidth(), fbo.getHeight());
            }
          }
        }
        // Only advance when the filter list was not changed by the filter itself
        if (layerModel.filters.get(index) == filterLayer) {
          index++;
        }
      }
    } finally {
      buffer.releaseCurrent();
      PerfTracer.getInstance().end();
    }
  }

  /**
   * Uses a cube node when the animated Y and X extrusions, in world units, do not sum to zero;
   * otherwise it falls back to renderClassicLayer. The cube's six textures are built in the
   * background from prepareBitmaps output, each capped at 500 pixels per side.
   */
  public boolean renderFilamentLayer(DrawState drawstate, final Layer3DRenderer renderer,
      ModelContainer pool,
      Canvas canvas, final Bitmap dst, final Matrix parentMatrix, final Matrix4 parent,
      final int parentAlpha) {
    final CubeLayer config = (CubeLayer) layerModel.getDepthTransform();
    float zw = renderer.scaleToWorld(config.getAnimatedY());
    float xw = renderer.scaleToWorld(config.getAnimatedX());
    if (zw + xw != 0) {
      VipRepository.requireVipAccess(composition.context);
      onPreDraw(renderer);
      final cube.CubeLayer node = obtainCachedMaterialNode(drawstate, renderer, pool, parentMatrix,
              parent);
      if (node != null) {
        if (node.needsRedraw()) {
          drawstate.invalidate();
        }
        if (drawstate.shouldDraw()) {
          // The node's setScale receives the parent alpha as a 0 to 1 fraction.
          node.setScale(parentAlpha / 255f);
          applyMaterialParams(node);

          if (drawstate.isContentDirty()) {
            final RectF rect = getSourceBounds();
            final boolean[] buffers = getEnabledBuffers();
            final int[] states = getTextureStates();
            final cube.CubeLayer cubeNode = node;
            // Geometry, enabled faces and readiness states are set on the calling thread, and the
            // textures follow later from the runnable.
            cubeNode.updateGeometry(rect, zw, xw, buffers, states);
            cubeNode.runInBackground(new Runnable() {
              @Override
              public void run() {
                Bitmap[] bms = new Bitmap[6];
                int[] ss = new int[6];
                copyStates(true, bms, ss);
                resolveTextureStates(bms, ss);
                cubeNode.setTextures(bms, ss, buffers);
              }
            });
          }
        }
        return true;
      }
      return false;
    }
    return renderClassicLayer(drawstate, renderer, pool, canvas, dst, parentMatrix, parent,
            parentAlpha);
  }

  /**
   * Only this layer's own masks decide whether anything runs; includeParent only changes what gets
   * drawn into the mask.
   */
  public void applyMaskIfNeeded(PixelBuffer buffer, RectF drect, boolean includeParent) {
    if (!hasMaskOrParent(false)) {
      return;
    }
    applyLayerMask(buffer, buffer.getRenderTarget(), drect, includeParent);
  }

  /**
   * Two-sided flat node path. When content is dirty, it updates the rect and back-face flag,
   * arranges the matte texture, sets the alpha, and schedules drawMaskedBitmaps in the background,
   * returning true. Otherwise it refreshes alpha and matte and returns false; it also returns true
   * when nothing needs drawing and false when no node was obtained.
   */
  public boolean renderClassicLayer(DrawState drawstate, final Layer3DRenderer renderer,
      ModelContainer pool,
      Canvas canvas, final Bitmap dst, final Matrix parentMatrix, final Matrix4 parent,
      final int parentAlpha) {
    final MatteNode i = obtainLayerNode(drawstate, renderer, pool, parentMatrix, parent);
    boolean hasBack = false;
    if (i != null) {
      if (i.needsRedraw()) {
        drawstate.invalidate();
      }
      if (!drawstate.shouldDraw()) {
        return true;
      }
      applyMaterialParams(i);

      if (drawstate.isContentDirty()) {
        RectF rect = getLayerRect();
        CubeLayer config = getRenderConfig();
        if (!config.hasFrontFace()) {
          RenderUtils.getZero();
        } else if (config.isFrontFaceReady()) {
          RenderUtils.getOne();
        } else {
          RenderUtils.getZero();
        }
        if (!config.hasBackFace()) {
          RenderUtils.getZero();
        } else {
          if (config.isBackFaceReady()) {
            RenderUtils.getOne();
          } else {
            RenderUtils.getZero();
          }
          hasBack = true;
        }
        final boolean hasMask = isParentMasked();
        i.updateRect(rect, true, hasBack);
        onPreDraw(renderer);
        if (hasMask) {
          i.enableMasks();
          i.runOnRenderThread(new Runnable() {
            @Override
            public void run() {
              applyParentTexture(i, renderer, true);
            }
          });
        } else {
          i.clearMasks();
        }

        i.setScale(parentAlpha / 255f);
        // The matrices are copied because the background task reads them after this method
        // returns.
        final Matrix matrix = new Matrix(parentMatrix);
        final Matrix4 matrix4 = new Matrix4(parent);
        i.runInBackground(new Runnable() {
          @Override
          public void run() {
            drawMaskedBitmaps(renderer, i, matrix, matrix4);
          }
        });
        return true;
      }
      i.setScale(parentAlpha / 255f);

      if (isParentMasked()) {
        i.runOnRenderThread(new Runnable() {
          @Override
          public void run() {
            applyParentTexture(i, renderer, true);
          }
        });
      } else {
        i.clearMasks();
      }
    }
    return false;
  }

  /**
   * Any slot with a side of 500 or more is replaced by a copy fitted into 500 by 500. Null slots
   * are left alone.
   */
  public void downscaleBitmaps(Bitmap[] bms) {
    for (int i = 0; i < bms.length; i++) {
      Bitmap bm = bms[i];
      if (bm != null) {
        if (bm.getWidth() >= 500 || bm.getHeight() >= 500) {
          bms[i] = BitmapUtils.scaleToFit(bm, 500, 500);
        }
      }
    }
  }

  /**
   * 3D models take the cube or classic path; flat models take the single-image node path.
   */
  public boolean drawNode(DrawState drawstate, final Layer3DRenderer renderer, ModelContainer pool,
      Canvas canvas, final Bitmap dst, final Matrix parentMatrix, final Matrix4 parent,
      final int parentAlpha) {
    if (layerModel.is3D()) {
      return renderFilamentLayer(drawstate, renderer, pool, canvas, dst, parentMatrix, parent,
              parentAlpha);
    } else {
      return renderLayerNode(drawstate, renderer, pool, canvas, dst, parentMatrix, parent,
              parentAlpha);
    }
  }

  /**
   * Draws this layer's add masks, then its subtract masks, using parentMatrix optionally prefixed
   * with the layer's own matrix. It then draws the parent's masks when hasParent is set. A parent
   * mask that draws anything makes the result true whatever the own masks did.
   */
  public boolean drawMasksAndParent(Canvas canvas, Bitmap bm, Matrix parentMatrix,
      boolean drawMask, boolean hasParent, boolean compositeMask) {
    boolean hasOpaque = hasOpaqueMask();
    boolean drawn;
    if (hasMasks()) {
      Matrix matrix = new Matrix();
      matrix.set(parentMatrix);
      if (drawMask) {
        Matrix m = new Matrix();
        setLayerMatrix(m, layerModel.getShapeTransform(),
                layerModel.getAnchorTransform());
        matrix.preConcat(m);
      }
      drawn = drawMasks(canvas, bm, matrix, Mask.MaskMode.MaskModeAdd,
          hasOpaque, compositeMask);
      if (drawMasks(canvas, bm, matrix, Mask.MaskMode.MaskModeSubtract,
          hasOpaque, compositeMask)) {
        drawn = true;
      }
    } else {
      drawn = false;
    }
    if (hasParent) {
      if (drawParentMask(canvas, bm, compositeMask)) {
        return true;
      }
    }
    return drawn;
  }

  public boolean hasMasks() {
    return maskContainer != null
            && maskContainer.getMaskPathAnimations().size() > 0;
  }

  /**
   * Finds the first mask with the requested mode, draws every mask of that mode and returns
   * whether any were counted. Add masks paint their path with winding fill. Subtract masks use
   * inverse winding, so the area outside the path is painted. Image masks are loaded for the
   * current frame, thresholded by a filter and drawn under the mask's matrix.
   */
  @SuppressLint("WrongConstant")
  public boolean drawMasks(Canvas canvas, Bitmap bm, Matrix parentMatrix,
      Mask.MaskMode forMaskMode, boolean hasOpaque, boolean compositeMask) {
    float scale = MatrixUtils.getScale(parentMatrix);
    Paint paint = whiteFillPaint;
    int size = maskContainer.getMasks().size();
    for (int i = 0; i < size; i++) {
      if (maskContainer.getMasks().get(i).getMaskMode() == forMaskMode) {
        Matrix matrix = new Matrix();
        Bitmap dbm;
        if (forMaskMode == Mask.MaskMode.MaskModeSubtract) {
          // Subtract mode needs a canvas-sized scratch bitmap so image masks can be inverted
          // before compositing; it is returned to the pool after the loop.
          dbm = BitmapPool
              .obtainArgb8888(canvas.getWidth(), canvas.getHeight());
        } else {
          dbm = null;
        }
        int masks = 0;
        for (int idx = 0; idx < size; idx++) {
          Mask mask = maskContainer.getMasks().get(idx);
          if (mask.getMaskMode() != forMaskMode) {
            continue;
          }
          Path p;
          canvas.save();
          int original = paint.getAlpha();
          try {
            boolean nulLMat = false;
            TransformKeyframeAnimation trans = maskContainer
                .getMaskPoint(idx);
            Point3D scaleValue = trans.scale.getCurrentValue();
            float scaleX = scaleValue.x;
            // A scale component within 1e-05 of zero collapses the mask, so it is treated as
            // degenerate and skips path and matrix setup.
            if (scaleX != 1
                    || scaleValue.y != 1) {
              nulLMat = Math.abs(scaleX) < 1e-05
                      || Math.abs(scaleValue.y) < 1e-05;
            }
            if (!nulLMat) {
              if (!mask.isImageMask()) {
                BaseKeyframeAnimation<IShapeData, Path> maskAnimation = maskContainer
                    .getMaskPathAnimations().get(idx);
                // A single-keyframe shape mask with a null or open path is skipped without drawing
                // or counting it.
                if (maskAnimation.keyframesWrapper.getKeyframeCount() == 1 && (
                        maskAnimation.keyframesWrapper.getCurrentValue() == null
                                || !maskAnimation.keyframesWrapper.getCurrentValue()
                                .isClosed())) {
                  continue;
                }
                p = maskAnimation
                    .getCurrentValue();
                maskPath.set(p);
              }
              matrix.set(parentMatrix);
              // The mask's own point transform is applied before parentMatrix when mapping mask
              // points.
              matrix.preConcat(trans.getMatrix(layerModel.getTransform(), layerModel.getTransform()));
            }
            // Feather is multiplied by the parent matrix scale, giving device pixels. Example:
            // feather 4 under scale 2 extends the path by 8. If the extended path has zero width
            // or height, the mask becomes degenerate.
            float feather = maskContainer.getFeatherAnimation(idx)
                    .getCurrentValue() * scale;
            if (!nulLMat && feather != 0) {
              maskPath = PathOffsetUtils.extendPath(maskPath,
                  feather);
              RectF bound = new RectF();
              maskPath.computeBounds(bound, true);
              if (bound.width() == 0 || bound.height() == 0) {
                nulLMat = true;
              }
            }
            BaseKeyframeAnimation<Float, Float> opacityBaseAnimation = maskContainer
                .getMaskOpacityAnimations().get(idx);
            if (compositeMask) {
              // Mask alpha comes from getMaskOpacityAnimations, which runs 0 to 100. The factor 2.55
              // maps 100 to 255 and 50 to 127. When not compositing, masks are drawn fully opaque.
              paint.setAlpha(
                  (int) (opacityBaseAnimation.getCurrentValue() * 2.55f));
            } else {
              paint.setAlpha(255);
            }
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            paint.setDither(false);
            BaseKeyframeAnimation<Float, Float> expandAnim = maskContainer
                .getExpansionAnimation(idx);
            BaseKeyframeAnimation<Float, Float> opac = maskContainer
                    .getOpacityAnimation(idx);
            float expValue = expandAnim.getCurrentValue();
            float opValue = opac.getCurrentValue();
            masks++;
            // A mask is drawn only while both its expansion and opacity values are below 1. Values
            // of 1 or more count the mask but draw nothing, matching hasOpaqueMask.
            if (expValue < 1 && opValue < 1) {
              if (!nulLMat) {
                if (!mask.isImageMask()) {
                  if (forMaskMode
                      == Mask.MaskMode.MaskModeSubtract) {
                    maskPath
                        .setFillType(Path.FillType.INVERSE_WINDING);
                  } else {
                    maskPath
                        .setFillType(Path.FillType.WINDING);
                  }
                  canvas.setMatrix(matrix);
                  // The draw filter clears the anti-alias flag, so mask edges stay hard.
                  canvas.setDrawFilter(
                      new PaintFlagsDrawFilter(
                          Paint.ANTI_ALIAS_FLAG, 0));
                  canvas.drawPath(maskPath, paint);
                } else {

                  // Frame relative to the layer's start, wrapped into the image sequence. Example:
                  // frame 25 with 10 frames picks frame 5. Java's remainder keeps the sign, so
                  // frames before the start come out negative.
                  long frame = composition.getFrameForProgress(getLayerProgress())
                          - layerModel.getStartFrame();
                  ImageMaskShapeData data = mask.getImageMaskData();
                  if (data != null) {
                    long layerFrame = frame % data.frameCount;
                    PointF size1 = data.isNormalized()
                            ? layerModel.getTransform()
                            .convertPoint(data.imageSize)
                            : data.imageSize;
                    Bitmap maskImage = loadMaskImage(data.imageUrl, (int) layerFrame, new MySize(size1.x, size1.y));
                    RectF r = new RectF(0, 0, size1.x, size1.y);
                    if (maskImage != null) {
                      ensureGpuImage();
                      GPUImageOpacity1Or0Filter filter = new GPUImageOpacity1Or0Filter();
                      gpuImage.setFilter(filter);
                      int w = maskImage.getWidth();
                      int h = maskImage.getHeight();
                      // Pad odd dimensions to even ones
                      boolean hasOdd = false;
                      // Odd sides are padded by one pixel through rescaling; for example, 101 by
                      // 64 becomes 102 by 64.
                      if (w % 2 != 0) {
                        hasOdd = true;
                        w = w + 1;
                      }
                      if (h % 2 != 0) {
                        hasOdd = true;
                        h = h + 1;
                      }
                      if (hasOdd) {
                        maskImage = Bitmap
                                .createScaledBitmap(
                                        maskImage, w, h,
                                        true);
                      }
                      Bitmap dst = BitmapPool
                              .obtainArgb8888(
                                      maskImage.getWidth(),
                                      maskImage.getHeight());
                      renderBitmap(gpuImage, dst, maskImage);
                      if (forMaskMode ==
                              Mask.MaskMode.MaskModeSubtract) {
                        GPUImageColorTransparentInverFilter
                                filter2 = new
                                GPUImageColorTransparentInverFilter();
                        gpuImage.setFilter(filter2);
                        // The image mask is drawn into the scratch bitmap under the mask matrix.
                        // The invert filter is applied to it in place, and the result goes onto
                        // the canvas with the mask paint.
                        Canvas subttmp = new Canvas(dbm);
                        subttmp.setMatrix(matrix);
                        subttmp.drawBitmap(dst, null, r, BitmapUtils.nearestPaint);
                        renderBitmap(gpuImage, dbm, dbm);
                        canvas.drawBitmap(dbm, 0, 0, paint);
                      } else {
                        canvas.setMatrix(matrix);
                        canvas.drawBitmap(dst, null, r, paint);
                        // Puts back the canvas matrix from the shared BitmapUtils matrix, so later
                        // drawing is not placed by this mask's matrix.
                        canvas.setMatrix(BitmapUtils.matrix);
                      }
                      BitmapPool.addToPool(dst);
                    } else {
                      AppLog.error("BaseLayer", "failed to load mask image,url:%s,frame:%d,size:%s",
                              data.imageUrl,
                              layerFrame,
                              size1);
                    }
                  }
                }
              } else {
                // A degenerate subtract mask fills the canvas with opaque white. A degenerate add
                // mask draws fully transparent colour, which leaves the canvas as it was.
                if (forMaskMode == Mask.MaskMode.MaskModeSubtract) {
                  canvas.drawARGB(255, 255, 255, 255);
                } else {
                  canvas.drawARGB(0, 0, 0, 0);
                }
              }
            }
          } finally {
            // Runs even on continue, so the shared paint's alpha and the canvas save stack are
            // restored for every mask.
            paint.setAlpha(original);
            canvas.restore();
          }

        }
        if (dbm != null) {
          BitmapPool.addToPool(dbm);
        }
        // Returns after handling the first matching mode, so the outer loop runs its body at most
        // once.
        return masks > 0;
      }
    }
    return false;
  }

  /**
   * 2D render of one layer into a renderer-sized pooled bitmap. It returns null when cancelled or
   * out of frame range, and null when the pool cannot supply a bitmap. Otherwise it draws via
   * drawNode, crops to the layer bounds mapped by matrix3, and filters the crop on the GPU if
   * effects exist. An empty crop returns the pool's placeholder.
   */
  public Bitmap renderLayerBitmap(Bitmap bitmap, int alpha, CancelFlag cancelFlag,
                                  Matrix4 matrix4, Matrix matrix3) {
    if (cancelFlag.isCancelled()) {
      return null;
    }
    prepareRender();
    final Layer3DRenderer r = composition.getRenderer();
    Bitmap bm = BitmapPool.obtainArgb8888(r.getWidth(),
            r.getHeight());
    if (bm == null) {
      Log.e("BaseLayer", "OOM on createLayerSurface");
      return null;
    }
    if (!isInFrameRange()) {
      BitmapPool.addToPool(bm);
      return null;
    }
    Canvas canvas = new Canvas(bm);

    // Combines the caller's 0 to 255 alpha with the transform opacity. Example: alpha 255 and
    // opacity 50 give 127.
    int parentAlpha = (int) (alpha / 255f * transform.getOpacity().getCurrentValue() / 100f * 255);
    final ModelContainer pool = r.getModelPool();
    drawNode(new DrawState(-1, new LayerDebugInfo(16, layerModel)), r, pool, canvas, bm, matrix3,
        matrix4, parentAlpha);
    r.renderToBitmapDefault(pool, bm);
    r.releaseContainer(pool);
    RectF source = layerModel.getLayerBounds();
    RectF boundRect = new RectF(source);
    matrix3.mapRect(boundRect);
    // Negative mapped edges fall to 0, and right and bottom are capped at the bitmap size.
    // Example: (-10, 20.6, 1200, 500) on a 1080-wide bitmap becomes (0, 21, 1080, 500).
    int forceX = 0;
    if (boundRect.left >= 0) {
      forceX = Math.round(boundRect.left);
    }
    int forceY = 0;
    if (boundRect.top >= 0) {
      forceY = Math.round(boundRect.top);
    }
    int rightPos = 0;
    if (boundRect.right >= 0) {
      rightPos = Math.round(boundRect.right);
    }
    if (rightPos > bm.getWidth()) {
      rightPos = bm.getWidth();
    }
    int bottomPos = 0;
    if (boundRect.bottom >= 0) {
      bottomPos = Math.round(boundRect.bottom);
    }
    if (bottomPos > bm.getHeight()) {
      bottomPos = bm.getHeight();
    }
    RectPool.Companion rectPool = RectPool.Companion;
    Rect zippedRect = rectPool.getInstance().obtain(forceX, forceY, rightPos, bottomPos);
    if (zippedRect.width() >= 1 && zippedRect.height() >= 1) {
      Bitmap subBitmap = Bitmap.createBitmap(bm, forceX, forceY, zippedRect.width(), zippedRect.height());
      if (hasEffects()) {
        PixelBuffer buffer = PixelBuffer
                .acquireWithoutContext(composition.getWidth(), composition.getHeight(), true);
        Bitmap midld = BitmapPool
                .obtainArgb8888(composition.getWidth(),
                        composition.getHeight());
        int pivotX = buffer.getWidth() / 2 - zippedRect.width() / 2;
        int pivotY = buffer.getHeight() / 2 - zippedRect.height() / 2;
        drawBitmapWithFilters(buffer, subBitmap, new RectF(pivotX, pivotY,
                pivotX + zippedRect.width(), pivotY + zippedRect.height()));
        buffer.makeCurrent();
        buffer.readImage(midld);
        buffer.releaseCurrent();
        PixelBuffer.releaseFromCache(buffer);
        subBitmap.recycle();
        subBitmap = Bitmap.createBitmap(midld, pivotX, pivotY, zippedRect.width(),
                zippedRect.height());
        BitmapPool.addToPool(midld);
      }
      // A supplied bitmap is stretched to the crop size first and the crop is drawn over it, so
      // the supplied bitmap acts as background; the result is a new pooled bitmap.
      if (bitmap != null && !bitmap.isRecycled()) {
        Bitmap dbm = BitmapPool
                .obtainArgb8888(subBitmap.getWidth(),
                        subBitmap.getHeight());
        Canvas canvas2 = new Canvas(dbm);
        Rect srcRect = rectPool.getInstance().obtain(0, 0, zippedRect.width(),
                zippedRect.height());
        Rect srcRect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Paint paint = BitmapUtils.smoothPaint;
        canvas2.drawBitmap(bitmap, srcRect2, srcRect, paint);
        zippedRect.set(0, 0, subBitmap.getWidth(), subBitmap.getHeight());
        canvas2.drawBitmap(subBitmap, zippedRect, srcRect, paint);
        subBitmap.recycle();
        BitmapPool.addToPool(bm);
        rectPool.getInstance().recycle(zippedRect);
        rectPool.getInstance().recycle(srcRect);
        return dbm;
      }
      BitmapPool.addToPool(bm);
      rectPool.getInstance().recycle(zippedRect);
      return subBitmap;
    }
    BitmapPool.addToPool(bm);
    return BitmapPool.placeholder;
  }

  // Alpha is in [0, 255].
  public void draw(Canvas ca, Bitmap bm, Matrix matrix, int parent, boolean save, CancelFlag flag) {
    ca.save();
    try {
      clearPostDrawActions();
      if (!isLayerVisible()) {
        return;
      }

      Bitmap dbm;
      if (save) {
        dbm = renderMatteBitmap(null, bm.getWidth(), bm.getHeight(), matrix, parent, flag);
      } else {
        dbm = renderLayerBitmap(null, parent, flag, BitmapUtils.matrix4,
            BitmapUtils.matrix);
      }
      // A cancelled render returns its bitmap to the pool before leaving, so nothing is composed.
      if (flag.isCancelled()) {
          BitmapPool.recycle(dbm);
          return;
      }
      if (dbm == null) {
        Log.e("BaseLayer", "failed to render this layer withoutmask");
        return;
      }
      applyPostDrawActions(dbm);
      // With custom blending on a non-3D layer, bm's pixels are blended into the layer bitmap and
      // bm is then erased. The composite below thus yields only the blended result.
      if (layerModel.isNot3D() && usesCustomBlend()) {
        applyBlendFilter(dbm, bm);
        bm.eraseColor(0);
        if (flag.isCancelled()) {
            BitmapPool.recycle(dbm);
            return;
        }
      }
      dstRect.set(0, 0, bm.getWidth(), bm.getHeight());
      if (!hasGpu(composition.context)) {
        // No OpenGL ES 2 on this host: the draw filter's source-over, on a canvas.
        new Canvas(bm).drawBitmap(dbm, null, dstRect, null);
        BitmapPool.recycle(dbm);
        return;
      }
      if (gpuImage == null) {
        gpuImage = new GPUImage(composition.context);
      }
      if (drawFilter == null) {
        drawFilter = new GPUImageDrawFilter();
      }
      // The draw filter carries the layer bitmap while bm is filtered onto itself. The filter's
      // bitmap is cleared afterwards, so it does not hold the recycled bitmap.
      gpuImage.setFilter(drawFilter);
      drawFilter.setBitmap(dbm);
      renderBitmap(gpuImage, bm, bm);
      drawFilter.setBitmap(null);
      BitmapPool.recycle(dbm);
    } finally {
      ca.restore();
    }
  }

  // Alpha is in [0, 255].
  public Bitmap renderMatteBitmap(Bitmap dbm, int w, int h, Matrix matrix, int parent, CancelFlag flag) {
    if (flag.isCancelled()) {
      return null;
    }
    prepareRender();
    layerMatrix.set(matrix);
    Bitmap dbm2 = BitmapPool.obtain(w, h);
    if (dbm2 == null) {
      Log.e("BaseLayer", "OOM on createLayerSurface");
      return null;
    }
    if (isInFrameRange()) {
      Canvas canvas = new Canvas(dbm2);

      if (dbm != null && !dbm.isRecycled()) {
        canvas.drawBitmap(dbm, null, new RectF(0, 0, dbm2.getWidth(), dbm2.getHeight()), BitmapUtils.smoothPaint);
      }

      // Same alpha blend as renderLayerBitmap: the parent's 0 to 255 alpha scaled by transform
      // opacity out of 100.
      int parentAlpha = (int) (parent / 255f * transform.getOpacity().getCurrentValue() / 100f * 255);

      RectF rect = layerModel.getLayerBounds();
      layerMatrix.preTranslate(rect.left, rect.top);
      layerMatrix.preConcat(transform.getMatrix(layerModel.getShapeTransform(), layerModel.getAnchorTransform()));
      drawContent(canvas, dbm2, layerMatrix, parentAlpha, flag);
      if (!flag.isCancelled() && !flag.isCancelled()) {
        flag.isCancelled();
        return dbm2;
      }
    }
    return dbm2;
  }

  public boolean isLayerVisible() {
    return layerModel.isLayerVisible();
  }

  /**
   * Subclass hook that draws the layer's content on the 2D path with the already composed matrix
   * and 0 to 255 alpha.
   */
  public abstract void drawContent(Canvas ca, Bitmap bm, Matrix matrix, int parent, CancelFlag flag);

  /**
   * Subclass hook that returns the layer's content as a bitmap for the node paths; renderToNode
   * and drawMaskedBitmaps then mask, filter and crop it.
   */
  public abstract Bitmap renderContent(Layer3DRenderer renderer, MySize size, Canvas canvas,
                                       Bitmap bm, Matrix matrix, Matrix4 matrix4);

  /**
   * Subclass hook that produces the layer content at the given pixel size; prepareBitmaps calls it
   * for faces that lack their own rendering.
   */
  public abstract Bitmap createContentBitmap(int width, int height);

  /**
   * Cache token matched by identity of the owning layer, giving one Image2DModel per layer.
   */
  public static class LayerKey implements Layer3DRenderer.ModelToken {
    public final BaseLayer owner;

    public LayerKey(BaseLayer owner) {
      this.owner = owner;
    }

    @Override
    public boolean matches(Layer3DRenderer.ModelToken other) {
      return other instanceof LayerKey
          && ((LayerKey) other).owner == owner;
    }
  }

  /**
   * Cache token for cube nodes. It matches on owner identity, array contents of the blend states
   * and the flip flag. The states array is kept by reference, so it must not be changed after the
   * key is built.
   */
  public static class MaterialCacheKey implements Layer3DRenderer.ModelToken {
    public final BaseLayer owner;
    public final short[] states;
    public final boolean flipped;

    public MaterialCacheKey(BaseLayer owner,
        short[] states, boolean flipped) {
      this.owner = owner;
      this.states = states;
      this.flipped = flipped;
    }

    @Override
    public boolean matches(Layer3DRenderer.ModelToken other) {
      if (!(other instanceof MaterialCacheKey)) return false;
      MaterialCacheKey t = (MaterialCacheKey) other;
      return t.owner == owner && Arrays.equals(t.states, states)
          && t.flipped == flipped;
    }
  }

  /**
   * Token for matte nodes with the same fields as MaterialCacheKey but its own type, so the two
   * kinds of node never share a cache entry.
   */
  public static class MatteCacheKey implements Layer3DRenderer.ModelToken {
    public final BaseLayer owner;
    public final short[] states;
    public final boolean flipped;

    public MatteCacheKey(BaseLayer owner,
        short[] states, boolean flipped) {
      this.owner = owner;
      this.states = states;
      this.flipped = flipped;
    }

    @Override
    public boolean matches(Layer3DRenderer.ModelToken other) {
      if (!(other instanceof MatteCacheKey)) return false;
      MatteCacheKey t = (MatteCacheKey) other;
      return t.owner == owner
          && t.flipped == flipped
          && Arrays.equals(states, t.states);
    }
  }

}
