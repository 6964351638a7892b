/*
 * A plain Serializable holder. The field name catagory is part of its serialized form, so renaming
 * it changes that form.
 */
package com.elrirel.data;

import java.io.Serializable;

/**
 * A tag that stands for a set of resources (a search, a category), with its icon.
 */
public class MyFeatureResourceTag implements Serializable {
    public String catagory;
    public String tagName;
    public String imageUrl;
}
