/*
 * Holds one keyframe segment of an animated property: its start and end frames, start and end
 * values of type T, optional path control points, and an interpolator kept as a name plus a
 * parameter map. getInterpolator builds an interpolator item from that name and those parameters,
 * and setInterpolator does the reverse by mapping the interpolator's runtime class back to a name.
 * The stored form is therefore only strings and numbers. Setters report changes through the base
 * state's setModified. equals compares field by field and logs the first mismatch, and hashCode
 * mixes the same fields.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.elrirel.utils.AppLog;

import anim.interp.InterpolatorItems;

import app.animation.SineInterpolator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import layout.ae.persist.BaseState;

public class KeyframeState<T> extends BaseState {
    static final String TAG = "KeyframeState";

    public long startFrame;

    /**
     * Boxed so that a segment can have no end frame; null is a real state that equals and hashCode
     * both handle.
     */
    public Long endFrame;

    /**
     * One of "linear", "Decelerate", "Accelerate" or "SinTime" when written by setInterpolator;
     * null means no interpolator at all.
     */
    public String interpolateName;//插值器名称
    /**
     * Only the "factor" key is read back, and the shared default instances are kept for a factor
     * of 2.0.
     */
    public Map<String, Object> interpolateParametes = new HashMap<>();//插值器参数

    public T startValue;
    public T endValue;

    public PointF pathCp1 = null;
    public PointF pathCp2 = null;

    /**
     * The time is passed to BaseState; the no-arg form below leaves every field at its default.
     */
    public KeyframeState(long time) {
        super(time);
    }

    public KeyframeState(){}

    public Long getEndFrame() {
        return endFrame;
    }

    public T getEndValue() {
        return endValue;
    }

    /**
     * Returns null for a null or empty name, and linear for an unknown name after logging it.
     */
    public InterpolatorItem getInterpolator() {
        if (TextUtils.isEmpty(interpolateName)) {
            return null;
        }
        if (interpolateName.equals("linear")) {
            return InterpolatorItems.linearItem;
        } else if (interpolateName.equals("Decelerate")) {
            // Default factor, kept when the entry is missing, null or of an unrecognised type;
            // each of those cases is logged.
            float factor = 2.0f;
            if (interpolateParametes != null) {
                Object factorValue = interpolateParametes.get("factor");
                if (null == factorValue) {
                    AppLog.error(TAG, "get Decelerate interpolator factor is null");
                } else if (factorValue instanceof Integer) {
                    // The factor may arrive as Integer, Float or Double, depending on how the map
                    // was filled, so each is converted to float; setInterpolator stores Float.
                    factor = (Integer) factorValue;
                } else if (factorValue instanceof Float) {
                    factor = (float) factorValue;
                } else if (factorValue instanceof Double) {
                    factor = (float) ((double) factorValue);
                } else {
                    AppLog.error(TAG, "not recognize the factor type of Decelerate,%s", factorValue);
                }
            } else {
                AppLog.error(TAG, "get Decelerate interpolator factor failed, parameters is null");
            }
            // A factor of 2.0 reuses the shared decelerate item. Any other value, e.g. Double 1.5,
            // becomes 1.5f and yields a new item with parameters {"factor": 1.5f}.
            if (factor == 2.0f) {
                return InterpolatorItems.decelerateItem;
            } else {
                InterpolatorItem item = new InterpolatorItem();
                item.interpolator = new DecelerateInterpolator(factor);
                item.parameters.put("factor", factor);
                return item;
            }
        } else if (interpolateName.equals("Accelerate")) {
            float factor = 2.0f;
            if (interpolateParametes != null) {
                Object factorValue = interpolateParametes.get("factor");
                if (null == factorValue) {
                    AppLog.error(TAG, "get Accelerate interpolator factor is null");
                } else if (factorValue instanceof Integer) {
                    factor = (Integer) factorValue;
                } else if (factorValue instanceof Float) {
                    factor = (float) factorValue;
                } else if (factorValue instanceof Double) {
                    factor = (float) ((double) factorValue);
                } else {
                    AppLog.error(TAG, "not recognize the factor type of Accelerate,%s", factorValue);
                }
            } else {
                AppLog.error(TAG, "get Accelerate interpolator factor failed, parameters is null");
            }
            // Same rule as the Decelerate branch: 2.0 returns the shared accelerate item, and any
            // other factor builds a fresh one that records it.
            if (factor == 2.0f) {
                return InterpolatorItems.accelerateItem;
            } else {
                InterpolatorItem item = new InterpolatorItem();
                item.interpolator = new AccelerateInterpolator(factor);
                item.parameters.put("factor", factor);
                return item;
            }
        } else if (interpolateName.equals("SinTime")) {
            // A new item is built on each call, with no parameters.
            InterpolatorItem item = new InterpolatorItem();
            item.interpolator = new SineInterpolator();
            return item;
        } else {
            AppLog.error(TAG, "not recognize interpolator :%s", interpolateName);
            return InterpolatorItems.linearItem;
        }
    }

    public PointF getPathCp1() {
        return pathCp1;
    }

    public PointF getPathCp2() {
        return pathCp2;
    }

    public long getStartFrame() {
        return startFrame;
    }

    public T getStartValue() {
        return startValue;
    }

    public void setEndFrame(Long endFrame) {
        this.endFrame = endFrame;
        setModified(true);
    }

    public void setEndValue(T endValue) {
        this.endValue = endValue;
        setModified(true);
    }

    /**
     * Chooses the name from the interpolator's runtime class, not from the item's parameters, and
     * calls setModified(true) even when nothing changed.
     */
    public void setInterpolator(InterpolatorItem item) {
        if (item == null) {
            interpolateName = null;
            if (null != interpolateParametes) {
                interpolateParametes.clear();
            }
        } else {
            if (item.interpolator instanceof LinearInterpolator) {
                interpolateName = "linear";
                if (null != interpolateParametes) {
                    interpolateParametes.clear();
                }
            } else if (item.interpolator instanceof DecelerateInterpolator) {
                interpolateName = "Decelerate";
                if (null == interpolateParametes) {
                    interpolateParametes = new HashMap<>();
                }
                // putAll merges into the existing map without clearing it first, so keys already
                // stored stay unless the item overwrites them.
                interpolateParametes.putAll(item.parameters);
            } else if (item.interpolator instanceof AccelerateInterpolator) {
                interpolateName = "Accelerate";
                if (null == interpolateParametes) {
                    interpolateParametes = new HashMap<>();
                }
                interpolateParametes.putAll(item.parameters);
            } else if (item.interpolator instanceof SineInterpolator) {
                // The parameter map is left as it is for a sine interpolator.
                interpolateName = "SinTime";
            } else {
                // Any other interpolator class is saved as linear and its parameters are dropped,
                // so it reads back as the linear item.
                interpolateName = "linear";
                if (null != interpolateParametes) {
                    interpolateParametes.clear();
                }
            }
        }
        setModified(true);
    }

    public void setPathCp1(PointF pathCp1) {
        // Compared by reference, so passing a different PointF with the same coordinates still
        // counts as a change.
        if (pathCp1 != this.pathCp1) {
            this.pathCp1 = pathCp1;
            setModified(true);
        }
    }

    public void setPathCp2(PointF pathCp2) {
        if (pathCp2 != this.pathCp2) {
            this.pathCp2 = pathCp2;
            setModified(true);
        }
    }

    public void setStartFrame(long startFrame) {
        // Unlike the value setters, setModified is only called when the frame actually changes.
        if (this.startFrame != startFrame) {
            this.startFrame = startFrame;
            setModified(true);
        }
    }

    public void setStartValue(T startValue) {
        this.startValue = startValue;
        setModified(true);
    }

    /**
     * Chooses the comparison from the runtime array type of from, and to is cast to that same
     * type. A non-null from with a null to gives false, and two nulls give true.
     */
    public boolean compareArrayValue(T from, T to) {
        if (null != from) {
            if (from instanceof int[]){
                return Arrays.equals((int[]) from, (int[]) to);
            }else if (from instanceof float[]){
                return Arrays.equals((float[]) from, (float[]) to);
            }else {
                // Anything other than int[] or float[] is treated as a reference array and
                // compared element by element with equals.
                return Arrays.equals((Object[]) from, (Object[]) to);
            }
        } else if (to == null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) return true;
        // Accepts any KeyframeState regardless of T, so the value comparisons below decide whether
        // the type arguments match.
        if (!(o instanceof KeyframeState)) {
            AppLog.error(TAG, "o is not keyframe state");
            return false;
        }
        // Fields held by BaseState are checked first; a mismatch there returns without logging
        // here.
        result = super.equals(o);
        if (!result) {
            return result;
        }
        KeyframeState<T> state = (KeyframeState<T>) o;
        result = this.startFrame == state.startFrame;
        if (!result) {
            AppLog.error(TAG, "startFrame is not equal,[%d,%d]", this.startFrame, state.startFrame);
            return result;
        }

        // A null endFrame matches only another null, and non-null values are compared with
        // Long.equals.
        if (this.endFrame != null) {
            result = this.endFrame.equals(state.endFrame);
            if (!result) {
                AppLog.error(TAG, "endFrame is not equal,[%d,%d]", this.endFrame, state.endFrame);
                return result;
            }
        } else if (state.endFrame != null) {
            AppLog.error(TAG, "endFrame is null but that is not");
            return false;
        }

        result = this.interpolateName != null ? this.interpolateName.equals(state.interpolateName) : state.interpolateName == null;
        if (!result) {
            AppLog.error(TAG, "interpolateName is not equal,[%s,%s]", this.interpolateName, state.interpolateName);
            return result;
        }

        result = this.interpolateParametes != null ? this.interpolateParametes.equals(state.interpolateParametes) :
                state.interpolateParametes == null;
        if (!result) {
            AppLog.error(TAG, "interpolateParametes is not equal");
            return result;
        }

        // This early exit covers this side being null, so the array branch below only runs when
        // startValue is present.
        if(this.startValue == null && state.startValue!=null ){
            AppLog.error(TAG, "startValue is null but that is not null");
            return false;
        }
        // Arrays need element-wise comparison because an array's own equals only tests identity.
        if (startValue != null && startValue.getClass().isArray()) {
            result = compareArrayValue(this.startValue , state.startValue);
            if (!result) {
                AppLog.error(TAG, "start value is not equal");
                return result;
            }
        } else {
            result = this.startValue != null ? this.startValue.equals(state.startValue) : state.startValue == null;
            if (!result) {
                AppLog.error(TAG, "startValue is not equal");
                return result;
            }
        }

        if(this.endValue == null && state.endValue!=null ){
            AppLog.error(TAG, "endValue is null but that is not null");
            return false;
        }
        // endValue follows the same null-then-array-then-equals order as startValue.
        if (endValue != null && endValue.getClass().isArray()) {
            result = compareArrayValue(this.endValue , state.endValue);
            if (!result) {
                AppLog.error(TAG, "endValue value is not equal");
                return result;
            }
        } else {
            result = this.endValue != null ? this.endValue.equals(state.endValue) : state.endValue == null;
            if (!result) {
                AppLog.error(TAG, "endValue is not equal");
                return result;
            }
        }

        result = this.pathCp1 !=null ? this.pathCp1.equals(state.pathCp1) : state.pathCp1 == null;
        if (!result) {
            AppLog.error(TAG, "pathCp1 is not equal");
            return result;
        }

        result = this.pathCp2 !=null ? this.pathCp2.equals(state.pathCp2) : state.pathCp2 == null;
        if (!result) {
            AppLog.error(TAG, "pathCp2 is not equal");
            return result;
        }

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the 64-bit frame into 32 bits by XOR-ing its high and low halves. For example, (1L
        // << 32) | 5 gives 5 ^ 1 = 4.
        result = 31 * result + (int) (startFrame ^ (startFrame >>> 32));
        // endFrame is unboxed here, and a null end frame contributes 0.
        result = 31 * result + (endFrame != null ? (int) (endFrame ^ (endFrame >>> 32)) : 0);
        result = 31 * result + (interpolateName != null ? interpolateName.hashCode() : 0);
        result = 31 * result + (interpolateParametes != null ? interpolateParametes.hashCode() : 0);
        result = 31 * result + (startValue != null ? startValue.hashCode() : 0);
        result = 31 * result + (endValue != null ? endValue.hashCode() : 0);
        result = 31 * result + (pathCp1 != null ? pathCp1.hashCode() : 0);
        result = 31 * result + (pathCp2 != null ? pathCp2.hashCode() : 0);
        return result;
    }
}
