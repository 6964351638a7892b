package planar.graph;

import org.locationtech.jts.geom.Coordinate;

/**
 * Represents a node in a planar graph. 
 */
public class Node
    extends GraphComponent
{
	/**
	 * This is the key NodeMap stores the node under, so it must not change after the node is
	 * added.
	 */
	public Coordinate coord;
    // The position of this node in geographic space.
	public EdgeList edges; // The list of outgoing half-edges.
    
    /**
     * Constructs a node with coordinate <code>coord</code>
     * and an empty list of leaving edges.
     */
    public Node(Coordinate coord)
    {
        this(coord, new EdgeList());
    }

    /**
     * Adds the edge leaving this node.
     */
    public void addEdge(HalfEdge de)
    {
        edges.add(de);
    }
    
    /**
     * Returns the coordinate of this node.
     * 
     * @return a Coordinate which is the location of this node.
     */
    public Coordinate getCoordinate()
    {
    	return coord; 
    }

    /**
     * Returns degree of this node.
     *
     * 
     * @return An integer.
     */
    public int getDegree()
    {
    	// Counts outgoing half-edges only. A loop edge links two half-edges leaving this node, so
    	// it counts as 2.
    	return edges.getSize();
    }

    /**
     * Returns the edges leaving this node
     * 
     * 
     * @return An EdgeList object.
     */
    public EdgeList getEdges()
    {
		return edges;
	}

    /**
     * Constructs a node located at <code>coord</code>
     * with the given list of leaving edges.
     */
    public Node(Coordinate coord, EdgeList edges)
    {
		this.coord = coord;
	    this.edges = edges;
    }
}
