/*
 * Holds a shape made of several cubic sub-shapes behind the IShapeData interface, and forwards
 * most operations to each CubicShapeData in list order. Vertex edits and lookups walk the list and
 * stop at the first sub-shape that reports success or returns a vertex. Drawing, normalizing and
 * realizing visit every child. The open/closed state and the normalized flag are kept once for the
 * whole group. Most public methods synchronize on the instance to guard the shared list.
 */
package com.airbnb.lottie.persist;

import android.graphics.Path;

import com.airbnb.lottie.model.content.IShapeData;
import com.elrirel.utils.AppLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MutipleCubicShapeDatas implements IShapeData , Serializable{
    /**
     * Sub-shapes in drawing order; interpolateBetween and equals pair them up by index.
     */
    public List<CubicShapeData> cubicShapeDataList=new ArrayList<>();
    /**
     * Becomes true once normalize has run; realize returns a copy with this flag cleared.
     */
    public boolean normalized=false;
    public boolean isClosed=false;
    @Override
    public synchronized  void addIntoPath(Path target) {
        // Each child is forced open before it is appended, so no sub-path closes itself, and only
        // the single close below ends the last contour when isClosed is set. The open flag stays
        // set on the children afterwards.
        for (CubicShapeData cubicShapeData:cubicShapeDataList) {
            cubicShapeData.setClose(false);
            cubicShapeData.addIntoPath(target);
        }
        if(isClosed)
            target.close();
    }

    public synchronized   void addShapeData(CubicShapeData data){
        this.cubicShapeDataList.add(data);
    }

    @Override
    public synchronized  boolean addVertexAfterVertexId(int vertexId, CubicCurveData afterVertex){
        // Returns true at the first child that accepts the insertion; later children are not
        // tried.
        for (CubicShapeData cubicShapeData:cubicShapeDataList) {
            if(cubicShapeData.addVertexAfterVertexId(vertexId,afterVertex))
                return true;
        }
        return false;
    }

    @Override
    public synchronized boolean addVertexAfterVertexIdWithSplit(int baseVertexId, float offset, int splitSize) {
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            if(cubicShapeData.addVertexAfterVertexIdWithSplit(baseVertexId,offset,splitSize))
                return true;
        }
        return false;
    }

    @Override
    public synchronized IShapeData create() {
        return new MutipleCubicShapeDatas();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutipleCubicShapeDatas)) return false;

        MutipleCubicShapeDatas that = (MutipleCubicShapeDatas) o;

        if (normalized != that.normalized) return false;
        if (isClosed != that.isClosed) return false;
        return cubicShapeDataList != null ? cubicShapeDataList.equals(that.cubicShapeDataList) : that.cubicShapeDataList == null;
    }

    @Override
    public CubicCurveData findVeretxById(int id) {
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            CubicCurveData temp=cubicShapeData.findVeretxById(id);
            if(temp!=null)
                return temp;
        }
        return null;
    }

    public synchronized  List<CubicShapeData> getCubicShapeDataList() {
        // Returns a new list, so callers can iterate or change it without touching the internal
        // one; the CubicShapeData elements themselves are shared.
        return new ArrayList<>(cubicShapeDataList);
    }

    @Override
    public int getVertexCount() {
        int count=0;
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            count+=cubicShapeData.getVertexCount();
        }
        return count;
    }

    @Override
    public int hashCode() {
        int result = cubicShapeDataList != null ? cubicShapeDataList.hashCode() : 0;
        result = 31 * result + (normalized ? 1 : 0);
        result = 31 * result + (isClosed ? 1 : 0);
        return result;
    }

    @Override
    public synchronized  void interpolateBetween(IShapeData start, IShapeData end, float percentage) {
        // Both endpoints must be of this type, or the casts throw ClassCastException. A mismatch
        // in the normalized flag is only logged, and the start's flag is used.
        MutipleCubicShapeDatas mcsStart=(MutipleCubicShapeDatas)start;
        MutipleCubicShapeDatas mcsEnd=(MutipleCubicShapeDatas)end;
        if(mcsStart.normalized!=mcsEnd.normalized)
            AppLog.error("MCB","src1 normalize:%s is not the same with src2.nor:%s",mcsStart.normalized,mcsEnd.normalized);
        normalized=mcsStart.normalized;
        isClosed=mcsStart.isClosed();
        //前后的vertex可能不尽相同
        if(cubicShapeDataList.size()!=mcsStart.cubicShapeDataList.size()){
            cubicShapeDataList.clear();
            for (int i=0;i<mcsStart.cubicShapeDataList.size();i++)
                cubicShapeDataList.add(new CubicShapeData());
        }
        // The loop runs to start's size and also indexes end, so end needs at least as many
        // children as start.
        for(int i=0;i<mcsStart.cubicShapeDataList.size();i++){
            CubicShapeData start1=mcsStart.cubicShapeDataList.get(i);
            CubicShapeData end1=mcsEnd.cubicShapeDataList.get(i);
            CubicShapeData targetData=cubicShapeDataList.get(i);
            targetData.interpolateBetween(start1,end1,percentage);
        }
    }

    @Override
    public synchronized  boolean isClosed() {
        return isClosed;
    }

    @Override
    public synchronized  boolean isNormalized() {
        return normalized;
    }

    @Override
    public synchronized void normalize(int width, int height) {
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            cubicShapeData.normalize(width,height);
        }
        this.normalized=true;
    }

    @Override
    public synchronized  IShapeData realize(int widthInPix, int heightInPix) {
        // Works on a clone so this instance keeps its normalized coordinates; only the copy's
        // children are scaled to pixels, and the copy is marked not normalized.
        MutipleCubicShapeDatas result=(MutipleCubicShapeDatas)clone();
        for (CubicShapeData cubicShapeData:result.cubicShapeDataList){
            cubicShapeData.doRealize(widthInPix,heightInPix);
        }
        result.setNormalized(false);
        return result;
    }

    @Override
    public synchronized  boolean removeVertex(int id) {
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            if(cubicShapeData.removeVertex(id))
                return true;
        }
        return false;
    }

    @Override
    public synchronized  void reset() {
        cubicShapeDataList.clear();
        normalized=false;
        isClosed=false;
    }

    @Override
    public synchronized  void setClose(boolean close) {
        isClosed=close;
    }

    @Override
    public synchronized void setNormalized(boolean normalized) {
        this.normalized=normalized;
    }

    @Override
    public synchronized void setShapeData(IShapeData src) {
        // Accepts only the same type; any other IShapeData kind throws IllegalStateException.
        if(!(src instanceof MutipleCubicShapeDatas))
            throw new IllegalStateException("src is not MutipleCubicShapeDatas instance");
        // Resetting first drops the existing children, then each source child is copied through
        // the CubicShapeData copy constructor.
        reset();
        MutipleCubicShapeDatas srcDatas=(MutipleCubicShapeDatas)src;
        for (CubicShapeData cubicShapeData:srcDatas.cubicShapeDataList){
            CubicShapeData cp=new CubicShapeData(cubicShapeData);
            cubicShapeDataList.add(cp);
        }
        this.normalized=src.isNormalized();
        this.isClosed=src.isClosed();
    }

    @Override
    public synchronized IShapeData clone() {
        MutipleCubicShapeDatas result=new MutipleCubicShapeDatas();
        for (CubicShapeData cubicShapeData:cubicShapeDataList){
            CubicShapeData cp=new CubicShapeData(cubicShapeData);
            result.cubicShapeDataList.add(cp);
        }
        result.setNormalized(this.normalized);
        result.setClose(this.isClosed);
        return result;
    }
}
