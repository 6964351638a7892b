/*
 * A thin wrapper over the JTS Polygonizer: linework builds up through add, and toList asks for the
 * enclosed polygons.
 */
package polygon;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.operation.polygonize.Polygonizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Collects noded ring linework and gives back the polygons it encloses (JTS polygonizing). */
public class RingCollector {
    private final Polygonizer polygonizer = new Polygonizer();

    public void add(Geometry linework) {
        polygonizer.add(linework);
    }

    /** The polygons formed by all the linework added so far. */
    @SuppressWarnings("unchecked")
    public List<Polygon> toList() {
        // getPolygons returns a raw Collection, hence the unchecked cast; the copy gives the
        // caller a list of its own.
        return new ArrayList<>((Collection<Polygon>) polygonizer.getPolygons());
    }
}
