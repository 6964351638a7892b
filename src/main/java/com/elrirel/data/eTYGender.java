/*
 * Adding a value anywhere but at the end shifts the ordinals that callers match.
 */
package com.elrirel.data;

/**
 * A user's gender. Callers match server ints against the ordinals, so keep this order.
 */
public enum eTYGender {
    Male,
    Female,
    Other
}
