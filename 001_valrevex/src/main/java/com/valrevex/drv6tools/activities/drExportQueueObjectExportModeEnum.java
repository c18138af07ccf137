/*
 * Three export modes, Add, Update and Delete, each with display text that fromString matches
 * case-insensitively.
 */
package com.valrevex.drv6tools.activities;

public enum drExportQueueObjectExportModeEnum {
	Add("Add"), 
	Update("Update"), 
	Delete("Delete");
	
	private String text;

    drExportQueueObjectExportModeEnum(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Null or unrecognised text falls back to Add, so "delete" gives Delete but "remove" gives
     * Add.
     */
    public static drExportQueueObjectExportModeEnum fromString(String text) {
        if (text != null) {
          for (drExportQueueObjectExportModeEnum b : drExportQueueObjectExportModeEnum.values()) {
            if (text.equalsIgnoreCase(b.text)) {
              return b;
            }
          }
        }
        return Add;
      }
}
