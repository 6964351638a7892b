/*
 * Holds the editing model of an animated text layer: a keyframed AnimatableDocument plus a locked
 * list of per-range AnimatableTextProperties. Each property is mirrored into the layer's
 * TextLayerState and into a LayerEntry on the rendered BaseTextLayer that the composition returns
 * for this model. The transform, opacity, fill, stroke and gradient setters write keyframes at a
 * given frame or at the current frame. They then notify TextPropertiesListener objects, invalidate
 * the layer, or restart timers that invalidate later. Most setters call refreshTextLayer first so
 * that content bounds are current before matrices or offsets are computed. The percent helpers
 * turn range percentages into character indices, and BoundsPointConverter maps normalized
 * coordinates against this layer's own rectangle.
 */
package com.airbnb.lottie.model.layer;

import animatable.AnimatableDocument;
import animatable.AnimatableTextGradient;
import animatable.AnimatableTextPath;
import animatable.AnimatableTextProperties;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.DocumentData;
import com.airbnb.lottie.model.content.GradientColor;
import com.airbnb.lottie.persist.AnchorPoint;
import com.airbnb.lottie.persist.InterpolatorItem;
import com.airbnb.lottie.persist.LayerState;
import com.airbnb.lottie.persist.Point3D;
import com.airbnb.lottie.persist.TextLayerState;
import com.elrirel.data.MySize;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.SynchronizedList;
import com.elrirel.utils.DeviceUtils2;
import com.elrirel.utils.ThreadUtils;
import anim.interp.InterpolatorItems;
import animation.keyframe.AbstractPointConverter;
import animation.keyframe.PointConverter;
import animation.keyframe.ShaderKeyframeAnimation;
import app.layer.LayerEntry;
import colors.DefaultColors;
import debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用于编辑状态的可编辑文本
 */
public class EditableTextLayerModel extends TextLayerModel {
    /**
     * Callbacks fired by this model. The transform setters call onTransformChanged with the type
     * of change after the keyframe is written. addAnimatable calls onAnimatableAdded after the
     * entry and the text state are updated. removeAnimatable calls onAnimatableRemoved only when
     * the rendered text layer is present.
     */
    public interface TextPropertiesListener{
        void onTransformChanged(EditableTextLayerModel model, AnimatableTextProperties property, Layer.eTransformType type);
        void onAnimatableAdded(EditableTextLayerModel model, AnimatableTextProperties property);
        void onAnimatableRemoved(EditableTextLayerModel model, AnimatableTextProperties property);
    }
    /**
     * Iterated with forEach by every setter that notifies, on the thread that called the setter.
     */
    public SynchronizedList<TextPropertiesListener> listeners = new SynchronizedList<>();
    /**
     * Set by both constructors, either from the document's bound or from the given size, with its
     * origin at 0,0 in the size case.
     */
    public RectF bounds=new RectF();
    /**
     * The two-argument constructor leaves this null, and copyTo or the four-argument constructor
     * fills it. clone, copyTo, isAnimated and getDocumentData read it without a null check, so it
     * must be set before they run.
     */
    @Nullable
    public AnimatableDocument animatableDocument;
    /**
     * 当前正在编辑的文字的属性
     */
    @Nullable
    public List<AnimatableTextProperties> textProperties =new ArrayList<>();
    /**
     * Gives value as a whole percentage of total. Example: 5 of 20 gives 500/20 = 25.
     */
    public static int toPercent(int value,int total) {
        // Integer division truncates, so 1 of 3 gives 33, not 34. A total of 0 throws
        // ArithmeticException, and value*100 can overflow int for values above about 21 million.
        return (value*100/total);
    }

    /**
     * 将总长total分为100份，然后向末尾取整
     */
    public static int percentCeil(int percent, int total){
        // Rounds up: ceil(percent*total/100). Example: percent 33, total 10 gives (330+99)/100 =
        // 4, while percentFloor gives 3. A result at or above total is clamped to total, so 100%
        // of 10 is 10, an exclusive end index.
        int result = (percent*total+99)/100;
        // Example: percent 50 and total 5 give (250+99)/100 = 3, which is below 5 and is returned
        // as is.
        if (result<total){
            return result;
        }
        // Only reached when result >= total, so this is hit only when total is negative; a
        // negative percent with a positive total returns early above.
        if (result<0){
            return 0;
        }
        // Example: percent 100 and total 5 give (500+99)/100 = 5, which is not below total, so the
        // clamp returns 5.
        return total;
    }

    /**
     * 将总长total分为100份，然后向首部取整
     */
    public static int percentFloor(int percent, int total){
        // Truncating division rounds toward zero, so for non-negative inputs this is floor.
        // Example: percent 33, total 10 gives 3. Results of total or more are clamped to total.
        int result = percent*total/100;
        // Example: percent 99 and total 5 give 495/100 = 4. Callers pass percentages clamped to
        // 0..100; a negative percent such as -50 of 3 gives -150/100 = -1, which is below total
        // and is returned unchanged.
        if (result<total){
            return result;
        }
        // As in percentCeil, a result that is both at least total and below zero needs a negative
        // total.
        if (result<0){
            return 0;
        }
        return total;
    }
    /**
     * Set to true by scheduleRefresh, and set back to false only by the timer task after it moves
     * to the UI thread. isRefreshPending reads it.
     */
    public boolean refreshPending=false;
    /**
     * Created lazily by getTransform, so one converter serves this model for its whole life.
     */
    public BoundsPointConverter documentConverter;
    /**
     * Detaches the shader effect from the property's entry first, when the rendered layer has one.
     * It then clears the path on the property and invalidates. It returns the path animation the
     * property held before clearing, so the caller can keep it. resetAnimations calls this only
     * for gradient-made shaders.
     */
    public AnimatableTextPath releasePathAnimation(AnimatableTextProperties animatableTextProperties){
        LayerEntry line = getLayerEntry(animatableTextProperties);
        if (line != null) {
            line.releaseEffect();
        }
        AnimatableTextPath animatableTextPath = animatableTextProperties.getPathAnimation();
        animatableTextProperties.clearPath();
        // Invalidates after both the entry and the property have dropped the path, so the next
        // draw sees neither.
        invalidateLayer();
        return animatableTextPath;
    }

    /**
     * Kept so the next scheduleRefresh can cancel the wait that is still pending.
     */
    public Timer refreshTimer;
    /**
     * Builds the copy through the size-only constructor, which leaves the document null and the
     * property list empty; copyTo then fills both. This model's animatableDocument must be
     * non-null, since its size is read first.
     */
    @Override
    public Layer clone() {
        MySize mySize = animatableDocument.getSize();
        EditableTextLayerModel animatableTextLayer1 = new EditableTextLayerModel(composition,mySize);
        copyTo(animatableTextLayer1);

        return animatableTextLayer1;
    }

    /**
     * Does nothing when the composition has no rendered layer for this model. Otherwise it casts
     * that layer to BaseTextLayer and recomputes its content bounds.
     */
    public void resetTextLayerBounds(){
        BaseTextLayer textLayer = (BaseTextLayer) composition.findBaseLayer(this);
        if (textLayer!=null){
            textLayer.updateContentBounds();
        }
    }
    /**
     * Runs the base copy first, then the text-specific state. The target must be an
     * EditableTextLayerModel, because the cast below is unchecked.
     */
    @Override
    public void copyTo(Layer anotherLayer){
        super.copyTo(anotherLayer);
        EditableTextLayerModel editTextLayer = (EditableTextLayerModel)anotherLayer;
        // withLayer ties the document to the target layer, so keyframes written on the copy do not
        // go through this model's document.
        editTextLayer.animatableDocument=(AnimatableDocument) animatableDocument.withLayer(editTextLayer);
        // The animate state and the anti-aliasing flag are carried across through the text state,
        // and isAntiAliased reads that same state on the source.
        editTextLayer.getTextState().animateState=getTextState().animateState;
        editTextLayer.getTextState().setAntiAliasing(isAntiAliased());
        // The source list is locked during copying. Each copy is registered in both the list and
        // the text state, so both stay in step as in addAnimatable.
        synchronized (textProperties) {
            for (AnimatableTextProperties animatableTextProperties : textProperties) {
                // Each property is copied against the target layer, so the copy's animations
                // belong to the target layer.
                AnimatableTextProperties animatableTextProperties1 = animatableTextProperties.copy(anotherLayer);
                editTextLayer.textProperties.add(animatableTextProperties1);
                editTextLayer.getTextState().addTextProperties(animatableTextProperties1);
                // A copied gradient is registered again as the path shader. attachPathAnimation
                // creates the path animation at the target's current frame, without invalidating,
                // when the copy has none yet.
                if (animatableTextProperties1.getGradientAnimation() != null) {
                    editTextLayer.attachPathAnimation(animatableTextProperties1, animatableTextProperties1.getGradientAnimation());
                }
            }
        }
        // Runs after all properties are copied so the text state sees the finished document.
        editTextLayer.applyAnimatableDocument();
    }
    /**
     * 改变文本内容
     * @param d
     */
    public void applyDocumentData(DocumentData d){
        refreshTextLayer();
        // Writes d as the document value at the current frame, so editing text at another frame
        // writes there instead.
        addKeyframeAtTime(animatableDocument,d,Layer.identityModifier,getCurrentFrame(),null,16);
        // The layer rectangle is resized to match d's bound, which in turn drives onRectChanged
        // and BoundsPointConverter.
        setLayerRectFromRect(d.getBound(),false);
        forEachLayerChange(listener -> listener.onLayerChanged(EditableTextLayerModel.this, Layer.LayerChangedFrom.Other));
        // Composition listeners receive a one-element list that holds only this layer.
        composition.getLayerUpdateListeners().forEach(c -> c.onLayersChanged(ListUtils.asList(new Layer[]{EditableTextLayerModel.this})));
    }

    /**
     * 重新计算文字部分的大小
     */
    public void refreshTextLayer(){
        resetTextLayerBounds();
    }
    /**
     * Builds the size from the document's bound, creates the keyframed document from documentData,
     * and names the layer after its text. Example: text "Hi" gives the name "Text - Hi". The time
     * range is then set, and the document is pushed into the text state last, once it exists.
     */
    public EditableTextLayerModel(LottieComposition composition, DocumentData documentData, long startFrame, Long endFrame){
        this(composition,new MySize(documentData.getBound()));
        bounds.set(documentData.getBound());
        animatableDocument=new AnimatableDocument(EditableTextLayerModel.this,documentData);
        setLayerName("Text - "+documentData.text);
        setTimeRange(startFrame,endFrame);
        applyAnimatableDocument();
    }
    /**
     * Places the layer rect at the origin with the given width and height. The document stays null
     * and the list stays empty, and clone relies on copyTo to fill them.
     */
    public EditableTextLayerModel(LottieComposition lottieComposition, MySize mySize) {
        super(lottieComposition, LayerType.Text, new RectF(0,0,mySize.width,mySize.height),false);
        bounds.set(0,0,mySize.width,mySize.height);
        setLayerName("Text");
    }

    /**
     * Stops at the first animated source, checked in order: the base layer, the document, then
     * each text property. An empty property list adds nothing, so the result is false when the
     * first two are not animated.
     */
    @Override
    public boolean isAnimated(boolean isRecursively) {
        if (super.isAnimated(isRecursively)){
            return true;
        }
        if(animatableDocument.isAnimated()){
            return true;
        }
        // Iterates without taking the list lock that addAnimatable and removeAnimatable hold.
        for (AnimatableTextProperties animatableTextProperties:textProperties){
            if (animatableTextProperties.hasAnimations()){
                return true;
            }
        }
        return false;
    }

    /**
     * Bounds are recomputed before the base class handles the new rect, so that the base class
     * runs against current content bounds.
     */
    @Override
    public void onRectChanged(RectF oldRect, RectF rect) {
        refreshTextLayer();
        super.onRectChanged(oldRect,rect);
    }

    /**
     * getTextState casts state to TextLayerState and depends on this override for that cast to
     * hold.
     */
    @Override
    public LayerState createLayerState(){
        return new TextLayerState();
    }
    public TextLayerState getTextState(){
        return (TextLayerState)state;
    }
    /**
     * Reads the anchor keyframe value at frameNo. The transform animation must already exist,
     * which updateAnchor ensures by calling createTransformAnimation first.
     */
    public AnchorPoint getAnchorPoint(AnimatableTextProperties property, long frameNo) {
        AnchorPoint anchorPoint=getValueAtTime(property.getTransformAnimation().getAnchor(), frameNo);
        return anchorPoint;
    }
    public void updateAnchor(AnimatableTextProperties animatableTextProperties, Point3D newAnchor, long frameNo){
        refreshTextLayer();
        resetTextLayerBounds();
        // Creates the transform animation first, so that getAnchorPoint below has an anchor track
        // to read.
        animatableTextProperties.createTransformAnimation();
        //第一步，首先缓存底图某一时刻的偏移量
        //第二步，设置关键帧，如果数量不发生变化是能够恢复老位置的
        //第三步，根据坐标移动的位置，那么坐标就是同时改变了，因此要正好抵消，才能保持文字位置不变
        scheduleRefresh();
        // The matrix is captured before the anchor keyframe changes. The old and new matrices are
        // then compared, and the difference is stored as an adjust value, so moving the anchor
        // does not visibly move the text.
        Matrix oldMatrix=new Matrix();
        setMatrixForChar(animatableTextProperties, oldMatrix);

        // The value read at frameNo is changed in place to the new anchor and written back as that
        // frame's keyframe.
        AnchorPoint anchorPoint=getAnchorPoint(animatableTextProperties, frameNo);
        anchorPoint.setAnchorPoint(newAnchor);
        addKeyframeAtTime(animatableTextProperties.getTransformAnimation().getAnchor(), anchorPoint,Layer.identityModifier, frameNo,null,16);
        Matrix newMatrix=new Matrix();
        setMatrixForChar(animatableTextProperties, newMatrix);
        //用老的matrix减去新的martrix，就能获得锚点的offset值
        anchorPoint.addAdjustValue(Layer.getMatrixOffset(oldMatrix, newMatrix));
        // Listeners are notified only after the adjust value is stored, so what they read already
        // keeps the text in place.
        getListeners().forEach(listener -> {listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Anchor);});
    }
    /**
     * When the rendered layer exists, the offset is the negated top-left corner of its content
     * bounds. Example: content at (10,20) gives (-10,-20). That offset goes through the base layer
     * transform, not the document converter, and then through pointConverter. The inherited
     * anchorOffset field is overwritten on every call.
     */
    @Override
    public PointF getAnchorOffset(PointConverter pointConverter){
        BaseLayer baseLayer = composition.findBaseLayer(this);
        if (baseLayer!=null){
            RectF boundsOfContent = ((BaseTextLayer)baseLayer).getContentBounds();
            anchorOffset.x = -boundsOfContent.left;
            anchorOffset.y = -boundsOfContent.top;
            return pointConverter.convertPointScaled(getLayerTransform().convertPoint(anchorOffset));
        }else{
            return super.getAnchorOffset(pointConverter);
        }
    }

    /**
     * Exposes the base class transform, because getTransform below is overridden to return the
     * bounds-relative converter.
     */
    public PointConverter getLayerTransform(){
        return super.getTransform();
    }
    /**
     * Callers of getTransform on this layer get coordinates relative to the layer's own rect, not
     * the base transform.
     */
    @Override
    public PointConverter getTransform(){
        if (documentConverter == null){
            documentConverter = new BoundsPointConverter();
        }
        return documentConverter;
    }

    /**
     * 计算文字属性所覆盖的首个字符的变换矩阵
     */
    public void setMatrixForChar(AnimatableTextProperties animatableTextProperties, Matrix outMatrix){
        // The rendered text layer and its entry for this property id must both exist, since
        // neither is checked for null here.
        BaseTextLayer textLayer = (BaseTextLayer) composition.findBaseLayer(EditableTextLayerModel.this);
        LayerEntry entry = textLayer.findEntry(animatableTextProperties.getId());
        DocumentData documentData = textLayer.getDocumentData();
        // Maps the range start percentage to a character index. An empty text gives index 0, which
        // fails the check below, so the matrix is left unchanged.
        int keyframe = percentFloor(entry.getTextRange().getClampedStart(),documentData.text.length());
        if (keyframe<documentData.text.length()){
            // Looks up the percentage range stored for this character index; its two ends are
            // unboxed as Integers below.
            Pair range=documentData.index2percentagerange.get(keyframe);
            // Only a character the range actually covers contributes a transform; otherwise
            // outMatrix stays as the caller passed it, usually identity.
            if (entry.isActiveAt(keyframe,documentData.text.length())) {
                // The transform is applied for the single character at keyframe, using the bound
                // of characters keyframe to keyframe+1.
                entry.applyTransform(outMatrix, null,documentData,
                        documentData.getPartBound(keyframe,keyframe+1),
                        keyframe,
                        (Integer) range.first,(Integer) range.second);
            }
        }
    }

    /**
     * Refreshes bounds, restarts the debounced refresh, writes the scale keyframe at frameNo, and
     * then notifies with the Scale type.
     */
    public void setScale(AnimatableTextProperties animatableTextProperties, Point3D scale, long frameNo){
        refreshTextLayer();
        animatableTextProperties.createTransformAnimation();

        scheduleRefresh();
        animatableTextProperties.createTransformAnimation();
        addKeyframeAtTime(animatableTextProperties.getTransformAnimation().getScale(), scale,Layer.identityModifier, frameNo,null,16);
        getListeners().forEach(listener -> {listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Scale);});
    }
    /**
     * When hasStrokeColorAnimation is false, this falls back to setScale, which ignores
     * interpolatorItem. Otherwise the keyframe carries that interpolator.
     */
    public void setScaleWithInterpolator(AnimatableTextProperties animatableTextProperties, Point3D scale, long frameNo, InterpolatorItem interpolatorItem){
        refreshTextLayer();
        if (!hasStrokeColorAnimation(animatableTextProperties)) {
            setScale(animatableTextProperties,scale,frameNo);
        }else{
            animatableTextProperties.createTransformAnimation();
            scheduleRefresh();

            addKeyframe(animatableTextProperties.getTransformAnimation().getScale(), scale, frameNo, interpolatorItem,Layer.identityModifier, 16);
            getListeners().forEach(listener -> {
                listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Scale);
            });
        }
    }

    public void setAnimatedScale(AnimatableTextProperties animatableTextProperties, boolean animatedScale, long frameNo){
        // The flag is stored through setAnimatedStrokeColor, which is the same flag
        // setScaleWithInterpolator reads through hasStrokeColorAnimation.
        animatableTextProperties.setAnimatedStrokeColor(animatedScale);
        refreshTextLayer();
        // The animated branch adds a keyframe at frameNo. The static branch collapses the scale to
        // one value, either the getValueNow value or identity scale 1,1,1.
        if (animatedScale){
            animatableTextProperties.createTransformAnimation();
            // Turning animation on moves or places a scale keyframe at frameNo on the track that
            // was just ensured.
            setKeyframeTime(animatableTextProperties.getTransformAnimation().getScale(),frameNo,16);
        }else {
            if (animatableTextProperties.getTransformAnimation() != null) {
                // The current value is read before setScale writes it back, so the visible scale
                // does not change when animation is turned off.
                setScale(animatableTextProperties, getValueNow(animatableTextProperties.getTransformAnimation().getScale()), frameNo);
            }else{
                setScale(animatableTextProperties, new Point3D(1f,1f,1f), frameNo);
            }
        }
    }
    public boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Debounced: each call cancels the pending timer and restarts the 3 second wait, so a burst of
     * edits produces one invalidate. refreshPending stays true until the last timer fires on the
     * UI thread.
     */
    public void scheduleRefresh(){
        if (refreshTimer !=null){
            refreshTimer.cancel();
            refreshTimer =null;
        }
        refreshPending=true;
        // A cancelled java.util.Timer cannot schedule more tasks, so each restart needs a new
        // Timer with its own background thread.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer callbacks run on the Timer's own thread; invalidation is posted to the UI
                // thread.
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared before invalidating, so code that runs during the redraw already
                        // sees that no refresh is pending.
                        refreshPending=false;
                        invalidateLayer();
                    }
                });
            }
        },3000);
    }

    /**
     * Hands the document to the text state. This is a no-op while the document is null, as it is
     * right after the size-only constructor.
     */
    public void applyAnimatableDocument(){
        if (animatableDocument!=null){
            getTextState().setTextAnimatable(animatableDocument);
        }
    }

    /**
     * 设置文字对象的旋转角度
     */
    public void setRotation(AnimatableTextProperties animatableTextProperties, Point3D rotation, long frameNo){
        refreshTextLayer();

        // Restarts the debounced refresh before the keyframe is written, like setScale and
        // updateAnchor do.
        scheduleRefresh();

        animatableTextProperties.createTransformAnimation();
        // Writes the rotation at frameNo on the transform's rotation track, which
        // createTransformAnimation just made sure exists.
        addKeyframeAtTime(animatableTextProperties.getTransformAnimation().getRotation(), rotation,Layer.identityModifier, frameNo,null,16);

        getListeners().forEach(listener -> {listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Rotate);});
    }
    /**
     * Writes the rotation at the layer's current frame.
     */
    public void setRotation(AnimatableTextProperties animatableTextProperties, Point3D rotation){
        setRotation(animatableTextProperties, rotation, getCurrentFrame());
    }
    /**
     * The choice depends on isStrokeWidthAnimated, the flag that setAnimatedRotation writes. The
     * fallback calls the current-frame overload, so it ignores both frameNo and interpolatorItem.
     */
    public void setRotationWithInterpolator(AnimatableTextProperties animatableTextProperties, Point3D rotation, long frameNo, InterpolatorItem interpolatorItem){
        refreshTextLayer();

        if (!animatableTextProperties.isStrokeWidthAnimated()) {
            setRotation(animatableTextProperties, rotation);
        }else{
            animatableTextProperties.createTransformAnimation();
            scheduleRefresh();

            addKeyframe(animatableTextProperties.getTransformAnimation().getRotation(), rotation, frameNo,interpolatorItem,Layer.identityModifier, /*修改旋转*/16);

            getListeners().forEach(listener -> {
                listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Rotate);
            });
        }
    }
    /**
     * Stores the flag through setAnimatedStrokeWidth and creates the transform animation before
     * either branch, so getRotation is always available.
     */
    public void setAnimatedRotation(AnimatableTextProperties animatableTextProperties, boolean animatedRotation, long frameNo){
        refreshTextLayer();
        animatableTextProperties.setAnimatedStrokeWidth(animatedRotation);
        animatableTextProperties.createTransformAnimation();
        if (animatedRotation){
            setKeyframeTime(animatableTextProperties.getTransformAnimation().getRotation(),frameNo,16);
        }else{
            // Disabling rotation animation keeps a single value, either the value getValueNow returns or
            // zero rotation.
            Point3D frame= getValueNow(animatableTextProperties.getTransformAnimation().getRotation());
            if (frame !=null){
                setRotation(animatableTextProperties, frame, frameNo);
                return;
            }
            setRotation(animatableTextProperties, new Point3D(), frameNo);
        }
    }
    /**
     * Cleared by its own task after it fires, so a later call starts fresh.
     */
    public Timer gradientTimer;

    /**
     * 编辑渐变期间强制刷新，4秒后恢复
     * @param animatableTextProperties
     */
    public void scheduleGradientReset(AnimatableTextProperties animatableTextProperties){
        // Restarting cancels the previous timer, so force-update stays on until 4 seconds after
        // the last gradient edit. The old task's properties object is not reset if a different one
        // is passed.
        if (gradientTimer!=null){
            gradientTimer.cancel();
        }
        // Force-update goes on before the timer starts, so drawing stays live for the whole
        // gradient edit.
        animatableTextProperties.setForceUpdate(true);
        gradientTimer=new Timer();
        // Unlike scheduleRefresh, this callback invalidates on the Timer thread, not the UI
        // thread.
        gradientTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                animatableTextProperties.setForceUpdate(false);
                refreshTextLayer();
                invalidateLayer();
                gradientTimer =null;
            }
        },4000);
    }
    /**
     * A null gradient removes any existing gradient through resetAnimations. A non-null one goes
     * through the interpolated path with linear interpolation.
     */
    public void setGradient(AnimatableTextProperties animatableTextProperties, GradientColor gradientColor, long frameNo){
        if (gradientColor == null){
            resetAnimations(animatableTextProperties);
            return;
        }
        setGradientWithInterpolator(animatableTextProperties,gradientColor,frameNo,InterpolatorItems.linearItem);
    }
    public void setGradientWithInterpolator(AnimatableTextProperties animatableTextProperties, GradientColor gradientColor, long frameNo, InterpolatorItem interpolatorItem){
        // Starts the force-update window before any gradient state changes.
        scheduleGradientReset(animatableTextProperties);
        // A fill color and a gradient are mutually exclusive, so the fill is frozen to its current
        // static value before the gradient is applied.
        resetFillColor(animatableTextProperties);

        if (animatableTextProperties.getGradientAnimation()==null){
            // The first gradient is created with a vertical direction from (0,0) to (0,1) and
            // registered as the path shader. Later calls only update colors: they keyframe them
            // when the gradient is animated, or overwrite them otherwise.
            animatableTextProperties.createGradientAnimation(gradientColor,new PointF(0,0),new PointF(0,1),frameNo);
            setShader(animatableTextProperties,animatableTextProperties.getGradientAnimation(),frameNo);
        }else{
            // isGradientAnimated chooses between an interpolated keyframe and a keyframe written
            // with addKeyframeAtTime, for the color track.
            if(animatableTextProperties.isGradientAnimated()){
                addKeyframe(animatableTextProperties.getGradientAnimation().colorAnimatable,gradientColor,frameNo,interpolatorItem,Layer.identityModifier,16);
            }else{
                addKeyframeAtTime(animatableTextProperties.getGradientAnimation().colorAnimatable,gradientColor,Layer.identityModifier,frameNo,null,16);
            }
        }
    }
    /**
     * Removes a text gradient from the property: it releases the gradient-made path shader, clears
     * the gradient, and turns off the gradient, start and end point animation flags at the current
     * frame.
     */
    public void resetAnimations(AnimatableTextProperties animatableTextProperties){
        // With no gradient there is nothing to release, so this returns early and animation flags
        // stay untouched.
        if (animatableTextProperties.getGradientAnimation()==null){
            return;
        }
        if (animatableTextProperties.getGradientAnimation()==null){
            return;
        }

        if (animatableTextProperties.getPathAnimation() !=null){
            // The path shader is released only when it was produced by a text gradient, so other
            // shader kinds attached to the path survive.
            if (animatableTextProperties.getPathAnimation().getShaderFactory() instanceof AnimatableTextGradient){
                releasePathAnimation(animatableTextProperties);
            }
        }
        // The gradient is cleared after the path is released, because the instanceof check above
        // reads the path's shader factory.
        animatableTextProperties.clearGradient();

        // All three gradient-related animation flags are turned off at the current frame, so a
        // gradient added later starts out static.
        animatableTextProperties.setAnimatedGradient(false,getCurrentFrame());
        animatableTextProperties.setAnimatedStartPoint(false,getCurrentFrame());
        animatableTextProperties.setAnimatedEndPoint(false,getCurrentFrame());
    }
    /**
     * 设置渐变背景
     * @param animatableTextProperties
     * @param shaderFactory
     * @param frameNo
     */
    public void setShader(AnimatableTextProperties animatableTextProperties, ShaderKeyframeAnimation.ShaderFactory shaderFactory, long frameNo){
        // Uses linear interpolation for the shader keyframe.
        setShaderWithInterpolator(animatableTextProperties,shaderFactory,frameNo,InterpolatorItems.linearItem);
    }
    /**
     * The first call creates the path animation at frameNo and attaches it to the entry. Later
     * calls keyframe the new shader factory at frameNo with the given interpolator.
     */
    public void setShaderWithInterpolator(AnimatableTextProperties animatableTextProperties, ShaderKeyframeAnimation.ShaderFactory shaderFactory, long frameNo, InterpolatorItem interpolatorItem){
        if (animatableTextProperties.getPathAnimation()==null){
            animatableTextProperties.createPathAnimation(shaderFactory,frameNo);

            // The shader animation is attached to the layer entry only once. A second attach means
            // the entry already has an effect, and that is logged and ignored.
            LayerEntry line = getLayerEntry(animatableTextProperties);
            if (line !=null) {
                if (line.effectRef == null) {
                    // The entry keeps this animation as effectRef; releasePathAnimation later
                    // removes it through releaseEffect on the same entry.
                    line.effectRef = (ShaderKeyframeAnimation) animatableTextProperties.getPathAnimation().toAnimation();
                    line.attachAnimatable(line.effectRef);
                    invalidateLayer();
                } else {
                    DebugLog.error("Layer", "should not happen ,textRangeAnimation.shaderKeyFrameAnimation must be null");
                }
            }
        }else{
            addKeyframe(animatableTextProperties.getPathAnimation(),shaderFactory,frameNo,interpolatorItem,Layer.identityModifier,16);
        }
    }
    /**
     * Same as setShaderWithInterpolator but at the current frame and without invalidating. Used
     * while cloning, where the layer is refreshed afterwards.
     */
    public void attachPathAnimation(AnimatableTextProperties animatableTextProperties, ShaderKeyframeAnimation.ShaderFactory shaderFactory){
        if (animatableTextProperties.getPathAnimation()==null){
            animatableTextProperties.createPathAnimation(shaderFactory,getCurrentFrame());

            LayerEntry line = getLayerEntry(animatableTextProperties);
            if (line !=null) {
                if (line.effectRef == null) {
                    line.effectRef = (ShaderKeyframeAnimation) animatableTextProperties.getPathAnimation().toAnimation();
                    line.attachAnimatable(line.effectRef);
                } else {
                    DebugLog.error("Layer", "should not happen ,textRangeAnimation.verticalSpace must be null");
                }
            }
        }else{
            // An existing path gets the new shader factory as a keyframe at the current frame,
            // with no interpolator.
            addKeyframeAtTime(animatableTextProperties.getPathAnimation(),shaderFactory,Layer.identityModifier,getCurrentFrame(),null,16);
        }
    }

    /**
     * 设置文字位置
     * @param animatableTextProperties
     * @param translation
     */
    public void setTranslation(AnimatableTextProperties animatableTextProperties, Point3D translation){
        // Writes the translation at the current frame.
        setTranslation(animatableTextProperties,translation,getCurrentFrame());
    }
    /**
     * Unlike setScale and setRotation, this does not restart the debounced refresh. It writes the
     * position keyframe at frameNo and notifies with the Translate type.
     */
    public void setTranslation(AnimatableTextProperties animatableTextProperties, Point3D translation, long frameNo){
        refreshTextLayer();

        animatableTextProperties.createTransformAnimation();

        addKeyframeAtTime(animatableTextProperties.getTransformAnimation().getPosition(), translation,Layer.identityModifier, frameNo,null,16);

        getListeners().forEach(listener -> {listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Translate);});
    }
    /**
     * The choice depends on isTrackAnimated, which setAnimatedTranslation sets through
     * setAnimatedTrack. The fallback passes frameNo on but not interpolatorItem.
     */
    public void setTranslationWithInterpolator(AnimatableTextProperties animatableTextProperties, Point3D translation, long frameNo, InterpolatorItem interpolatorItem){
        refreshTextLayer();
        if (!animatableTextProperties.isTrackAnimated()) {
            setTranslation(animatableTextProperties, translation, frameNo);
        }else{
            animatableTextProperties.createTransformAnimation();
            addKeyframe(animatableTextProperties.getTransformAnimation().getPosition(), translation, frameNo, interpolatorItem,Layer.identityModifier, 16);
            getListeners().forEach(listener -> {
                listener.onTransformChanged(EditableTextLayerModel.this,animatableTextProperties, Layer.eTransformType.Translate);
            });
        }
    }
    public void setAnimatedTranslation(AnimatableTextProperties animatableTextProperties, boolean animatedTranslation, long frameNo){
        refreshTextLayer();

        animatableTextProperties.setAnimatedTrack(animatedTranslation);
        if (!animatedTranslation){
            if (animatableTextProperties.getTransformAnimation()!=null){
                // The static branch writes through the current-frame overload, not at frameNo.
                // With no transform animation, it writes a zero translation.
                setTranslation(animatableTextProperties,getValueNow(animatableTextProperties.getTransformAnimation().getPosition()));
            }else{
                setTranslation(animatableTextProperties,new Point3D(0,0,0));
            }
        }else{
            animatableTextProperties.createTransformAnimation();
            // Turning animation on with no position keyframes first seeds a zero translation at
            // this frame; otherwise the existing track gets a keyframe at frameNo.
            if (animatableTextProperties.getTransformAnimation().getPosition()==null||animatableTextProperties.getTransformAnimation().getPosition().getKeyframeCount()<=0) {
                setTranslation(animatableTextProperties, new Point3D(), frameNo);
            }else{
                setKeyframeTime(animatableTextProperties.getTransformAnimation().getPosition(),frameNo,16);
            }
        }
    }
    /**
     * These wrappers only read flags on the property. Among them, hasStrokeColorAnimation selects
     * interpolated scale keyframes in setScaleWithInterpolator.
     */
    public boolean hasVerticalSpaceAnimation(AnimatableTextProperties animatableTextProperties){
        return animatableTextProperties.isVerticalSpaceAnimated();
    }
    public boolean hasStrokeWidthAnimation(AnimatableTextProperties animatableTextProperties){
        return animatableTextProperties.isStrokeWidthAnimated();
    }
    public boolean hasStrokeColorAnimation(AnimatableTextProperties animatableTextProperties){
        return animatableTextProperties.isStrokeColorAnimated();
    }
    public boolean hasTrackAnimation(AnimatableTextProperties animatableTextProperties){
        return animatableTextProperties.isTrackAnimated();
    }
    /**
     * Returns an empty Rect while no document value is available. Otherwise it gives the pixel
     * bound of the characters the property's range covers at the current value.
     */
    public Rect getRangeBounds(AnimatableTextProperties animatableTextProperties1){
        DocumentData documentData = getDocumentData();
        if (documentData==null){
            return new Rect();
        }
        // The three range values are percentages. Offset shifts start and end by the same amount,
        // and each end is then clamped to 0..100. Example: start 20, end 60, offset 50 gives 70
        // and 100 after clamping.
        int offset = getValueNow(animatableTextProperties1.textRangeStore.offsetValue).intValue();
        // intValue drops any fraction of these values, so a start of 33.9 is treated as 33.
        int start = getValueNow(animatableTextProperties1.textRangeStore.startValue).intValue();
        int end = getValueNow(animatableTextProperties1.textRangeStore.endValue).intValue();

        //注意算法,Offset会把范围区间整体上移或者下移
        int wordStart = (start+offset);
        if (wordStart<0){
            wordStart=0;
        }else if (wordStart>100){
            wordStart=100;
        }
        int wordEnd = (end+offset);
        if (wordEnd<0){
            wordEnd=0;
        }else if (wordEnd>100){
            wordEnd=100;
        }
        // Keeps the range non-inverted after clamping, so an empty range yields a zero-width part
        // instead of a negative one.
        if (wordEnd<wordStart){
            wordEnd=wordStart;
        }

        // Start is floored and end is ceiled so that every character the range partly covers is
        // included. Example: 5 characters, 30%..50% gives indices 1..3.
        return documentData.getPartBound(
                percentFloor(wordStart,documentData.text.length()),
                percentCeil(wordEnd,documentData.text.length()));
    }
    /**
     * Returns the live list, so adding or removing here changes who the setters notify.
     */
    public SynchronizedList<TextPropertiesListener> getListeners() {
        return listeners;
    }
    /**
     * Writes the opacity at the current frame.
     */
    public void setOpacity(AnimatableTextProperties animatableTextProperties, int alpha){
        setOpacity(animatableTextProperties,alpha,getCurrentFrame());
    }
    /**
     * The first call creates the opacity animation with alpha at frame and invalidates. Later
     * calls only add a keyframe and leave invalidation to that call.
     */
    public void setOpacity(AnimatableTextProperties animatableTextProperties, int alpha,long frame){
        if (animatableTextProperties.getOpacityAnimation()==null){
            animatableTextProperties.createOpacityAnimation(alpha,frame);
            invalidateLayer();
        }else{
            addKeyframeAtTime(animatableTextProperties.getOpacityAnimation(),alpha,Layer.identityModifier,frame,null, 16);
        }
    }
    /**
     * Chooses on isVerticalSpaceAnimated, the flag checked by hasVerticalSpaceAnimation. The
     * fallback writes at the current frame and ignores frameNo and item.
     */
    public void setOpacityWithInterpolator(AnimatableTextProperties animatableTextProperties, int alpha, long frameNo, InterpolatorItem item){
        if (!animatableTextProperties.isVerticalSpaceAnimated()) {
            setOpacity(animatableTextProperties,alpha);
        }else{
            if (animatableTextProperties.getOpacityAnimation() == null) {
                animatableTextProperties.createOpacityAnimation(alpha, frameNo);
                invalidateLayer();
            } else {
                addKeyframe(animatableTextProperties.getOpacityAnimation(), alpha, frameNo, item, Layer.identityModifier, 16);
            }
        }
    }
    /**
     * Stores the flag through setAnimatedTracking. Turning animation on with no opacity animation
     * seeds a fully opaque 255 at frame; otherwise a keyframe is placed at frame.
     */
    public void setAnimatedOpacity(AnimatableTextProperties animatableTextProperties, boolean animated, long frame){
        animatableTextProperties.setAnimatedTracking(animated);
        if (!animated){
            // Disabling opacity animation keeps one value; with none, it falls back to fully
            // opaque 255.
            Integer ret = getValueNow(animatableTextProperties.getOpacityAnimation());
            if (ret!=null){
                setOpacity(animatableTextProperties, ret, frame);
            }else {
                setOpacity(animatableTextProperties, 255, frame);
            }
        }else {
            if (animatableTextProperties.getOpacityAnimation() == null)
                setOpacity(animatableTextProperties, 255, frame);
            else{
                setKeyframeTime(animatableTextProperties.getOpacityAnimation(), frame, 16);
            }
        }
    }
    /**
     * Writes the fill color at the current frame.
     */
    public void setFillColor(AnimatableTextProperties animatableTextProperties, int colorValue){
        setFillColor(animatableTextProperties,colorValue,getCurrentFrame());
    }
    /**
     * After the gradient is removed, the fill is created or keyframed at frame. Both branches
     * invalidate, so the solid color replaces the gradient on the next draw.
     */
    public void setFillColor(AnimatableTextProperties animatableTextProperties, int colorValue, long frame){
        // Setting a solid fill clears any gradient first, keeping the two states exclusive.
        resetAnimations(animatableTextProperties);
        if (animatableTextProperties.getFillColorAnimation() == null){
            animatableTextProperties.createFillColorAnimation(colorValue,frame);
            invalidateLayer();
        }else {
            addKeyframeAtTime(animatableTextProperties.getFillColorAnimation(), colorValue, Layer.identityModifier, frame,null, 16);
            invalidateLayer();
        }
    }
    public void setEndPoint(AnimatableTextProperties animatableTextProperties, PointF endPoint){
        setEndPoint(animatableTextProperties,endPoint,getCurrentFrame());
    }
    /**
     * The boxed frame is unboxed when it is passed on, so a null frame throws
     * NullPointerException.
     */
    public void setEndPoint(AnimatableTextProperties animatableTextProperties, PointF endPoint, Long frame){
        setEndPointWithInterpolator(animatableTextProperties, endPoint, frame, InterpolatorItems.linearItem);
    }
    public void setEndPointWithInterpolator(AnimatableTextProperties animatableTextProperties, PointF endPoint, long frame, InterpolatorItem interpolator){
        scheduleGradientReset(animatableTextProperties);
        // With no gradient yet, setting one endpoint creates a default white-to-black gradient and
        // keeps the other endpoint at its default.
        if (animatableTextProperties.getGradientAnimation() == null){
            // Freezes any existing fill before the default gradient is created, keeping fill and
            // gradient exclusive.
            resetFillColor(animatableTextProperties);
            int[] colorsArray={Color.WHITE,Color.BLACK};
            animatableTextProperties.createGradientAnimation(new GradientColor(new float[]{0,1}, colorsArray), new PointF(0,0),endPoint,frame);
            // Registers the new gradient as the path shader at frame, which creates and attaches
            // the path animation the first time.
            setShader(animatableTextProperties,animatableTextProperties.getGradientAnimation(),frame);
            AppLog.error("Layer","textgradietn is null");
        }else {
            // isEndPointAnimated chooses between an interpolated keyframe and a keyframe written
            // with addKeyframeAtTime, for the end point.
            if (animatableTextProperties.isEndPointAnimated()) {
                addKeyframe(animatableTextProperties.getGradientAnimation().endAnimatable, endPoint, frame, interpolator, Layer.identityModifier, 16);
            }else{
                addKeyframeAtTime(animatableTextProperties.getGradientAnimation().endAnimatable, endPoint,Layer.identityModifier, frame,null, 16);
            }
        }
    }
    public void setStartPoint(AnimatableTextProperties animatableTextProperties, PointF startPoint){
        setStartPoint(animatableTextProperties,startPoint,getCurrentFrame());
    }
    /**
     * The point parameter here is passed on as the start point.
     */
    public void setStartPoint(AnimatableTextProperties animatableTextProperties, PointF endPoint, Long frame){
        setStartPointWithInterpolator(animatableTextProperties, endPoint, frame, InterpolatorItems.linearItem);
    }
    /**
     * Mirrors setEndPointWithInterpolator. A missing gradient is created white to black from
     * startPoint to (0,1), and later calls keyframe the start point track.
     */
    public void setStartPointWithInterpolator(AnimatableTextProperties animatableTextProperties, PointF startPoint, long frame, InterpolatorItem interpolator){
        scheduleGradientReset(animatableTextProperties);
        if (animatableTextProperties.getGradientAnimation() == null){
            resetFillColor(animatableTextProperties);
            int[] colorsArray={Color.WHITE,Color.BLACK};
            animatableTextProperties.createGradientAnimation(new GradientColor(new float[]{0,1}, colorsArray), startPoint,new PointF(0,1),frame);
            setShader(animatableTextProperties,animatableTextProperties.getGradientAnimation(),frame);
            AppLog.error("Layer","textgradietn is null");
        }else {
            if (animatableTextProperties.isStartPointAnimated()) {
                addKeyframe(animatableTextProperties.getGradientAnimation().startAnimatable, startPoint, frame, interpolator, Layer.identityModifier, 16);
            }else{
                addKeyframeAtTime(animatableTextProperties.getGradientAnimation().startAnimatable, startPoint,Layer.identityModifier, frame,null, 16);
            }
        }
    }
    /**
     * Does nothing for a null property or one without a fill animation. Otherwise it turns fill
     * animation off and writes the current color, or DefaultColors.fillColor when none can be
     * read, as a keyframe at the current frame.
     */
    public void resetFillColor(AnimatableTextProperties animatableTextProperties){
        if(animatableTextProperties ==null){
            return;
        }
        if (animatableTextProperties.getFillColorAnimation()==null){
            return;
        }
        animatableTextProperties.setAnimatedFill(false);
        Integer color = getValueNow(animatableTextProperties.getFillColorAnimation());
        if (color == null){
            color = DefaultColors.fillColor;
        }
        //fillColor颜色与渐变颜色的状态是互斥关系
        addKeyframeAtTime(animatableTextProperties.getFillColorAnimation(),color,Layer.identityModifier,getCurrentFrame(),null,16);
    }
    /**
     * Writes the stroke color at the current frame.
     */
    public void setStrokeColor(AnimatableTextProperties animatableTextProperties,int colorValue){
        setStrokeColor(animatableTextProperties,colorValue,getCurrentFrame());
    }
    public void setStrokeColor(AnimatableTextProperties animatableTextProperties,int colorValue,long frame){
        // Example: on a fresh property, this creates the color animation. The width is still null,
        // so setStrokeWidth creates it; the color then exists, and the pair of calls stops there.
        if (animatableTextProperties.getStrokeColorAnimation()==null){
            animatableTextProperties.createStrokeColorAnimation(colorValue,frame);
            invalidateLayer();
        }else {
            addKeyframeAtTime(animatableTextProperties.getStrokeColorAnimation(),colorValue,Layer.identityModifier,frame,null, 16);
        }
        // Stroke color and width are created together: setting one with the other missing fills in
        // a default. Each side checks for null first, so they do not recurse forever.
        if (animatableTextProperties.getStrokeWidthAnimation()==null){
            // The default width is one density unit.
            setStrokeWidth(animatableTextProperties,DeviceUtils2.getDefaultDensity()*1.0F);
        }
    }

    public void setStrokeWidth(AnimatableTextProperties animatableTextProperties,float strokeWidth){
        setStrokeWidth(animatableTextProperties,strokeWidth,getCurrentFrame());
    }
    /**
     * Content bounds are recomputed first. A missing width animation is created and invalidated at
     * once, while an existing one gets a keyframe at frame.
     */
    public void setStrokeWidth(AnimatableTextProperties animatableTextProperties,float strokeWidth,long frame){
        refreshTextLayer();

        if (animatableTextProperties.getStrokeWidthAnimation()==null){
            animatableTextProperties.createStrokeWidthAnimation(strokeWidth,frame);
            invalidateLayer();
        }else {
            addKeyframeAtTime(animatableTextProperties.getStrokeWidthAnimation(),strokeWidth,Layer.identityModifier,frame,null, 16);
        }
        if (animatableTextProperties.getStrokeColorAnimation()==null){
            // The default stroke color is written at the current frame, not at frame.
            setStrokeColor(animatableTextProperties, DefaultColors.strokeColor);
        }
    }
    /**
     * The composition's layer is cast to BaseLayer only to read its progress. The document must be
     * non-null.
     */
    public DocumentData getDocumentData(){
        BaseLayer textLayer= (BaseLayer) composition.findBaseLayer(EditableTextLayerModel.this);
        // Without a text layer, the document is read at progress 0.
        if (textLayer!=null){
            // Evaluates the keyframed document at the rendered layer's progress, so the text and
            // bound follow playback.
            return animatableDocument.getValueAt(textLayer.getLayerProgress());
        }else{
            return animatableDocument.getValueAt(0.0F);
        }
    }

    /**
     * The invalidation that every setter in this class uses, so all of them pass the same argument
     * to invalidate.
     */
    public void invalidateLayer(){
        super.invalidate(16);
    }
    /**
     * The rendered text layer must exist, because addEntry is called on it without a null check.
     * The method returns the entry it created, which is also added to the text state and announced
     * to listeners.
     */
    public LayerEntry addAnimatable(AnimatableTextProperties animatableTextProperty){
        // Holds the list lock for the whole add, so copying in C and removal cannot interleave. A
        // property already in the list is not added twice, but it still gets a new entry on the
        // text layer.
        synchronized (textProperties) {
            if (!textProperties.contains(animatableTextProperty)) {
                textProperties.add(animatableTextProperty);
            }
            BaseTextLayer textLayer = (BaseTextLayer) composition.findBaseLayer(EditableTextLayerModel.this);
            // toTextRange builds the entry that the rendered layer will use for this property's
            // id.
            LayerEntry layerEntry = animatableTextProperty.toTextRange();
            textLayer.addEntry(layerEntry);
            refreshTextLayer();
            getTextState().addTextProperties(animatableTextProperty);

            getListeners().forEach(listener -> {
                listener.onAnimatableAdded(EditableTextLayerModel.this, animatableTextProperty);
            });
            invalidate(16);
            return layerEntry;
        }
    }

    /**
     * 按id删除文字属性
     * @param id
     * @return
     */
    public AnimatableTextProperties removeAnimatable(long id){
        // Locks the same list as addAnimatable, so an add and a remove cannot run at the same
        // time.
        synchronized (textProperties) {
            int i = 0;
            // Removes by index while iterating, but returns at once, so the iterator is never
            // advanced after the change. Only the first matching id is removed.
            for ( AnimatableTextProperties animatableTextProp : textProperties) {
                if (id == animatableTextProp.getId()) {
                    textProperties.remove(i);
                    // Removes the property from the text state too, mirroring addTextProperties in
                    // addAnimatable.
                    getTextState().removeTextProperties(animatableTextProp);

                    refreshTextLayer();
                    BaseTextLayer textLayer = (BaseTextLayer) composition.findBaseLayer(EditableTextLayerModel.this);
                    // Entry removal, listener notification and invalidation happen only when the
                    // text layer is present; the property is removed from the list either way.
                    if (textLayer != null) {
                        textLayer.removeEntry(id);
                        getListeners().forEach(listener -> {
                            listener.onAnimatableRemoved(EditableTextLayerModel.this, animatableTextProp);
                        });
                        redraw(16);
                    }
                    return animatableTextProp;
                }
                i++;
            }
        }
        // Returns null when no property has the id, leaving all state unchanged.
        return null;
    }

    /**
     * Looks up the rendered layer's entry by the property's id. It returns null when the
     * composition has no rendered layer for this model.
     */
    public LayerEntry getLayerEntry(AnimatableTextProperties animatableTextProperties){
        BaseTextLayer textLayer = (BaseTextLayer) composition.findBaseLayer(EditableTextLayerModel.this);
        if (textLayer !=null){
            return textLayer.findEntry(animatableTextProperties.getId());
        }
        return null;
    }
    /**
     * Returns the live document field, null until a constructor or copyTo sets it.
     */
    @Nullable
    public AnimatableDocument getAnimatableDocument(){
        return animatableDocument;
    }
    /**
     * Returns the live list, so callers that iterate it should lock on it as addAnimatable and
     * removeAnimatable do.
     */
    @Nullable
    public List<AnimatableTextProperties> getTextProperties() {
        return textProperties;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * BoundsPointConverter calls this on every conversion, so a changed layer rect takes effect at
     * once.
     */
    @Override
    public RectF getLayerBounds(){
        return super.getLayerBounds();
    }
    /**
     * Converts between fractions and pixels of this layer's rectangle, from getLayerBounds(). Example: on a
     * 200x100 rect, scaleX(0.5) is 100 and convertY(50) is 0.5. A zero-sized rect makes convertX
     * and convertY divide by zero.
     */
    public class BoundsPointConverter extends AbstractPointConverter implements PointConverter{
        @Override
        public float scaleX(float x) {
            return x*getCompositionSize().width;
        }

        @Override
        public float scaleY(float y) {
            return y*getCompositionSize().height;
        }

        @Override
        public float convertX(float x) {
            return x/getCompositionSize().width;
        }

        @Override
        public float convertY(float y) {
            return y/getCompositionSize().height;
        }

        /**
         * Builds a new MySize from the current layer bounds on each call, so nothing is cached
         * between conversions.
         */
        @Override
        public MySize getCompositionSize() {
            RectF layerRect = EditableTextLayerModel.this.getLayerBounds();
            return new MySize(layerRect.width(),layerRect.height());
        }

        /**
         * Depth passes through unchanged, since the layer rect has only width and height to scale
         * by.
         */
        @Override
        public float scaleZ(float z) {
            return z;
        }
    }

    /**
     * Reads the flag from the text state; copyTo uses this to carry anti-aliasing over to the
     * copy.
     */
    public boolean isAntiAliased() {
        return getTextState().isAntiAliasing();
    }
}
