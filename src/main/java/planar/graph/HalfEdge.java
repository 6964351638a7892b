package planar.graph;

import org.locationtech.jts.algorithm.Orientation;

import org.locationtech.jts.geom.Quadrant;

import org.locationtech.jts.geom.Coordinate;

/**
 * One direction of an Edge, leaving from's coordinate toward dest. Half-edges leaving a node sort
 * by quadrant, then by orientation.
 */
public class HalfEdge
    extends GraphComponent
    implements Comparable
{
	public Coordinate orig;

	public int quadrant;
  public Edge edge;
  public Node from; // the node this edge leaves
  public Node to;   // the node this edge goes to
  public Coordinate dest; // the point this edge goes to
  public boolean forward;    // is this edge the forward edge of the pair
  
  public double angle;
  
  /**
   * Stays null until Edge.link pairs this half-edge with its reverse.
   */
  public HalfEdge sym = null;  // the symmetric, or reverse, edge
  
  public HalfEdge(Node from, Node to, Coordinate destinationPt, boolean forward)
  {
      this.from = from;
      this.to = to;
      this.forward = forward;
      orig = from.getCoordinate();
      dest = destinationPt;
      
      double dx = dest.x - orig.x;
		double dy = dest.y - orig.y;
		// Quadrant and angle both come from the offset dest minus orig. For example, dx 0 and dy 1
		// give an angle of pi/2.
		quadrant = Quadrant.quadrant(dx, dy);
		angle = Math.atan2(dy, dx);
  }

  /**
   * Orders edges by quadrant, then by the orientation of this edge's
   * destination relative to the other edge.
   */
  public int compareEdge(HalfEdge e)
  {
      if (quadrant > e.quadrant) 
          return 1;
      if (quadrant < e.quadrant) 
          return -1;
      // Within the same quadrant, order is the sign orientationIndex gives for dest against the
      // other edge's segment.
      return Orientation.index(e.orig, e.dest, dest);
  }

  /**
   * @see java.lang.Comparable#compareTo(java.lang.Object)
   */
  public int compareTo(Object obj)
  {
      // Throws ClassCastException for anything but a HalfEdge.
      HalfEdge e = (HalfEdge) obj;
      return compareEdge(e);
  }

  public Edge getEdge()
  {
      return edge;
  }
  
  public boolean isForward()
  {
      return forward;
  }
  
  public Node getFrom()
  {
      return from;
  }
  
  public HalfEdge getSym()
  {
      return sym;
  }

  public Node getTo()
  {
      return to;
  }

  public void setEdge(Edge ie)
  {
      edge = ie;
  }

  public void setSym(HalfEdge de)
  {
      sym = de;
  }
}
