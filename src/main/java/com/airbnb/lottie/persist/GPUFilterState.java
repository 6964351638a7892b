/*
 * Extends the filter state with the name of a GPU filter class, which equals and hashCode add to
 * the inherited comparison; two null names count as equal.
 */
package com.airbnb.lottie.persist;

/**
 * gpu filter自定义持久化
 */
public class GPUFilterState extends FilterState {

    public String gpuFilterClassName;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GPUFilterState)) return false;
        if (!super.equals(o)) return false;

        GPUFilterState that = (GPUFilterState) o;

        return gpuFilterClassName != null ? gpuFilterClassName.equals(that.gpuFilterClassName) : that.gpuFilterClassName == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (gpuFilterClassName != null ? gpuFilterClassName.hashCode() : 0);
        return result;
    }

}
