/*
 * Holds a node's outgoing half-edges and sorts them lazily: add marks the list unsorted, and
 * getSortedEdges sorts with HalfEdge's quadrant-then-orientation compareTo only when needed.
 */
package planar.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EdgeList
{
    /**
     * A list of all HalfEdges leaving the point
     * represented by this node.
     */
    public List edges = new ArrayList();
    public boolean sorted = false;

    public EdgeList()
    {
    }

    public void add(HalfEdge de)
    {
        edges.add(de);
        sorted = false;
    }

    public int getSize()
    {
        return edges.size();
    }

    public List getSortedEdges()
    {
        sortEdges();
        return edges;
    }

    public final void sortEdges()
    {
        if (!sorted) {
            // Sorts in place, so the list returned by getSortedEdges is the same object that later
            // adds extend.
            Collections.sort(edges);
            sorted = true;
        }
    }
}
