/*
 * A plain Serializable holder of one path or url, with no logic.
 */
package com.elrirel.data.maker_entity;

import java.io.Serializable;

/**
 * One media piece of a saved drawing (layout.ae.persist.BaseDrawSerializedInfo): the path or url of its file.
 */
public class MediaFragment implements Serializable {
    public String url;
}
