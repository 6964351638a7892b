/*
 * Describes a folder by name, key, parent item and child items, with equality decided by the key
 * alone, ignoring case.
 */
package data.model;

import java.util.List;

public class Folder {
    public String name;
    public String key;
    public FileItem parent;
    public List<FileItem> children;

    /**
     * A non-Folder argument throws ClassCastException inside the try, which falls back to Object
     * identity comparison.
     */
    @Override
    public boolean equals(Object otherObject) {
        try {
            Folder otherFolder = (Folder) otherObject;
            return key.equalsIgnoreCase(otherFolder.key);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(otherObject);
        }

    }

    @Override
    public int hashCode() {
        // Hash per character folded the same way as equalsIgnoreCase, so equal keys hash alike.
        if (key == null) {
            return 0;
        }
        int hash = 0;
        for (int i = 0; i < key.length(); i++) {
            hash = 31 * hash + Character.toLowerCase(Character.toUpperCase(key.charAt(i)));
        }
        return hash;
    }
}
