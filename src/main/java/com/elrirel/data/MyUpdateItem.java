/*
 * Plain holder for an update's version text, description and download URL.
 */
package com.elrirel.data;

public class MyUpdateItem {
    public String vesion;
    public String description;
    public String downloadurl;
}
