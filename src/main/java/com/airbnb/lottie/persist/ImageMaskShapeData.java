/*
 * Fills the shape-data role for an image mask, carrying an image url, its size, a frame count and
 * a normalized flag instead of vertices. Its path is always a rectangle from the origin to the
 * image size, and the vertex-editing calls do nothing and report false or null. normalize turns
 * the size into fractions of a given width and height, and realize makes a new pixel-sized copy
 * from those fractions.
 */
package com.airbnb.lottie.persist;

import android.graphics.Path;
import android.graphics.PointF;

import com.airbnb.lottie.model.content.IShapeData;

public class ImageMaskShapeData implements IShapeData {
    public String imageUrl;// 图片的base url
    public PointF imageSize = new PointF();// 图片的大小
    public int frameCount;// 图片动画的帧数
    public boolean normalized = false;// 是否归一化了

    @Override
    public void interpolateBetween(IShapeData shapeData, IShapeData shapeData1, float percentage) {
        if (shapeData instanceof ImageMaskShapeData) {
            ImageMaskShapeData imageMaskShapeData = (ImageMaskShapeData) shapeData;
            this.imageUrl = imageMaskShapeData.imageUrl;
            this.imageSize.set(imageMaskShapeData.imageSize);
            this.frameCount = imageMaskShapeData.frameCount;
            this.normalized = imageMaskShapeData.normalized;
        }
    }

    @Override
    public boolean addVertexAfterVertexId(int newVertexId, CubicCurveData cubicCurveData) {
        return false;
    }

    @Override
    public boolean addVertexAfterVertexIdWithSplit(int newVertexId, float tIn, int splitCount) {
        return false;
    }

    @Override
    public void setShapeData(IShapeData data) {
        if (data instanceof ImageMaskShapeData) {
            ImageMaskShapeData shapeData = (ImageMaskShapeData) data;
            this.imageUrl = shapeData.imageUrl;
            this.imageSize.set(shapeData.imageSize);
            this.frameCount = shapeData.frameCount;
            this.normalized = shapeData.normalized;
        }
    }

    @Override
    public void addIntoPath(Path path) {
        //重置path
        path.reset();
        //根据图片大小生成Path
        path.addRect(0, 0, imageSize.x, imageSize.y, Path.Direction.CW);
    }

    @Override
    public boolean isClosed() {
        return true;// 此处默认值
    }

    @Override
    public void setClose(boolean close) {
        //不需要此属性
    }

    @Override
    public void normalize(int width, int height) {
        imageSize.set(imageSize.x / (float) width, imageSize.y / (float) height);
        setNormalized(true);
    }

    @Override
    public IShapeData realize(int width, int height) {
        ImageMaskShapeData shapeData = new ImageMaskShapeData();
        shapeData.imageSize.set(imageSize.x * width, imageSize.y * height);
        shapeData.imageUrl = imageUrl;
        shapeData.frameCount = frameCount;
        shapeData.normalized = false;
        return shapeData;
    }

    @Override
    public IShapeData create() {
        return new ImageMaskShapeData();
    }

    @Override
    public IShapeData clone() {
        ImageMaskShapeData shapeData = new ImageMaskShapeData();
        shapeData.imageSize.set(imageSize.x, imageSize.y);
        shapeData.imageUrl = imageUrl;
        shapeData.frameCount = frameCount;
        shapeData.normalized = normalized;
        return shapeData;
    }

    @Override
    public void reset() {
        //不需要操作
    }

    @Override
    public boolean isNormalized() {
        return normalized;
    }

    @Override
    public boolean removeVertex(int vertexId) {
        return false;
    }

    @Override
    public CubicCurveData findVeretxById(int id) {
        return null;
    }

    @Override
    public int getVertexCount() {
        return 4;
    }

    @Override
    public void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageMaskShapeData)) return false;

        ImageMaskShapeData that = (ImageMaskShapeData) o;

        if (frameCount != that.frameCount) return false;
        if (normalized != that.normalized) return false;
        if (imageUrl != null ? !imageUrl.equals(that.imageUrl) : that.imageUrl != null)
            return false;
        return imageSize != null ? imageSize.equals(that.imageSize) : that.imageSize == null;

    }

    @Override
    public int hashCode() {
        int result = imageUrl != null ? imageUrl.hashCode() : 0;
        result = 31 * result + (imageSize != null ? imageSize.hashCode() : 0);
        result = 31 * result + frameCount;
        result = 31 * result + (normalized ? 1 : 0);
        return result;
    }
}
