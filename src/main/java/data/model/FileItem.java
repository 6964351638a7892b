package data.model;

public class FileItem {
    public String name;
    public String path;
    public long lastModified;

    public FileItem(String name, String path, long lastMod) {
        this.name = name;
        this.path = path;
        this.lastModified = lastMod;
    }

    @Override
    public boolean equals(Object otherObject) {
        // Items are equal when names match ignoring case, so two items with the same name in
        // different paths compare equal.
        try {
            FileItem otherFolder = (FileItem) otherObject;
            return name.equalsIgnoreCase(otherFolder.name);
        } catch (ClassCastException e) {
            e.printStackTrace();
            return super.equals(otherObject);
        }

    }
}
