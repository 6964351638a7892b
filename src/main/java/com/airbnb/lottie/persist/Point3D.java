/*
 * Mutable 3D float point used as a common value type, with conversions to and from Android Point
 * and PointF, FloatSize, PointValue and Float3. The instance methods add, max, min and set change
 * this point and return it for chaining, while the static max and min build a new point.
 * Converting constructors and setters ignore a null source, which leaves the default zeros or the
 * current values in place.
 */
package com.airbnb.lottie.persist;

import android.graphics.Point;
import android.graphics.PointF;
import android.renderscript.Float3;

import app.keyframe.FloatSize;
import app.keyframe.PointValue;

public class Point3D {
    public static Point3D zeroPoint=new Point3D();
    public float x;
    public float y;
    public float z;
    public Point3D(){}

    /**
     * Adds component-wise in place and returns this point, not a copy.
     */
    public Point3D add(Point3D other){
        this.x+=other.x;
        this.y+=other.y;
        this.z+=other.z;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point3D point3D = (Point3D) o;

        if (Float.compare(point3D.x, x) != 0) return false;
        if (Float.compare(point3D.y, y) != 0) return false;
        return Float.compare(point3D.z, z) == 0;

    }

    @Override
    public int hashCode() {
        // Both +0.0f and -0.0f hash to 0 here, while equals uses Float.compare and tells them
        // apart; points that are equal still get equal hashes.
        int result = (x != +0.0f ? Float.floatToIntBits(x) : 0);
        result = 31 * result + (y != +0.0f ? Float.floatToIntBits(y) : 0);
        result = 31 * result + (z != +0.0f ? Float.floatToIntBits(z) : 0);
        return result;
    }

    public Point3D(Point3D in){
        if(in!=null){
            this.x=in.x;
            this.y=in.y;
            this.z=in.z;
        }
    }

    /**
     * Only x and y are taken from a 2D source; z stays 0.
     */
    public Point3D(Point in){
        if(in!=null){
            this.x=in.x;
            this.y=in.y;
        }
    }

    public Point3D(PointF pointF){
        if(pointF!=null){
            this.x=pointF.x;
            this.y=pointF.y;
        }
    }

    public Point3D(PointF pointF,float z){
        if(pointF!=null){
            this.x=pointF.x;
            this.y=pointF.y;
        }
        this.z=z;
    }

    public Point3D(Point pointF,float z){
        if(pointF!=null){
            this.x=pointF.x;
            this.y=pointF.y;
        }
        this.z=z;
    }

    /**
     * Width becomes x and height becomes y, so a size can be handled as a scale vector; toScaleXY
     * turns it back.
     */
    public Point3D(FloatSize floatSize){
        if(floatSize!=null){
            this.x=floatSize.getWidth();
            this.y=floatSize.getHeight();
        }
    }

    public Point3D(float x,float y,float z){
        this.x=x;
        this.y=y;
        this.z=z;
    }

    public Point3D(double x,double y,double z){
        this.x=(float)x;
        this.y=(float)y;
        this.z=(float)z;
    }

    @Override
    public Point3D clone() {
        return new Point3D(this.x,this.y,this.z);
    }

    public void set(float x,float y,float z){
        this.x=x;
        this.y=y;
        this.z=z;
    }

    @Override
    public String toString() {
        return "Point3D{" +
                "x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    public PointF toPointF(){
        return new PointF(x,y);
    }

    public Point toPoint(){
        // The casts truncate toward zero: (2.7, -1.8) becomes (2, -1).
        return new Point((int)x,(int)y);
    }

    public FloatSize toScaleXY(){
        return new FloatSize(x,y);
    }

    /**
     * Keeps the larger value on each axis and writes it into this point, e.g. (1,5,2) max (3,4,2)
     * gives (3,5,2).
     */
    public Point3D max(Point3D other){
        this.x=Math.max(other.x,this.x);
        this.y=Math.max(other.y,this.y);
        this.z=Math.max(other.z,this.z);
        return this;
    }

    public Point3D min(Point3D other){
        this.x=Math.min(other.x,this.x);
        this.y=Math.min(other.y,this.y);
        this.z=Math.min(other.z,this.z);
        return this;
    }

    public static Point3D max(Point3D one,Point3D two){
        return new Point3D(Math.max(one.x,two.x),
                Math.max(one.y,two.y),
                Math.max(one.z,two.z));
    }

    public static Point3D min(Point3D one,Point3D two){
        return new Point3D(Math.min(one.x,two.x),
                Math.min(one.y,two.y),
                Math.min(one.z,two.z));
    }

    /**
     * Adds only x and y; z is unchanged.
     */
    public Point3D add(PointF other){
        this.x+=other.x;
        this.y+=other.y;
        return this;
    }


    //以下是统一类型转换函数
    public PointValue toRotationXYZ(){
        // Only z is carried over, as a single rotation value; x and y are dropped.
        return new PointValue(z);
    }

    public Float3 toFloat3(){
        return new Float3(this.x,this.y,this.z);
    }

    /**
     * A null argument leaves the point unchanged.
     */
    public void set(Point3D point3D){
        if(point3D!=null){
            this.x=point3D.x;
            this.y=point3D.y;
            this.z=point3D.z;
        }
    }

    public void set(PointF pointF){
        if(pointF!=null){
            this.x=pointF.x;
            this.y=pointF.y;
        }
    }
}
