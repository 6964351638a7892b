/*
 * Base for graph parts, carrying marked and visited flags used by traversals.
 */
package planar.graph;

public abstract class GraphComponent 
{
	public boolean marked = false;
	public boolean visited = false;	
    
	public boolean isVisited() 
	{ 
		return visited;
	}
	
	public void setVisited(boolean visited)
	{
		this.visited = visited; 
	}  
}
