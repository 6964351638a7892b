package data.model;

import java.util.List;

public class Folder {
    public String name;
    public String key;
    public FileItem parent;
    public List<FileItem> children;

    @Override
    public boolean equals(Object otherObject) {
        // Equality is a case-insensitive match on key; a non-Folder argument falls back to
        // identity comparison.
        try {
            Folder otherFolder = (Folder) otherObject;
            return key.equalsIgnoreCase(otherFolder.key);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(otherObject);
        }

    }
}
