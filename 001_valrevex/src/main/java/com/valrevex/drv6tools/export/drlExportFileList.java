package com.valrevex.drv6tools.export;

import java.util.ArrayList;

/**
 * ArrayList of drlExportFile with override of classname as it is referenced in
 * the XML
 * 
 */
public class drlExportFileList extends ArrayList<drlExportFile> {

}
