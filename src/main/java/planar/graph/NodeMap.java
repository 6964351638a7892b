package planar.graph;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.locationtech.jts.geom.Coordinate;

public class NodeMap
{
    /**
     * A TreeMap keyed by Coordinate compareTo (x, then y). find therefore matches by value, and
     * iteration follows that order.
     */
    public Map nodeMap = new TreeMap();

    public NodeMap()
    {
    }

    /**
	 * Adds a <code>Node</code> to the map, replacing any node at the same coordinate.
	 */
    public Node add(Node n)
    {
        // A replaced node keeps any edges already linked to it.
        nodeMap.put(n.getCoordinate(), n);
        return n;
    }

    /**
	 * Return the <code>Node</code> at the given coordinate, or null if 
	 * none found.
	 */
    public Node find(Coordinate coord)
    {
        return (Node) nodeMap.get(coord);
    }

    /**
	 * Return an <code>Iterator</code> over the nodes in this map.
	 */
    public Iterator iterator2()
    {
        return nodeMap.values().iterator();
    }
}
