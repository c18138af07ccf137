package com.valrevex.drv6tools.tools.addMissingFilesToStore;

import java.util.HashMap;

/**
 * One business object found by the query, with its files: the map holds
 * store file location => file name.
 */
public class drObject {

    /**
     * type, revision and objectId are only written here; only name and the file map are read back.
     */
    private String type;
    private String name;
    private String revision;
    private String objectId;
    /**
     * The map is keyed by store location, so a second file at the same location replaces the first
     * name.
     */
    private HashMap<String,String> fileDetailsList = new HashMap<String,String>();

    public drObject() {
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRevision(String revision) {
        this.revision = revision;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    /**
     * Returns the live map, which callers fill directly.
     */
    public HashMap<String,String> getFileDetailsList() {
        return fileDetailsList;
    }
}
