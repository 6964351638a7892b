/*
 * Mutable holder for one int delay, set at construction and changeable through setDelay.
 */
package speed;

/** The frame delay, in milliseconds, set on a range of frames. */
public class SpeedSetting {
    private int delay;

    public SpeedSetting(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
