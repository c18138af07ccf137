/*
 * Export structure modes, each paired with display text; fromString maps text back to a mode.
 */
package com.valrevex.drv6tools.activities;

public enum drExportStructureModeEnum {
	Structured("Structured"), 
	Flat("Flat"),
	FilesOnly("Files Only");
	
	private String text;

    drExportStructureModeEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Matching uses the display text, ignoring case: "files only" gives FilesOnly, but "FilesOnly"
     * without the space, or null, gives Structured.
     */
    public static drExportStructureModeEnum fromString(String text) {
        if (text != null) {
          for (drExportStructureModeEnum b : drExportStructureModeEnum.values()) {
            if (text.equalsIgnoreCase(b.text)) {
              return b;
            }
          }
        }
        return Structured;
      }
}
