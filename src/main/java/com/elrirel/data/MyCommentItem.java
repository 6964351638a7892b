package com.elrirel.data;

import java.io.Serializable;

/**
 * A comment on an emoji (hot comments, comment lists). The code reads none of its members yet.
 */
public class MyCommentItem implements Serializable {
}
