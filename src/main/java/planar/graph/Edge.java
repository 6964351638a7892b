/*
 * Joins two opposite half-edges into one undirected edge: link ties each half to this edge and to
 * its twin, then adds each half to its origin node's outgoing list.
 */
package planar.graph;

/**
 * Represents an edge of a planar graph. 
 */
public class Edge
    extends GraphComponent
{
	public HalfEdge[] halfEdges;

    public Edge()
    {
    }

    public HalfEdge getHalfEdge(int i)
    {
        // Index 0 or 1 in the order passed to link; halfEdges stays null until link runs.
        return halfEdges[i];
    }

    public void link(HalfEdge d1, HalfEdge d2)
    {
        halfEdges = new HalfEdge[] {
            d1,
            d2 };
        d1.setEdge(this);
        d2.setEdge(this);
        d1.setSym(d2);
        d2.setSym(d1);
        d1.getFrom().addEdge(d1);
        d2.getFrom().addEdge(d2);
    }
}
