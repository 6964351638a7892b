/*
 * Contract for a serializable path shape built of cubic vertices addressed by integer ids.
 * Vertices can be found, inserted after an id (optionally by splitting at splitT), or removed.
 * Shapes are normalized or realized against a width and height, blended by a 0 to 1 percentage,
 * and appended to an android Path.
 */
package com.airbnb.lottie.model.content;

import android.graphics.Path;

import androidx.annotation.FloatRange;

import com.airbnb.lottie.persist.CubicCurveData;

import java.io.Serializable;

public interface IShapeData extends Serializable {

    boolean isClosed();

    IShapeData clone();

    int getVertexCount();

    CubicCurveData findVeretxById(int vertexId);

    boolean addVertexAfterVertexId(int vertexId, CubicCurveData newVertex);

    boolean addVertexAfterVertexIdWithSplit(int vertexId, float splitT, int splitCount);

    boolean removeVertex(int vertexId);

    void setNormalized(boolean normalized);

    void reset();

    void normalize(int width, int height);

    boolean isNormalized();

    void setShapeData(IShapeData shapeData);

    void interpolateBetween(IShapeData startValue, IShapeData endValue,
                            @FloatRange(from = 0.0f, to = 1.0f) float percentage);

    IShapeData realize(int width, int height);

    void addIntoPath(Path path);

    IShapeData create();

    void setClose(boolean close);
}
