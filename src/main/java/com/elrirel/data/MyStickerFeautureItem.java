package com.elrirel.data;

import java.io.Serializable;

/**
 * A featured sticker as the server lists it. The code reads none of its members yet; lists of it are cached as the server sends them.
 */
public class MyStickerFeautureItem implements Serializable {
}
