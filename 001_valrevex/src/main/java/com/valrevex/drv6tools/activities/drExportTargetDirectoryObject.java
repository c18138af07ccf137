package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drCommonUtils;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportManager;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportObjects;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

//
// Export target that writes the export to a directory
//
public class drExportTargetDirectoryObject extends drExportTargetObject { 
  public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExportTargetDirectory");
  public static String ATTRIBUTE_NAME_DRL_OVERWRITE_EXISTING = drConstants.getValue("drV6Tools.attribute.drlOverwriteExisting");

  public drExportTargetDirectoryObject(drlToolsEnoviaObject drToolsEnoviaObject){
    super(drToolsEnoviaObject);
  }

  public drExportTargetDirectoryObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String type, String name, String revision, String vault) throws MatrixException {
    super(drToolsEnoviaObject, parentActivity, type, name, revision, vault);
  }

  public drExportTargetDirectoryObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String sObjectId) throws MatrixException {
    super(drToolsEnoviaObject, parentActivity, sObjectId);
  }

  public drExportTargetDirectoryObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
    super(drToolsEnoviaObject, parentActivity, businessObjectWithSelect);
  }

  public drExportTargetDirectoryObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, drBusinessObject drBusObj){
    super(drToolsEnoviaObject, parentActivity, drBusObj);
  }
  
  @Override
  public String getFileExtension() throws drApplicationException {
    return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_EXTENSION);
  }

  @Override
  public String getFileName() throws drApplicationException {
    return getValueAsString(ATTRIBUTE_NAME_DRL_FILE_NAME);
  }

  @Override
  public String getDirectory() throws drApplicationException {
    return getValueAsString(ATTRIBUTE_NAME_DRL_DIRECTORY);
  }

  @Override
  public String getXSLSource() throws drApplicationException {
    return getValueAsString(ATTRIBUTE_NAME_DRL_IMPORT_XSL_SOURCE);
  }

  public boolean getOverwriteExisting() throws drApplicationException {
    return getValueAsBoolean(ATTRIBUTE_NAME_DRL_OVERWRITE_EXISTING);
  }

  @Override
  protected void exportObjects(drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
    String directoryName = calculateDirectoryName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
    //Create the directory if needed
    File directory = new File(directoryName);
    // mkdirs also creates any missing parent directories, so a nested export path works on the
    // first run; a false return means nothing usable exists and the export stops here.
    if(directory.exists()==false){
      log.debug("Creating directory for export " + directoryName);
      if(directory.mkdirs()==false){
        throw new drApplicationException("Failed to create directory for export. Directory name " + directoryName);
      }
    }
    
    //Without export objects in files only mode, copy the existing return files to the directory
    if(exportObjs==null || exportObjs.isEmpty()){
      // Only FilesOnly mode copies return files when there is nothing to export; in other modes an
      // empty export falls through and still writes an XML file below.
      drExportStructureModeEnum exportStructureMode = getParentActivity().getExportStructureMode();
      if(exportStructureMode == drExportStructureModeEnum.FilesOnly){
        boolean hasFiles = drToolsEnoviaObject().hasReturnFile();
        if(hasFiles){
          //get the return file and copy it to the directory
          copyReturnFilesToDirectory(directoryName);
        }
      }
    }
  
    //Copy out the EXPORT FILES to directory
    if(exportObjs!=null && exportObjs.isEmpty()==false){
      //Check for any export file on any of the objects and copy out those files
      ArrayList<drlExportObject> exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObjs);
      if(exportObjectsForCopyOutFiles!=null && exportObjectsForCopyOutFiles.size()>0){
        //Note: no return file names are stored because the file are already where they need to be
        copyOutExportFiles(exportObjectsForCopyOutFiles, directoryName, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
      }
    }
    
    //Create the XML file
    drExportStructureModeEnum exportStructureMode = getParentActivity().getExportStructureMode();
    // The XML file is written in every mode except FilesOnly, even when exportObjs is null or
    // empty, so marshal receives whatever was passed in.
    if(exportStructureMode != drExportStructureModeEnum.FilesOnly){
      drlExportManager expManager = new drlExportManager();
      String exportObjectsXML = expManager.marshal(exportObjs);
      exportObjectsXML = transformXML(exportObjectsXML);
      String fileName = calculateFileNameForXMLExportFile(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
      //check the filename to see that it doesn't already exists, also check to see if duplicates should be overwritten depending on configuration
      String filePath = checkFileName(directoryName, fileName);
      
      drUsefulFunctions.WriteToFile(exportObjectsXML, filePath);    
      //Validate the file exits
      File fileObj = new File(filePath);
      // WriteToFile gives no result this method uses, so the file's existence is the only check
      // that the write succeeded.
      if(fileObj.exists()==false){
        throw new drApplicationException("Failed to create export file at path " + filePath);
      }
    }  
  }

  /**
   * Returns a path in the cleaned directory that is free to write to. With overwrite on, an
   * existing file is deleted and its path reused; otherwise a numbered suffix is added.
   */
  protected String checkFileName(String directoryName, String fileName) throws drApplicationException {
    directoryName = drUsefulFunctions.cleanDirectory(directoryName);
    fileName = drUsefulFunctions.cleanFileName(fileName);
    
    String filePath = drUsefulFunctions.combineFilePaths(directoryName, fileName);
    File fileObj = new File(filePath);
    if(fileObj.exists()){
      //Check for the overwrite option
      boolean overwriteExisting = getOverwriteExisting();
      if(overwriteExisting){
        //Delete the original file so it can be overwritten
        fileObj.delete();
        //Now can continue using orignal filePath that was calculated above
        return filePath;
      }
      else{ //produce new file name and return
        String fileExtension = drUsefulFunctions.getFileExtension(fileName);
        int counter = 1;
        // The counter restarts at 1 and climbs until a free name is found, e.g. "export.xml" taken
        // gives "export_1.xml", and if that is taken too, "export_2.xml". This assumes
        // getFileExtension keeps the leading dot.
        while(fileObj.exists()){
          String newFileName = drUsefulFunctions.removeExtention(fileName);
          newFileName = newFileName + "_" + Integer.toString(counter) + fileExtension;
          String newFilePath = drUsefulFunctions.combineFilePaths(directoryName, newFileName);
          fileObj = new File(newFilePath);
          counter++;
        }
        return fileObj.getPath();
      }
    }
    else{//Didn't exist, so just return
      return filePath;
    }
  }

  /**
   * Any existing file with the same name in the target is removed first, so return files always
   * replace earlier copies whatever the overwrite setting is.
   */
  private void copyReturnFilesToDirectory(String directoryName) throws drApplicationException {
    //Copy the return files to the output directory
    log.debug("Copying return files to target directory " + directoryName);
    for(drReturnFile returnFile : drToolsEnoviaObject().getReturnFiles()){
      log.debug("Copying return file " + returnFile.getFileName());
      String newFilePath = drUsefulFunctions.combineFilePaths(directoryName, returnFile.getFileName());
      File newFile = new File(newFilePath);
      try {
        //Delete existing if necessary
        if(newFile.exists()){
          log.debug("Deleting already existing file at target location " + newFilePath);
          drCommonUtils.deleteFileOrDir(newFile);
        }
        drCommonUtils.copyFile(returnFile.getFilePath(), newFilePath);
        log.debug("File copied");
      } catch (IOException ex) {
        // An IOException on any one file stops the loop, so files after it are not copied and
        // files before it stay in place.
        throw new drApplicationException("Failed to copy " + returnFile.getFileName() + " to " + directoryName +  ". Error: " + ex.getMessage(), ex);
      }
    }    
  }

}
