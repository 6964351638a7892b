/*
 * Describes a file by name, path and modification time, with equality decided by name alone,
 * ignoring case.
 */
package data.model;

public class FileItem {
    public String name;
    public String path;
    public long lastModified;

    public FileItem(String name, String path, long lastModified) {
        this.name = name;
        this.path = path;
        this.lastModified = lastModified;
    }

    @Override
    public boolean equals(Object otherObject) {
        try {
            FileItem otherFolder = (FileItem) otherObject;
            return name.equalsIgnoreCase(otherFolder.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(otherObject);
        }

    }

    /**
     * Folds each character through upper then lower case, as equalsIgnoreCase does, so names equal
     * ignoring case hash alike; a null name hashes to 0.
     */
    @Override
    public int hashCode() {
        if (name == null) {
            return 0;
        }
        int h = 0;
        for (int i = 0; i < name.length(); i++) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
        }
        return h;
    }
}
