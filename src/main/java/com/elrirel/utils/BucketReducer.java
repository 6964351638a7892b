/*
 * Thins out an animation's frame timing by grouping consecutive frames and keeping one per group.
 * Delays are summed, so the total play time stays the same.
 */
package com.elrirel.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Merges frame delays into fewer, evenly spaced frames.
 */
public final class BucketReducer {
    private BucketReducer() {
    }

    /**
     * Splits the delays into the given number of buckets of consecutive frames (bucket k starts at
     * index k * size / buckets) and returns a list of the same size: the first frame of each bucket
     * holds the bucket's summed delay, every other frame 0 (a frame to leave out).
     */
    public static List<Integer> reduceToBuckets(List<Integer> delays, int buckets) {
        int size = delays.size();
        List<Integer> reduced = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            reduced.add(0);
        }
        if (size == 0) {
            return reduced;
        }
        // The bucket count is clamped to 1..size. Example: delays [10,20,30,40,50] with 2 buckets:
        // bucket 0 is indices 0..1 and bucket 1 is indices 2..4, giving [30,0,120,0,0].
        int count = Math.max(1, Math.min(buckets, size));
        for (int k = 0; k < count; k++) {
            // Long arithmetic keeps k * size from overflowing int before the division.
            int start = (int) ((long) k * size / count);
            int end = (int) ((long) (k + 1) * size / count);
            int sum = 0;
            for (int i = start; i < end; i++) {
                sum += delays.get(i);
            }
            reduced.set(start, sum);
        }
        return reduced;
    }
}
