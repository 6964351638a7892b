/*
 * Builds and holds per-mask keyframe animations: a path, a mask opacity and a transform for each
 * mask, plus expansion, opacity limit and feather animations only for masks that define them. The
 * owning layer is held through a weak reference.
 */
package animation.keyframe;

import android.graphics.Path;

import com.airbnb.lottie.model.content.IShapeData;
import com.airbnb.lottie.model.content.Mask;
import com.airbnb.lottie.model.layer.BaseLayer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MaskKeyframeAnimation {

  public final List<Mask> masks;

  public final List<BaseKeyframeAnimation<IShapeData, Path>> maskPathAnimations;

  /**
   * The optional lists skip masks that lack the property, so index i matches mask i only if every
   * earlier mask has that property.
   */
  public final List<BaseKeyframeAnimation<Float, Float>> opacityAnimations;
  public final List<BaseKeyframeAnimation<Float, Float>> featherAnimations;
  public final List<BaseKeyframeAnimation<Float, Float>> expansionAnimations;
  public final List< BaseKeyframeAnimation<Float, Float>> maskOpacityAnimations;
  public WeakReference<BaseLayer> layerRef;
  public final List<TransformKeyframeAnimation> maskPoints;

  public MaskKeyframeAnimation(List<Mask> masks, BaseLayer layer) {
    this.masks = masks;
    this.layerRef=new WeakReference<>(layer);
    maskPathAnimations = new ArrayList<>(masks.size());
    maskOpacityAnimations = new ArrayList<>(masks.size());
    expansionAnimations = new ArrayList<>(masks.size());

    opacityAnimations = new ArrayList<>(masks.size());
    featherAnimations = new ArrayList<>(masks.size());
    maskPoints = new ArrayList<>(masks.size());

    for (int i = 0; i < masks.size(); i++) {
      // maskPathAnimations, maskOpacityAnimations and maskPoints receive one entry per mask in
      // mask order, so their indices match masks.
      maskPathAnimations.add(masks.get(i).getMaskPath().toAnimation());
      maskOpacityAnimations.add(masks.get(i).getMaskOpacity().toAnimation());
      TransformKeyframeAnimation animation= masks.get(i).getTransform().createAnimation();
      maskPoints.add(animation);
      // 可选的动画只在存在时加入
      if (masks.get(i).getExpansion() != null) {
        expansionAnimations.add(masks.get(i).getExpansion().toAnimation());
      }
      if (masks.get(i).getOpacityLimit() != null) {
        opacityAnimations.add(masks.get(i).getOpacityLimit().toAnimation());
      }
      if (masks.get(i).getFeather() != null) {
        featherAnimations.add(masks.get(i).getFeather().toAnimation());
      }

    }


  }

  public BaseKeyframeAnimation<Float, Float> getFeatherAnimation(int index) {
    // The index is a position in featherAnimations, not in masks; an index out of range throws
    // IndexOutOfBoundsException.
    return featherAnimations.get(index);
  }


  public List<BaseKeyframeAnimation<Float, Float>> getFeatherAnimations() {
    return featherAnimations;
  }

  public BaseKeyframeAnimation<Float, Float> getExpansionAnimation(int index) {
    return expansionAnimations.get(index);
  }


  public List<BaseKeyframeAnimation<Float, Float>> getExpansionAnimations() {
    return expansionAnimations;
  }

  public BaseKeyframeAnimation<Float, Float> getOpacityAnimation(int index) {
    return opacityAnimations.get(index);
  }

  public List<BaseKeyframeAnimation<Float, Float>> getOpacityAnimations() {
    return opacityAnimations;
  }

  public List<BaseKeyframeAnimation<IShapeData, Path>> getMaskPathAnimations() {
    return maskPathAnimations;
  }

  public List<Mask> getMasks() {
    return masks;
  }


  public List<BaseKeyframeAnimation<Float, Float>> getMaskOpacityAnimations() {
    return maskOpacityAnimations;
  }

  /**
   * Indexed like masks, since each mask adds exactly one transform.
   */
  public TransformKeyframeAnimation getMaskPoint(int index){
    return maskPoints.get(index);
  }

  public List<TransformKeyframeAnimation> getMaskPoints(){
    return maskPoints;
  }

}
