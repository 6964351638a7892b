/*
 * Sets the minimum or maximum angle of a mesh, addressed by its mesh id.
 */
package app.cube;

public interface AngleSetter {
    void setMinAngle(int meshId, float minAngle);
    void setMaxAngle(int meshId, float maxAngle);
}
