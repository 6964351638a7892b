/*
 * Persists stroke settings shared by stroke shapes: cap and join types, per-id dash animation
 * flags, and a list of dash pattern id pairs. The pair list behaves as an ordered set: adding
 * skips a pair already present, and removing deletes the first match. Equality and hashing cover
 * all four fields on top of the content model state.
 */
package com.airbnb.lottie.persist;

import android.util.Pair;

import com.airbnb.lottie.model.content.ShapeStroke;
import com.elrirel.utils.AppLog;
import com.elrirel.utils.MapUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描边的抽象模型。
 * */

public abstract class BaseStrokeState extends CommonContentModelState{
    /**
     * By default the cap is butt and the join is round.
     */
    public ShapeStroke.LineCapType capType = ShapeStroke.LineCapType.Butt;
    public ShapeStroke.LineJoinType joinType = ShapeStroke.LineJoinType.Round;

    public Map<Long, Boolean> id2lineDashPatternAnimate = new HashMap<>();

    /**
     * Each pair holds a lay segment id first and a gap segment id second, in the same order as the
     * add and remove parameters.
     */
    public List<Pair<Long, Long>> dashPatterIds = new ArrayList<>();


    public void addDashPatternIds(long laySegmentId, long gapSegmentId) {
        // Example: with [(5,6)] stored, adding (5,6) again does nothing. Adding (6,5) appends a
        // second pair, because order within a pair counts.
        for(Pair<Long, Long> ids : dashPatterIds){
            if(ids.first.longValue() == laySegmentId && ids.second.longValue() == gapSegmentId)
                return;
        }
        dashPatterIds.add(new Pair<Long, Long>(laySegmentId, gapSegmentId));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BaseStrokeState)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        BaseStrokeState that = (BaseStrokeState) o;

        if (capType != that.capType) {
            return false;
        }
        if (joinType != that.joinType) {
            return false;
        }
        if(!MapUtils.mapsEqual(id2lineDashPatternAnimate, that.id2lineDashPatternAnimate))
            return false;
        return dashPatterIds != null ? dashPatterIds.equals(that.dashPatterIds) : that.dashPatterIds == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (capType != null ? capType.hashCode() : 0);
        result = 31 * result + (joinType != null ? joinType.hashCode() : 0);
        result = 31 * result + (id2lineDashPatternAnimate != null ? id2lineDashPatternAnimate.hashCode() : 0);
        result = 31 * result + (dashPatterIds != null ? dashPatterIds.hashCode() : 0);
        return result;
    }

    public void removeDashPatternIds(long laySegmentId, long gapSegmentId) {
        int i = 0;
        for(Pair<Long, Long> ids : dashPatterIds){
            if(ids.first.longValue() == laySegmentId && ids.second.longValue() == gapSegmentId) {
                // Returning right after the removal ends the loop before the iterator is used
                // again. With [(5,6),(7,8)], removing (7,8) deletes index 1.
                dashPatterIds.remove(i);
                return;
            }
            i ++;
        }
        // Reached only when no pair matches, and the list is left unchanged.
        AppLog.error("BaseAnimatablesState", "failed to remove dashpatter ids,first:%d,second:%d", laySegmentId, gapSegmentId);
    }
}
