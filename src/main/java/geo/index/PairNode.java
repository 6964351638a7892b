package geo.index;

import spatial.ItemCallback;

/**
 * Inner node whose bounds are the union of its two children. A query is cut off here when that
 * union misses the search range; otherwise it goes to the left child, then the right.
 */
public class PairNode extends IntervalNode {
    public IntervalNode left;
    public IntervalNode right;

    public PairNode(IntervalNode n0, IntervalNode n1) {
        left = n0;
        right = n1;
        updateBounds(n0, n1);
    }
    @Override
    public void query(double x, double y, ItemCallback callback) {
        if (!overlaps(x, y)) 
        	return;
        if (left != null) 
        	left.query(x, y, callback);
        if (right != null) 
        	right.query(x, y, callback);
    }

    public final void updateBounds(IntervalNode n0, IntervalNode n1) {
        min = Math.min(n0.min, n1.min);
        max = Math.max(n0.max, n1.max);
    }
}
