/*
 * Holds two mutable static float step sizes that other code can read.
 */
package layout.ae.effects;

public class FloatSteps {
    public static float smallStep = 0.00006103515625f; //2^-14
    public static float mediumStep = 0.000183105465f;    //3 * 2 ^ -14
}
