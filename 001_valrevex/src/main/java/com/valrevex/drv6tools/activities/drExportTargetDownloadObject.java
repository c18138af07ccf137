/*
 * Writes an export into a temporary directory and registers each produced file as a return file on
 * the shared tools object, so the files can be downloaded. exportObjects creates the directory and
 * stores it on the parent activity as the base for relative paths. It then copies out the files
 * attached to the export objects, sets the ZIP package name and, unless the mode is FilesOnly,
 * writes the XML. The XML goes into one combined file or into one file per object.
 * createReturnFileObject rewrites each export file's path relative to the stored directory, and
 * checkFileName never overwrites an existing file.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drReturnFile;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportFile;
import com.valrevex.drv6tools.export.drlExportManager;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportObjects;
import com.valrevex.drv6tools.export.drlExportRelationship;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

//
// Export target that writes the export to a temp directory and returns the files for download
//
public class drExportTargetDownloadObject extends drExportTargetObject { 

  /**
   * Type name of this target, read from the drConstants key for the download export target.
   */
  public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.ExportTargetDownload");

  public drExportTargetDownloadObject(drlToolsEnoviaObject drToolsEnoviaObject){
    super(drToolsEnoviaObject);
  }

  public drExportTargetDownloadObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String type, String name, String revision, String vault) throws MatrixException {
    super(drToolsEnoviaObject, parentActivity, type, name, revision, vault);
  }

  public drExportTargetDownloadObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String sObjectId) throws MatrixException {
    super(drToolsEnoviaObject, parentActivity, sObjectId);
  }

  public drExportTargetDownloadObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException {
    super(drToolsEnoviaObject, parentActivity, businessObjectWithSelect);
  }

  public drExportTargetDownloadObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, drBusinessObject drBusObj){
    super(drToolsEnoviaObject, parentActivity, drBusObj);
  }

  @Override
  protected void exportObjects(drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException {
    // The temp directory comes from the superclass, and every XML file and copied-out file of this
    // run is written under it.
    String directoryName = getTempDirectory();
    //Create the directory if needed
    File directory = new File(directoryName);
    if(directory.exists()==false){
      log.debug("Creating directory for export " + directoryName);
      // mkdir creates only the last path level, so the parent of the temp directory must already
      // exist; otherwise this throws.
      if(directory.mkdir()==false){
        throw new drApplicationException("Failed to create directory for export. Directory name " + directoryName);
      }
    }
    
    // Set before any files are copied out, so createReturnFileObject reads this run's directory
    // when it makes file paths relative.
    this.getParentActivity().setRelativeToDirectory(directoryName);
    //Check for any export file on any of the objects and copy out those files
    ArrayList<drlExportObject> exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObjs);
    if(exportObjectsForCopyOutFiles!=null && exportObjectsForCopyOutFiles.size()>0){
      // Each copied-out file comes back as a return file and is added to the tools object, so it
      // is part of the download together with the XML.
      ArrayList<drReturnFile> exportReturnFiles = copyOutExportFiles(exportObjectsForCopyOutFiles, directoryName, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
      if(exportReturnFiles!=null && exportReturnFiles.size()>0){
        for (drReturnFile exportReturnFile : exportReturnFiles) {
          drToolsEnoviaObject().addReturnFile(exportReturnFile);
        }        
      }                
    }

    //Setup the ZIP File name
    if(this.getZIPFileName()!=null && this.getZIPFileName().isEmpty()==false){
      // The configured ZIP name is a template that parseText fills from the source, parent,
      // current, relationship, to and from objects.
      String zipFileName = drContext().parseText(this.getZIPFileName(), sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
      log.debug("Setting ZIP File Return package name " + zipFileName);
      drToolsEnoviaObject().setReturnFilesPackageName(zipFileName);
    }

    //Create the XML file
    drExportStructureModeEnum exportStructureMode = getParentActivity().getExportStructureMode();
    if(exportStructureMode != drExportStructureModeEnum.FilesOnly){
      drlExportManager expManager = new drlExportManager();
      // Escaping is forced with the extended character list, so special characters are escaped in
      // every XML file this target writes.
      expManager.setForceEscapeCharacters(true);
      expManager.populateExtendedEscapeCharacterList();
      //Sort the attributes and relationships so they are always in the same order in the XML
      if(isSortAttributes()){
        exportObjs.sortAttributes();
      }
      if(isSortRelationships()){
        exportObjs.sortRelationships();
      }
      // One-per-file mode flattens the tree first, which changes exportObjs in place by removing
      // sub objects and relationship targets.
      if(isOneObjectPerFile()){
        exportObjectOnePerFile(expManager, exportObjs, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, directoryName);
      }
      else{
        exportObjectToFile(expManager, exportObjs, sourceObject, parentObject, currentObject, relationship, toObject, fromObject, directoryName);        
      }
      
    }    
  }

  //Make the export file path relative to the directory the export is written to
  @Override
  protected drReturnFile createReturnFileObject(drlExportFile exportFile, drBusinessObject exportBusinessObj, drBusinessObject exportVersionBusObj, drBusinessObject exportFileSourceBusObj) {
    // The base return file is built unchanged; only the exportFile's path is rewritten. Example:
    // path /tmp/exp/files/a.pdf with base /tmp/exp becomes files/a.pdf. If either value is null or
    // empty, the path stays absolute. Paths.relativize throws IllegalArgumentException when one
    // path is absolute and the other relative.
    drReturnFile returnFile = super.createReturnFileObject(exportFile, exportBusinessObj, exportVersionBusObj, exportFileSourceBusObj);
    String filePath = exportFile.getPath();
    String relativePath = this.getParentActivity().getRelativeToDirectory();
    if(filePath!=null && filePath.isEmpty()==false && relativePath!=null && relativePath.isEmpty()==false){
      Path pathAbsolute = Paths.get(filePath);
      Path pathBase = Paths.get(relativePath);
      Path pathRelative = pathBase.relativize(pathAbsolute);
      //Change the export file now
      exportFile.setPath(pathRelative.toString());
    }
    return returnFile;
  }

  
  /**
   * Flattens the tree into a map with one single-object collection per type/name/revision key,
   * then writes one file per entry. HashMap gives no fixed order, so the order of files, and which
   * one gets a numeric suffix on a name clash, can differ between runs.
   */
  protected void exportObjectOnePerFile(drlExportManager expManager, drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, String directoryName) throws drApplicationException {    
    HashMap<String, drlExportObjects> completeListOfExportObjects = new HashMap<>();
    //Get the export objects in one collection for handling
    if(exportObjs.getObjects()!=null && exportObjs.getObjects().isEmpty()==false){
      for(drlExportObject exportObject : exportObjs.getObjects()){
        calculateCompleteListForExportOnePerFile(completeListOfExportObjects, exportObject);
      }
    }
    
    //Go through the list and create each individual file
    for(drlExportObjects singleObjExportObjects : completeListOfExportObjects.values()){
      if(singleObjExportObjects.getObjects()!=null && singleObjExportObjects.getObjects().isEmpty()==false){
        // Each collection in the map holds exactly one object, the one put there by
        // calculateCompleteListForExportOnePerFile.
        drlExportObject exportObject = singleObjExportObjects.getObjects().get(0);
        //Remove the level because this should not show on an invidual file
        exportObject.setLevel(null);
        drBusinessObject currentExportBusinessObj;
        try {
          // The object is loaded by type, name, revision and vault so that it serves as the
          // current object when the file name template is parsed. A lookup failure is wrapped in
          // drApplicationException.
          currentExportBusinessObj = new drBusinessObject(drContext(), exportObject.getType(), exportObject.getName(), exportObject.getRevision(), exportObject.getVault());
        } catch (MatrixException ex) {
          throw new drApplicationException("Failed to retrieve business object for " + exportObject.getTNR() + ". Error: " + ex.toString(), ex);
        }
        //Export this object as a file
        exportObjectToFile(expManager, singleObjExportObjects, sourceObject, parentObject, currentExportBusinessObj, relationship, toObject, fromObject, directoryName);
      }
    }
  
  }
  
  /**
   * Depth-first walk: sub objects and relationship targets are recorded before the object itself,
   * and each is detached from its parent so every object is marshalled alone. The key check at
   * entry skips an object whose key is already recorded, so a repeated object gives only one file.
   * The object is put in the map only after its children are done.
   */
  private void calculateCompleteListForExportOnePerFile(HashMap<String, drlExportObjects> completeListOfExportObjects, drlExportObject exportObject) {
    //Do the sub objects and relationships first
    String key = createObjectKey(exportObject);
    if(completeListOfExportObjects.containsKey(key)==false){
      if(exportObject.getObjects()!=null && exportObject.getObjects().size()>0){
        for(drlExportObject subExportObject : exportObject.getObjects()){
          calculateCompleteListForExportOnePerFile(completeListOfExportObjects, subExportObject);
        }
        //Clear the sub objects, setting null means they will be omitted from the XML
        exportObject.setObjects(null);
        //set the level to null
        exportObject.setLevel(null);
      }
      // Relationships stay on the object but lose their target, level and source TNR. The file
      // then keeps the link without nesting the other object, which gets its own file.
      if(exportObject.getRelationships()!=null && exportObject.getRelationships().size()>0){
        for(drlExportRelationship exportRelationship : exportObject.getRelationships()){
          if(exportRelationship.hasTargetObject()){
            drlExportObject targetObject = exportRelationship.getTargetObject();
            calculateCompleteListForExportOnePerFile(completeListOfExportObjects, targetObject);
            //Clear the target object, setting null so it will be omitted from the XML
            exportRelationship.setTargetObject(null);
            //set the level to null
            exportRelationship.setLevel(null);
            //clear the sourceTNR as well, the objects are exported in their own files
            exportRelationship.clearSourceTNR();
          }          
        }
      }
      //Add the object itself after its sub objects and related objects
      drlExportObjects singleObjectForFileExportObjects = new drlExportObjects();
      // The object, now stripped of nested content, becomes the only member of its own collection.
      singleObjectForFileExportObjects.AddObject(exportObject);
      completeListOfExportObjects.put(key, singleObjectForFileExportObjects);      
    }    
  }
  
  /**
   * Builds the map key from type, name and revision only.
   */
  protected String createObjectKey(drlExportObject exportObject) {
    return createObjectKey(exportObject.getType(), exportObject.getName(), exportObject.getRevision());
  }

  /**
   * Example: type Part, name P-1, revision A gives "t:Part:n:P-1:r:A". The vault is not part of
   * the key, so objects with the same type, name and revision in different vaults share one entry.
   */
  protected String createObjectKey(String typeName, String name, String revision) {
    return "t:" + typeName + ":n:" + name + ":r:" + revision;
  }

  
  /**
   * Marshals, transforms, names the file from the parsed template, writes it, checks that it
   * exists, then adds it as an xml return file.
   */
  protected void exportObjectToFile(drlExportManager expManager, drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject, String directoryName) throws drApplicationException {
    String exportObjectsXML = expManager.marshal(exportObjs);
    exportObjectsXML = transformXML(exportObjectsXML);
    String fileName = calculateFileNameForXMLExportFile(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
    //check the filename to see that it doesn't already exists
    String filePath = checkFileName(directoryName, fileName);
    
    drUsefulFunctions.WriteToFile(exportObjectsXML, filePath);    
    //Validate the file exits
    File fileObj = new File(filePath);
    if(fileObj.exists()==false){
      throw new drApplicationException("Failed to create export file at path " + filePath);
    }    
    // The return file gets the calculated fileName, while filePath may carry a numeric suffix that
    // checkFileName added.
    drToolsEnoviaObject().addReturnFile(fileName, filePath, "xml");        
  }

  /**
   * Unlike the directory target, this never deletes or overwrites an existing file: on a clash it
   * appends _1, _2 and so on before the extension until a free name is found.
   */
  protected String checkFileName(String directoryName, String fileName) throws drApplicationException {
    directoryName = drUsefulFunctions.cleanDirectory(directoryName);
    fileName = drUsefulFunctions.cleanFileName(fileName);
    
    String filePath = drUsefulFunctions.combineFilePaths(directoryName, fileName);
    File fileObj = new File(filePath);
    if(fileObj.exists()){
      String fileExtension = drUsefulFunctions.getFileExtension(fileName);
      // Example: if the base name and its _1 variant both exist, the loop tests _1, then _2, and
      // returns the _2 path.
      int counter = 1;
      while(fileObj.exists()){
        String newFileName = drUsefulFunctions.removeExtention(fileName);
        newFileName = newFileName + "_" + Integer.toString(counter) + fileExtension;
        String newFilePath = drUsefulFunctions.combineFilePaths(directoryName, newFileName);
        fileObj = new File(newFilePath);
        counter++;
      }
      // Returns File.getPath for the suffixed name. The no-clash branch returns the combined
      // string as built.
      return fileObj.getPath();
    }
    else{//Didn't exist, so just return
      return filePath;
    }    
  }

}
