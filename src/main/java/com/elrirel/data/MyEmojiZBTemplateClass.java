package com.elrirel.data;

import java.io.Serializable;

/**
 * A class of the second kind of emoji templates. The code reads none of its members yet; lists of it are cached as the server sends them.
 */
public class MyEmojiZBTemplateClass implements Serializable {
}
