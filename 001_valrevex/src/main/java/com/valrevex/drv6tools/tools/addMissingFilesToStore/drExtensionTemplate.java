package com.valrevex.drv6tools.tools.addMissingFilesToStore;

import java.util.ArrayList;

/**
 * The template files found for one file extension, with the index of the template to use next
 * (the templates are used in turn).
 */
public class drExtensionTemplate {

    private ArrayList<String> fileList = new ArrayList<String>();
    /**
     * This is the index into fileList of the next template. This class neither advances nor bounds
     * it, so callers must wrap it.
     */
    private int counter = 0;

    public drExtensionTemplate() {
    }

    /**
     * Returns the live list, so callers add templates to it directly.
     */
    public ArrayList<String> getFileList() {
        return fileList;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }
}
