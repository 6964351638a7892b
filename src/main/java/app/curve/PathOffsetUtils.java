/*
 * Turns Android Paths into point lists, grows or shrinks them with the JTS buffer and offset-curve
 * tools, and hands polygons to a native triangulator. The Path-reading methods walk each contour
 * with PathMeasure and take one point per unit of length. They can thin the samples with
 * simplifyPoints, and they close each closed contour by repeating its first point. All offsetting
 * goes through bufferPolygon, which builds a JTS polygon for a closed ring or a one-sided offset
 * curve for an open line. Its OffsetStepper decides whether an empty result is retried at a
 * smaller distance. Results are appended to lists the caller supplies, and several methods round
 * the points they produce to whole numbers in place.
 */
package app.curve;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.elrirel.natives.NativeMethods;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.MultiPolygon;

import org.locationtech.jts.operation.buffer.BufferParameters;
import org.locationtech.jts.operation.buffer.OffsetCurveBuilder;

public class PathOffsetUtils {
    //判断是否是顺时针
    public static boolean isClockwise(List<PointF> polygon){
        double sum = 0.0;
        for (int i = 0; i < polygon.size(); i++) {
            PointF cur = polygon.get(i);
            PointF next = polygon.get((i+1) % polygon.size());
            double value = (next.x - cur.x) * ( next.y + cur.y);
            sum +=value;
        }
        return sum > 0;
    }

    /**
     * Makes the first ring pass isClockwise. A single ring is replaced by a reversed copy. With
     * several rings the first is taken as the outer one, and if it fails the test every ring is
     * reversed, so all rings keep their orientation relative to each other. Rings are replaced by
     * new lists holding the same PointF objects, so a caller holding the old ring lists no longer
     * sees what is in rings.
     */
    public static void orientRings(List<List<PointF>> rings){
        if(rings == null || rings.size() < 1){
            return;
        }
        if(rings.size() == 1){
            if(!isClockwise(rings.get(0))){
                List<PointF> reverse = new ArrayList<>();
                reversePoints(rings.get(0),reverse);
                rings.clear();
                rings.add(reverse);
            }
        }
        else{
            //反正外圈是顺时针，内圈是逆时针
            //假设外圈等于rings的第一个
            if(!isClockwise(rings.get(0))){
                for(int i=0;i<rings.size();i++){
                    List<PointF> l = rings.get(i);
                    List<PointF> reverse = new ArrayList<>(l.size());
                    reversePoints(l,reverse);
                    rings.set(i,reverse);
                }
            }
        }
    }

    /**
     *
     * @param distL 线条的左边向外偏移的距离
     * @param distR 线条的右边向外偏移的距离
     * @param pair 偏移后的线条点集
     */
    public static void buildBorders(Path path, int distL,
                                   int distR,
                                   RectF r,
                                   List<List<PointF>> outs,
                                   List<Pair<List<List<PointF>>, List<List<PointF>>>> pair,
                                    float simplify_lerp) {
        PathMeasure measure = new PathMeasure(path,false);

        List<PointF> outPath = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        // The path bounds go into r and are then grown by distL on every side; distR is not used
        // for them.
        path.computeBounds(r,true);
        r.left -= distL;
        r.top -= distL;
        r.right += distL;
        r.bottom += distL;
        // A do/while is used because PathMeasure starts on the first contour; nextContour moves to
        // the next one and returns false after the last.
        do {
            float length = measure.getLength();
            float distance =  0.0f;
            // 根据插值生成点的集合
            while (measure.getPosTan(distance, pos, tan)){
                outPath.add(new PointF(pos[0],pos[1]));
                if(distance >= length){
                    break;
                }else {
                    distance += 1f;
                    if(distance > length){
                        distance = length;
                    }
                }
            }

            if(outPath.size()>0){
                if(simplify_lerp > 0){
                    outPath = PathOffsetUtils.simplifyPoints(outPath,simplify_lerp);
                }
                // A closed contour gets its first point appended again, because bufferPolygon's
                // polygon case needs a ring that ends where it starts.
                boolean isClosed = measure.isClosed();
                if(isClosed){
                    outPath.add(new PointF(outPath.get(0).x,outPath.get(0).y));
                }
                // The sampled list is stored before offsetting, and bufferPolygon builds new point
                // lists from it rather than changing it.
                outs.add(outPath);
                if(distL > 0 || distR > 0){
                    if(pair != null){
                        List<List<PointF>> outLeft = new ArrayList<>();
                        if(distL != 0) {
                            // For a closed contour a positive distance grows the ring; for an open
                            // one it gives the offset curve on the left of the line's direction.
                            // If the buffer comes back empty, the stepper retries 1 unit closer to
                            // zero and stops before reaching 0, so distL 3 is tried as 3, 2 and
                            // then 1.
                            bufferPolygon(outPath, isClosed, distL, outLeft,new OffsetStepper() {
                                @Override
                                public boolean shouldContinue(float cur) {
                                    float next = cur - 1.0f;
                                    return next > 0;
                                }

                                @Override
                                public float advance(float cur) {
                                    return cur - 1.0f;
                                }
                            });
                        }else{
                            // A zero distance contributes an unoffset copy of the sampled list, so
                            // the pair still has both sides.
                            List<PointF> line = new ArrayList<>(outPath.size());
                            line.addAll(outPath);
                            outLeft.add(line);
                        }

                        List<List<PointF>> outRight = new ArrayList<>();
                        if(distR != 0){
                            // The right side uses the negated distance, and its stepper raises it
                            // by 1 toward zero, for example -3, -2 and then -1.
                            bufferPolygon(outPath, isClosed, -distR, outRight,new OffsetStepper() {
                                @Override
                                public boolean shouldContinue(float cur) {
                                    float next = cur + 1.0f;
                                    return next < 0;
                                }

                                @Override
                                public float advance(float cur) {
                                    return cur + 1.0f;
                                }
                            });
                        }else{
                            List<PointF> line = new ArrayList<>(outPath.size());
                            line.addAll(outPath);
                            outRight.add(line);
                        }

                        // A failed or empty offset on either side drops the whole pair, so pair
                        // can end up with fewer entries than outs.
                        if(outLeft.size() > 0 && outRight.size() > 0){
                            pair.add(new Pair(outLeft,outRight));
                        }

                    }
                }
                // Starts a new list so the next contour is not appended into the list already
                // stored in outs.
                outPath = new ArrayList<>();
            }
        } while (measure.nextContour());
    }

    public static void pathToPolylines(Path path,RectF r,
                                         List<List<PointF>> input,
                                         float simplify_lerp,
                                         boolean forceClose) {
        // forceClose makes PathMeasure treat every contour as closed and also makes every list end
        // with a copy of its first point. Unlike buildBorders, this method leaves the bounds in r
        // unexpanded.
        PathMeasure measure = new PathMeasure(path,forceClose);

        List<PointF> outPath = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        path.computeBounds(r,true);

        do {
            float length = measure.getLength();
            float distance =  0.0f;
            // 根据插值生成点的集合
            while (measure.getPosTan(distance, pos, tan)){
                outPath.add(new PointF(pos[0],pos[1]));
                if(distance >= length){
                    break;
                }else {
                    distance += 1f;
                    if(distance > length){
                        distance = length;
                    }
                }
            }

            if(outPath.size()>0){
                if(simplify_lerp > 0){
                    outPath = PathOffsetUtils.simplifyPoints(outPath,simplify_lerp);
                }
                boolean isClosed = measure.isClosed();
                if(forceClose || isClosed){
                    outPath.add(new PointF(outPath.get(0).x,outPath.get(0).y));
                }
                input.add(outPath);
                outPath = new ArrayList<>();
            }
        } while (measure.nextContour());

        // Orientation is fixed over the whole input list, including lists it held before this
        // call, and the first list is taken as the outer ring.
        orientRings(input);
    }

    //为外轮廓Curve产生左右两个偏移距离的border
    public static void buildBorderCurves(List<List<PointF>> contours,
                                         List<Pair<List<List<PointF>>, List<List<PointF>>>> pair,
                                         boolean isClosed,
                                         float stroke_width){

        // Splits the width into whole numbers: the right side gets the truncated half and the left
        // side the truncated remainder. A width of 5 gives distR 2 and distL 3. A width of 5.6
        // gives distR (int) 2.8 = 2 and distL (int) 3.6 = 3, so the fractional part is lost.
        float distR = (int)(stroke_width/2);
        float distL = (int)(stroke_width - distR);
        addBorderPairs(contours,pair,isClosed,distL,distR);
    }

    public static void addBorderPairs(List<List<PointF>> contours,
                                        List<Pair<List<List<PointF>>, List<List<PointF>>>> pair,
                                        boolean isClosed,
                                        float distL,
                                        float distR){
        // Each contour is offset left by distL and right by -distR, and each side's stepper
        // retries 1 unit closer to zero when the result is empty.
        for(List<PointF> points : contours){
            List<List<PointF>> outLeft = new ArrayList<>();
            bufferPolygon(points, isClosed, distL, outLeft, new OffsetStepper() {
                @Override
                public boolean shouldContinue(float cur) {
                    float next = cur - 1.0f;
                    return next > 0;
                }

                @Override
                public float advance(float cur) {
                    return cur - 1.0f;
                }
            });

            List<List<PointF>> outRight = new ArrayList<>();
            bufferPolygon(points, isClosed, -distR, outRight, new OffsetStepper() {
                @Override
                public boolean shouldContinue(float cur) {
                    float next = cur + 1.0f;
                    return next < 0;
                }

                @Override
                public float advance(float cur) {
                    return cur + 1.0f;
                }
            });

            // Both sides are rounded to whole coordinates in place only when both produced output.
            // Otherwise nothing is added for that contour and the two distances are logged.
            if(outLeft.size() > 0 && outRight.size() > 0){
                for(List<PointF> one : outLeft){
                    for (PointF p: one){
                        roundPoint(p);
                    }
                }
                for(List<PointF> one : outRight){
                    for(PointF p : one){
                        roundPoint(p);
                    }
                }
                pair.add(new Pair(outLeft,outRight));
            }
            else{
                AppLog.error( "MyMeshUtils","failed to create border curve,defalate:%f,augment:%f",distR,distL);
            }
        }
    }

    public static Path extendPath(Path pinnedPath, float pinnedPathExtension) {
        // A zero extension returns the same Path object; any other value builds and returns a new
        // Path.
        if (pinnedPathExtension == 0){
            return pinnedPath;
        }
        List<List<PointF>> points = new ArrayList<>();
        // Sampling uses simplification 0.5 and forces every contour closed, so bufferPolygon
        // treats each ring as a polygon.
        pathToPolylines(pinnedPath, new RectF(),points,0.5f,true);
        if(points.size() < 1){
            // With no contours, the caller's Path is reset in place and then returned.
            pinnedPath.reset();
            return pinnedPath;
        }

        final float offset = pinnedPathExtension;
        Path outPath = new Path();
        for (List<PointF> ring : points) {
            List<List<PointF>> outs = new ArrayList<>();
            for(PointF p:ring){
                roundPoint(p);
            }
            ListUtils.hasDuplicates(ring);
            if(ring.size()>0){
                ring.add(ring.get(0));
            }

            // The stepper follows the sign of offset, so each retry moves the magnitude 1 unit
            // toward zero in either direction. An offset of 2.5 can be tried as 2.5, 1.5 and then
            // 0.5, and -2.5 as -2.5, -1.5 and then -0.5.
            bufferPolygon(ring, true, offset, outs,new PathOffsetUtils.OffsetStepper() {
                @Override
                public boolean shouldContinue(float cur){
                    if(offset > 0){
                        return cur - 1 > 0;
                    }else{
                        return cur + 1 < 0;
                    }
                }

                @Override
                public float advance(float cur){
                    if(offset > 0){
                        return cur - 1;
                    }else{
                        return cur + 1;
                    }
                }
            });
            // Each result list becomes its own subpath started with moveTo. close() is called once
            // per input ring, after all of that ring's result lists are added. A ring whose buffer
            // is empty adds nothing to outPath.
            if (outs.size() > 0) {
                for (List<PointF> one : outs) {
                    PointF first = one.get(0);
                    outPath.moveTo(first.x, first.y);
                    for (int i = 1; i < one.size(); i++) {
                        PointF pp = one.get(i);
                        outPath.lineTo(pp.x, pp.y);
                    }
                }
                outPath.close();
            }
            else{
                AppLog.error( "MyMeshUtils","extend, offset:%f,return empty,use old",offset);
            }
        }
        return outPath;
    }

    /**
     * out is cleared first, so passing the same list as ps and out would leave it empty. The
     * PointF objects are shared with ps, not copied.
     */
    public static void reversePoints(List<PointF> ps,List<PointF> out){
        out.clear();
        for(int j=ps.size()-1;j>=0;j--){
            out.add(ps.get(j));
        }
    }

    public static void collectOffsetContours(Path path, float deflate, List<List<PointF>> contours, List<List<PointF>> offsetContour,float simplify_lerp) {
        final float offset = deflate;
        // Each contour is sampled, closed if PathMeasure reports it closed, split by
        // PolygonValidator into point lists, and added to contours. offsetContour receives either
        // those same lists, when deflate is 0, or their buffers at distance deflate.
        PathMeasure measure = new PathMeasure(path,false);

        List<PointF> outPath = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        do {
            float length = measure.getLength();
            float distance =  0.0f;
            // 根据插值生成点的集合
            while (measure.getPosTan(distance, pos, tan)){
                outPath.add(new PointF(pos[0],pos[1]));
                if(distance >= length){
                    break;
                }else {
                    distance += 1f;
                    if(distance > length){
                        distance = length;
                    }
                }
            }

            if(outPath.size()>0){
                // Contours of five points or fewer are kept unsimplified.
                if(simplify_lerp > 0 && outPath.size() > 5 ){
                    outPath = PathOffsetUtils.simplifyPoints(outPath,simplify_lerp);
                }
                boolean isClosed = measure.isClosed();
                if(isClosed){
                    outPath.add(new PointF(outPath.get(0).x,outPath.get(0).y));
                }
                List<List<PointF>> copys = PolygonValidator.toValidPolygons(outPath,isClosed);
                contours.addAll(copys);

                // With deflate 0 the same list objects go into both outputs, so the rounding at
                // the end also rounds the points held in contours.
                if(deflate == 0f) {
                    offsetContour.addAll(copys);
                    outPath = new ArrayList<>();
                }
                else{
                    //外部offset一下
                    for(List<PointF> points:copys){
                        if(deflate > 0) {
                            List<List<PointF>> outs = new ArrayList<>();
                            // Both steppers refuse any retry, so advance is never reached and a
                            // polygon whose buffer is empty adds nothing to offsetContour.
                            bufferPolygon(points, isClosed, offset, outs,new OffsetStepper() {
                                @Override
                                public boolean shouldContinue(float cur) {
                                    return false;
                                }

                                @Override
                                public float advance(float cur) {
                                    return cur - 1.0f;
                                }
                            });
                            offsetContour.addAll(outs);
                        }
                        else{
                            List<List<PointF>> outs = new ArrayList<>();
                            bufferPolygon(points, isClosed, offset, outs,new OffsetStepper() {
                                @Override
                                public boolean shouldContinue(float cur) {
                                    return false;
                                }

                                @Override
                                public float advance(float cur) {
                                    return cur + 1.0f;
                                }
                            });
                            offsetContour.addAll(outs);
                        }
                    }
                    outPath = new ArrayList<>();
                }
            }
        } while (measure.nextContour());

        // Rounds every list in offsetContour, including any that were in it before the call.
        for(List<PointF> one : offsetContour){
            for(PointF p : one){
                PathOffsetUtils.roundPoint(p);
            }
        }
    }

    public static void offsetContours(List<List<PointF>> inPoints, List<List<PointF>> offsetContour, float offset, boolean isClosed) {
        //外部offset一下
        for(List<PointF> points:inPoints){
            // Buffers ready-made point lists the same way collectOffsetContours does: no retries,
            // so an empty buffer contributes nothing. The final loop rounds every point in
            // offsetContour, including older entries.
            if(offset > 0) {
                List<List<PointF>> outs = new ArrayList<>();
                bufferPolygon(points, isClosed, offset, outs, new OffsetStepper() {
                    @Override
                    public boolean shouldContinue(float cur) {
                        return false;
                    }

                    @Override
                    public float advance(float cur) {
                        return cur - 1.0f;
                    }
                });
                offsetContour.addAll(outs);
            }
            else{
                List<List<PointF>> outs = new ArrayList<>();
                bufferPolygon(points, isClosed, offset, outs,new OffsetStepper() {
                    @Override
                    public boolean shouldContinue(float cur) {
                        return false;
                    }

                    @Override
                    public float advance(float cur) {
                        return cur + 1.0f;
                    }
                });
                offsetContour.addAll(outs);
            }
        }

        for(List<PointF> one : offsetContour){
            for(PointF p : one){
                PathOffsetUtils.roundPoint(p);
            }
        }
    }

    /**
     * bufferPolygon consults this only for a closed ring whose buffer is still empty after the one
     * simplification pass. shouldContinue gets the current offset and decides whether to retry,
     * and advance gives the offset to try next.
     */
    public interface OffsetStepper {
        boolean shouldContinue(float cur);
        float advance(float cur);
    }

    public static boolean bufferPolygon(List<PointF> ps, boolean isClosed, float offset, List<List<PointF>> outs, OffsetStepper offsetStepper) {
        // Returns false only when an exception is thrown and logged. A true result does not mean
        // outs grew, since an empty buffer or an empty offset curve adds nothing. A zero offset
        // adds a point-by-point copy of ps.
        try {
            if (offset == 0.0) {
                List<PointF> one = new ArrayList<>();
                for (PointF p : ps) {
                    one.add(new PointF(p.x, p.y));//直接原样返回
                }
                outs.add(one);
                return true;
            }
            GeometryFactory factory = new GeometryFactory();

            Coordinate[] coordinates = new Coordinate[ps.size()];
            int i = 0;
            int minx = Integer.MAX_VALUE;
            int miny = Integer.MAX_VALUE;
            int maxx = 0;
            int maxy = 0;
            for (PointF p : ps) {
                coordinates[i] = new Coordinate(p.x, p.y);
                if (p.x < minx) {
                    minx = (int) p.x;
                }
                if (p.y < miny) {
                    miny = (int) p.y;
                }

                if (p.x > maxx) {
                    maxx = (int) p.x;
                }
                if (p.y > maxy) {
                    maxy = (int) p.y;
                }
                i++;
            }
            // For closed input, ps must already repeat its first point at the end, because
            // createPolygon needs a closed ring; otherwise it throws and the method returns false.
            if(isClosed) {
                Geometry polygon = factory.createPolygon(coordinates);
                Geometry buffer;
                boolean simplified = false;
                //1 - Round , 2- Flat,3- Square
                //1是圆角
                while (true) {
                    // Uses round joins with 12 segments per quarter circle. A positive offset
                    // grows the polygon and a negative one shrinks it, and shrinking by more than
                    // half its width leaves an empty result.
                    buffer = polygon.buffer(offset, 12, 1);
                    if (!buffer.isEmpty()) {
                        break;
                    }
                    // Only on the first empty result, every interior point lying within 1 unit on
                    // both axes of the point after it is dropped. The first and last coordinates
                    // are kept so the ring stays closed, and the same offset is retried.
                    if (!simplified) {
                        //先去掉与下一个点相距不超过1像素的点，再用同样的offset重试
                        List<Coordinate> out = new ArrayList<>(coordinates.length);
                        out.add(coordinates[0]);
                        for(i=1;i<coordinates.length-1;i++){
                            Coordinate cur = coordinates[i];
                            Coordinate next = coordinates[i+1];
                            if(Math.abs(cur.x - next.x) <= 1 && Math.abs(cur.y - next.y) <= 1){
                                continue;
                            }
                            else{
                                out.add(cur);
                            }
                        }
                        out.add(coordinates[coordinates.length -1]);
                        coordinates = new Coordinate[out.size()];
                        out.toArray(coordinates);
                        polygon = factory.createPolygon(coordinates);
                        simplified = true;
                        continue;
                    }
                    //try every 1.0 pixel
                    if(!offsetStepper.shouldContinue(offset)){
                        AppLog.error( "MyMeshUtils","polygon offset return empty,no more retry cur:%f",offset);
                        break;
                    }
                    polygon = factory.createPolygon(coordinates);
                    float next_offset = offsetStepper.advance(offset);
                    AppLog.error( "MyMeshUtils","polygon offset return empty,retry next:%f,cur:%f",next_offset,offset);
                    offset = next_offset;
                }

                // Each part of a MultiPolygon becomes its own list. getCoordinates returns a
                // polygon's shell followed by its hole rings in one array, so any holes are
                // appended to that list. Coordinates with NaN are skipped.
                if (buffer instanceof MultiPolygon) {
                    MultiPolygon multiPolygon = (MultiPolygon) buffer;
                    for (int pi = 0; pi < multiPolygon.getNumGeometries(); pi++) {
                        Geometry geo = multiPolygon.getGeometryN(pi);
                        Coordinate[] resultCoords = geo.getCoordinates();
                        if (resultCoords != null && resultCoords.length > 0) {
                            int len = resultCoords.length;
                            List<PointF> one = new ArrayList<>(len);
                            for (int t = 0; t < len; t++) {
                                if (!Double.isNaN(resultCoords[t].x) && !Double.isNaN(resultCoords[t].y)) {
                                    one.add(new PointF((float) resultCoords[t].x, (float) resultCoords[t].y));
                                }
                            }
                            outs.add(one);
                        }
                    }
                } else {
                    // A single Polygon result becomes one list in the same way, with any hole
                    // rings following the shell and NaN coordinates skipped.
                    Coordinate[] resultCoords = buffer.getCoordinates();
                    if (resultCoords != null && resultCoords.length > 0) {
                        int len = resultCoords.length;
                        List<PointF> one = new ArrayList<>(len);
                        for (i = 0; i < len; i++) {
                            if (!Double.isNaN(resultCoords[i].x) && !Double.isNaN(resultCoords[i].y)) {
                                one.add(new PointF((float) resultCoords[i].x, (float) resultCoords[i].y));
                            }
                        }
                        outs.add(one);
                    }
                }
            }else{
                // Open lines get a one-sided offset curve with round end caps and 12 segments per
                // quarter circle. A positive offset lies left of the line's direction and a
                // negative one right, and no retry is made.
                BufferParameters params = new BufferParameters();
                params.setQuadrantSegments(12);
                params.setEndCapStyle(1);
                OffsetCurveBuilder builder = new OffsetCurveBuilder(factory.getPrecisionModel(),params);
                Coordinate[] resultCoords = builder.getOffsetCurve(coordinates, offset);
                if (resultCoords != null && resultCoords.length > 0) {
                    int len = resultCoords.length;
                    List<PointF> one = new ArrayList<>();
                    for (i = 0; i < len; i++) {
                        if (!Double.isNaN(resultCoords[i].x) && !Double.isNaN(resultCoords[i].y)) {
                            one.add(new PointF((float) resultCoords[i].x, (float) resultCoords[i].y));
                        }
                    }
                    outs.add(one);
                }
            }
            return true;
        } catch (Exception e) {
            AppLog.errorWithThrowable( "MyMeshUtils",e);
        }

        return false;
    }

    public static List<PointF> simplifyPoints(List<PointF> points,float simplify_lerp) {
        // Lists with fewer than four points are returned as the same object. Otherwise the first
        // point is kept, and a segment runs from the current anchor to the point after it. When
        // isNearLine, given simplify_lerp, says a later point n is near that segment, the previous
        // point is dropped. Otherwise the previous point is kept and becomes the new anchor. With
        // A,B,C,D,E, where C and D both test near segment A-B, the result is A, D, E.
        int minCount = 4;
        if (points.size() < minCount) {
            return points;
        }

        List<PointF> out = new ArrayList<>();

        PointF last1 = points.get(1);
        LineSegment line = new LineSegment(points.get(0),last1 );
        out.add(points.get(0));


        if(points.size() > 2) {
            // The loop stops before the last point, so that point is never tested against a
            // segment.
            for (int i = 2; i < points.size() - 1; i++) {
                PointF n = points.get(i);
                if(line.isNearLine(n.x,n.y,simplify_lerp)){
                }
                else{
                    out.add(last1);
                    line = new LineSegment(last1,n);
                }
                last1 = n;
            }
            out.add(last1);
            // last1 is the second-to-last point here, so the final point is appended unless the
            // list holds the same object in both places.
            if(last1 != points.get(points.size() -1)){
                out.add(points.get(points.size() -1));
            }
        }
        return out;
    }

    public static void roundPoint(PointF p) {
        // Math.round rounds halves upward, so 2.5 becomes 3 and -2.5 becomes -2. The point is
        // changed in place.
        p.x = Math.round(p.x);
        p.y = Math.round(p.y);
    }

    public static float[] triangulateAndExtrude(List<List<PointF>> polygons,
                                                boolean scaleSideUv,
                                                float deltaNX,
                                                float deltaNY,
                                                float deltaNZ,
                                                int[] verticesCnt,
                                                int[] startVertexIdx,
                                                int[] indices,
                                                int[] endCap,
                                                int[] sideStripIdx,
                                                float[] endCapNormals,
                                                boolean[] triCW
    ){
        // Coordinates are truncated toward zero into one int array per polygon, laid out x0, y0,
        // x1, y1 and so on; for example (2.7, -1.2) becomes 2, -1. The output arrays are passed
        // through to the native call as given.
        int[][] polysXY = new int[polygons.size()][];
        int i=0;
        for(List<PointF> poly:polygons){
            int[] pointsXY = new int[poly.size() * 2];
            polysXY[i++] = pointsXY;
            int j=0;
            for(PointF p:poly) {
                pointsXY[j] = (int) (p.x);
                pointsXY[j + 1] = (int) (p.y);
                j+=2;
            }
        }

        return NativeMethods.triangluateAndExtrudePolygons(
                polysXY,
                deltaNY,
                deltaNX,
                deltaNZ,
                verticesCnt,
                startVertexIdx,
                indices,
                endCap,
                sideStripIdx,
                endCapNormals,
                triCW,
                scaleSideUv);
    }
}
