/*
 * Base class for the tree's nodes, each covering the closed range [min, max]. overlaps counts
 * touching endpoints, so [1,3] overlaps [3,5]. Bounds start empty (+∞, −∞), which overlaps no
 * finite range. The comparator orders nodes by midpoint for building the tree, and toString
 * renders the range as a WKT line on the x axis.
 */
package geo.index;

import java.util.Comparator;

import org.locationtech.jts.io.WKTWriter;
import org.locationtech.jts.geom.Coordinate;
import spatial.ItemCallback;

/**
 * 索引节点
 */
public abstract class IntervalNode {
    public double min = Double.POSITIVE_INFINITY;
    public double max = Double.NEGATIVE_INFINITY;

    public boolean overlaps(double searchMin, double searchMax) {
        return !(min > searchMax || max < searchMin);
    }

    public abstract void query(double x, double y, ItemCallback callback);

    public static class IntervalComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            IntervalNode m = (IntervalNode)o1;
            IntervalNode n = (IntervalNode)o2;
            double c1 = (m.min + m.max)/2.0;
            double c2 = (n.min + n.max)/2.0;
            if (c1 < c2)
                return -1;
            if (c1 > c2)
                return 1;
            return 0;
        }
    }
    @Override
    public String toString(){
        return WKTWriter.toLineString(new Coordinate(min,0.0),new Coordinate(max,0.0));
    }
}
