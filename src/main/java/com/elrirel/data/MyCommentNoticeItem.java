package com.elrirel.data;

import java.io.Serializable;

/**
 * A notice about a comment on the user's emoji. The code reads none of its members yet; lists of it are cached as the server sends them.
 */
public class MyCommentNoticeItem implements Serializable {
}
