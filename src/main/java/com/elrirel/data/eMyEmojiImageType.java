package com.elrirel.data;

/**
 * The image type of an emoji or sticker as the server names it.
 */
public enum eMyEmojiImageType {
}
