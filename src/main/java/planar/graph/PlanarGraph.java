/*
 * Collects a planar graph's edges, half-edges and nodes. Nodes are keyed by coordinate in a
 * NodeMap, so adding a node at an occupied coordinate replaces the old one.
 */
package planar.graph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;

public abstract class PlanarGraph
{
    public Set edges = new HashSet();
    public Set dirEdges = new HashSet();
    public NodeMap nodes = new NodeMap();

    public PlanarGraph()
    {
    }

    public void addDirEdge(HalfEdge de)
    {
        dirEdges.add(de);
    }

    public void addEdge(Edge e)
    {
        // Both half-edges are read here, so link must already have been called on e; the sets
        // ignore duplicates.
        edges.add(e);
        addDirEdge(e.getHalfEdge(0));
        addDirEdge(e.getHalfEdge(1));
    }
    

    public void addNode(Node n)
    {
        nodes.add(n);
    }

    public Node findNode(Coordinate coord)
    {
        return nodes.find(coord); 
    }
    

    /**
     * Returns the list of nodes with the given degree
     */
    public List getNodesOfDegree(int degree)
    {
        // Linear scan over all nodes; degree counts outgoing half-edges, so a node at the end of
        // three linked edges has degree 3.
        List nodeList = new ArrayList();
        for (Iterator i = getNodeIterator(); i.hasNext();) {
            Node n = (Node) i.next();
            if (n.getDegree() == degree)
                nodeList.add(n);
        }
        return nodeList;
    }
    

    /**
     * Returns an Iterator over the nodes in this graph
     */
    public Iterator getNodeIterator()
    {
        // NodeMap is backed by a TreeMap, so nodes come in Coordinate order.
        return nodes.iterator2();
    }
}
