package com.elrirel.data;

import java.io.Serializable;

/**
 * An emoji template as the server lists it. The code reads none of its members yet; lists of it are cached as the server sends them.
 */
public class MyEmojiTemplate implements Serializable {
}
