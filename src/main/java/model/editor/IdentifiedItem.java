/*
 * Gives an item a string id to read and a name to set.
 */
package model.editor;

public interface IdentifiedItem {
    String getId();
    void setName(String text);
}
