package geo.index;

import spatial.ItemCallback;

/**
 * Leaf holding one inserted value, which is passed to the callback whenever its own range overlaps
 * the search range.
 */
public class LeafNode extends IntervalNode {
	public Object value;
    public LeafNode(double min, double max, Object value) {
    	this.min = min;
    	this.max = max;
        this.value = value;
    }
	@Override
	public void query(double x, double y, ItemCallback callback) {
		if (!overlaps(x, y))
			return;
		callback.onItem(value);
	}
}
