/*
 * Adds one long field, animateState, to ContentState and includes it in both equality and hashing.
 */
package com.airbnb.lottie.persist;

public abstract class CommonContentModelState extends ContentState {
    public long animateState;

    public CommonContentModelState() {
    }

    public CommonContentModelState(long id) {
        super(id);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CommonContentModelState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        CommonContentModelState that = (CommonContentModelState) o;

        return animateState == that.animateState;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Folds the long into an int by XORing its high and low 32 bits. For 0x100000002 this
        // gives 1 ^ 2 = 3.
        result = 31 * result + (int) (animateState ^ (animateState >>> 32));
        return result;
    }
}
