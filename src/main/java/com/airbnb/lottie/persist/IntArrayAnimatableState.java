/*
 * Binds the generic animatable state to int array values.
 */
package com.airbnb.lottie.persist;

public class IntArrayAnimatableState extends AnimatableState<int[]> {
}
