package com.dordavia.model;

/** One category of the template picker: its id, name and icons (normal / checked). */
public class ISortApi {
    private final String id, iconN, iconP;
    private String name = "";

    public ISortApi(String id, String iconN, String iconP) {
        this.id = id;
        this.iconN = iconN;
        this.iconP = iconP;
    }

    public String getId() { return id; }
    public String getIconN() { return iconN; }
    public String getIconP() { return iconP; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
