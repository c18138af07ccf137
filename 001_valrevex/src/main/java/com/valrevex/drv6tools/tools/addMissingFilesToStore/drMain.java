/*
 * Entry point that runs one missing-file copy pass over the store, then prints a completion
 * message.
 */
package com.valrevex.drv6tools.tools.addMissingFilesToStore;

public class drMain {  
    public static void main(String[] args) 
    {

        drMissingFilesManager missingFilesMngr = new drMissingFilesManager();
        missingFilesMngr.performCopyOperation();           
        System.out.println("Processing complete");
    }
}
