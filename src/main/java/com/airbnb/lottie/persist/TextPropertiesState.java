/*
 * save stores this text property state under its id when modified or forced, clears the flag, then
 * runs the base save.
 */
package com.airbnb.lottie.persist;

import layout.ae.persist.IPersist;

public class TextPropertiesState extends BaseAnimatablesState {
    public int animateState;

    @Override
    public boolean save(IPersist persist, boolean force) {
        if (isModified() || force) {
            persist.putValue(getId(), this);
            setModified(false);
        }
        return super.save(persist, force);
    }
}
