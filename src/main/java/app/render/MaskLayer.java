/*
 * Wraps each shape group of a ShapeLayer model in a ShapeGroupDrawable and renders the groups
 * either onto Android canvases or as models for a 3D renderer. On the 3D path, a zero sum of
 * thickness and offsetX gives each group a flat MatteNode; any other sum gives an extruded
 * BorderLayer with face and stroke meshes. Models are cached in the renderer under MaskKey or
 * PathKey tokens and reused when a token matches. DrawState dirty flags decide whether a reused
 * model gets only a new transform and alpha or a full rebuild, and bitmap work runs later in
 * callbacks queued on the model. A composition-sized maskTexture is shared by every group of the
 * layer, and renderToNode rasterizes the whole layer, optionally passing it through an offscreen
 * pixel buffer for masking and effects.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.model.DrawState;
import com.airbnb.lottie.model.content.ShapeGroup;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.model.layer.ShapeLayer;
import com.airbnb.lottie.persist.Point3D;
import com.badlogic.gdx.math.Matrix4;
import com.google.android.filament.Texture;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageMaskFilter;

import callback.ResultCallback;

import app.cube.CubeLayer;

import cube.BorderLayer;
import cube.Image2DModel;
import cube.Layer3DRenderer;
import cube.MatteNode;
import cube.ModelContainer;
import cube.RenderUtils;
import cube.TextureCache;

import app.curve.PathOffsetUtils;

import renderer.ContentDrawable;
import renderer.RendererBase;
import renderer.ShapeGroupDrawable;

import app.lorrelin.BitmapPool;
import app.lorrelin.PerfTracer;

import app.gl.OffscreenFramebuffer;

import app.gl.util.PixelBuffer;

import pool.RectPool;
import cube.RenderState;

/**
 * Layer that renders the shape groups of its layer model.
 */
public class MaskLayer extends BaseLayer {
    /**
     * One drawable per shape group passed to addContent, kept in insertion order; drawContent and
     * renderFilamentLayer both walk it in this order.
     */
    public final List<ShapeGroupDrawable> contents = new ArrayList<>();
    /**
     * Shared scratch rect that drawContentBitmap overwrites on every call with the truncated
     * integer content bounds.
     */
    public final Rect rect = new Rect();
    public final RectF rectF = new RectF();
    /**
     * Scratch translation reused by renderContent; the matrix parameter of drawContent shadows
     * this field inside that method.
     */
    public final Matrix matrix = new Matrix();
    /**
     * Set by renderContent to the layer bounds relative to the model origin, truncated to ints and
     * grown by one pixel on each side.
     */
    public final Rect boundsRect = new Rect();
    public final RectF boundsRectF = new RectF();

    /**
     * Each addContent call also reapplies the current layer progress, so every drawable starts out
     * in step with the layer.
     */
    public MaskLayer(ShapeLayer layerModel) {
        super(layerModel);
        for (ShapeGroup shapeGroup : layerModel.getShapeGroups()) {
            addContent(shapeGroup);
        }
    }

    /**
     * The cancel flag is checked before each group, so a cancel stops only the groups not yet
     * drawn; groups already drawn stay on the canvas.
     */
    @Override
    public void drawContent(@NonNull Canvas canvas, Bitmap bitmap, Matrix matrix,
                  int parentAlpha, CancelFlag cancelFlag) {
        for (ShapeGroupDrawable contentDrawable : contents) {
            if (cancelFlag.isCancelled()) {
                break;
            }
            contentDrawable.draw(canvas, bitmap, matrix, parentAlpha);
        }
    }

    /**
     * Adds nothing to keyPaths, so this layer reports no child key paths for its shape groups.
     */
    @Override
    public void collectChildKeyPaths(KeyPath apply, int depth, List<KeyPath> keyPaths, KeyPath fullPath) {
    }

    /**
     * Draws every group into a bitmap with a 20-pixel margin, then crops out exactly the layer
     * bounds and returns that crop. The caller's bitmap is reused when it is large enough;
     * otherwise a pooled bitmap is used and then returned to the pool.
     */
    @Override
    public Bitmap renderContent(Layer3DRenderer renderer, MySize viewSize, Canvas canvas, Bitmap bmpContent,
                    Matrix parentMatrix, Matrix4 parentMatrix4) {
        // Check if bitmap is too small
        RectF boundsTmp = getLayerBounds();
        RectF modelBounds = layerModel.getLayerBounds();
        boundsTmp.offset(-modelBounds.left, -modelBounds.top);
        // Example: bounds 0.5,0,100.5,50 after the offset give boundsRect -1,-1,101,51, which is
        // 102 by 52 pixels.
        boundsRect.set((int) boundsTmp.left - 1, (int) boundsTmp.top - 1, (int) boundsTmp.right + 1, (int) boundsTmp.bottom + 1);
        Bitmap drawBitmap;
        // The content is drawn at offset 20, so it fits only if the bitmap is at least 20 pixels
        // larger than boundsRect in each direction. Example: a 102-pixel width needs a bitmap at
        // least 122 wide.
        if (boundsRect.width() > bmpContent.getWidth() - 20 || boundsRect.height() > bmpContent.getHeight() - 20) {
            // Create a larger bitmap with margin
            int w = boundsRect.width() + 20;
            int h = boundsRect.height() + 20;
            // A new canvas is needed because the caller's canvas draws into bmpContent, not into
            // the pooled bitmap.
            drawBitmap = BitmapPool.obtainArgb8888(w, h);
            canvas = new Canvas(drawBitmap);
        } else {
            // The caller's canvas is kept here; in renderToNode that canvas wraps the same bitmap.
            // The bitmap is cleared first so that earlier pixels do not show through the crop.
            bmpContent.eraseColor(Color.TRANSPARENT);
            drawBitmap = bmpContent;
        }
        // The shift moves boundsRect.left to x = 20 in drawBitmap. Example: left -1 gives deltaX
        // 21.
        float deltaX = -boundsRect.left + 20;
        float deltaY = -boundsRect.top + 20;
        matrix.setTranslate(deltaX, deltaY);
        // Groups are drawn at full alpha with the default cancel flag, so none are skipped.
        drawContent(canvas, drawBitmap, matrix, 255, CancelFlag.DEFAULT);

        // Extract the content bitmap
        Bitmap contentBitmap = Bitmap.createBitmap(drawBitmap, (int) (boundsRect.left + deltaX), (int) (boundsRect.top + deltaY),
                boundsRect.width(), boundsRect.height());
        // Bitmap.createBitmap may return its source; the pooled bitmap goes back to the pool only
        // when the crop is a separate bitmap.
        if (drawBitmap != bmpContent && contentBitmap != drawBitmap) {
            BitmapPool.addToPool(drawBitmap);
        }
        return contentBitmap;
    }

    @Override
    public RectF getLayerBounds() {
        return layerModel.getLayerBounds();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
    }

    @Override
    public Bitmap createContentBitmap(int width, int height) {
        return null;
    }

    /**
     * A group added twice gets two drawables; findContent returns the first of them.
     */
    public void addContent(ShapeGroup shapeGroup) {
        ShapeGroupDrawable contentDrawable = new ShapeGroupDrawable(this, shapeGroup);
        contents.add(contentDrawable);
        // Reapplies the layer's current progress so the new drawable matches the frame already
        // shown.
        setProgress(getLayerProgress());
    }

    /**
     * Composition-sized mask texture shared by all groups of this layer; it is null when no mask
     * is needed or after the renderer listener has released it.
     */
    public Texture maskTexture;
    /**
     * Always returns true. The texture is created through RenderUtils.createMaskTexture and
     * uploaded separately by updateBitmapCache.
     */
    public boolean ensureMaskTexture(Layer3DRenderer renderer) {
        MySize size = composition.getSize();
        // The texture is kept only while its level-0 size equals composition.getSize()'s size. Any size change
        // releases it and creates a new one.
        boolean reuse = maskTexture != null && maskTexture.getWidth(0) == size.width && maskTexture.getHeight(0) == size.height;
        if (reuse) {
            return true;
        } else {
            if (maskTexture != null) {
                // The old texture is released before a replacement is created, so only one texture
                // is held at a time.
                TextureCache.Instance.get().release(maskTexture, renderer.engine);
            }
        }

        maskTexture = RenderUtils.createMaskTexture(size.width, size.height, renderer.engine, true);
        // A new listener is registered every time a texture is created. When it runs, it releases
        // whatever maskTexture holds at that moment and sets the field to null.
        renderer.addListener(new ResultCallback<Layer3DRenderer>() {
            @Override
            public void onResult(Layer3DRenderer target) {
                if (maskTexture != null) {
                    TextureCache.Instance.get().release(maskTexture, target.engine);
                    maskTexture = null;
                }
            }
        });
        return true;
    }

    /**
     * Handles the flat case for one group. It finds or creates a MatteNode, updates its transform
     * and opacity on every call, and redraws the group bitmap only when the node is new or the
     * state is dirty. The finally block applies the mask state and releases matrix4 even on an
     * early return.
     */
    public void drawMaskContent(DrawState drawState, boolean hasMask, Layer3DRenderer renderer, ModelContainer modelContainer,
            Matrix4 parentMatrix4, int parentAlpha, ShapeGroupDrawable contentDrawable, short[] blendStates) {
        // This pooled rect is captured by the callback queued below, so it must remain valid until
        // that callback runs.
        RectF boundsTmp = RectPool.instance.get().obtain(0, 0, 0, 0);
        // matrix4 is borrowed from the RenderState on top of the stack and handed back to the same
        // stack top in the finally block.
        RenderState engine = RenderState.matrixStack.peek();
        Matrix4 matrix4 = engine.getMatrix();
        MatteNode matteNode = null;
        try {
            ShapeGroup shapeGroup = contentDrawable.getShapeGroup();
            boolean inverted = isInverted(contentDrawable);
            MaskKey token = new MaskKey(shapeGroup, blendStates, inverted);
            // Returns the cached node whose token matches, or null, which leads to a new node.
            matteNode = (MatteNode) renderer.takeModel(token);

            boolean changed = false;
            if (matteNode == null) {
                // The new node is registered both in the container for this frame and in the
                // renderer under the token, so the next frame's takeModel can find it.
                matteNode = new MatteNode(renderer, this.renderState, blendStates, inverted);
                modelContainer.addModel(matteNode);
                renderer.addModel(token, matteNode);
                changed = true;
            } else {
                modelContainer.addModel(matteNode);
            }

            // Check rebuild
            if (matteNode.consumeUpdate()) {
                drawState.markContentDirty();
            }

            // Set matrix values
            matrix4.idt();
            final Path pathTmp = contentDrawable.getPath(matrix4, !layerModel.isCacheable());

            // libGDX mulLeft stores parent × matrix4, so the group transform is applied first and
            // the parent transform second.
            matrix4.mulLeft(parentMatrix4);
            matteNode.setTransform2(matrix4.getValues());

            // Set alpha values
            float layerOpacity = (float) parentAlpha / 255f * contentDrawable.getOpacity() / 255f;
            final boolean[] hasZOffsets = getEnabledBuffers();
            // setScale is called on the same node for index 0 and then for index 1, so the value
            // from index 1 is the one that remains. Example: {true, false} sets 1 and then
            // layerOpacity.
            for (int i = 0; i <= 1; i++) {
                if (hasZOffsets[i]) {
                    matteNode.setScale(1);
                } else {
                    matteNode.setScale(layerOpacity);
                }
            }

            // Check for changes
            boolean layerUpdated = drawState.isLayerContentDirty() || drawState.isValueDirty(shapeGroup);
            // When neither the whole state nor this group is dirty and the node is not new, only
            // the matrix and opacity are updated and the cached textures are kept.
            if (!layerUpdated && !changed) {
                return;
            }
            // A style-only change on an existing node keeps its current textures, having already
            // updated the transform and opacity above.
            if (!changed && drawState.isOnlyStyleDirty(shapeGroup)) {
                return;
            }

            applyMaterialParams(matteNode);

            // The bounds are in path coordinates, because matrix4 was the identity when getPath
            // ran.
            pathTmp.computeBounds(boundsTmp, true);
            List<ContentDrawable> drawables = contentDrawable.getDrawables();
            float maxBorderWidth = 0;
            // Bounds grow by half the widest stroke on each side. Example: a 100 by 40 path with a
            // 6-pixel stroke becomes 106 by 46.
            for (int i = drawables.size() - 1; i >= 0; i--) {
                RendererBase drawable = (RendererBase) drawables.get(i);
                if (drawable.getStrokeWidth() > maxBorderWidth) {
                    maxBorderWidth = drawable.getStrokeWidth();
                }
            }
            boundsTmp.left -= maxBorderWidth / 2;
            boundsTmp.top -= maxBorderWidth / 2;
            boundsTmp.right += maxBorderWidth / 2;
            boundsTmp.bottom += maxBorderWidth / 2;
            // Each dimension is rounded and clamped to at least 1, so an empty path still gets a
            // valid bitmap.
            Bitmap bmpContent = BitmapPool.obtainArgb8888(Math.max(1, Math.round(boundsTmp.width())),
                    Math.max(1, Math.round(boundsTmp.height())));
            // The translation moves the bounds' top-left corner to the origin of bmpContent; the
            // matrix is returned to the stack top right after use.
            Matrix matrixTmp = RenderState.matrixStack.peek().acquireMatrix();
            matrixTmp.setTranslate(-boundsTmp.left, -boundsTmp.top);
            Canvas canvasTmp = new Canvas(bmpContent);
            contentDrawable.drawShape(canvasTmp, bmpContent, matrixTmp);
            RenderState.matrixStack.peek().releaseMatrix(matrixTmp);
            matteNode.updateRect(boundsTmp, true, getRenderConfig().hasBackFace());
            final MatteNode modelTmp = matteNode;
            // Face bitmaps are built later in a callback on the node, which captures bmpContent,
            // boundsTmp and the node.
            matteNode.addNormalCallback(new Runnable() {
                @Override
                public void run() {
                    renderContentBitmaps(bmpContent, boundsTmp, modelTmp);
                }
            });
        } finally {
            // Runs on every exit path once a node exists. With hasMask set, the node gets
            // maskTexture, which may be null if no texture was created.
            if (matteNode != null) {
                if (hasMask) {
                    matteNode.enableMasks();
                    matteNode.setFaceMaskTexture(maskTexture);
                } else {
                    matteNode.clearMasks();
                }
            }
            RenderState.matrixStack.peek().release(matrix4);
        }
    }

    /**
     * Handles the extruded case for one group. It finds or creates a BorderLayer, sets its
     * transform and per-face alpha, rebuilds fill and stroke meshes when the geometry changes, and
     * queues texture rendering when the layer is new or its stroke or geometry is dirty.
     */
    public void drawPathContent(DrawState drawState, float thickness, float offsetX, Layer3DRenderer renderer,
                                ModelContainer modelContainer, Canvas canvas, Matrix4 parentMatrix4,
                                Bitmap bmpContent, int parentAlpha, ShapeGroupDrawable contentDrawable, short[] blendStates) {
        RectF boundsTmp = new RectF();
        RectF contentRect = new RectF();
        RectF contentRect2 = new RectF();

        RenderState engine = RenderState.matrixStack.peek();
        Matrix4 matrix4 = engine.getMatrix();
        try {
            // releaseResources runs at the start of every call, before any lookup.
            releaseResources();
            BorderLayer borderLayer = null;
            CubeLayer renderConfig = getRenderConfig();
            ShapeGroup shapeGroup = contentDrawable.getShapeGroup();
            boolean inverted = isInverted(contentDrawable);
            List<ContentDrawable> drawables = contentDrawable.getDrawables();
            boolean simplePath = contentDrawable.needsCopy();
            // Stroke borders are requested only when the group has drawables and needsCopy() is
            // false.
            boolean hasBorder = drawables.size() > 0 && !simplePath;
            boolean hasShading = contentDrawable.isSolid() || renderConfig.hasFrontFace() || renderConfig.hasBackFace()
                    || (drawables.size() == 0 && renderConfig.hasAnyEnabledLayer());
            boolean hasFill = contentDrawable.isFilled();
            float[] faceValues = renderConfig.getFaceAngles();
            final boolean[] hasZOffsets = getEnabledBuffers();
            // Any change in these inputs produces a token that fails to match the cached one, so
            // takeModel returns null and a new BorderLayer is built.
            PathKey token = new PathKey(contentDrawable, drawables, hasBorder, hasShading, blendStates, faceValues,
                    hasZOffsets, inverted);
            borderLayer = (BorderLayer) renderer.takeModel(token);
            boolean changed = false;
            if (borderLayer == null) {
                borderLayer = new BorderLayer(renderer, this.renderState, blendStates, inverted, drawables.size(), hasBorder);
                renderer.addModel(token, borderLayer);
                modelContainer.addModel(borderLayer);
                changed = true;
            } else {
                // Unlike drawMaskContent, a reused layer with no dirty state returns here, before
                // its transform and face alphas are set, so it keeps the previous values.
                modelContainer.addModel(borderLayer);
                // Check rebuild
                if (borderLayer.consumeUpdate()) {
                    drawState.markContentDirty();
                }
                boolean layerUpdated = drawState.isLayerContentDirty() || drawState.isValueDirty(shapeGroup);
                if (!layerUpdated) {
                    return;
                }
            }
            applyMaterialParams(borderLayer);

            // Set matrix values
            matrix4.idt();
            final Path pathTmp = contentDrawable.getPath(matrix4, !layerModel.isCacheable());
            matrix4.mulLeft(parentMatrix4);
            borderLayer.setTransform2(matrix4.getValues());

            // Set alpha values
            float layerOpacity = (float) parentAlpha / 255f * contentDrawable.getOpacity() / 255f;
            // Each of the six faces with its z-offset buffer enabled stays fully opaque; every
            // other face takes the layer opacity.
            for (int i = 0; i < 6; i++) {
                if (!hasZOffsets[i]) {
                    borderLayer.setFaceAlpha(i, layerOpacity);
                } else {
                    borderLayer.setFaceAlpha(i, 1);
                }
            }

            if (!changed && drawState.isOnlyStyleDirty(shapeGroup)) {
                return;
            }

            // Compute the bounds of current child
            pathTmp.computeBounds(boundsTmp, true);
            // Each dimension is forced to at least one unit, so a straight line still gets a
            // non-empty mesh and bitmap.
            if (boundsTmp.width() < 1) {
                boundsTmp.right = boundsTmp.left + 1;
            }
            if (boundsTmp.height() < 1) {
                boundsTmp.bottom = boundsTmp.top + 1;
            }

            // A reused layer for a needsCopy path is removed and replaced rather than updated, and
            // the matrix just computed and the material parameters are applied to the new layer.
            if (simplePath && !changed) {
                // Rebuild
                modelContainer.removeModel(borderLayer);
                renderer.removeModel(borderLayer);

                borderLayer = new BorderLayer(renderer, this.renderState, blendStates, inverted, drawables.size(), hasBorder);
                modelContainer.addModel(borderLayer);
                renderer.addModel(token, borderLayer);
                borderLayer.setTransform2(matrix4.getValues());
                applyMaterialParams(borderLayer);
                changed = true;
            }

            // contentRect holds the path bounds before any stroke growth; each stroke below grows
            // a copy of it by its own width.
            contentRect.set(boundsTmp);
            float maxBorderWidth = 0;
            for (int i = drawables.size() - 1; i >= 0; i--) {
                RendererBase drawable = (RendererBase) drawables.get(i);
                if (drawable.getStrokeWidth() > maxBorderWidth) {
                    maxBorderWidth = drawable.getStrokeWidth();
                }
            }
            // Truncated to an int. Example: a widest stroke of 5 gives 2, so contours are offset
            // inward by 2.
            int halfBorderWidth = (int) (maxBorderWidth / 2);

            // Textures are re-rendered only when the layer is new or the stroke or geometry is
            // dirty; alpha changes alone do not trigger this.
            if (changed || drawState.isStrokeDirty(shapeGroup) || drawState.isGeometryDirty(shapeGroup)) {
                final BorderLayer modelTmp = borderLayer;
                final List<ContentDrawable> drawablesTmp = drawables;
                borderLayer.addNormalCallback(new Runnable() {
                    @Override
                    public void run() {
                        renderStrokeContent(renderer, modelTmp, contentDrawable, boundsTmp, drawablesTmp, contentRect);
                    }
                });
            }
            // A PathMeasure starts on the path's first contour, so closed describes only that
            // first contour.
            final PathMeasure pathMeasure = new PathMeasure(pathTmp, false);
            boolean closed = pathMeasure.isClosed();

            ShapeLayer shapeLayer = (ShapeLayer) layerModel;
            List<List<PointF>> pathPoints = null;
            List<List<PointF>> groupPath = null;
            // pathPoints and groupPath are filled only on this branch, and the uses below sit
            // behind the same condition.
            if (changed || drawState.isGeometryDirty(shapeGroup)) {
                if (hasFill) {
                    // Read cached contours
                    groupPath = shapeLayer.getGroupPaths(shapeGroup);
                    // Contours and their offsets are cached on the ShapeLayer, keyed by the group
                    // and by the offset -halfBorderWidth.
                    pathPoints = shapeLayer.getCachedPaths(shapeGroup, -halfBorderWidth);
                }
                // The base contours are cached but this offset is missing, so only the offset is
                // computed and then cached.
                if (groupPath != null && groupPath.size() >= 1) {
                    if (pathPoints == null || pathPoints.size() < 1) {
                        // Offset the cached contours
                        pathPoints = new ArrayList<>();
                        PathOffsetUtils.offsetContours(groupPath, pathPoints, -halfBorderWidth, closed);
                        shapeLayer.cachePaths(shapeGroup, -halfBorderWidth, pathPoints);
                    }
                } else {
                    groupPath = new ArrayList<>();
                    pathPoints = new ArrayList<>();
                    // Both contour sets come straight from the path with a 0.5 tolerance; they are
                    // stored in the cache only for filled groups.
                    PathOffsetUtils.collectOffsetContours(pathTmp, -halfBorderWidth, groupPath, pathPoints, 0.5f);
                    if (hasFill) {
                        shapeLayer.putShapeGroupCache(shapeGroup, groupPath);
                        shapeLayer.cachePaths(shapeGroup, -halfBorderWidth, pathPoints);
                    }
                }
            }
            // Thickness and offset are applied on every call that reaches this point, even when
            // the meshes are kept.
            borderLayer.updateThickness(boundsTmp, thickness, offsetX, closed);
            // Create top / bottom / inner mesh
            if (changed || drawState.isGeometryDirty(shapeGroup)) {
                borderLayer.applyTokenFilter(drawables);
                borderLayer.setAngles(faceValues);
                // An empty offset result removes the layer from the container and the renderer and
                // returns before any stroke mesh is built.
                if (pathPoints.size() < 1) {
                    LogUtil.error("BaseLayer", "failed to offset path");
                    modelContainer.removeModel(borderLayer);
                    renderer.removeModel(borderLayer);
                    return;
                } else if (hasShading) {
                    borderLayer.buildCurveMesh(pathPoints, hasZOffsets);
                }
            }
            if (drawables.size() > 0) {
                if (changed || drawState.isGeometryDirty(shapeGroup)) {
                    // Build stroke mesh
                    for (ContentDrawable stroke : drawables) {
                        // Example: a 7-pixel stroke gives -7 / 2 = -3 in integer division, so
                        // contentRect 0,0,100,50 becomes -3,-3,103,53.
                        int maxBorderWidthTmp = Math.round(((RendererBase) stroke).getStrokeWidth());
                        contentRect2.set(contentRect);
                        insetRect(contentRect2, -maxBorderWidthTmp / 2);
                        // Border curves for filled groups are cached per group and stroke width;
                        // for unfilled groups they are rebuilt on every pass.
                        if (hasFill) {
                            List<Pair<List<List<PointF>>, List<List<PointF>>>> curveGroups =
                                    shapeLayer.getCachedPairs(shapeGroup, maxBorderWidthTmp);
                            if (curveGroups == null) {
                                curveGroups = new ArrayList<>(2);
                                PathOffsetUtils.buildBorderCurves(groupPath, curveGroups, closed, maxBorderWidthTmp);
                                shapeLayer.cachePairs(shapeGroup, maxBorderWidthTmp, curveGroups);
                            }
                            borderLayer.buildBorderMesh(stroke, contentRect2, curveGroups, hasZOffsets);
                        } else {
                            List<List<PointF>> groupPathTmp = groupPath;
                            List<Pair<List<List<PointF>>, List<List<PointF>>>> curveGroups = new ArrayList<>(2);
                            PathOffsetUtils.buildBorderCurves(groupPathTmp, curveGroups, closed, maxBorderWidthTmp);
                            borderLayer.buildBorderMesh(stroke, contentRect2, curveGroups, hasZOffsets);
                        }
                    }
                }
                // Set alpha
                for (ContentDrawable stroke : drawables) {
                    float alpha = (float) ((RendererBase) stroke).getAlpha() / 255f;
                    borderLayer.setTokenFaceAlpha((RendererBase) stroke, 0, alpha);
                    borderLayer.setTokenFaceAlpha((RendererBase) stroke, 1, alpha);
                    for (int j = 2; j < 6; j++) {
                        if (hasZOffsets[j]) {
                            borderLayer.setTokenFaceAlpha((RendererBase) stroke, j, 1);
                        } else {
                            borderLayer.setTokenFaceAlpha((RendererBase) stroke, j, alpha);
                        }
                    }
                }
            }
        } finally {
            RenderState.matrixStack.peek().release(matrix4);
        }
    }

    /**
     * The float bounds are truncated to ints in the shared rect field before the drawable draws
     * into the bitmap.
     */
    public void drawContentBitmap(Bitmap bitmap, RendererBase rendererBase, RectF contentRect) {
        Canvas canvas = new Canvas(bitmap);
        rect.set((int) contentRect.left, (int) contentRect.top, (int) contentRect.right, (int) contentRect.bottom);
        rendererBase.draw(canvas, bitmap, rect);
    }

    public void drawContentInto(Bitmap bitmap, ShapeGroupDrawable contentDrawable) {
        Canvas canvas = new Canvas(bitmap);
        contentDrawable.drawInto(canvas, bitmap);
    }

    /**
     * A positive d shrinks the rect and a negative d grows it. Example: d = -3 turns 0,0,10,10
     * into -3,-3,13,13.
     */
    public void insetRect(RectF bounds, float d) {
        bounds.left += d;
        bounds.right -= d;
        bounds.top += d;
        bounds.bottom -= d;
    }

    /**
     * Compares by identity and returns the first match, or null when no drawable wraps this group.
     */
    public ShapeGroupDrawable findContent(ShapeGroup shapeGroup) {
        for (ShapeGroupDrawable contentDrawable : contents) {
            if (contentDrawable.getShapeGroup() == shapeGroup) {
                return contentDrawable;
            }
        }
        return null;
    }

    /**
     * Uses the sign of the product of the three scale factors. Example: scale (-1, 1, 1) gives -1,
     * which is inverted when no flip is reported. A zero product counts as not negative.
     */
    public boolean isInverted(ShapeGroupDrawable contentDrawable) {
        boolean flipped = hasFlippedTransform();
        Point3D scale = contentDrawable.getState().transform.getScale();
        float value = scale.x * scale.y * scale.z;
        // When hasFlippedTransform() reports true, the result is flipped, so a mirrored scale counts as not
        // inverted.
        if (flipped) {
            return !(value < 0);
        } else {
            return value < 0;
        }
    }

    /**
     * With a mask, draws the full layer into a composition-sized bitmap and uploads it into
     * maskTexture. ensureMaskTexture runs first so the upload target exists and matches that size.
     * Without a mask, the texture is released.
     */
    public void updateBitmapCache(Layer3DRenderer renderer) {
        if (hasMaskOrParent(true)) {
            // Create the mask bitmap
            MySize size = composition.getSize();
            Bitmap bitmap = BitmapPool.obtainArgb8888(size.width, size.height);
            Canvas canvas = new Canvas(bitmap);
            ensureMaskTexture(renderer);
            drawLayerContent(canvas, bitmap, BitmapUtils.matrix, false);
            RenderUtils.uploadBitmap(renderer.engine, maskTexture, bitmap);
        } else {
            if (maskTexture != null) {
                TextureCache.Instance.get().release(maskTexture, renderer.engine);
                maskTexture = null;
            }
        }
    }

    /**
     * Fills the front slot (0) and back slot (1) of the node. A face that is not configured takes
     * the raw bitmap; a configured face whose render returns null gets the invalid-index flag.
     */
    public void renderContentBitmaps(Bitmap bitmap, RectF boundsTmp, MatteNode modelTmp) {
        CubeLayer renderConfig = getRenderConfig();
        int[] flags = new int[2];
        Bitmap[] bitmaps = new Bitmap[2];
        final boolean hasEffects = hasEffects();
        // Draw the content bitmap
        if (!renderConfig.hasFrontFace()) {
            bitmaps[0] = bitmap;
            flags[0] = RenderUtils.getZero();
        } else {
            bitmaps[0] = renderConfig.renderFrontFace(bitmap, (int) boundsTmp.width(), (int) boundsTmp.height());
            if (bitmaps[0] != null) {
                flags[0] = renderConfig.isFrontFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero();
            } else {
                flags[0] = RenderUtils.getInvalidIndex();
            }
        }
        if (!renderConfig.hasBackFace()) {
            if (renderConfig.hasFrontFace()) {
                bitmaps[1] = bitmap;
                flags[1] = RenderUtils.getZero();
            } else {
                // With neither face configured, the back slot has no bitmap and its flag keeps the
                // array default of 0.
                bitmaps[1] = null;
            }
        } else {
            bitmaps[1] = renderConfig.renderBackFace(bitmap, (int) boundsTmp.width(), (int) boundsTmp.height());
            if (bitmaps[1] != null) {
                flags[1] = renderConfig.isBackFaceReady() ? RenderUtils.getOne() : RenderUtils.getZero();
            } else {
                flags[1] = RenderUtils.getInvalidIndex();
            }
        }
        // Draw effects
        if (hasEffects) {
            bitmaps[0] = applyFilters(bitmaps[0], boundsTmp);
            if (bitmaps[1] != null) {
                bitmaps[1] = applyFilters(bitmaps[1], boundsTmp);
            }
        }
        // A mask forces both flags to getOne(), replacing whatever flags the face rendering set.
        if (hasMaskOrParent(true)) {
            // Apply mask
            flags[0] = RenderUtils.getOne();
            flags[1] = RenderUtils.getOne();
        }
        resolveTextureStates(bitmaps, flags);
        modelTmp.setMaskBitmaps(bitmaps[0], bitmaps[1], flags[0], flags[1]);
    }

    public void renderStrokeContent(Layer3DRenderer renderer, BorderLayer modelTmp, ShapeGroupDrawable contentDrawable,
                                    RectF boundsTmp, List<ContentDrawable> drawables, RectF contentRect) {
        final boolean[] hasZOffsets = getEnabledBuffers();
        CubeLayer renderConfig = getRenderConfig();
        // The fill bitmap is drawn only when at least one of the front and back faces is missing.
        // With both present, bitmap stays null and fillBitmapsForRect receives null.
        boolean needRender = renderConfig.hasFrontFace() && renderConfig.hasBackFace() ? false : true;
        int defaultFlag = contentDrawable.isSolid() ? RenderUtils.getZero() : RenderUtils.getOne();
        Bitmap bitmap = null;
        // Draw the fill bitmap
        if (needRender) {
            bitmap = BitmapPool.obtainArgb8888((int) boundsTmp.width(), (int) boundsTmp.height());
            drawContentInto(bitmap, contentDrawable);
            // When drawn, the fill bitmap also decides the default flag from transparency,
            // replacing the choice based on isSolid.
            bitmap = BaseLayer.downscaleBitmap(bitmap, true);
            defaultFlag = contentDrawable.isTransparent() ? RenderUtils.getOne() : RenderUtils.getZero();
        }
        boolean isFront = true;
        int[] flags = new int[6];
        Bitmap[] bitmaps = new Bitmap[6];
        // Fills all six slots for a rect the size of the truncated bounds; slots 0 and 1 may be
        // overridden below.
        fillBitmapsForRect(renderer, new Rect(0, 0, (int) boundsTmp.width(), (int) boundsTmp.height()), isFront, bitmap, bitmaps, hasZOffsets, flags);

        if (!hasZOffsets[0]) {
            bitmaps[0] = bitmap;
            flags[0] = defaultFlag;
        }
        // Slot 1 takes the fill bitmap only when its own buffer is off and slot 0's buffer is on.
        if (!hasZOffsets[1] && hasZOffsets[0]) {
            bitmaps[1] = bitmap;
            flags[1] = defaultFlag;
        }
        // Mask flags are forced only for 2D layers; 3D layers keep the flags computed above.
        if (!layerModel.is3D() && hasMaskOrParent(true)) {
            // Apply mask
            flags[0] = RenderUtils.getOne();
            flags[1] = RenderUtils.getOne();
        }
        resolveTextureStates(bitmaps, flags);
        modelTmp.updateTextures(bitmaps, flags);

        // Build border textures
        if (drawables.size() > 0) {
            Bitmap[] bitmapsBorder = new Bitmap[6];
            int[] flagsBorder = new int[6];
            System.arraycopy(bitmaps, 0, bitmapsBorder, 0, 6);
            System.arraycopy(flags, 0, flagsBorder, 0, 6);
            bitmapsBorder[1] = null;
            flagsBorder[1] = RenderUtils.getZero();
            RectF contentRect2 = new RectF();
            for (ContentDrawable stroke : drawables) {
                float strokeWidth = ((RendererBase) stroke).getStrokeWidth();
                contentRect2.set(contentRect);
                // The stroke bitmap covers the content bounds grown by half the stroke width, so
                // the outer half of the stroke fits.
                insetRect(contentRect2, -strokeWidth / 2f);
                bitmap = BitmapPool.obtainArgb8888((int) contentRect2.width(), (int) contentRect2.height());
                drawContentBitmap(bitmap, (RendererBase) stroke, contentRect2);
                bitmap = BaseLayer.downscaleBitmap(bitmap, true);
                bitmapsBorder[0] = bitmap;
                flagsBorder[0] = RenderUtils.getZero();
                resolveTextureStates(bitmapsBorder, flagsBorder);
                modelTmp.updateBorderTextures(stroke, bitmapsBorder, flagsBorder);
            }
        }
    }

    /**
     * Draws the layer's masks into a bitmap the size of the pixel buffer, then runs a mask filter
     * over the framebuffer's color texture inside the pixel buffer context.
     */
    @Override
    public void applyLayerMask(PixelBuffer pixelBuffer, OffscreenFramebuffer framebuffer, RectF rectf,
                  boolean invert) {
        PerfTracer.get().begin("applyLayerMask");
        pixelBuffer.makeCurrent();
        // Blits between the pixel buffer and the framebuffer, using the framebuffer's id and size,
        // while the buffer's context is current.
        pixelBuffer.blitToFramebuffer(framebuffer.getFramebufferId(), framebuffer.getWidth(), framebuffer.getHeight());
        pixelBuffer.releaseCurrent();
        // Get the clip mask bitmap
        Bitmap mask = BitmapPool.obtain(pixelBuffer.getWidth(), pixelBuffer.getHeight());
        Canvas canvas = new Canvas(mask);
        GPUImageMaskFilter maskFilter = new GPUImageMaskFilter();
        RectF layerBounds = getLayerBounds();
        RectF modelBounds = layerModel.getLayerBounds();
        // In this class getLayerBounds() returns the model's bounds, so when both calls give equal
        // rects the terms cancel and the offset is rectf's own left and top.
        float expectedLeft = rectf.left - layerBounds.left + modelBounds.left;
        float expectedTop = rectf.top - layerBounds.top + modelBounds.top;
        translateMatrix.setTranslate(expectedLeft, expectedTop);
        boolean hasMask = drawMasksAndParent(canvas, mask, translateMatrix, false, invert, true);
        // Without a usable mask, the filter is not applied; the tracer is ended on this path as
        // well as at the end, to balance begin.
        if (!hasMask) {
            LogUtil.error("BaseLayer", "no valid mask");
            PerfTracer.get().end();
            return;
        }
        // Apply mask to the canvas bitmap texture
        pixelBuffer.makeCurrent();
        maskFilter.setBitmap(mask);
        // The filter runs on the framebuffer's color texture, after which the filter is destroyed
        // and the mask bitmap goes back to the pool.
        pixelBuffer.applyFilterTexture(maskFilter, framebuffer.getColorTextureId());
        maskFilter.destroy();
        BitmapPool.addToPool(mask);
        pixelBuffer.releaseCurrent();
        PerfTracer.get().end();
    }

    /**
     * Builds the layer matrix, refreshes or releases the mask texture, then renders each group as
     * flat or extruded. Always returns true.
     */
    @Override
    public boolean renderFilamentLayer(DrawState drawState, Layer3DRenderer renderer, ModelContainer modelContainer, Canvas canvas, Bitmap bitmap,
                     Matrix parentMatrix, Matrix4 parentMatrix4, int parentAlpha) {
        CubeLayer renderConfig = getRenderConfig();
        RectF boundsTmp = layerModel.getLayerBounds();
        RenderState engine = RenderState.matrixStack.peek();
        Matrix4 matrix4 = engine.getMatrix();
        // Moves by the bounds origin in world units; a zero origin skips the translation.
        if (boundsTmp.left != 0 || boundsTmp.top != 0) {
            matrix4.setTranslation(composition.getRenderer().widthToWorldHalf(boundsTmp.left),
                    composition.getRenderer().heightToWorldHalf(boundsTmp.top), 0);
        }
        // Non-cacheable layers give parent × translation × effect. Cacheable layers give parent ×
        // effect × translation, because the product is built on transformMatrix before it is
        // applied on the left.
        if (!layerModel.isCacheable()) {
            Matrix4 transformMatrix = transform.getEffectMatrix(layerModel, composition.getRenderer(), layerModel.getLayerBounds());
            matrix4.mul(transformMatrix);
            RenderState.matrixStack.peek().release(transformMatrix);
            matrix4.mulLeft(parentMatrix4);
        } else {
            Matrix4 transformMatrix = transform.getEffectMatrixAt(layerModel, composition.getRenderer(),
                    layerModel.getLayerBounds(), layerModel.scaleX, layerModel.scaleY);
            transformMatrix.mulLeft(parentMatrix4);
            matrix4.mulLeft(transformMatrix);
        }
        // Render the mask
        boolean hasMask = hasMaskOrParent(true);
        // The mask texture is kept only for 2D layers with a mask; in every other case it is
        // released.
        if (hasMask && !layerModel.is3D()) {
            updateBitmapCache(renderer);
        } else {
            if (maskTexture != null) {
                TextureCache.Instance.get().release(maskTexture, renderer.engine);
                maskTexture = null;
            }
        }
        final float thickness = renderConfig.getAnimatedY();
        final float offsetX = renderConfig.getAnimatedX();
        // The check uses the sum, so opposite values cancel out. Example: thickness 5 and offsetX
        // -5 give 0, which selects the flat path.
        boolean thicked = (thickness + offsetX) != 0;
        // Read once per frame and shared by every group, so every group's model token holds the
        // same array.
        final short[] blendStates = getBlendStates();
        // Render each shape group
        for (ShapeGroupDrawable contentDrawable : contents) {
            if (!thicked) {
                drawMaskContent(drawState, hasMask, renderer, modelContainer, matrix4, parentAlpha,
                        contentDrawable, blendStates);
            } else {
                drawPathContent(drawState, thickness, offsetX, renderer, modelContainer, canvas,
                        matrix4, bitmap, parentAlpha, contentDrawable, blendStates);
            }
        }
        return true;
    }

    /**
     * Rasterizes the layer with renderContent and, when there is a mask or effects, draws it
     * centered in a composition-sized pixel buffer, processes it there and reads it back. The
     * result is cropped to its opaque area when that area is small, and the image goes to
     * imageModel.
     */
    @Override
    public void renderToNode(Image2DModel imageModel, Matrix baseMatrix, Matrix4 parentMatrix4) {
        boolean hasEffects = hasEffects();
        boolean hasMask = hasMaskOrParent(false);
        Layer3DRenderer engine = composition.getRenderer();
        RectF bounds = new RectF(getLayerBounds());
        MySize intriscSize = new MySize(bounds.width(), bounds.height());
        // Empty or negative bounds fall back to the full composition.getWidth() by getHeight() area. intriscSize still holds
        // the original size.
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            LogUtil.error("BaseLayer", "intriscsize < 0");
            bounds.left = 0;
            bounds.top = 0;
            bounds.right = composition.getWidth();
            bounds.bottom = composition.getHeight();
        }
        Bitmap layerBitmap = BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());
        Canvas canvas = new Canvas(layerBitmap);
        Bitmap content = renderContent(engine, intriscSize, canvas, layerBitmap, baseMatrix, parentMatrix4);
        if (hasMask) {
            // Render mask
            PixelBuffer buffer = PixelBuffer.acquireWithoutContext(composition.getWidth(), composition.getHeight(), true);
            // The layer bitmap is reused as the readback target when its size matches the buffer;
            // otherwise a pooled bitmap is used and returned after the crop.
            Bitmap tmp = (layerBitmap.getWidth() == buffer.getWidth() && layerBitmap.getHeight() == buffer.getHeight())
                    ? layerBitmap : BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());
            // Centers the content in the buffer; getWidth() / 2 is integer division. Example:
            // width 1080 and bounds width 301 give 540 - 150.5 = 389.5.
            float left = buffer.getWidth() / 2 - bounds.width() / 2f;
            float top = buffer.getHeight() / 2 - bounds.height() / 2f;
            RectF finalRect = new RectF(left, top, left + bounds.width(), top + bounds.height());
            buffer.drawBitmapInto(content, finalRect, true);
            applyLayerMask(buffer, buffer.getRenderTarget(), finalRect, false);
            if (hasEffects) {
                // Apply effects if exist
                buffer.makeCurrent();
                applyEffectFilters(buffer, finalRect);
                buffer.releaseCurrent();
            }
            // Read image
            buffer.makeCurrent();
            buffer.readImage(tmp);
            buffer.releaseCurrent();
            PixelBuffer.releaseFromCache(buffer);
            // Extract
            Bitmap result = Bitmap.createBitmap(tmp, BaseLayer.clampX(finalRect.left, tmp), BaseLayer.clampY(finalRect.top, tmp),
                    BaseLayer.clampedWidth(finalRect, tmp), BaseLayer.clampedHeight(finalRect, tmp));
            if (tmp != layerBitmap) {
                BitmapPool.addToPool(tmp);
            }
            content = result;
        } else if (hasEffects) {
            PixelBuffer buffer = PixelBuffer.acquireWithoutContext(composition.getWidth(), composition.getHeight(), true);
            Bitmap tmp = (layerBitmap.getWidth() == buffer.getWidth() && layerBitmap.getHeight() == buffer.getHeight())
                    ? layerBitmap : BitmapPool.obtainArgb8888(composition.getWidth(), composition.getHeight());
            float left = buffer.getWidth() / 2 - bounds.width() / 2f;
            float top = buffer.getHeight() / 2 - bounds.height() / 2f;
            RectF finalRect = new RectF(left, top, left + bounds.width(), top + bounds.height());
            drawBitmapWithFilters(buffer, content, finalRect);
            // Read image
            buffer.makeCurrent();
            buffer.readImage(tmp);
            buffer.releaseCurrent();
            PixelBuffer.releaseFromCache(buffer);
            // Extract
            Bitmap result = Bitmap.createBitmap(tmp, BaseLayer.clampX(finalRect.left, tmp), BaseLayer.clampY(finalRect.top, tmp),
                    BaseLayer.clampedWidth(finalRect, tmp), BaseLayer.clampedHeight(finalRect, tmp));
            if (tmp != layerBitmap) {
                BitmapPool.addToPool(tmp);
            }
            content = result;
        }

        BitmapPool.addToPool(layerBitmap);
        // Check opaque bounds
        Rect opaqueBound = BitmapUtils.getOpaqueBounds(content);
        // Crops only when the opaque area is under half the width or under half the height.
        // Example: content 200 by 100 with opaque 80 by 100 is cropped, because 80 < 100.
        if (opaqueBound.width() < content.getWidth() / 2 || opaqueBound.height() < content.getHeight() / 2) {
            if (opaqueBound.width() < 1 || opaqueBound.height() < 1) {
                // Fully transparent content is replaced by the pool placeholder, and the model
                // rect is left unchanged.
                content = BitmapPool.placeholder;
            } else {
                content = Bitmap.createBitmap(content, opaqueBound.left, opaqueBound.top, opaqueBound.width(), opaqueBound.height());
                // The crop offset is converted into layer coordinates by adding the rounded bounds
                // origin, which is 0,0 when the bounds fell back to the full composition.
                opaqueBound.offset(Math.round(bounds.left), Math.round(bounds.top));
                imageModel.setRect(new RectF(opaqueBound));
            }
        }
        imageModel.setImage(content);
    }

    /**
     * Token for a flat group's MatteNode. It matches on group identity, inversion and the contents
     * of the blend-state array; the array is stored by reference, not copied.
     */
    public static class MaskKey implements Layer3DRenderer.ModelToken {
        public final ShapeGroup shapeGroup;
        public final short[] indices;
        public final boolean inverted;

        public MaskKey(ShapeGroup shapeGroup, short[] indices, boolean inverted) {
            this.shapeGroup = shapeGroup;
            this.indices = indices;
            this.inverted = inverted;
        }

        @Override
        public boolean matches(Layer3DRenderer.ModelToken token) {
            if (!(token instanceof MaskKey)) {
                return false;
            }
            MaskKey t = (MaskKey) token;
            if (t.shapeGroup != shapeGroup) {
                return false;
            }
            if (t.inverted != inverted) {
                return false;
            }
            return Arrays.equals(indices, t.indices);
        }
    }

    /**
     * Token for an extruded group's BorderLayer. masked holds hasBorder and hasFill holds
     * hasShading. The drawables are copied into a new list, but the arrays are held by reference.
     */
    public static class PathKey implements Layer3DRenderer.ModelToken {
        public final List<ContentDrawable> contents = new ArrayList<>(5);
        public final ShapeGroupDrawable item;
        public final boolean masked;
        public final short[] indices;
        public final float[] values;
        public final boolean[] flags;
        public final boolean hasFill;
        public final boolean inverted;

        public PathKey(ShapeGroupDrawable contentDrawable, List<ContentDrawable> drawables, boolean hasBorder,
                       boolean hasShading, short[] indices, float[] faceValues, boolean[] hasZOffsets, boolean inverted) {
            this.item = contentDrawable;
            this.contents.addAll(drawables);
            this.masked = hasBorder;
            this.indices = indices;
            this.values = faceValues;
            this.flags = hasZOffsets;
            this.hasFill = hasShading;
            this.inverted = inverted;
        }

        @Override
        public boolean matches(Layer3DRenderer.ModelToken token) {
            if (!(token instanceof PathKey)) {
                return false;
            }
            PathKey other = (PathKey) token;
            // The group drawable and each stroke drawable are compared by identity, in order, so
            // new drawable objects never match an old token.
            if (other.item != item) {
                return false;
            }
            if (other.masked != masked) {
                return false;
            }
            if (other.contents.size() != contents.size()) {
                return false;
            }
            if (other.hasFill != hasFill) {
                return false;
            }
            if (other.inverted != inverted) {
                return false;
            }
            for (int i = 0; i < other.contents.size(); i++) {
                RendererBase drawable1 = (RendererBase) contents.get(i);
                RendererBase drawable2 = (RendererBase) other.contents.get(i);
                if (drawable1 != drawable2) {
                    return false;
                }
            }
            // Arrays.equals compares element values and treats two null arrays as equal.
            if (!Arrays.equals(other.indices, indices)) {
                return false;
            }
            if (!Arrays.equals(values, other.values)) {
                return false;
            }
            if (!Arrays.equals(flags, other.flags)) {
                return false;
            }
            return true;
        }
    }
}
