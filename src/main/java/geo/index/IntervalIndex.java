/*
 * Static interval index. insert collects leaf intervals; the first query sorts them by midpoint
 * and builds a binary tree bottom-up, after which further inserts are refused. query then descends
 * only into subtrees whose bounds overlap the search range.
 */
package geo.index;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import spatial.ItemCallback;

/**
 * 可索引，查询
 */
public class IntervalIndex {
    public List items = new ArrayList();
    public IntervalNode root = null;
    public int levelCount = 0;
    public final void buildLevel(List src, List dest) {
        ++levelCount;
        dest.clear();
        // Nodes i and i+1 are merged into one PairNode, and when the count is odd the last node is
        // carried up alone; for example, 5 leaves give levels of 3, then 2, then 1.
        for (int i = 0; i < src.size(); i += 2) {
            IntervalNode n1 = (IntervalNode) src.get(i);
            IntervalNode n2 = i + 1 < src.size() ? (IntervalNode) src.get(i) : null;
            if (n2 == null) 
            	dest.add(n1);
            else 
            	dest.add(new PairNode((IntervalNode) src.get(i), (IntervalNode) src.get(i + 1)));
        }
    }
    /**
     * Synchronized so that concurrent first queries build the tree once; ensureIndexed checks root
     * before taking the lock.
     */
    public final synchronized void ensureBuilt() {
        if (root != null) 
        	return;
        root = buildTree();
    }
    public final IntervalNode buildTree() {
        // an empty level never reduces to a single node
        if (items.isEmpty())
            return null;
        Collections.sort(items, new IntervalNode.IntervalComparator());
        List src = items;
        List dest = new ArrayList();
        while (true) {
            buildLevel(src, dest);
            if (dest.size() == 1) 
            	return (IntervalNode) dest.get(0);
            // The two lists swap roles each round, so items itself is cleared and reused as
            // scratch; after a build over three or more leaves it no longer holds the leaves.
            List temp = src;
            src = dest;
            dest = temp;
        }
    }
    public final void ensureIndexed() {
        if (root != null) 
        	return;
        ensureBuilt();
    }
    public void insert(double min, double max, Object item) {
        if (root != null) {
            throw new IllegalStateException("Index cannot be added to once it has been queried");
        }
        items.add(new LeafNode(min, max, item));
    }

    public void query(double searchMin, double searchMax, ItemCallback callback) {
        ensureIndexed();
        // With no items the root stays null, so the query reports nothing and insert remains
        // allowed.
        if (root == null)
            return;
        root.query(searchMin, searchMax, callback);
    }
}
