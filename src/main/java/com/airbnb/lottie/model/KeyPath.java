/*
 * Matches element names level by level against a list of keys. The traversal asks matches,
 * fullyResolvesTo, propagateToChildren and incrementDepthBy with the current depth. addKey and
 * resolve never change the receiver: each works on a copy with its own key list, so one path can
 * branch into many partial paths during a search. The name "__container" is passed through at any
 * depth without using up a key.
 */
package com.airbnb.lottie.model;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A path of layer and content names used to find elements; a key "*" matches one level and "**"
 * any number of levels. A resolved path also holds the element it reached.
 */
public class KeyPath {
    private final List<String> keys;
    @Nullable
    private KeyPathElement resolvedElement;

    public KeyPath(String... keys) {
        // Arrays.asList gives a fixed-size list; addKey never appends to it directly, only to a
        // copy's ArrayList.
        this.keys = Arrays.asList(keys);
    }

    private KeyPath(KeyPath other) {
        // The copy gets its own ArrayList, so appending to it leaves the source path untouched.
        keys = new ArrayList<>(other.keys);
        resolvedElement = other.resolvedElement;
    }

    /** A copy with one more key at the end. */
    public KeyPath addKey(String key) {
        KeyPath copy = new KeyPath(this);
        copy.keys.add(key);
        return copy;
    }

    /** A copy that holds the element it reached. */
    public KeyPath resolve(KeyPathElement element) {
        KeyPath copy = new KeyPath(this);
        copy.resolvedElement = element;
        return copy;
    }

    @Nullable
    public KeyPathElement getResolvedElement() {
        return resolvedElement;
    }

    public List<String> getKeys() {
        return Collections.unmodifiableList(keys);
    }

    /** Whether the key at this depth matches the name. */
    public boolean matches(String key, int depth) {
        // "__container" matches at any depth, even past the last key, and incrementDepthBy returns
        // 0 for it.
        if (isContainer(key)) {
            return true;
        }
        if (depth >= keys.size()) {
            return false;
        }
        // With keys ["a", "**", "c"], matches("x", 1) is true through the globstar, and
        // matches("x", 3) is false because the depth is past the end.
        return keys.get(depth).equals(key) || isGlobstar(depth) || keys.get(depth).equals("*");
    }

    /** How far to move down the path for the children of this name (0 stays on a "**"). */
    public int incrementDepthBy(String key, int depth) {
        if (isContainer(key)) {
            return 0;
        }
        // A plain key or "*" always advances one level.
        if (!keys.get(depth).equals("**")) {
            return 1;
        }
        // A trailing "**" keeps absorbing every deeper level.
        if (depth == keys.size() - 1) {
            return 0;
        }
        // skip the "**" when the next key matches this name
        return keys.get(depth + 1).equals(key) ? 2 : 0;
    }

    /** Whether the path ends at this name. */
    public boolean fullyResolvesTo(String key, int depth) {
        // With keys ["a", "**"], fullyResolvesTo("a", 0) is true because "a" matches and only a
        // trailing globstar follows. With keys ["**", "c"], fullyResolvesTo("c", 0) is true
        // through the next-key check below.
        if (depth >= keys.size()) {
            return false;
        }
        boolean isLastDepth = depth == keys.size() - 1;
        String keyAtDepth = keys.get(depth);
        if (!keyAtDepth.equals("**")) {
            boolean matches = keyAtDepth.equals(key) || keyAtDepth.equals("*");
            return (isLastDepth || (depth == keys.size() - 2 && endsWithGlobstar())) && matches;
        }
        // The name satisfies the key after "**"; that resolves only if that key is the last one,
        // or is followed by a final "**".
        if (!isLastDepth && keys.get(depth + 1).equals(key)) {
            return depth == keys.size() - 2 || (depth == keys.size() - 3 && endsWithGlobstar());
        }
        // A trailing "**" resolves on any name.
        if (isLastDepth) {
            return true;
        }
        if (depth + 1 < keys.size() - 1) {
            return false;
        }
        return keys.get(depth + 1).equals(key);
    }

    /** Whether the search goes on into the children of this name. */
    public boolean propagateToChildren(String key, int depth) {
        if ("__container".equals(key)) {
            return true;
        }
        // With keys ["a", "b"], the search goes down from depth 0 but not from depth 1; on a "**"
        // it always goes down.
        return depth < keys.size() - 1 || keys.get(depth).equals("**");
    }

    private boolean isContainer(String key) {
        return "__container".equals(key);
    }

    private boolean isGlobstar(int depth) {
        return keys.get(depth).equals("**");
    }

    private boolean endsWithGlobstar() {
        return keys.get(keys.size() - 1).equals("**");
    }

    @Override
    public String toString() {
        // Shows only whether an element was reached, not the element itself.
        return "KeyPath{keys=" + keys + ",resolved=" + (resolvedElement != null) + '}';
    }
}
