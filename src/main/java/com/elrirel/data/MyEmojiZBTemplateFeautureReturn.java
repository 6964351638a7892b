package com.elrirel.data;

import java.io.Serializable;

/**
 * A featured template of the second kind. The code reads none of its members yet; lists of it are cached as the server sends them.
 */
public class MyEmojiZBTemplateFeautureReturn implements Serializable {
}
