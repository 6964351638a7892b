/*
 * A named, numbered run of frames held in its own list. clone builds a new group over the same
 * frames, and the getters take duration and collection positions from the first and last frame.
 */
package app.gif.frame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import model.Frame;

public class FrameGroup {
  public String name;
  public int index;
  public List<Frame> frames = new ArrayList<>();

  public FrameGroup(int index, String name, Collection<Frame> frames) {
    this.frames.addAll(frames);
    this.index = index;
    this.name = name;
  }

  @Override
  public FrameGroup clone() {
    // The list is new, but the Frame objects are shared with the original group.
    return new FrameGroup(index, name, frames);
  }

  public int size() {
    return frames.size();
  }

  public List<Frame> getFrames() {
    return frames;
  }

  public Frame getFrame(int index) {
    if (index < 0 || index >= frames.size()) {
      return null;
    }
    return frames.get(index);
  }

  public int getDuration() {
    if (frames.size() > 0) {
      // A group's duration is the first frame's computeDegrees value only; an empty group gives 0.
      return frames.get(0).computeDegrees();
    } else {
      return 0;
    }
  }

  /** The collection place of the group's first frame (-1 when empty). */
  public int getFirstIndex() {
    return frames.isEmpty() ? -1 : frames.get(0).getIndex();
  }

  /** The collection place of the group's last frame (-1 when empty). */
  public int getLastIndex() {
    return frames.isEmpty() ? -1 : frames.get(frames.size() - 1).getIndex();
  }

  public boolean isEmpty() {
    return frames.isEmpty();
  }
}
