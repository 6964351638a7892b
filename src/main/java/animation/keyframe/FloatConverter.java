/*
 * Declares per-axis conversion and scaling of single float coordinates.
 */
package animation.keyframe;

public interface FloatConverter {
    float convertY(float x);
    float scaleX(float x);
    float scaleY(float x);
    float scaleZ(float z);


    float convertX(float x);

}
