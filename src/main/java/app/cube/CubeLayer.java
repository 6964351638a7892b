/*
 * Builds and renders the textured faces of a six-sided cube attached to an animation layer, and
 * copies that setup onto other layers. The constructor creates twelve face textures, two per face,
 * and six material slots whose animatable values are mirrored into the layer's persisted state.
 * Each render<Face>Face method runs renderFaceLayer on a face's two textures and combines the
 * outputs with mergeBitmaps, optionally masking and downscaling the result. The setDepth,
 * setMinAngle and setMaxAngle callbacks push the time and angle changes from the layer into the
 * thickness, face and material animations. Callbacks in listeners hear about each face texture
 * that renderFaceLayer finishes.
 */
package app.cube;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.model.layer.Layer;
import com.airbnb.lottie.model.layer.BaseLayer;
import com.airbnb.lottie.persist.MaterialObject;
import com.airbnb.lottie.persist.MaterialObjectState;
import com.airbnb.lottie.persist.Point3D;
import com.badlogic.gdx.math.Matrix4;
import com.elrirel.AppBootstrap;
import com.elrirel.R;
import com.elrirel.data.MySize;
import com.elrirel.utils.BitmapUtils;
import com.elrirel.utils.CancelFlag;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.SynchronizedList;

import java.util.ArrayList;
import java.util.List;

import callback.ResultCallback;

import layout.ae.effects.MeshTextureState;
import layout.ae.effects.Transform;

import animatable.AnimatableFloat;
import animatable.AnimatablePointValue;

import animation.keyframe.FloatKeyframeAnimation;
import animation.keyframe.PointFKeyframeAnimation;

import app.lorrelin.BitmapPool;
import app.lorrelin.GifFrameCache;
import app.lorrelin.PerfTracer;
import app.lorrelin.TraceSection;

import cube.Layer3DRenderer;
import cube.RenderUtils;

import cube.RenderState;

/**
 * Receives depth and angle callbacks from its Layer through Layer.DepthListener, and holds the
 * per-face textures and materials that the cube renderer reads.
 */
public class CubeLayer implements Layer.DepthListener {
    public Layer layer;
    /**
     * Filled in createFaceLayers in a fixed order of background and foreground pairs: front 0-1,
     * back 2-3, top 4-5, bottom 6-7, left 8-9, right 10-11. The has/is/render methods for each
     * face depend on these exact indices.
     */
    public List<LayerMeshTexture> faceLayers = new ArrayList();
    /**
     * Holds the first four textures only, that is, the front and back pairs, in the same order as
     * faceLayers.
     */
    public List<LayerMeshTexture> frontBackLayers = new ArrayList();
    /**
     * Always six entries, filled by the constructor through ensureMaterial. The setDepth(float) and
     * hasAnyAnimation2 methods dereference every slot without a null check.
     */
    public MaterialObject[] materials = new MaterialObject[6];
    /**
     * Stays null unless thickness is set; the getAnimated* methods then return 0.
     */
    public PointFKeyframeAnimation thicknessAnimation;
    public AnimatablePointValue thickness;
    /**
     * Called with a face texture each time renderFaceLayer finishes a colour, gradient or layer
     * render, or falls through with no draw type. The two early returns for a null colour or
     * gradient skip it.
     */
    public SynchronizedList<ResultCallback<LayerMeshTexture>> listeners = new SynchronizedList();
    /**
     * Built lazily by getAnchorBitmap and rebuilt if it has been recycled.
     */
    public Bitmap anchorBitmap;
    /**
     * These four fields form the one-entry cache used by getLinearGradient; gradient is reused
     * while colour, start and end all stay equal to the last request.
     */
    public LinearGradient gradient;
    public GradientColor gradientColor;
    public PointF gradientStart;
    public PointF gradientEnd;
    // Canvas matrix used when drawing the anchor point marker over a face
    public Matrix anchorMatrix = new Matrix();

    /**
     * The order matters: createFaceLayers must fill faceLayers before anything indexes it, and all
     * six materials must exist before setDepth or hasAnyAnimation2 walk the array.
     */
    public CubeLayer(Layer layer, Context context) {
        this.layer = layer;
        // Face names are resolved against the current top activity rather than the context
        // parameter.
        createFaceLayers(AppBootstrap.getTopActivity());
        for(int i=0;i<6;i++)
            ensureMaterial(i);
        // The observer's only action is onLayerUpdated, whose body is empty, so layer updates
        // change nothing here unless a subclass overrides it.
        this.layer.getLayerListeners().add(new Layer.LayerObserver() {
            @Override
            public void onLayerUpdate(Layer layer) {
                onLayerUpdated();
            }
        });
    }

    public void onLayerUpdated() {

    }

    /**
     * A face counts as present when either its background or foreground texture has a nonzero draw
     * type; the other has*Face methods follow the same pattern with their own index pair.
     */
    public boolean hasBackFace() {
        LayerMeshTexture o1 = faceLayers.get(2);
        LayerMeshTexture o2 = faceLayers.get(3);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }



    public boolean hasBottomFace() {
        LayerMeshTexture o1 = faceLayers.get(6);
        LayerMeshTexture o2 = faceLayers.get(7);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }

    public boolean hasFrontFace() {
        LayerMeshTexture o1 = faceLayers.get(0);
        LayerMeshTexture o2 = faceLayers.get(1);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }

    public boolean hasLeftFace() {
        LayerMeshTexture o1 = faceLayers.get(8);
        LayerMeshTexture o2 = faceLayers.get(9);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }

    public boolean hasRightFace() {
        LayerMeshTexture o1 = faceLayers.get(10);
        LayerMeshTexture o2 = faceLayers.get(11);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }

    public boolean hasTopFace() {
        LayerMeshTexture o1 = faceLayers.get(4);
        LayerMeshTexture o2 = faceLayers.get(5);
        return o1.getDrawType() != 0 || o2.getDrawType() != 0;
    }

    /**
     * Binds material slot faceIndex (0 to 5) to the layer's persisted faceMaterials entry,
     * creating either side if it is missing. Any existing MaterialObject is reused, but its five
     * animatable properties are always rebuilt, so old animation objects held elsewhere stop being
     * updated by setDepth.
     */
    public MaterialObject ensureMaterial(int faceIndex) {
        MaterialObject material = materials[faceIndex];
        if (material == null) {
            material = new MaterialObject();
            materials[faceIndex] = material;
        }
        // The state object is shared, so values saved in it come back on the next ensureMaterial
        // call for this layer.
        MaterialObjectState state = layer.getState().faceMaterials[faceIndex];
        if(state == null) {
            state = new MaterialObjectState();
            layer.getState().faceMaterials[faceIndex] = state;
        }
        material.state = state;

        // Each property follows the same rule: restore from saved state if present, otherwise
        // build the default and write its state back so it persists. Defaults are clear-coat
        // roughness 1.0, reflectance 0.65, roughness 1.0, clear coat 0.0 and metalic 0.0.
        if(state.clearCoatRoughnessState!=null) {
            material.clearCoatRoughness = new AnimatableFloat(layer, state.clearCoatRoughnessState);
        } else {
            material.clearCoatRoughness = new AnimatableFloat(layer, 1.0f);
            state.clearCoatRoughnessState = material.clearCoatRoughness.getAnimatableState();
        }

        // setDepth drives this keyframe animation; the cast requires toAnimation on an
        // AnimatableFloat to return a FloatKeyframeAnimation.
        material.clearcoatRoughnessAnimation = (FloatKeyframeAnimation)material.clearCoatRoughness.toAnimation();

        if(state.reflectanceState!=null) {
            material.reflectance = new AnimatableFloat(layer, state.reflectanceState);
        } else {
            material.reflectance = new AnimatableFloat(layer, 0.65f);
            state.reflectanceState = material.reflectance.getAnimatableState();
        }
        material.reflectAnimation = (FloatKeyframeAnimation)material.reflectance.toAnimation();

        if(state.roughnessState!=null) {
            material.roughness = new AnimatableFloat(layer, state.roughnessState);
        } else {
            material.roughness = new AnimatableFloat(layer, 1.0f);
            state.roughnessState = material.roughness.getAnimatableState();
        }
        material.roughnessAnimation = (FloatKeyframeAnimation)material.roughness.toAnimation();

        if(state.clearcoatState!=null) {
            material.clearCoat = new AnimatableFloat(layer, state.clearcoatState);
        } else {
            material.clearCoat = new AnimatableFloat(layer, 0.0f);
            state.clearcoatState = material.clearCoat.getAnimatableState();
        }
        material.clearCoatAnimation = (FloatKeyframeAnimation)material.clearCoat.toAnimation();

        if(state.metalicState!=null) {
            material.metalic = new AnimatableFloat(layer, state.metalicState);
        } else {
            material.metalic = new AnimatableFloat(layer, 0.0f);
            state.metalicState = material.metalic.getAnimatableState();
        }
        material.metalicAnimation = (FloatKeyframeAnimation)material.metalic.toAnimation();
        return material;
    }

    /**
     * Resets matrix4 to identity, then lets Transform fill it with a centre-anchored placement. x
     * and y are pixel offsets that the composition's renderer converts to world units. The z
     * position stays 0 and z scale stays 1, so the face is scaled only in its own plane.
     */
    public void applyFaceTransform(MySize size, RectF layerBounds, float scaleX, float scaleY, float x, float y, Matrix4 matrix4) {
        matrix4.idt();
        Transform transform = new Transform();
        Layer3DRenderer renderer = layer.composition.getRenderer();
        transform.setAnchor(0.5f, 0.5f, 0.0f);
        transform.setPosition(renderer.pixelToWorldX(x),
                renderer.pixelToWorldY(y),
                0.0f);
        transform.setScale(scaleX,
                scaleY,
                1.0f);
        transform.apply(matrix4, renderer, layerBounds);
    }

    /**
     * Each face gets mesh id 0 to 5 (front, back, top, bottom, left, right), with drawNo 1 for the
     * "bg" texture and 2 for the "fg" one. Only front and back are also added to frontBackLayers.
     */
    public void createFaceLayers(Context context) {
        LayerMeshTexture front1 = new LayerMeshTexture(0, layer);
        front1.textureState.showName = context.getString(R.string.frontfacebg);
        front1.textureState.drawNo = 1;
        faceLayers.add(front1);
        frontBackLayers.add(front1);

        LayerMeshTexture front2 = new LayerMeshTexture(0, layer);
        front2.textureState.showName = context.getString(R.string.frontfacefg);
        front2.textureState.drawNo = 2;
        faceLayers.add(front2);
        frontBackLayers.add(front2);

        LayerMeshTexture back1 = new LayerMeshTexture(1, layer);
        back1.textureState.showName = context.getString(R.string.backfacebg);
        back1.textureState.drawNo = 1;
        faceLayers.add(back1);
        frontBackLayers.add(back1);

        LayerMeshTexture back2 = new LayerMeshTexture(1, layer);
        back2.textureState.showName = context.getString(R.string.backfacefg);
        back2.textureState.drawNo = 2;
        faceLayers.add(back2);
        frontBackLayers.add(back2);

        LayerMeshTexture top1 = new LayerMeshTexture(2, layer);
        top1.textureState.showName = context.getString(R.string.topfacebg);
        top1.textureState.drawNo = 1;
        faceLayers.add(top1);

        LayerMeshTexture top2 = new LayerMeshTexture(2, layer);
        top2.textureState.showName = context.getString(R.string.topfacefg);
        top2.textureState.drawNo = 2;
        faceLayers.add(top2);

        LayerMeshTexture bottom1 = new LayerMeshTexture(3, layer);
        bottom1.textureState.showName = context.getString(R.string.bottomfacebg);
        bottom1.textureState.drawNo = 1;
        faceLayers.add(bottom1);

        LayerMeshTexture bottom2 = new LayerMeshTexture(3, layer);
        bottom2.textureState.showName = context.getString(R.string.bottomfacefg);
        bottom2.textureState.drawNo = 2;
        faceLayers.add(bottom2);

        LayerMeshTexture left1 = new LayerMeshTexture(4, layer);
        left1.textureState.showName = context.getString(R.string.leftfacebg);
        left1.textureState.drawNo = 1;
        faceLayers.add(left1);

        LayerMeshTexture left2 = new LayerMeshTexture(4, layer);
        left2.textureState.showName = context.getString(R.string.leftfacefg);
        left2.textureState.drawNo = 2;
        faceLayers.add(left2);

        LayerMeshTexture right1 = new LayerMeshTexture(5, layer);
        right1.textureState.showName = context.getString(R.string.rightfacebg);
        right1.textureState.drawNo = 1;
        faceLayers.add(right1);

        LayerMeshTexture right2 = new LayerMeshTexture(5, layer);
        right2.textureState.showName = context.getString(R.string.rightfacefg);
        right2.textureState.drawNo = 2;
        faceLayers.add(right2);
    }

    /**
     * Returns true only when the left face is present and both of its textures report
     * hasTransparency; the other is*FaceReady methods use their own index pair the same way.
     */
    public boolean isLeftFaceReady() {
        if(!hasLeftFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(8);
        LayerMeshTexture faceLayer2 = faceLayers.get(9);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    /**
     * Builds a fresh CubeLayer for the target layer, so face textures and materials start from
     * that layer's own saved state. The source values are then copied over on top of it.
     */
    public CubeLayer copyForLayer(Layer layer) {
        CubeLayer copy = new CubeLayer(layer, layer.composition.context);

        if(thickness!=null) {
            copy.thickness = (AnimatablePointValue)thickness.withLayer(layer);
            copy.thicknessAnimation = (PointFKeyframeAnimation)copy.thickness.toAnimation();
            // The thickness copy is registered in the target state under the "thick" key so that
            // it is saved with that layer.
            layer.getState().addAnimatableState("thick", copy.thickness.getAnimatableState());
        }
        layer.getState().isThicknessAnimated = this.layer.getState().isThicknessAnimated;

        // Relies on both lists having the same twelve-entry layout. Textures that are in use are
        // copied and registered in the target state; unused ones are removed from it, so stale
        // entries do not persist.
        for(int i=0;i<faceLayers.size();i++) {
            LayerMeshTexture srcLayer = faceLayers.get(i);
            LayerMeshTexture copyLayer = copy.faceLayers.get(i);
            if(srcLayer.getDrawType()!=0) {
                srcLayer.copyStateTo(layer, copyLayer);
                layer.getState().addMeshTexture(copyLayer.textureState);
            } else {
                layer.getState().removeMeshTexture(copyLayer.textureState);
            }
        }

        // Moves the copy's thickness, face and material animations to the source layer's current
        // time.
        copy.setDepth(this.layer.getCurrentTime());

        copyMaterials(copy, layer);
        return copy;
    }

    /**
     * For each source slot with saved state, the copy gets a cloned state and rebinds every
     * animatable to the target layer. If a source property is null, the usual default is used
     * instead. Slots with no saved state keep whatever the copy's constructor produced.
     */
    public void copyMaterials(CubeLayer copy, Layer layer) {
        if(this.layer.getState().faceMaterials != null) {
            for(int i=0;i<6;i++) {
                if(this.layer.getState().faceMaterials[i]!=null) {
                    // Cloning gives the target layer its own state object, so later edits to
                    // either layer's materials do not affect the other.
                    MaterialObjectState s1 = this.layer.getState().faceMaterials[i].clone();
                    layer.getState().faceMaterials[i] = s1;
                    copy.materials[i].state = s1;

                    if(materials[i].clearCoatRoughness != null) {
                        copy.materials[i].clearCoatRoughness = (AnimatableFloat)materials[i].clearCoatRoughness.withLayer(layer);
                    } else {
                        copy.materials[i].clearCoatRoughness = new AnimatableFloat(layer, 1.0f);
                    }
                    // The clone's property state is replaced with the copy's animatable state, so
                    // the target layer persists the same object that its animation reads. The
                    // other four properties follow this pattern.
                    s1.clearCoatRoughnessState = copy.materials[i].clearCoatRoughness.getAnimatableState();
                    copy.materials[i].clearcoatRoughnessAnimation = (FloatKeyframeAnimation)copy.materials[i].clearCoatRoughness.toAnimation();

                    if(materials[i].reflectance != null) {
                        copy.materials[i].reflectance = (AnimatableFloat)materials[i].reflectance.withLayer(layer);
                    } else {
                        copy.materials[i].reflectance = new AnimatableFloat(layer, 0.65f);
                    }
                    s1.reflectanceState = copy.materials[i].reflectance.getAnimatableState();
                    copy.materials[i].reflectAnimation = (FloatKeyframeAnimation)copy.materials[i].reflectance.toAnimation();

                    if(materials[i].roughness != null) {
                        copy.materials[i].roughness = (AnimatableFloat)materials[i].roughness.withLayer(layer);
                    } else {
                        copy.materials[i].roughness = new AnimatableFloat(layer, 1.0f);
                    }
                    s1.roughnessState = copy.materials[i].roughness.getAnimatableState();
                    copy.materials[i].roughnessAnimation = (FloatKeyframeAnimation)copy.materials[i].roughness.toAnimation();

                    if(materials[i].clearCoat != null) {
                        copy.materials[i].clearCoat = (AnimatableFloat)materials[i].clearCoat.withLayer(layer);
                    } else {
                        copy.materials[i].clearCoat = new AnimatableFloat(layer, 0.0f);
                    }
                    s1.clearcoatState = copy.materials[i].clearCoat.getAnimatableState();
                    copy.materials[i].clearCoatAnimation = (FloatKeyframeAnimation)copy.materials[i].clearCoat.toAnimation();

                    if(materials[i].metalic != null) {
                        copy.materials[i].metalic = (AnimatableFloat)materials[i].metalic.withLayer(layer);
                    } else {
                        copy.materials[i].metalic = new AnimatableFloat(layer, 0.0f);
                    }
                    s1.metalicState = copy.materials[i].metalic.getAnimatableState();
                    copy.materials[i].metalicAnimation = (FloatKeyframeAnimation)copy.materials[i].metalic.toAnimation();
                }
            }
        }
    }

    /**
     * Both back textures are rendered without a mask, merged, and the mask is applied once to the
     * merged bitmap. The front face uses the same scheme.
     */
    public Bitmap renderBackFace(Bitmap motionBitmap, int faceWdith, int faceHeight) {
        LayerMeshTexture leftFace1 = faceLayers.get(2);
        LayerMeshTexture leftFace2 = faceLayers.get(3);
        Bitmap b1 = renderFaceLayer(null, null, leftFace1, faceWdith, faceHeight);
        Bitmap b2 = renderFaceLayer(null, null, leftFace2, faceWdith, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        if(motionBitmap != null)
            result = BitmapUtils.overlayMask(result, motionBitmap);
        else {
            // Without a motion mask, and only when neither texture is a layer draw, the result is
            // post-processed with BaseLayer.downscaleBitmap.
            boolean hasDrawLayer = leftFace1.isLayerDraw() || leftFace2.isLayerDraw();
            if(!hasDrawLayer) {
                result = BaseLayer.downscaleBitmap(result, false);
            }
        }
        return result;
    }

    /**
     * Returns an input unchanged whenever a merge is not needed. If only b1 exists, or b1 and b2
     * are the same bitmap, b1 is returned; if only b2 exists, b2 is returned. Both null gives
     * null.
     */
    public Bitmap mergeBitmaps(Bitmap b1, Bitmap b2) {
        if(b2 == null && b1 == null)
            return null;
        else if(b1 == null)
            return b2;
        else if(b2 == null || b2 == b1)
            return b1;
        else {
            // The result takes b1's size and b2 is drawn on top at the origin, so any part of b2
            // beyond b1's bounds is clipped.
            Bitmap result = BitmapPool.obtainArgb8888(b1.getWidth(), b1.getHeight());
            Canvas canvas = new Canvas(result);
            Paint paint = BitmapUtils.nearestPaint;
            canvas.drawBitmap(b1, 0,0,paint);
            canvas.drawBitmap(b2, 0,0,paint);
            return result;
        }
    }

    /**
     * Unlike front and back, the mask is passed to renderFaceLayer for each texture, so each one
     * is masked before merging. The merged bitmap is downscaled only when neither texture is a
     * layer draw; top, left and right work the same way.
     */
    public  Bitmap renderBottomFace(Bitmap motionBitmap, int faceWdith, int faceHeight) {
        LayerMeshTexture leftFace1 = faceLayers.get(6);
        LayerMeshTexture leftFace2 = faceLayers.get(7);
        Bitmap b1 = renderFaceLayer(motionBitmap, null, leftFace1, faceWdith, faceHeight);
        Bitmap b2 = renderFaceLayer(motionBitmap, null, leftFace2, faceWdith, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        boolean hasDrawLayer = leftFace1.isLayerDraw() || leftFace2.isLayerDraw();
        if(!hasDrawLayer) {
            result = BaseLayer.downscaleBitmap(result, false);
        }
        return result;
    }

    /**
     * Mirrors renderBackFace using textures 0 and 1.
     */
    public  Bitmap renderFrontFace(Bitmap motionBitmap, int faceWdith, int faceHeight) {
        LayerMeshTexture leftFace1 = faceLayers.get(0);
        LayerMeshTexture leftFace2 = faceLayers.get(1);
        Bitmap b1 = renderFaceLayer(null, null, leftFace1, faceWdith, faceHeight);
        Bitmap b2 = renderFaceLayer(null, null, leftFace2, faceWdith, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        if(motionBitmap != null)
            result = BitmapUtils.overlayMask(result, motionBitmap);
        else {
            boolean hasDrawLayer = leftFace1.isLayerDraw() || leftFace2.isLayerDraw();
            if(!hasDrawLayer) {
                result = BaseLayer.downscaleBitmap(result, false);
            }
        }
        return result;
    }

    public boolean isTopFaceReady() {
        if(!hasTopFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(4);
        LayerMeshTexture faceLayer2 = faceLayers.get(5);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    public  Bitmap renderTopFace(Bitmap motionBitmap, int faceWdith, int faceHeight) {
        LayerMeshTexture leftFace1 = faceLayers.get(4);
        LayerMeshTexture leftFace2 = faceLayers.get(5);
        Bitmap b1 = renderFaceLayer(motionBitmap, null, leftFace1, faceWdith, faceHeight);
        Bitmap b2 = renderFaceLayer(motionBitmap, null, leftFace2, faceWdith, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        boolean hasDrawLayer = leftFace1.isLayerDraw() || leftFace2.isLayerDraw();
        if(!hasDrawLayer) {
            result = BaseLayer.downscaleBitmap(result, false);
        }
        return result;
    }

    public boolean isRightFaceReady() {
        if(!hasRightFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(10);
        LayerMeshTexture faceLayer2 = faceLayers.get(11);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    public boolean isBackFaceReady() {
        if(!hasBackFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(2);
        LayerMeshTexture faceLayer2 = faceLayers.get(3);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    public boolean isBottomFaceReady() {
        if(!hasBottomFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(6);
        LayerMeshTexture faceLayer2 = faceLayers.get(7);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    /**
     * Renders one face texture at the requested size in one of three ways, checked in order: solid
     * colour, linear gradient, or a rendered animation layer. Anything else clears the thumbnail
     * and returns null. The texture's thumbnail is refreshed and listeners are called on each path
     * except the two null-value early returns.
     */
    public Bitmap renderFaceLayer(Bitmap motionBitmap, Bitmap shadowBitmap, LayerMeshTexture faceLayer, int faceWidth, int faceHeight) {
        int minWidth = RenderUtils.getMinTextureSize();
        // Both sides are raised to the renderer's minimum texture size independently. For example,
        // with a minimum of 64, a 40x100 request becomes 64x100.
        if(faceWidth < minWidth || faceHeight<minWidth) {
            if (faceWidth < minWidth)
                faceWidth = minWidth;
            if (faceHeight < minWidth)
                faceHeight = minWidth;
        }

        if(faceLayer.isColorDraw()) {
            Integer color = faceLayer.getColor();
            // With no colour set there is nothing to draw: the thumbnail is cleared and null is
            // returned, and listeners are not called.
            if (color == null) {
                faceLayer.updateThumbnail(null);
                return null;
            }
            Bitmap result = BitmapPool.obtainArgb8888(faceWidth, faceHeight);
            Canvas canvas = new Canvas(result);
            canvas.drawColor(color);
            if (motionBitmap != null) {
                if(motionBitmap.getWidth() != faceWidth || motionBitmap.getHeight() != faceHeight)
                    motionBitmap = Bitmap.createScaledBitmap(motionBitmap, faceWidth, faceHeight, true);
                result = BitmapUtils.overlayMask(result, motionBitmap);
            }
            faceLayer.updateThumbnail(result);
            listeners.forEach(ls -> ls.onResult(faceLayer));
            return result;
        } else if(faceLayer.isGradientDraw()) {
            GradientColor gradientColor = faceLayer.getGradientColor();
            if (gradientColor == null) {
                faceLayer.updateThumbnail(null);
                return null;
            }
            Bitmap result = BitmapPool.obtainArgb8888(faceWidth, faceHeight);
            Canvas canvas = new Canvas(result);

            // Start and end points are normalised to the face and default to top-left and
            // bottom-left, giving a vertical gradient. For a 200x100 face, the defaults become
            // pixel points (0,0) and (0,100).
            PointF start = faceLayer.getStartPoint();
            if(start==null)
                start = new PointF(0,0);
            PointF end = faceLayer.getEndPoint();
            if(end==null)
                end = new PointF(0,1);
            // The PointF arguments are new objects each call, so getLinearGradient only reuses its
            // cached shader if it compares points by value.
            LinearGradient linearGradient = getLinearGradient(gradientColor,
                    new PointF(start.x * faceWidth, start.y * faceHeight),
                    new PointF(end.x * faceWidth, end.y * faceHeight));
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(linearGradient);
            RectF rectF = new RectF(0,0, faceWidth, faceHeight);
            canvas.drawRect(rectF, paint);
            if (motionBitmap != null) {
                if(motionBitmap.getWidth() != faceWidth || motionBitmap.getHeight() != faceHeight)
                    motionBitmap = Bitmap.createScaledBitmap(motionBitmap, faceWidth, faceHeight, true);
                result = BitmapUtils.overlayMask(result, motionBitmap);
            }
            faceLayer.updateThumbnail(result);
            listeners.forEach(ls -> ls.onResult(faceLayer));
            return result;
        } else if(faceLayer.animLayer!=null && faceLayer.isLayerDraw()) {
            PerfTracer traceSection = PerfTracer.getInstance();
            traceSection.begin("drawMeshLayer");

            Bitmap result = null;

            // Called only when a layer is drawn; it clears the texture's enabled flag.
            prepareFaceLayer(faceLayer, faceWidth, faceHeight);
            String cacheKey = null;
            // Only static, unchanged layers are served from the frame cache
            if (!faceLayer.animLayer.getLayerModel().isAnimated(false) && !faceLayer.dirty) {
                cacheKey = meshCacheKey(faceLayer, faceWidth, faceHeight);
            }
            // On a cache hit, the whole render block below is skipped, and the cached frame goes
            // straight on to masking and the anchor marker.
            if(cacheKey != null) {
                result = GifFrameCache.getInstance().loadFirstFrame(cacheKey);
            }
            // A recycled cached bitmap counts as a miss and is rendered again.
            if(result == null || result.isRecycled()) {
                if (!faceLayer.isAspectResize()) {
                    MySize compSize = faceLayer.animLayer.getCompositionSize();
                    RectF layerBounds = faceLayer.animLayer.getLayerModel().getLayerBounds();
                    RenderState.MatrixStack matrixStack = RenderState.matrixStack;
                    android.graphics.Matrix canvasMatrix = matrixStack.top().getMatrix();
                    Matrix4 matrix4 = matrixStack.top().getMatrix4();
                    // Translating by the composition centre minus the layer-bounds centre moves
                    // the layer into the middle of the composition. For a 1000x1000 composition
                    // with bounds centred at (300,200), the shift is (200,300).
                    float cx = layerBounds.centerX();
                    float cy = layerBounds.centerY();
                    float tx = compSize.width / 2 - cx;
                    float ty = compSize.height / 2 - cy;
                    canvasMatrix.setTranslate(tx, ty);
                    float scaleX, scaleY;
                    // Stretched textures cover the face (larger ratio) while others fit inside it
                    // (smaller ratio). For a 256x128 face and 512x512 bounds, the ratios are 0.5
                    // and 0.25, so stretched uses 0.5 and fitted uses 0.25.
                    if (faceLayer.isStretched()) {
                        scaleX = scaleY = Math.max(faceWidth / layerBounds.width(), faceHeight / layerBounds.height());
                        canvasMatrix.preScale(scaleX, scaleY, cx, cy);
                    } else {
                        scaleX = scaleY = Math.min(faceWidth / layerBounds.width(), faceHeight / layerBounds.height());
                        canvasMatrix.preScale(scaleX, scaleY, cx, cy);
                    }

                    // The same translation and scale also go into the 3D matrix, so the GPU and
                    // canvas renders of the layer line up.
                    applyFaceTransform(compSize, layerBounds, scaleX, scaleY, tx, ty, matrix4);
                    result = faceLayer.animLayer.renderLayerBitmap(shadowBitmap, 255, CancelFlag.DEFAULT, matrix4, canvasMatrix);
                    // The matrices are written back to the top of the shared matrix stack after
                    // rendering, so later users of that stack see this face's transform.
                    matrixStack.top().setMatrix(canvasMatrix);
                    matrixStack.top().setMatrix4(matrix4);

                    // The rendered bitmap can differ from the face size, so it is centred and
                    // scaled into a pooled bitmap of exactly faceWidth by faceHeight.
                    if (result.getWidth() != faceWidth || result.getHeight() != faceHeight) {
                        // These are half the size differences, used to centre the old bitmap in
                        // the new one. A 300x300 render into a 256x128 face gives delX 22 and delY
                        // 86; a fitted scale is then min(256/300, 128/300), about 0.43.
                        float delX = (result.getWidth() - faceWidth) / 2f;
                        float delY = (result.getHeight() - faceHeight) / 2f;
                        float scale;
                        if (faceLayer.isStretched()) {
                            scale = Math.max(faceWidth / (float) result.getWidth(), faceHeight / (float) result.getHeight());
                        } else {
                            scale = Math.min(faceWidth / (float) result.getWidth(), faceHeight / (float) result.getHeight());
                        }
                        canvasMatrix.setTranslate(-delX, -delY);
                        if (scale != 1) {
                            canvasMatrix.preScale(scale, scale, result.getWidth() / 2, result.getHeight() / 2);
                        }
                        Bitmap result2 = BitmapPool.obtainArgb8888(faceWidth, faceHeight);
                        Canvas canvas = new Canvas(result2);
                        canvas.drawBitmap(result, canvasMatrix, BitmapUtils.smoothPaint);
                        result = result2;
                    }
                } else {
                    // In aspect-resize mode, the fit scale is multiplied by the texture's own
                    // scale factor. The final sizing is left to resizeByMode with the texture's
                    // resizeType.
                    MySize compSize = faceLayer.animLayer.getCompositionSize();
                    RectF layerBounds = faceLayer.animLayer.getLayerModel().getLayerBounds();
                    RenderState.MatrixStack matrixStack = RenderState.matrixStack;
                    android.graphics.Matrix canvasMatrix = matrixStack.top().getMatrix();
                    Matrix4 matrix4 = matrixStack.top().getMatrix4();
                    float cx = layerBounds.centerX();
                    float cy = layerBounds.centerY();
                    float tx = compSize.width / 2 - cx;
                    float ty = compSize.height / 2 - cy;
                    canvasMatrix.setTranslate(tx, ty);
                    float scale;
                    scale = Math.min(faceWidth / layerBounds.width(), faceHeight / layerBounds.height());
                    scale = scale * faceLayer.getTextureScaleFactor();
                    canvasMatrix.preScale(scale, scale, cx, cy);

                    applyFaceTransform(compSize, layerBounds, scale, scale, tx, ty, matrix4);
                    result = faceLayer.animLayer.renderLayerBitmap(shadowBitmap, 255, CancelFlag.DEFAULT, matrix4, canvasMatrix);
                    matrixStack.top().setMatrix(canvasMatrix);
                    matrixStack.top().setMatrix4(matrix4);
                    // If resizeByMode returns a new bitmap, the intermediate render goes back to
                    // the pool; if it returns the same bitmap, nothing is pooled.
                    Bitmap b1 = BitmapUtils.resizeByMode(result, faceLayer.textureState.resizeType, faceWidth, faceHeight);
                    if (b1 != result) {
                        BitmapPool.addToPool(result);
                        result = b1;
                    }
                }

                // Only renders that had a cache key are stored, so animated or dirty layers are
                // rendered again on every call.
                if(cacheKey != null) {
                    GifFrameCache.getInstance().saveFrameSized(cacheKey, 0, result, false, false);
                }
            }
            traceSection.end();

            // The thumbnail is taken before masking and the anchor marker, so in this branch it
            // shows the unmasked texture.
            faceLayer.updateThumbnail(result);

            if (motionBitmap !=null && !motionBitmap.isRecycled()) {
                traceSection.begin("maskMeshLayer");
                // The mask is resized to the rendered bitmap rather than the face size, since the
                // cached or resized result may differ from the requested dimensions.
                if(motionBitmap.getWidth() != result.getWidth() || motionBitmap.getHeight() != result.getHeight())
                    motionBitmap = BitmapUtils.resizeByMode(motionBitmap, 4, result.getWidth(), result.getHeight());
                result = BitmapUtils.overlayMask(result, motionBitmap);
                traceSection.end();
            }

            // The anchor marker is drawn only in non-aspect mode, when isPropertiesAnimated() holds. It is
            // centred on the layer's anchor position and drawn through anchorMatrix.
            if(!faceLayer.isAspectResize() && faceLayer.animLayer.getLayerModel().isPropertiesAnimated()) {
                Bitmap anchor = getAnchorBitmap();
                Point3D position = faceLayer.animLayer.getLayerModel().getPosition3D();
                Canvas canvas = new Canvas(result);
                canvas.setMatrix(anchorMatrix);
                if (anchor != null && !anchor.isRecycled()) {
                    canvas.drawBitmap(anchor, position.x - anchor.getWidth() / 2, position.y - anchor.getHeight() / 2, BitmapUtils.smoothPaint);
                }
            }

            // Listeners get the texture object, not the bitmap; they can read the thumbnail that
            // was just updated.
            listeners.forEach(ls -> ls.onResult(faceLayer));
            return result;
        }
        // The fallback for textures with no matching draw mode, including a layer draw whose
        // animLayer is null.
        faceLayer.updateThumbnail(null);
        listeners.forEach(ls -> ls.onResult(faceLayer));
        return null;
    }

    /**
     * Renders textures 8 and 9 with per-texture masking, then merges and optionally downscales
     * them, like renderBottomFace.
     */
    public  Bitmap renderLeftFace(Bitmap motionBitmap, int faceWidth, int faceHeight) {
        LayerMeshTexture leftFace1 = faceLayers.get(8);
        LayerMeshTexture leftFace2 = faceLayers.get(9);
        Bitmap b1 = renderFaceLayer(motionBitmap, null, leftFace1, faceWidth, faceHeight);
        Bitmap b2 = renderFaceLayer(motionBitmap, null, leftFace2, faceWidth, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        boolean hasDrawLayer = leftFace1.isLayerDraw() || leftFace2.isLayerDraw();
        if(!hasDrawLayer) {
            result = BaseLayer.downscaleBitmap(result, false);
        }
        return result;
    }

    public  Bitmap renderRightFace(Bitmap motionBitmap, int faceWidth, int faceHeight) {
        LayerMeshTexture rightFace1 = faceLayers.get(10);
        LayerMeshTexture rightFace2 = faceLayers.get(11);
        Bitmap b1 = renderFaceLayer(motionBitmap, null, rightFace1, faceWidth, faceHeight);
        Bitmap b2 = renderFaceLayer(motionBitmap, null, rightFace2, faceWidth, faceHeight);
        Bitmap result = mergeBitmaps(b1, b2);
        boolean hasDrawLayer = rightFace1.isLayerDraw() || rightFace2.isLayerDraw();
        if(!hasDrawLayer) {
            result = BaseLayer.downscaleBitmap(result, false);
        }
        return result;
    }

    /**
     * Returns early when the texture is already disabled; otherwise its only effect is to clear
     * enabled.
     */
    public void prepareFaceLayer(LayerMeshTexture faceLayer, int faceWidth, int faceHeight) {
        if(!faceLayer.enabled)
            return;

        faceLayer.enabled = false;
    }

    /**
     * Reads the flag from material slot frontOrBack (0 to 5); the slot must hold a material whose
     * state is set, as ensureMaterial arranges.
     */
    public boolean isTwoSided(int frontOrBack) {
        MaterialObject materialObject = materials[frontOrBack];
        return materialObject.state.useTwoSideRender;
    }

    /**
     * Sets the minimum angle on both textures of face layerIndex. Only a change to the foreground
     * texture triggers layer.invalidate(16).
     */
    @Override
    public void setMinAngle(int layerIndex , float minAngle) {
        LayerMeshTexture foreground = findForegroundLayer(layerIndex);
        LayerMeshTexture background = findBackgroundLayer(layerIndex);
        background.setMinAngleValue(minAngle);
        boolean changed = foreground.setMinAngleValue(minAngle);
        if(changed) {
            layer.invalidate(16);
        }
    }

    @Override
    public void setDepth(float progress) {
        // Applies one progress value to the thickness animation, to all twelve face textures and
        // to the five animations of each of the six materials.
        if(thickness!=null)
            thicknessAnimation.setProgress(progress);
        for(LayerMeshTexture faceLayer : faceLayers) {
            faceLayer.setAnimationProgress(progress);
        }
        // Every slot must already hold a material with all five animations built, which the
        // constructor and ensureMaterial provide.
        for(int i=0;i<materials.length;i++) {
            MaterialObject materialObject = materials[i];
            materialObject.roughnessAnimation.setProgress(progress);
            materialObject.reflectAnimation.setProgress(progress);
            materialObject.clearcoatRoughnessAnimation.setProgress(progress);
            materialObject.metalicAnimation.setProgress(progress);
            materialObject.clearCoatAnimation.setProgress(progress);
        }
    }

    @Override
    public void setMaxAngle(int layerIndex , float maxAngle) {
        // The background texture is updated first and its return value is ignored; only the
        // foreground's report of a change triggers invalidate(16).
        LayerMeshTexture foreground = findForegroundLayer(layerIndex);
        LayerMeshTexture background = findBackgroundLayer(layerIndex);
        background.setMaxAngleValue(maxAngle);
        boolean changed = foreground.setMaxAngleValue(maxAngle);
        if(changed)
            layer.invalidate(16);
    }

    /**
     * Decodes the anchor drawable, crops it to its opaque pixels and draws that into a square
     * ARGB_4444 bitmap that is 8 density units wide.
     */
    public Bitmap getAnchorBitmap() {
        if(anchorBitmap ==null || anchorBitmap.isRecycled()) {
            Bitmap origin = BitmapFactory.decodeResource(this.layer.composition.context.getResources(), R.drawable.anchorpt);
            Rect bounds = BitmapUtils.getOpaqueBounds(origin);
            // The side length is truncated to whole pixels. For example, a density of 2.5 gives 20
            // px.
            int width = (int)(DeviceUtils2.getDefaultDensity() * 8);
            anchorBitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(anchorBitmap);
            RectF dest = new RectF(0,0,width,width);
            canvas.drawBitmap(origin, bounds, dest, BitmapUtils.smoothPaint);
        }
        return anchorBitmap;
    }

    /**
     * The key combines the owning layer id, the texture's time key and the face size. For example,
     * layer 7 at 256x128 gives "mesh_7_<timeKey>_256_128", so any change of size produces a
     * separate cache entry.
     */
    public String meshCacheKey(LayerMeshTexture faceLayer, int faceWdith, int faceHeight) {
        String key = String.format("mesh_%d_%s_%d_%d", layer.getLayerId(), faceLayer.getCacheTimeKey(), faceWdith, faceHeight);
        return key;
    }

    public boolean isFrontFaceReady() {
        if(!hasFrontFace())
            return false;
        LayerMeshTexture faceLayer1 = faceLayers.get(0);
        LayerMeshTexture faceLayer2 = faceLayers.get(1);
        if(faceLayer1.hasTransparency() && faceLayer2.hasTransparency())
            return true;
        return false;
    }

    /**
     * Returns min/max pairs from the foreground textures in the order left (4), right (5), top (2)
     * and bottom (3).
     */
    public float[] getFaceAngles() {
        float[] values = new float[8];

        MeshTextureState layerState = findForegroundLayer(4).textureState;
        values[0] = layerState.minAngle;
        values[1] = layerState.maxAngle;

        layerState = findForegroundLayer(5).textureState;
        values[2] = layerState.minAngle;
        values[3] = layerState.maxAngle;

        layerState = findForegroundLayer(2).textureState;
        values[4] = layerState.minAngle;
        values[5] = layerState.maxAngle;

        layerState = findForegroundLayer(3).textureState;
        values[6] = layerState.minAngle;
        values[7] = layerState.maxAngle;

        return values;
    }

    /**
     * Returns the x of the current thickness value, or 0 when there is no animation or no current
     * value; getAnimatedY does the same for y.
     */
    public float getAnimatedX() {
        if(thicknessAnimation != null) {
            PointF point =  thicknessAnimation.getCurrentValue();
            if(point != null) {
                return point.x;
            }
        }
        return 0;
    }

    public float getAnimatedY() {
        if(thicknessAnimation != null) {
            PointF point =  thicknessAnimation.getCurrentValue();
            if(point != null) {
                return point.y;
            }
        }
        return 0;
    }

    /**
     * Builds a new CLAMP shader only when none is cached or the colour, start or end point differs
     * from the last call, and stores the new inputs. Otherwise the cached shader is returned, and
     * callers share that instance.
     */
    public LinearGradient getLinearGradient(GradientColor gradientColor, PointF startPoint, PointF endPoint) {
        if (gradient == null || !gradientColor.equals(this.gradientColor) || !startPoint.equals(gradientStart) || !endPoint.equals(gradientEnd)) {
            this.gradientColor = gradientColor;
            gradientStart = startPoint;
            gradientEnd = endPoint;

            gradient = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y,
                    gradientColor.colors, gradientColor.positions, Shader.TileMode.CLAMP);
        }

        return gradient;
    }

    /**
     * processType indexes the six-slot material array directly, so values outside 0 to 5 throw
     * ArrayIndexOutOfBoundsException. getMaterialType and getTextureMode index the same way.
     */
    public MaterialObject getMaterial(int processType) {
        return materials[processType];
    }

    public int getMaterialType(int processType) {
        MaterialObject material = materials[processType];
        return material.state.materialType;
    }

    /**
     * Returns the face texture whose isSingleDraw() is true for mesh id meshType, or null if none
     * matches.
     */
    public LayerMeshTexture findBackgroundLayer(int meshType) {
        for (LayerMeshTexture meshTexture : faceLayers) {
            if(meshTexture.isSingleDraw() && meshTexture.getMeshId() == meshType) {
                return meshTexture;
            }
        }
        return null;
    }

    /**
     * Returns the first texture in faceLayers order for which isSingleDraw() is false and whose
     * mesh id matches, or null if none does.
     */
    public LayerMeshTexture findForegroundLayer(int meshType) {
        for (LayerMeshTexture meshTexture : faceLayers) {
            if(!meshTexture.isSingleDraw() && meshTexture.getMeshId() == meshType) {
                return meshTexture;
            }
        }
        return null;
    }

    public short getTextureMode(int materialIndex) {
        MaterialObject material = materials[materialIndex];
        return material.state.textureMode;
    }

    /**
     * Adds the two components of the current thickness value, or returns 0 without one. A value of
     * (3,4) gives 7.
     */
    public float getAnimatedOffsetSum() {
        if(thicknessAnimation == null)
            return 0;
        PointF value = thicknessAnimation.getCurrentValue();
        if(value == null)
           return 0;

        return value.x + value.y;
    }

    /**
     * Stops at the first hit. Thickness animation is checked first, then each material, then each
     * face texture's needsUpdate.
     */
    public boolean hasAnyAnimation2() {
        if(thickness != null && thickness.isAnimated())
            return true;
        for(int i=0;i<materials.length;i++) {
            MaterialObject materialObject = materials[i];
            if (materialObject.hasAnyAnimation())
                return true;
        }
        for (LayerMeshTexture faceLayer : faceLayers) {
            if(faceLayer.needsUpdate())
                return true;
        }

        return false;
    }

    /**
     * True as soon as any of the twelve textures has a nonzero draw type; false when all are
     * unused.
     */
    public boolean hasAnyEnabledLayer() {
        for (LayerMeshTexture faceLayer : faceLayers) {
            if(faceLayer.getDrawType() != 0) {
                return true;
            }
        }
        return false;
    }
}
