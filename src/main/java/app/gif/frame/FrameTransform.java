/*
 * Holds an item's size and its MatrixData, and derives integer positions and the axis-aligned box
 * the item covers once rotated and scaled about its own centre.
 */
package app.gif.frame;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import com.elrirel.data.MySize;
import com.elrirel.data.maker_entity.MatrixData;

public class FrameTransform {
    public MySize size;
    public MatrixData matrixData;

    public FrameTransform(int width, int height, MatrixData matrixData) {
        size = new MySize(width, height);
        this.matrixData = matrixData;
        // Replaced with a default instance so later reads do not hit null.
        if (this.matrixData == null) {
            this.matrixData = new MatrixData();
        }
    }

    public int getWidth() {
        return size.width;
    }

    public int getHeight() {
        return size.height;
    }

    public int getTranslateX() {
        return (int) matrixData.translatex;
    }

    public int getTranslateY() {
        return (int) matrixData.translatey;
    }

    public Point getCenter() {
        return new Point(getTranslateX()+getWidth()/2, getTranslateY()+getHeight()/2);
    }

    public Rect getBoundsRect() {
        // rotate, scale and translate around the item's center
        Matrix gifTransfromMatrix = new Matrix();
        gifTransfromMatrix.postRotate(matrixData.degrees);
        gifTransfromMatrix.postScale(matrixData.scalex, matrixData.scaley);
        // preTranslate moves the centre to the origin before rotating; e.g. 100x50 at translate
        // 0,0 rotated 90 degrees gives left 25, top -25, right 75, bottom 75. The int casts
        // truncate edges toward zero.
        gifTransfromMatrix.postTranslate(matrixData.translatex + size.width/2,
                matrixData.translatey + size.height/2);
        gifTransfromMatrix.preTranslate(-size.width/2, -size.height/2);

        RectF rectF = new RectF(0, 0, size.width, size.height);
        gifTransfromMatrix.mapRect(rectF);
        Rect boundsRect = new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom);
        return boundsRect;
    }

    public FrameTransform(FrameTransform src) {
        // With a null source both fields stay null.
        if (src != null) {
            size = new MySize(src.size);
            matrixData = new MatrixData(src.matrixData);
        }
    }
}
