/*
 * Counts through the inclusive range min..max in one direction and wraps to the start after
 * passing either end. getStart, getEnd and reset all follow the current direction.
 */
package app.gifdrawable;

/**
 * 用于控制一个范围内的数字计数，可自定义正序或倒序 可用数字边界
 */
public class BoundedCounter {
    public final int min, max;
    public boolean forward = true;
    public int current;


    public BoundedCounter(BoundedCounter counter) {
        // The copy starts forward from the source's min and max, then takes its direction and
        // position.
        this(counter.min, counter.max, false);
        this.forward = counter.forward;
        // Copying the position makes the copy continue from where the source stands, not from its
        // start.
        this.current = counter.getCurrent();
    }

    public BoundedCounter(int min, int max, boolean backward) {
        this.min = min;
        this.max = max;
        forward = !backward;
        if (!backward) {
            current = min;
        } else {
            current = max;
        }
    }

    /**
     * 步进
     */
    public void step() {
        // The counter wraps past the end. For min 1 and max 3, going forward, 3 steps to 4 and
        // becomes 1; going backward, 1 steps to 0 and becomes 3. The extra bound check also pulls
        // a hand-set out-of-range value back to the start.
        if (forward) {
            current++;
            if ((current > max) || current < min) {
                //循环处理
                current = min;
            }
        } else {
            current--;
            if (current < min || current > max) {
                current = max;
            }
        }
    }

    /**
     * 获取起始点
     */
    public int getStart()
    {
        if (forward) {
            return min;
        } else
        {  return max;}

    }

    public  int getCurrent() {
        return current;
    }

    public int getEnd()
    {
        if (forward) {
            return max;
        } else
        {  return min;}
    }
    /**
     * Moves back to the direction's starting end: min when going forward, max when going backward.
     */
    public void reset() {
        if (forward) {
            current = min;
        } else {
            current = max;
        }
    }
}
