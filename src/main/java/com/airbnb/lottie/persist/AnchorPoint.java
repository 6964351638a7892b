/*
 * Pairs an anchor position with an adjustment offset, both held as Point3D. Point3D.zeroPoint is a
 * shared default for either field. Every setter and adder checks for it by identity and puts a new
 * Point3D in its place rather than writing into the shared zero. A field that already holds its
 * own instance is updated in place. Equality and hashing cover both points.
 */
package com.airbnb.lottie.persist;

import android.graphics.PointF;

//主要是针对可能需要的数据，主要是一个值调整的问题。
public class AnchorPoint {
    protected  Point3D anchorPoint;
    protected  Point3D adjustValue;

    public AnchorPoint(){
        this.anchorPoint = Point3D.zeroPoint;
        this.adjustValue = Point3D.zeroPoint;
    }

    public AnchorPoint(Point3D endPoint) {
        this.anchorPoint = new Point3D(endPoint);
        this.adjustValue = Point3D.zeroPoint;
    }

    /**
     * Copies the anchor, but copies the adjustment only when it is not the shared zero. An
     * unadjusted copy therefore keeps pointing at zeroPoint, and later setters still replace it
     * rather than mutate it.
     */
    public AnchorPoint(AnchorPoint other){
        this.anchorPoint = new Point3D(other.anchorPoint);
        if(other.adjustValue != Point3D.zeroPoint)
            this.adjustValue = new Point3D(other.adjustValue);
        else
            this.adjustValue = Point3D.zeroPoint;
    }

    public AnchorPoint(PointF pointF) {
        this.anchorPoint = new Point3D(pointF);
        this.adjustValue = Point3D.zeroPoint;
    }

    public AnchorPoint(float x, float y) {
        // The two-argument form places the anchor on the z = 0 plane.
        this.anchorPoint = new Point3D(x,y,0);
        this.adjustValue = Point3D.zeroPoint;
    }

    public AnchorPoint(float x, float y, float z) {
        this.anchorPoint = new Point3D(x,y,z);
        this.adjustValue = Point3D.zeroPoint;
    }


    public float getAnchorX() {
        return anchorPoint.x;
    }
    public float getAnchorY() {
        return anchorPoint.y;
    }
    public float getAnchorZ() {
        return anchorPoint.z;
    }
    public float getAdjustX() {
        return adjustValue.x;
    }
    public float getAdjustY() {
        return adjustValue.y;
    }
    public float getAdjustZ() {
        return adjustValue.z;
    }

    /**
     * Returns the stored instance, not a copy. For a default-constructed object this is the shared
     * zeroPoint.
     */
    public Point3D getAnchorPoint() {
        return anchorPoint;
    }

    public Point3D getAdjustValue() {
        return adjustValue;
    }

    public void set(float x, float y, float z) {
        // Example: on a fresh AnchorPoint, set(1,2,3) allocates a new Point3D, and a second
        // set(4,5,6) then overwrites that same instance.
        if(anchorPoint == Point3D.zeroPoint){
            anchorPoint = new Point3D(x,y,z);
        }
        else{
            anchorPoint.set(x, y, z);
        }
    }

    public void setAnchorPoint(Point3D anchorPoint) {
        if(this.anchorPoint == Point3D.zeroPoint){
            this.anchorPoint = new Point3D(anchorPoint);
        }
        else{
            this.anchorPoint.set(anchorPoint);
        }
    }

    public void setAnchorPoint(PointF anchorPointF) {
        if(this.anchorPoint == Point3D.zeroPoint){
            this.anchorPoint = new Point3D(anchorPointF);
        }
        else{
            this.anchorPoint.set(anchorPointF);
        }
    }

    public void setAdjustValue(Point3D adjustValue) {
        if(this.adjustValue == Point3D.zeroPoint){
            this.adjustValue = new Point3D(adjustValue);
        }
        else{
            this.adjustValue.set(adjustValue);
        }
    }

    public void setAdjustValue(float x, float y, float z) {
        if(this.adjustValue == Point3D.zeroPoint){
            this.adjustValue = new Point3D(x, y, z);
        }
        else{
            this.adjustValue.set(x,y,z);
        }
    }

    /**
     * Accumulates the offset. With adjustValue at (1,0,0), adding (2,3,0) gives (3,3,0). From the
     * zero default, the result is a fresh copy of the argument.
     */
    public void addAdjustValue(Point3D adjustValue) {
        if(this.adjustValue != Point3D.zeroPoint) {
            this.adjustValue.add(adjustValue);
        }
        else{
            this.adjustValue = new Point3D(adjustValue);
        }
    }

    public void addAdjustValue(PointF adjustValue) {
        if(this.adjustValue != Point3D.zeroPoint) {
            this.adjustValue.add(adjustValue);
        }
        else{
            this.adjustValue = new Point3D(adjustValue);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AnchorPoint)) {
            return false;
        }

        AnchorPoint that = (AnchorPoint) o;

        // The null checks keep equals working if a field is null, even though every constructor
        // assigns both fields.
        if (anchorPoint != null ? !anchorPoint.equals(that.anchorPoint) : that.anchorPoint != null) {
            return false;
        }
        return adjustValue != null ? adjustValue.equals(that.adjustValue) : that.adjustValue == null;

    }

    @Override
    public int hashCode() {
        int result = anchorPoint != null ? anchorPoint.hashCode() : 0;
        result = 31 * result + (adjustValue != null ? adjustValue.hashCode() : 0);
        return result;
    }
}
