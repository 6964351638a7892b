/*
 * Holds a layer's anchor, position, rotation, shear and scale and applies them to a libGDX Matrix4
 * by post-multiplication. apply turns the anchor, given as fractions of a bounding box, into world
 * coordinates through the renderer; applyTransform then moves to the position, moves to the
 * anchor, rotates, shears, scales and moves back, so rotation, shear and scale pivot around the
 * anchor. The static helpers do single steps, borrowing scratch matrices from the current
 * cube.RenderState matrix stack.
 */
package layout.ae.effects;

import android.graphics.PointF;
import android.graphics.RectF;

import com.airbnb.lottie.persist.Point3D;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import cube.Layer3DRenderer;

public class Transform {
    /**
     * Defaults to the box centre in x and y.
     */
    public Vector3 anchorPoint = new Vector3(0.5f, 0.5f, 0);
    public Vector3 position;
    public Vector3 rotation;
    public PointF shear;
    public Vector3 scale;

    public Transform() {
        position = new Vector3();
        rotation = new Vector3();
        shear = new PointF();
        scale = new Vector3(1, 1, 1);
    }

    public static Matrix4 translateMatrix(Matrix4 matrix, float dx, float dy, float dz) {
        Matrix4 temp = cube.RenderState.matrixStack.current().obtain();
        temp.setTranslation(dx, dy, dz);
        // mulLeft puts the translation outside the existing transform, whereas Matrix4.translate
        // applies it in local space.
        matrix.mulLeft(temp);
        cube.RenderState.matrixStack.current().recycle(temp);
        return matrix;
    }
    public static Matrix4 rotateMatrix(Matrix4 matrix, float rx, float ry, float rz) {
        Quaternion quad = new Quaternion(0, 0, 0, 1);
        Quaternion rotationQuad = new Quaternion(0, 0, 0, 1);
        rotationQuad.idt();
        if(rx != 0) {
            quad.set(Vector3.X, rx);
            rotationQuad.mul(quad);
        }
        if(ry != 0) {
            quad.set(Vector3.Y, ry);
            rotationQuad.mul(quad);
        }
        if(rz != 0) {
            // Z is negated; angles are in degrees as Quaternion.set(axis, degrees) takes them, and
            // zero angles are skipped.
            quad.set(Vector3.Z, -rz);
            rotationQuad.mul(quad);
        }
        matrix.rotate(rotationQuad);
        return matrix;
    }

    public static Matrix4 shearMatrix(Matrix4 matrix, float sx, float sy) {
        Matrix4 temp = cube.RenderState.matrixStack.current().obtain();
        // Matrix4.set reads the array column-major, so x' = x - sx*y and y' = y - sy*x; with sx
        // 0.5 the point (0, 1) maps to (-0.5, 1).
        temp.set(new float[]{1, -sy, 0, 0
                , -sx, 1, 0, 0
                , 0, 0, 1, 0
                , 0, 0, 0, 1});
        matrix.mul(temp);
        cube.RenderState.matrixStack.current().recycle(temp);
        return matrix;
    }

    /**
     * Applies position, anchor, rotation, shear and scale to the matrix.
     * <br/>Notice: this method isn't responsible for restoring model matrix state.
     */
    public void apply(Matrix4 matrix, Layer3DRenderer renderer, RectF boundingBox) {
        Point3D anchorPointInWorld = computePoint(renderer, boundingBox);

        applyTransform(matrix, anchorPointInWorld);
    }

    public void applyTransform(Matrix4 matrix, Point3D anchor) {
        matrix.translate(position.x, position.y, position.z);
        matrix.translate(anchor.x, anchor.y, anchor.z);

        if(rotation.x != 0 || rotation.y != 0 || rotation.z != 0) {
            Quaternion quad = new Quaternion(0, 0, 0, 1);
            Quaternion rotationQuad = new Quaternion(0, 0, 0, 1);
            rotationQuad.idt();
            if(rotation.x != 0) {
                quad.set(Vector3.X, rotation.x);
                rotationQuad.mul(quad);
            }
            if(rotation.y != 0) {
                quad.set(Vector3.Y, rotation.y);
                rotationQuad.mul(quad);
            }
            if(rotation.z != 0) {
                quad.set(Vector3.Z, -rotation.z);
                rotationQuad.mul(quad);
            }
            matrix.rotate(rotationQuad);
        }

        if(shear.x != 0 || shear.y != 0) {
            Matrix4 shearXYZMatrix = new Matrix4(new float[]{1, -shear.y, 0, 0
                    , -shear.x, 1, 0, 0
                    , 0, 0, 1, 0
                    , 0, 0, 0, 1});
            matrix.mul(shearXYZMatrix);
        }

        if(scale.x != 1 || scale.y != 1 || scale.z != 1)
            matrix.scale(scale.x, scale.y, scale.z);
        // With anchor (50, 50), zero position and rotation, and scale 2, the point (60, 50) maps
        // to (70, 50) while the anchor stays put.
        matrix.translate(-anchor.x, -anchor.y, -anchor.z);
    }

    public Point3D computePoint(Layer3DRenderer renderer, RectF boundingBox) {
        // A box at left 10, top 20, width 100, height 40 with the default anchor gives (60, 40)
        // before the renderer maps it; z is taken from anchorPoint.z unmapped.
        float x = anchorPoint.x * boundingBox.width() + boundingBox.left;
        float y = anchorPoint.y * boundingBox.height() + boundingBox.top;

        PointF pointInWorld = renderer.transformPoint(new PointF(x, y));

        return new Point3D(pointInWorld.x, pointInWorld.y, anchorPoint.z);
    }
    public void setAnchor(float x, float y, float z) {
        // The setters copy into the existing vectors, so holders of those references see the new
        // values.
        this.anchorPoint.set(x, y, z);
    }

    public void setPosition(float px, float py, float pz) {
        position.set(px, py, pz);
    }

    public void setRotation(float rx, float ry, float rz) {
        rotation.set(rx, ry, rz);
    }

    public void setScale(float sx, float sy, float sz) {
        scale.set(sx, sy, sz);
    }
    public void setShear(float sx, float sy) {
        shear.set(sx, sy);
    }


}
