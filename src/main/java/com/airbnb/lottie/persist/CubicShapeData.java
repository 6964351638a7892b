/*
 * Models a path shape as a start vertex plus an ordered list of CubicCurveData entries, each
 * holding the two control points and the end vertex of the segment that leads into it. A null
 * control pair marks a straight segment. The class turns that data into an android Path and
 * hit-tests clicks against single segments. It inserts vertices, either by splitting a segment at
 * t or by fitting them through a click, and removes vertices while re-smoothing the neighbouring
 * handles. It also scales coordinates between normalized and pixel space, and blends two shapes by
 * a percentage, matching entries by index or by vertexNo. The curves list, initialPoint, closed
 * and normalized are the shared state; most mutators lock the instance, while getPathFromData
 * locks the class.
 */
package com.airbnb.lottie.persist;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Pair;

import androidx.annotation.FloatRange;

import com.airbnb.lottie.model.content.IShapeData;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;
import com.elrirel.utils.DeviceUtils2;

import geometry.MatrixPoints;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.curve.BezierMath;
import app.curve.BezierMath.NearestPoint;
import app.curve.CurveSegment;
import app.curve.LineSegment;

public class CubicShapeData implements IShapeData, Serializable {
    /**
     * True once normalize has scaled the coordinates. normalize returns early while it is set, so
     * the same data is not scaled twice. The flag is also compared in equals and hashCode.
     */
    public boolean normalized = false;

    /**
     * Being static synchronized, this locks the class rather than the shape, so it reads shapeData
     * without holding that shape's own lock. It needs a non-null initial point. Each entry becomes
     * lineTo when a control is null, or when cp1 equals the previous vertex and cp2 equals this
     * vertex. Example: previous (0,0), cp1 (0,0), cp2 (10,0), vertex (10,0) gives lineTo(10,0).
     * Every other entry becomes cubicTo.
     */
    public static synchronized void getPathFromData(CubicShapeData shapeData, Path outPath) {
        PointF initialPoint = shapeData.getInitialPoint().getVertex();
        outPath.moveTo(initialPoint.x, initialPoint.y);
        // A separate PointF is used, so the set call at the end of each loop pass does not
        // overwrite the start vertex's own point.
        PointF point = new PointF(initialPoint.x, initialPoint.y);
        for (int i = 0; i < shapeData.getCurves().size(); i++) {
            CubicCurveData curveData = shapeData.getCurves().get(i);
            PointF cp1 = curveData.getControlPoint1();
            PointF cp2 = curveData.getControlPoint2();
            PointF vertex = curveData.getVertex();

            if (cp1 == null || cp2 == null) {
                outPath.lineTo(vertex.x, vertex.y);
            } else if (cp1.equals(point) && cp2.equals(vertex)) {
                outPath.lineTo(vertex.x, vertex.y);
            } else {
                outPath.cubicTo(cp1.x, cp1.y, cp2.x, cp2.y, vertex.x, vertex.y);
            }
            // Remembers this vertex as the previous point for the degenerate-handle test on the
            // next segment.
            point.set(vertex.x, vertex.y);
        }
        if (shapeData.isClosed()) {
            outPath.close();
        }
    }

    /**
     * Only this entry's vertex is read when building the path. A segment's control points are
     * stored on the entry at its end, not on the entry at its start.
     */
    public CubicCurveData initialPoint;
    public List<CubicCurveData> curves = new ArrayList<>();
    public boolean closed;

    static final String TAG = "CubicShapeData";
    /**
     * Ten units scaled by the device's default density and truncated to int, for example density
     * 2.75 gives 27. It is computed once, when the class loads.
     */
    static int kMinDistance = (int) (10 * DeviceUtils2.getDefaultDensity());

    // Returns the nearest point on the segment when the click lies within kMinDistance of it, otherwise null.
    public static NearestPoint isClickOnCurve(PointF click, PointF firstPoint, PointF cp1, PointF cp2, PointF secondPoint) {
        // A straight segment is tested through LineSegment with the same tolerance. Only the point
        // field of the returned NearestPoint is filled.
        if (cp1 == null || cp2 == null) {
            LineSegment lineSegment = new LineSegment(firstPoint, secondPoint);
            PointF pt = lineSegment.findPointAtX(click.x, click.y, kMinDistance);
            if (pt != null) {
                NearestPoint point = new NearestPoint();
                point.point = pt;
                return point;
            }
            return null;
        }

        // closestPointOnCubic takes both endpoints before the controls, unlike this method's own
        // parameter order. The distance test is strict, so a click exactly kMinDistance away
        // misses.
        NearestPoint p = BezierMath.closestPointOnCubic(click, firstPoint, secondPoint, cp1, cp2);
        if (p.distance < kMinDistance) {
            return p;
        }

        return null;
    }

    public CubicShapeData() {
        normalized = false;
    }

    /**
     * Deep copy: every entry and the start vertex are rebuilt through the CubicCurveData copy
     * constructor, so editing the copy leaves the source untouched.
     */
    public CubicShapeData(CubicShapeData shapeData) {
        normalized = false;
        for (CubicCurveData curveData : shapeData.getCurves()) {
            CubicCurveData clonedCurve = new CubicCurveData(curveData);
            curves.add(clonedCurve);
        }
        initialPoint = new CubicCurveData(shapeData.initialPoint);
        closed = shapeData.isClosed();
        normalized = shapeData.normalized;
    }

    /**
     * The given entries are added by reference into this shape's own list, not cloned.
     */
    public CubicShapeData(CubicCurveData initialPoint, boolean close, List<CubicCurveData> curves) {
        normalized = false;
        this.initialPoint = initialPoint;
        this.closed = close;
        this.curves.addAll(curves);
    }

    /**
     * Returns a copy of newData fitted onto the segment that ends at vertexData2, and rewrites
     * vertexData2's handles so the rest of the segment still reaches it. The caller must insert
     * the result. If the click lies on the curve, the split keeps the drawn shape. Otherwise
     * handles are fitted through the three vertices, with index 0 going to the first segment and
     * index 1 to the second.
     */
    public CubicCurveData OnAddVertexBetweenTwoPoint(CubicCurveData vertexData1, CubicCurveData vertexData2, CubicCurveData newData) {
        CubicCurveData vertexDataRet = new CubicCurveData(newData);
        // With no following entry, as after the last vertex of an open shape, or with a straight
        // following segment, the new vertex joins by a straight line.
        if (vertexData2 == null || vertexData2.isLine()) {
            vertexDataRet.resetContrlToNull();
            return vertexDataRet;
        }
        NearestPoint p = isClickOnCurve(vertexDataRet.getVertex(), vertexData1.getVertex(), vertexData2.getControlPoint1(), vertexData2.getControlPoint2(), vertexData2.getVertex());
        if (p != null) {
            CurveSegment seg1 = new CurveSegment();
            CurveSegment seg2 = new CurveSegment();

            // Split at the nearest point's t. The new entry keeps its clicked vertex rather than
            // the exact split point.
            BezierMath.splitCubicAt(p.t, vertexData1.getVertex(), vertexData2.getControlPoint1(), vertexData2.getControlPoint2(), vertexData2.getVertex(), seg1, seg2);
            vertexDataRet.setControlPoint1(seg1.control1);
            vertexDataRet.setControlPoint2(seg1.control2);

            vertexData2.setControlPoint1(seg2.control1);
            vertexData2.setControlPoint2(seg2.control2);
        } else {
            Pair<PointF[], PointF[]> pair = BezierMath.computeControlPoints(new PointF[]{vertexData1.getVertex(), vertexDataRet.getVertex(), vertexData2.getVertex()});
            vertexData2.setControlPoint1(pair.first[1]);
            vertexData2.setControlPoint2(pair.second[1]);

            vertexDataRet.setControlPoint1(pair.first[0]);
            vertexDataRet.setControlPoint2(pair.second[0]);
        }
        return vertexDataRet;
    }

    @Override
    public boolean addVertexAfterVertexIdWithSplit(int vertexNum, float t, int newVertexNum) {
        if (vertexNum < 0)
            return false;
        for (CubicCurveData curveData : curves) {
            if (curveData.vertexNo == newVertexNum) {
                return true;
            }
        }
        // After the start vertex, the first entry is split and the new entries are inserted at
        // position 0. If there are no curves, the call still returns true and adds nothing.
        if (initialPoint.vertexNo == vertexNum) {
            if (curves.size() > 0) {
                CubicCurveData vertexData = curves.get(0);
                createAndAddPointByT(0, initialPoint, vertexData, t, newVertexNum);
            }
            return true;
        } else {
            int index = 0;
            for (CubicCurveData curveData : curves) {
                if (curveData.vertexNo == vertexNum) {
                    // index now points at the following entry. Example: ids [1,2,3] after start 0
                    // with vertexNum 2 gives index 2, splitting the segment into entry 3 and
                    // inserting there.
                    index++;
                    CubicCurveData vertexData = null;
                    if (index < curves.size()) {
                        vertexData = curves.get(index);
                    } else if (isClosed()) {
                        // For the last vertex of a closed shape, the first entry is taken as the
                        // following segment. For an open shape it stays null, so
                        // createAndAddPointByT logs and adds nothing, yet true is still returned.
                        vertexData = curves.get(0);
                    }
                    createAndAddPointByT(index, curveData, vertexData, t, newVertexNum);
                    return true;
                }
                index++;
            }
            return false;
        }
    }

    @Override
    public synchronized boolean addVertexAfterVertexId(int vertexNum, CubicCurveData newData) {
        if (vertexNum < 0)
            return false;
        for (CubicCurveData curveData : curves) {
            if (curveData.vertexNo == newData.vertexNo) {
                return true;
            }
        }
        // Id 0 is handled before the start vertex's own id is checked. newData itself, not a copy,
        // becomes the new start, and the old start is pushed to the front of curves with its
        // control points.
        if (vertexNum == 0) {
            curves.add(0, initialPoint);
            initialPoint = newData;
            return true;
        }
        if (initialPoint.vertexNo == vertexNum) {
            if (curves.size() > 0) {
                CubicCurveData vertexData = curves.get(0);
                CubicCurveData newVertexData = OnAddVertexBetweenTwoPoint(initialPoint, vertexData, newData);
                curves.add(0, newVertexData);
            }
            return true;
        } else {
            int index = 0;
            for (CubicCurveData curveData : curves) {
                if (curveData.vertexNo == vertexNum) {
                    index++;
                    CubicCurveData vertexData = null;
                    if (index < curves.size()) {
                        vertexData = curves.get(index);
                    } else if (isClosed()) {
                        vertexData = curves.get(0);
                    }
                    // A null vertexData, as at the end of an open shape, yields a straight segment
                    // appended at the end of the list.
                    CubicCurveData newVertexData = OnAddVertexBetweenTwoPoint(curveData, vertexData, newData);
                    curves.add(index, newVertexData);
                    return true;
                }
                index++;
            }
            return false;
        }
    }

    @Override
    public synchronized boolean removeVertex(int vertexNo) {
        if (vertexNo == initialPoint.vertexNo) {
            if (curves.size() > 0) {
                CubicCurveData curve = curves.remove(0);
                initialPoint = curve;
                return true;
            }
        } else {
            int index = 0;
            for (CubicCurveData curveData : curves) {
                if (curveData.vertexNo == vertexNo) {
                    // index now points at the entry after the removed one. That entry's segment
                    // will start at the removed vertex's predecessor, so its handles must be
                    // rebuilt.
                    index++;
                    if (index < curves.size()) {
                        CubicCurveData nextCurve = curves.get(index);
                        if (!curveData.isLine() && !nextCurve.isLine()) {
                            // index - 2 is the removed entry's predecessor, and -1 means the start
                            // vertex. Example: removing entry 0 gives index 1 and preIndex -1, so
                            // initialPoint is used.
                            int preIndex = index - 2;
                            CubicCurveData preCurveData = initialPoint;
                            if (preIndex >= 0)
                                preCurveData = curves.get(preIndex);
                            Pair<PointF, PointF> pair = BezierMath.smoothHandles(preCurveData, curveData, nextCurve);
                            if (pair != null) {
                                nextCurve.setControlPoint1(pair.first);
                                nextCurve.setControlPoint2(pair.second);
                            } else {
                                // When no smooth handles can be computed, or either segment was
                                // straight, the merged segment is drawn straight.
                                nextCurve.resetContrlToNull();
                            }
                        } else {
                            nextCurve.resetContrlToNull();
                        }
                    }
                    // Removal by position happens during the for-each loop, but the method returns
                    // right away, so the iterator is never advanced again.
                    curves.remove(index - 1);
                    return true;
                }
                index++;
            }
        }
        return false;
    }

    @Override
    public synchronized boolean isNormalized() {
        return normalized;
    }

    @Override
    public synchronized void setNormalized(boolean normalized) {
        this.normalized = normalized;
    }

    @Override
    public synchronized void normalize(int width, int height) {
        if (normalized)
            return;
        if (initialPoint != null)
            initialPoint.normalize(width, height);
        for (CubicCurveData curveData : curves) {
            curveData.normalize(width, height);
        }
        normalized = true;
    }

    @Override
    public synchronized void reset() {
        curves.clear();
        initialPoint = null;
        closed = false;
    }

    public synchronized void addCubicCurveData(CubicCurveData cubicCurveData) {
        curves.add(cubicCurveData);
    }

    @Override
    public synchronized IShapeData create() {
        return new CubicShapeData();
    }

    @Override
    public synchronized void addIntoPath(Path path) {
        getPathFromData(this, path);
    }

    @Override
    public synchronized IShapeData clone() {
        return new CubicShapeData(this);
    }

    /**
     * Inserts at index one vertex lying at fraction t along the segment from curveData1 to
     * curveData2. Only curveData1's vertex is read. Null inputs are logged and ignored.
     */
    public void createAndAddPointByT(int index, CubicCurveData curveData1,CubicCurveData curveData2, float t, int newVertexNum) {
        if (curveData1 == null) {
            AppLog.error(TAG, "first point is null");
            return;
        }
        if (curveData2 == null) {
            AppLog.error(TAG, "second point is null");
            return;
        }
        // Straight segment: the new point is inserted on its own and curveData2 keeps its place
        // and id.
        if (curveData2.isLine()) {
            LineSegment lineSegment = new LineSegment(curveData1.vertex, curveData2.vertex);
            PointF pt = lineSegment.getPointAtFraction(t);
            if (pt == null) {
                AppLog.error(TAG, "failed to get pt for t:%f", t);
                return;
            }
            CubicCurveData newPointData = new CubicCurveData(pt, newVertexNum);
            curves.add(index, newPointData);
        } else {
            // normalize t
            if (t < 0f) t = 0f;
            else if (t > 1f) t = 1f;
            CubicCurveData[] splitedCurveData = new CubicCurveData[2];
            CurveSegment seg1 = new CurveSegment();
            CurveSegment seg2 = new CurveSegment();

            BezierMath.splitCubicAt(t, curveData1.getVertex(), curveData2.getControlPoint1(), curveData2.getControlPoint2(), curveData2.getVertex(), seg1, seg2);
            // Removing curveData2 can shrink the list below index. For example, with three
            // entries, index 3 and the first entry removed, index is clamped to 2.
            curves.remove(curveData2);
            if (index > curves.size()) index = curves.size();
            splitedCurveData[0] = new CubicCurveData(seg1.control1, seg1.control2, seg1.end, newVertexNum);
            splitedCurveData[0].setVertexPoint(seg1.end);

            // The second half takes over curveData2's id, so that vertex survives with new
            // handles, while the first half carries the new id.
            splitedCurveData[1] = new CubicCurveData(seg2.control1, seg2.control2, seg2.end, curveData2.vertexNo);
            splitedCurveData[1].setVertexPoint(seg2.end);
            curves.addAll(index, ListUtils.asList(splitedCurveData));
        }
    }

    /**
     * Turns normalized data back into pixel coordinates on this object. If the start vertex has x
     * or y above 3, the data is taken as not yet normalized, so it is normalized first and then
     * realized. Only the start vertex is checked. The flag is cleared afterwards.
     */
    public synchronized void doRealize(int width, int height) {
        if (getInitialPoint().getVertex().x > 3 || getInitialPoint().getVertex().y > 3) {
            AppLog.error(TAG, "normal vertex is too large to realize,%s", getInitialPoint());
            setNormalized(false);
            normalize(width, height);
        }
        getInitialPoint().realize(width, height);
        for (CubicCurveData curveData : getCurves()) {
            curveData.realize(width, height);
        }
        setNormalized(false);
    }

    @Override
    public synchronized IShapeData realize(int width, int height) {
        CubicShapeData shapeData = new CubicShapeData(this);
        shapeData.doRealize(width, height);
        return shapeData;
    }

    public synchronized CubicCurveData getInitialPoint() {
        return initialPoint;
    }

    /**
     * Returns the live list itself. Changes made through it alter this shape and are made without
     * the instance lock.
     */
    public List<CubicCurveData> getCurves() {
        return curves;
    }

    @Override
    public int getVertexCount() {
        // The start vertex plus one vertex per entry, for example three entries give 4.
        return curves == null ? 1 : curves.size() + 1;
    }

    @Override
    public synchronized void interpolateBetween(IShapeData shapeData1, IShapeData shapeData2, @FloatRange(from = (double) 0.0F, to = (double) 1.0F) float percentage) {
        CubicShapeData shapeD1 = (CubicShapeData) shapeData1;
        CubicShapeData shapeD2 = (CubicShapeData) shapeData2;

        if (initialPoint == null) {
            initialPoint = new CubicCurveData(shapeD1.initialPoint.vertexNo);
        }
        // The result is closed if either source is closed.
        closed = shapeD1.isClosed() || shapeD2.isClosed();
        if (!curves.isEmpty()) {
            // The list is kept only if its size equals one of the source sizes. Example: with
            // sources of 4 and 6 entries, a list of 6 stays and a list of 5 is rebuilt.
            if (curves.size() != shapeD1.getCurves().size() && curves.size() != shapeD2.getCurves().size())
                curves.clear();
        }
        if (curves.isEmpty()) {
            // The exact endpoints copy that source outright, but only when the list is being
            // rebuilt. Otherwise they go through the blend below.
            if (percentage == 0f) {
                initialPoint = new CubicCurveData(shapeD1.initialPoint);
                for (int i = 0; i < shapeD1.getCurves().size(); i++) {
                    curves.add(new CubicCurveData(shapeD1.getCurves().get(i)));
                }
                return;
            } else if (percentage == 1f) {
                initialPoint = new CubicCurveData(shapeD2.initialPoint);
                for (int i = 0; i < shapeD2.getCurves().size(); i++) {
                    curves.add(new CubicCurveData(shapeD2.getCurves().get(i)));
                }
                return;
            }
            // Placeholder entries take their ids from the longer source, with shapeD1 winning a
            // tie.
            if (shapeD1.curves.size() >= shapeD2.curves.size()) {
                for (int i = 0; i < shapeD1.getCurves().size(); i++) {
                    curves.add(new CubicCurveData(shapeD1.getCurves().get(i).vertexNo));
                }
            } else {
                for (int i = 0; i < shapeD2.getCurves().size(); i++) {
                    curves.add(new CubicCurveData(shapeD2.getCurves().get(i).vertexNo));
                }
            }
        }

        CubicCurveData cubicCurveData1 = shapeD1.getInitialPoint();
        CubicCurveData cubicCurveData2 = shapeD2.getInitialPoint();
        if (cubicCurveData1 == null || cubicCurveData2 == null) {
            AppLog.error(TAG, "two curve initpoint is null");
            return;
        }
        initialPoint.getVertex().set(
                MatrixPoints.lerp(cubicCurveData1.getVertex().x, cubicCurveData2.getVertex().x, percentage),
                MatrixPoints.lerp(cubicCurveData1.getVertex().y, cubicCurveData2.getVertex().y, percentage));

        for (int i = 0; i < curves.size(); i++) {
            CubicCurveData cgc = curves.get(i);

            CubicCurveData curve1 = null;
            // Equal counts match by position. Otherwise the match is by vertexNo.
            if (shapeD1.curves.size() == curves.size()) {
                curve1 = shapeD1.curves.get(i);
            } else {
                curve1 = shapeD1.findVeretxById(cgc.vertexNo);
                // For an open source that has run out of entries, extra vertices fall back to its
                // last entry, so they grow out of its end point. Example: with 3 entries in
                // shapeD1 and 5 in the list, entries 3 and 4 use shapeD1's third entry when their
                // ids are missing there.
                if ((curve1 == null && shapeD1.curves.size() > 0) && (i >= shapeD1.curves.size() && !shapeD1.isClosed())) {
                    curve1 = shapeD1.curves.get(shapeD1.curves.size() - 1);
                }
            }
            CubicCurveData curve2 = null;
            if (shapeD2.curves.size() == curves.size()) {
                curve2 = shapeD2.curves.get(i);
            } else {
                curve2 = shapeD2.findVeretxById(cgc.vertexNo);
                if ((curve2 == null && shapeD2.curves.size() > 0) && (i >= shapeD2.curves.size() && !shapeD2.isClosed())) {
                    curve2 = shapeD2.curves.get(shapeD2.curves.size() - 1);
                }
            }
            // one is null,assume its curve equals with the other' curve
            if (curve1 == null)
                curve1 = curve2;
            else if (curve2 == null) {
                curve2 = curve1;
            }
            // all null
            if (curve1 == null && curve2 == null) {
                AppLog.error(TAG, "curve1 and curve2 both are the zero ,should never happen,fix me!!");
                continue;
            }
            PointF point1cp1 = curve1.getControlPoint1();
            PointF point1cp2 = curve1.getControlPoint2();
            PointF p1 = curve1.getVertex();

            PointF point2cp1 = curve2.getControlPoint1();
            PointF point2cp2 = curve2.getControlPoint2();
            PointF p2 = curve2.getVertex();

            // One side is curved and the other straight, so handles are made up for the straight
            // side from its previous vertex, letting the handles morph. prevIndex is i - 1,
            // clamped to that source's last entry, and -1 means its start vertex.
            if ((point1cp1 != null && point1cp2 != null) && (point2cp1 == null || point2cp2 == null)) {
                PointF prevPoint = null;
                int prevIndex = Math.min(i, shapeD2.getCurves().size()) - 1;
                if (prevIndex < 0) {
                    prevPoint = cubicCurveData2.getVertex();
                } else {
                    CubicCurveData pointData = shapeD2.getCurves().get(prevIndex);
                    prevPoint = pointData.getVertex();
                }
                Pair<PointF, PointF> pair = BezierMath.getHandlePoints(prevPoint, p2);
                point2cp1 = pair.first;
                point2cp2 = pair.second;
            } else if ((point1cp1 == null || point1cp2 == null) && (point2cp1 != null && point2cp2 != null)) {
                PointF prevPoint = null;
                int prevIndex = Math.min(i, shapeD1.getCurves().size()) - 1;
                if (prevIndex < 0) {
                    prevPoint = cubicCurveData1.getVertex();
                } else {
                    CubicCurveData pointData = shapeD1.getCurves().get(prevIndex);
                    prevPoint = pointData.getVertex();
                }
                Pair<PointF, PointF> pair = BezierMath.getHandlePoints(prevPoint, p1);
                point1cp1 = pair.first;
                point1cp2 = pair.second;
            }
            // Handles are blended whenever both sides have them, whether real or made up. Only
            // when both sides are straight does the entry become straight.
            if (point1cp1 != null && point1cp2 != null && point2cp1 != null && point2cp2 != null) {
                curves.get(i).setControlPoint1(
                        MatrixPoints.lerp(point1cp1.x, point2cp1.x, percentage),
                        MatrixPoints.lerp(point1cp1.y, point2cp1.y, percentage)
                                             );
                curves.get(i).setControlPoint2(
                        MatrixPoints.lerp(point1cp2.x, point2cp2.x, percentage),
                        MatrixPoints.lerp(point1cp2.y, point2cp2.y, percentage)
                                             );
            } else {
                curves.get(i).resetContrlToNull();
            }
            // The vertex is blended in every case.
            curves.get(i).setVertex(
                    MatrixPoints.lerp(p1.x, p2.x, percentage),
                    MatrixPoints.lerp(p1.y, p2.y, percentage)
                                   );
        }
    }

    @Override
    public synchronized void setClose(boolean close) {
        closed = close;
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof CubicShapeData))
            return false;
        CubicShapeData shapeData = (CubicShapeData) obj;
        if (this.closed != shapeData.closed)
            return false;
        if (this.normalized != shapeData.normalized)
            return false;
        boolean curveFlag = curves != null ? curves.equals(shapeData.curves) : shapeData.curves == null;
        return curveFlag && (initialPoint != null ? initialPoint.equals(shapeData.initialPoint) : shapeData.initialPoint == null);
    }

    @Override
    public int hashCode() {
        int result = curves != null ? curves.hashCode() : 0;
        result = 31 * result + (initialPoint != null ? initialPoint.hashCode() : 0);
        result = 31 * result + (closed ? 1 : 0);
        result = 31 * result + (normalized ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "ShapeData{" + "numCurves=" + curves.size() + "closed=" + closed + '}';
    }

    @Override
    public CubicCurveData findVeretxById(int vertexNum) {
        if (initialPoint.vertexNo == vertexNum) return initialPoint;
        for (CubicCurveData curveData : curves) {
            if (curveData.vertexNo == vertexNum)
                return curveData;
        }
        return null;
    }

    /**
     * If a start vertex exists, only its coordinates are copied in and vertexNo is ignored.
     */
    public synchronized void setInitialPoint(PointF initialPoint, int vertexNo) {
        if (this.initialPoint == null)
            this.initialPoint = new CubicCurveData(initialPoint, vertexNo);
        else
            this.initialPoint.getVertex().set(initialPoint);
    }

    public synchronized void setInitialPoint(float x, float y, int vertexNo) {
        if (this.initialPoint == null)
            this.initialPoint = new CubicCurveData(new PointF(x, y), vertexNo);
        else
            this.initialPoint.getVertex().set(x, y);
    }

    @Override
    public synchronized void setShapeData(IShapeData shapeData) {
        CubicShapeData cubicShapeData = (CubicShapeData) shapeData;
        List<CubicCurveData> curves = cubicShapeData.getCurves();
        this.curves.clear();
        for (CubicCurveData curveData : curves) {
            CubicCurveData newCurveData = new CubicCurveData(curveData);
            this.curves.add(newCurveData);
        }
        initialPoint = new CubicCurveData(cubicShapeData.initialPoint);
        closed = cubicShapeData.isClosed();
    }
}
