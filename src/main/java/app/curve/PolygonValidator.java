/*
 * Repairs a possibly self-intersecting polygon given as Android points by passing it through JTS.
 * toValidPolygons builds a JTS Polygon and hands it to makeValid. makeValid returns a valid shape
 * normalized; otherwise it nodes every ring through addPolygonNodes and addRingNodes into a
 * RingCollector and merges the collected polygons with unionAll. The resulting Polygon or
 * MultiPolygon is flattened into one PointF list per polygon, falling back to the original list
 * when conversion fails or yields nothing.
 */
package app.curve;

import android.graphics.PointF;

import com.elrirel.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Polygon;

import polygon.RingCollector;

public class PolygonValidator {

    /**
     * Unioning the line with a point at its own first vertex makes JTS node the linework,
     * splitting it wherever it crosses itself; the point already lies on the line, so no new
     * geometry is added.
     */
    public static void addRingNodes(LineString ring, RingCollector ringCollector) {
        if (ring instanceof LinearRing) {
            ring = ring.getFactory().createLineString(ring.getCoordinateSequence());
        }
        // node the line to ensure ring is valid
        Geometry nodedRing = ring.union( ring.getFactory().createPoint(ring.getCoordinateN(0)) );
        ringCollector.add(nodedRing);
    }

    /**
     * Holes are visited after the exterior and from the last index down, so for two holes the
     * order is exterior, hole 1, hole 0.
     */
    public static void addPolygonNodes(Polygon poly, RingCollector ringCollector) {
        // Nodes the exterior ring and every interior ring
        addRingNodes( poly.getExteriorRing(), ringCollector );

        for (int i = poly.getNumInteriorRing();i > 0;) {
            addRingNodes( poly.getInteriorRingN(i - 1), ringCollector);
            i--;
        }
    }

    /**
     * Returns null when the collection is empty and the lone polygon itself when there is one.
     * Otherwise each polygon is folded in order, so an area covered by an even number of inputs
     * drops out: a spot inside exactly two of three squares is removed, while one inside all three
     * stays.
     */
    public static Geometry unionAll(Collection<Polygon> inputPolys, GeometryFactory geomFactory)
    {
        int nPolys = inputPolys.size();
        if (nPolys == 0) return null;
        if (nPolys == 1) return inputPolys.iterator().next();
        // Combines the polygons by successive symmetric difference
        Iterator<Polygon> i = inputPolys.iterator();
        Geometry unionPoly = i.next();
        while (i.hasNext()) {
            unionPoly = unionPoly.symDifference ( (Geometry) i.next() );
        }
        return unionPoly;
    }

    /**
     * 有效化过程
     */
    public static Geometry makeValid(Geometry geom) {
        // Types other than Polygon and MultiPolygon come back as given. A valid input is
        // normalized in place, so the caller's own object is reordered into canonical form and
        // returned.
        Geometry validGeom = null;
        if (geom instanceof Polygon)
        {
            if (geom.isValid()) {
                geom.normalize();
                return geom;
            }
            RingCollector ringCollector = new RingCollector();
            addPolygonNodes((Polygon) geom, ringCollector);
            validGeom = unionAll(ringCollector.toList(), geom.getFactory());
        }
        else if (geom instanceof MultiPolygon)
        {
            if (geom.isValid()) {
                geom.normalize();
                return geom;
            }
            RingCollector ringCollector = new RingCollector();
            // All members share one collector, so their rings, last member first, are merged in a
            // single unionAll call.
            for (int i = geom.getNumGeometries();i > 0;) {
                addPolygonNodes((Polygon) geom.getGeometryN(i - 1), ringCollector);
                i--;
            }
            validGeom = unionAll(ringCollector.toList(), geom.getFactory());
        }
        else
        {
            return geom;
        }

        return validGeom;
    }

    /**
     * When the input is empty or bExterior is false, the result holds the input list itself, not a
     * copy; otherwise it holds one point list per resulting polygon.
     */
    public static List<List<PointF>> toValidPolygons(List<PointF> pLst, boolean bExterior)
    {
        List<List<PointF>> resLst = new ArrayList<>();
        if(pLst.size() < 1 || !bExterior)
        {
            resLst.add(pLst);
            return resLst;
        }

        // JTS rejects a ring that is not closed or has fewer than four points; that exception
        // reaches the catch below, which returns the input instead.
        try {
            GeometryFactory factory = new GeometryFactory();
            int size = pLst.size();
            if(!bExterior){
                size = size + 1;
            }
            Coordinate coords[] = new Coordinate[size];
            int counter = 0;
            for(PointF pf : pLst)
            {
                coords[counter] = new Coordinate(pf.x, pf.y);
                counter++;
            }

            //内环要首尾相同
            Coordinate first = null;
            if(!bExterior)
            {
                first = new Coordinate(pLst.get(0).x, pLst.get(0).y);
                coords[size - 1] = first;
            }

            Geometry polygon = factory.createPolygon(coords);
            Geometry validPolygon = PolygonValidator.makeValid(polygon);
            if(validPolygon == null)
            {

                resLst.add(pLst);
            }
            else if (validPolygon instanceof MultiPolygon)
            {
                // getCoordinates lists the exterior ring then any holes, each closed by repeating
                // its first point, so a square member yields five points with the last equal to
                // the first.
                MultiPolygon mp = (MultiPolygon)validPolygon;
                for(int i = 0; i < mp.getNumGeometries(); ++i)
                {
                    Geometry g = mp.getGeometryN(i);
                    Coordinate[] vertices = g.getCoordinates();
                    List<PointF> subList = new ArrayList<PointF>(vertices.length);
                    for(Coordinate c: vertices)
                    {
                        subList.add(new PointF((float)c.x, (float)c.y));
                    }
                    if(subList.size() > 0)
                    {
                        if(!bExterior) {

                            //去掉首尾相同的点
                            int idxOuter = subList.size() - 1;
                            PointF outerFirst = subList.get(0);
                            PointF outerLast = subList.get(idxOuter);

                            if ((outerFirst.x == first.x) && (outerFirst.y == first.y) && (outerFirst.equals(outerLast))) {
                                subList.remove(idxOuter);
                            }
                        }

                        resLst.add(subList);
                    }
                }
            }
            else if(validPolygon instanceof Polygon)
            {
                Coordinate[] vertices = validPolygon.getCoordinates();
                List<PointF> subList = new ArrayList<PointF>(vertices.length);
                for(Coordinate c: vertices)
                {
                   subList.add(new PointF((float)c.x, (float)c.y));
                }
                if(subList.size() > 0)
                {

                    if(!bExterior){

                        //去掉首尾相同的点
                        int idxOuter = subList.size() - 1;
                        PointF outerFirst = subList.get(0);
                        PointF outerLast = subList.get(idxOuter);
                        if((outerFirst.x == first.x) && (outerFirst.y == first.y) && (outerFirst.equals(outerLast))){
                            subList.remove(idxOuter);
                        }
                    }

                    resLst.add(subList);
                }
            }

            //效验是否通过
            if(resLst.size() <1){
                resLst.add(pLst);
            }
        } catch (Exception ex) {
            // Failures are logged, not rethrown; lists already added are kept, and the original
            // points are added only when none were.
            LogUtil.errorWithThrowable("PolygonValidate", ex);
            //效验是否通过
            if(resLst.size() <1){
                resLst.add(pLst);
            }
        }

        return resLst;
    }

}
