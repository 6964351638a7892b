/*
 * Canvas shapes with their width and height in dp; Square and Other share the same 320 by 320
 * size.
 */
package com.elrirel.data.puzzle_entity;

public enum ePuzzleShape {
    Square(320, 320),//正方形的
    Rectangle(320, 450), //竖着的长方形
    Other(320, 320), //其他的
    Landscape(450, 320); //横放的长方形

    public final int widthDp, heightDp;
    ePuzzleShape(int widthDp, int heightDp){
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

}
