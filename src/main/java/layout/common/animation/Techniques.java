/*
 * Names each animation with its animator class; getAnimator builds a new instance by reflection on
 * each call, so the class needs an accessible no-argument constructor.
 */
package layout.common.animation;

import animator.BaseAnimator;
import animator.ZoomOutDownAnimator;

@SuppressWarnings("unchecked")
public enum Techniques {
    ZoomOutDown(ZoomOutDownAnimator.class);

    private Class animatorClazz;

    private Techniques(Class clazz) {
        animatorClazz = clazz;
    }

    public BaseAnimator getAnimator() {
        try {
            return (BaseAnimator) animatorClazz.newInstance();
        } catch (Exception e) {
            throw new Error("Can not init animatorClazz instance");
        }
    }

}
