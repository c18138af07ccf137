/*
 * Finds business objects whose recorded files are absent from a file store on disk and fills each
 * gap with a copy of a template file. performCopyOperation drives the run: getObjects runs the
 * configured MQL query, getObjectsWithMissingFiles keeps the store-relative locations that do not
 * exist under the store path, getExtensionDetails groups template files by extension folder, and
 * CopyFile writes each chosen template to its location. Every setting, from the query and store
 * details to the template folder and connection credentials, is read lazily from a classpath
 * properties file and cached in a field. The database context and store path are also created on
 * first use and reused. Setters can supply any of these values before the run so the properties
 * file is not consulted for them.
 */
package com.valrevex.drv6tools.tools.addMissingFilesToStore;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;

import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drMissingFilesManager {

    /**
     * Each setting below starts null and its getter fills it from the properties file on first
     * use; a setter called earlier wins because the getters only read the file while the field is
     * null (or, for query and defaultFileName, also empty).
     */
    private String query;
    private String templateDirectory;
    private String defaultFileName;
    private String storeName;
    private String storePath;
    private String storeType;

    private String host;
    private String username;
    private String password;

    /**
     * Loaded once by getApplicationSettings and shared by every lazy getter.
     */
    private Properties applicationSettings;
    /**
     * Connection built on the first getContext call and reused by both the object query and the
     * store-path lookup.
     */
    private drContext  context;
       
    

    protected static final Logger log = drLogger.getLogger(drMissingFilesManager.class);

    public drMissingFilesManager() {
    }
    
       
    /**
     * For each missing location it takes the extension from the recorded file name, picks a
     * template for that extension in round-robin order or falls back to the default template, and
     * copies it into the store. Locations whose file name has no extension are skipped and receive
     * no copy.
     */
    public void performCopyOperation()
    {
        // templateToCopy is reassigned on every path that reaches CopyFile, so a value from the
        // previous iteration is never reused.
        String extension="";
        String templateToCopy = "";
        
        // Get Objects which doesnt have files in the store
        HashMap<String,String> missingFileObjs = getObjectsWithMissingFiles();
        if(missingFileObjs!=null && missingFileObjs.size()>0)
        {
            log.debug("Total files missing in store is :"+missingFileObjs.size());
            
            // get extension templates
            HashMap<String, drExtensionTemplate> extensionDetailsList = getExtensionDetails();
            // The template map is built once per run, so the round-robin counters held in its
            // drExtensionTemplate entries carry over from one missing file to the next.
            for(String storeFile : missingFileObjs.keySet())
            {
                // Reset for each file so that an extension from the previous name is not carried
                // over when this name has no dot.
                extension="";
                String fileName= missingFileObjs.get(storeFile);
                // Uses the last dot, so "report.tar.gz" yields "gz", and a name ending in a dot
                // yields an empty extension, which is skipped below.
                int indx =fileName.lastIndexOf('.');
                if (indx >= 0)
                {                    
                    extension=fileName.substring(indx+1);                                        
                }
                
                if (extension!=null && !(extension.isEmpty()))
                {
                                                   
                    // An exact, case-sensitive match against the template folder names, so "PDF"
                    // and "pdf" are different keys.
                    if(extensionDetailsList.containsKey(extension) )
                    {
                        log.debug("Processing extension:"+extension );
                        drExtensionTemplate extTemplateObj = extensionDetailsList.get(extension);                        
                        int fileCounter= extTemplateObj.getCounter();                        
                        if(extTemplateObj.getFileList()!=null && extTemplateObj.getFileList().size()>0)                        
                        { 
                            // With three templates, successive missing files of this extension get
                            // templates 0, 1, 2, 0 and so on, because the counter is advanced or
                            // wrapped right after each pick.
                            templateToCopy = extTemplateObj.getFileList().get(fileCounter);
                            log.debug("Using template:"+templateToCopy);
                                //Advance counter, wrapping back to the first template
                            if(fileCounter<extTemplateObj.getFileList().size()-1)
                            {
                                extTemplateObj.setCounter(fileCounter+1);
                            }
                            else
                            {
                                extTemplateObj.setCounter(0);
                            }
                            
                        }

                        else
                        {   
                            log.debug("Extension "+extension +" folder found but No templates found hence using default");
                            //use default template
                            templateToCopy = getDefaultTemplate();
                            log.debug("No template file found.Using default template "+templateToCopy );
                        }
                    }
                    else
                    {
                        // Extensions with no template folder fall back to the same default
                        // template as those with an empty one.
                        log.debug("No templates found for extension "+extension +" using default");
                        //use default template
                        templateToCopy = getDefaultTemplate();
                        log.debug("No template file found.Using default template "+templateToCopy);
                    }
                    // Now copy the file
                    CopyFile(templateToCopy, storeFile);
                }
            }
         
        }
        else
        {
            // Reached when the store path could not be determined, when the query found no
            // objects, and when every file already exists, since all three give a null or empty
            // map.
            log.debug("No objects found with missing file in store");
        }
    }
    
    /**
     * Joins with the platform file separator.
     */
    private String getDefaultTemplate(){

        // For a template directory "templates" and default name "blank.txt" this yields
        // "templates/blank.txt" on Unix; the file's existence is not checked here.
        StringBuilder templateFilenameBuilder = new StringBuilder();
        templateFilenameBuilder.append(getTemplateDirectory());
        templateFilenameBuilder.append(File.separator);
        templateFilenameBuilder.append(getDefaultFileName());
        return templateFilenameBuilder.toString();
    }
    
    /**
     * The store path is looked up in the database, and forward slashes in the store-relative name
     * are turned into the platform file separator to match it.
     */
    public void CopyFile(String templateFileFullName, String storeFileFullName)
    {
        // Without this check the path built below would begin with the literal text "null".
        if(getStorePath()==null)
        {
            log.debug("Store path could not be determined, not copying to : "+storeFileFullName);
            return;
        }
        // Example: store path /data/store and location "ab/cd/f1" become /data/store/ab/cd/f1; on
        // Windows each "/" in the location becomes "\".
        String storeFileFullPath = getStorePath() + File.separator + storeFileFullName.replace("/", File.separator);
        File storeFile = new File(storeFileFullPath);
        File templateFile = new File(templateFileFullName);
        File storeParent = new File(storeFile.getParent());
       

        try{
            log.debug("Copying file :"+templateFile+" to : "+storeFile);
            // Missing folders are created first because Files.copy does not create parent
            // directories and would throw NoSuchFileException.
            if(!storeParent.exists())
            {
                drUsefulFunctions.createDirectory(storeParent);
            }
            
            // REPLACE_EXISTING overwrites a file that appeared at the target after the existence
            // check; without it Files.copy would throw FileAlreadyExistsException.
            Files.copy(templateFile.toPath(), storeFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch(IOException ex){                
            // Copy failures are only logged at debug level, so the caller's loop goes on to the
            // next file and cannot tell which copies failed.
            log.debug("Exception occured :"+ex.toString());                
        }
    }
    

    /**
     * Treats each subdirectory of the template directory as an extension name and every entry
     * inside it as one of its templates, stored by absolute path. Loose files at the top level are
     * ignored, empty subdirectories get no entry, and the result is null when the template
     * directory lists nothing or cannot be listed.
     */
    public HashMap<String, drExtensionTemplate> getExtensionDetails()
    {
        HashMap<String, drExtensionTemplate> extensionDetailsList=null;
        
            // Store as hashmap --> extenstion =>list of files
            File dir= new File(getTemplateDirectory());
            if(dir!=null)
            {
                File[] files = dir.listFiles();
                if(files!=null && files.length>0)
                {
                    extensionDetailsList = new HashMap<String, drExtensionTemplate>();
                    for(File file:files)
                    {
                        if(file.isDirectory())
                        {
                            String extension = file.getName();
                            File[] templateFiles=file.listFiles();
                            drExtensionTemplate extensionObject = new drExtensionTemplate();    
                            if(templateFiles.length>0)
                            {
                                // Entries are added in the order listFiles returns them, which the
                                // JDK does not guarantee, so the round-robin order is not
                                // necessarily alphabetical.
                                for(File templateFile : templateFiles)
                                {
                                    extensionObject.getFileList().add(templateFile.getAbsolutePath());
                                }
                                if(!extensionDetailsList.containsKey(extension))
                                {
                                    extensionDetailsList.put(extension, extensionObject );
                                }
                            }
                        }
                    }
                }
            }
        return extensionDetailsList;
    }
    
    /**
     * Returns null when no objects were found or the store path is unknown; otherwise it returns a
     * map of only the locations that do not exist under the store path.
     */
    public HashMap<String,String> getObjectsWithMissingFiles()
    {             
        // The query runs before the store path is checked, so it executes even when the path turns
        // out to be unknown.
        ArrayList<drObject> objectList = getObjects();
        
        HashMap<String,String> missingFileObjs= null;

        if(getStorePath()==null)
        {
            log.debug("Store path could not be determined");
        }
        else if(objectList!=null && objectList.size()>0)
        {
            missingFileObjs = new HashMap<String,String>();
            for(drObject obj : objectList)
            {
                if(obj.getFileDetailsList() != null && obj.getFileDetailsList().size() >0)
                {
                    // Keys are store-relative locations with forward slashes; they are converted
                    // only for the existence check and kept unchanged in the result, which
                    // CopyFile converts again.
                    for(String storeFile  : obj.getFileDetailsList().keySet())
                    {
                        String storeFileWithBackWardSlash=storeFile.replace("/", File.separator);
                        String storeFileName=getStorePath()+File.separator+storeFileWithBackWardSlash;
                        String fileName = obj.getFileDetailsList().get(storeFile);
                        File file = new File(storeFileName);
                        
                        if(!file.exists())
                        {
                            log.debug("File not found in store for object:"+obj.getName()+"in location: "+ storeFileName);
                            // The result maps location to file name; if two objects report the
                            // same location, the later one overwrites the earlier entry, so each
                            // location is copied at most once.
                            missingFileObjs.put(storeFile, fileName);
                        }
                    }
                }
            }
            
        }

        return missingFileObjs;
    }
    
    /**
     * Runs the configured query with a select clause appended and turns each dump line into a
     * drObject holding type, name, revision, id and a map from store location to file name. It
     * returns null when no query is configured, when the query returns nothing, or when the query
     * call throws, and exceptions are only logged.
     */
    public ArrayList<drObject> getObjects()
    {
        ArrayList<drObject> objectList = null;

        if(getQuery()!=null && !getQuery().isEmpty())
        {
            try{
                ArrayList<String> mqlResults = null;
                // With "dump |" each result line is one pipe-separated record; the code reads
                // type, name and revision from the first three fields, the id from the fourth,
                // then all file names followed by all their store locations.
                String selectStatement = "select id format.file.name format.file.locationfile["+getStoreName()+"] dump |";
                String mqlStatement = getQuery() + " " + selectStatement;
                log.debug("Running query "+mqlStatement);
                mqlResults = getContext().getResultFromMQLCommandAsList(mqlStatement);                    
                if(mqlResults!=null && !mqlResults.isEmpty())
                {
                    log.debug("Total Objects found in enovia :"+mqlResults.size());
                    objectList = new  ArrayList<drObject>();
                    for (String line : mqlResults)
                    {
                        // The pipe is escaped because split takes a regular expression; split also
                        // drops trailing empty fields.
                        String[] objArr = line.split("\\|");                        
                        drObject enoviaObj = new drObject();
                        if(objArr !=null && objArr.length>0)
                        {
                            enoviaObj.setType(objArr[0]);
                            enoviaObj.setName(objArr[1]);
                            enoviaObj.setRevision(objArr[2]);
                            enoviaObj.setObjectId(objArr[3]);
                            if(objArr.length>4)
                            {
                                // File names come first, followed by the matching store file locations
                                int NumFiles=(objArr.length-4)/2;
                                // Example: 8 fields give NumFiles 2, so name 4 pairs with location
                                // 6 and name 5 with location 7; an odd leftover field is ignored
                                // by the integer division.
                                int i=4;
                                int fileCnt=i+NumFiles;
                                for(int j=0;j<NumFiles;j++)
                                {
                                    String fileName=objArr[i];
                                    String storeFileName =objArr[fileCnt];
                                    // Keyed by location, so two files with the same location on
                                    // one object keep only the last name.
                                    enoviaObj.getFileDetailsList().put(storeFileName, fileName);
                                    i++;
                                    fileCnt=i+NumFiles;

                                }
                            }
                        }
                        // Every line produces an object, including those with no file fields;
                        // getObjectsWithMissingFiles skips objects whose file map is empty.
                        objectList.add(enoviaObj);
                    }
                }

                
            } catch (MatrixException ex) {
                log.debug("Exception occured :"+ex.toString());
            }
            catch (drApplicationException ex) {               
                    log.debug("Exception occured :"+ex.toString());
              }          
            
            
        }
        return objectList;
    }

    /**
     * Re-reads the Query property whenever the field is null or empty, so setting an empty query
     * does not turn the lookup off.
     */
    public String getQuery() {
        if(query==null || query.isEmpty())
        {
            query = getApplicationSettings().getProperty("Query");
        }
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    /**
     * Unlike getQuery, only a null field triggers the property read, so an empty string set here
     * is kept.
     */
    public String getTemplateDirectory() {
        if(templateDirectory==null)
        {
            templateDirectory=getApplicationSettings().getProperty("TemplateDirectory");
        }
        return templateDirectory;
    }

    public void setTemplateDirectory(String templateDirectory) {
        this.templateDirectory = templateDirectory;
    }

    public String getDefaultFileName() 
    {
        if(defaultFileName==null || defaultFileName.isEmpty())
        {
            defaultFileName=getApplicationSettings().getProperty("DefaultFileName");
        }
        return defaultFileName;
    }

    public void setDefaultFileName(String defaultFileName) {
        this.defaultFileName = defaultFileName;
    }

    public String getStoreName() {
        if(storeName==null)
        {
            storeName=getApplicationSettings().getProperty("StoreName");
        }
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Looks up the configured store's path with an MQL print of the store type and name and caches
     * it; when several lines come back, the last one wins. On failure the field stays null, so
     * each later call retries the lookup, and errors go to java.util.logging rather than to the
     * class's log4j logger.
     */
    public String getStorePath() {
        if(storePath==null)
        {            
            try {
                ArrayList<String> mqlResults = null;
                String selectStatement = "print "+getStoreType()+"  "+getStoreName()+" select path dump" ;
                mqlResults = getContext().getResultFromMQLCommandAsList(selectStatement);
                if(mqlResults!=null && !mqlResults.isEmpty())
                {
                    for (String line : mqlResults) {
                        storePath =  line;
                        }
                }
            } catch (drApplicationException ex) {
                java.util.logging.Logger.getLogger(drMissingFilesManager.class.getName()).log(Level.SEVERE, null, ex);
            } catch (MatrixException ex) {
                java.util.logging.Logger.getLogger(drMissingFilesManager.class.getName()).log(Level.SEVERE, null, ex);
            }

        }

        return storePath;
    }

    public void setStorePath(String storePath) {
        this.storePath = storePath;
    }
    

    /**
     * Loads addMissingFiles.properties through the system class loader on the first call and
     * caches it. The Properties object is stored before loading, so after an IOException the
     * partly loaded or empty settings stay cached and later calls do not retry.
     */
    public Properties getApplicationSettings() {
        
           InputStream fileInput = null;
           if(applicationSettings == null )
           {
                try
                {
                    log.debug("Reading application properties file.");
                    applicationSettings = new Properties();
                    // Get file from resources folder                    
                    fileInput = ClassLoader.getSystemResourceAsStream("addMissingFiles.properties");
                    // Load a properties file
                    applicationSettings.load(fileInput);

                    
                } catch (IOException ex) {
                    log.debug("Exception"+ex.toString());
                }
                finally{

                    // Closing in finally releases the stream whether or not load succeeded; a
                    // failure to close is only logged.
                    if (fileInput != null) {
                        try
                        {
                            fileInput.close();
                        } 
                        catch (IOException ex)
                        {
                            log.debug("Exception"+ex.toString());
                        }
                    }
                }
           }
        return applicationSettings;
    }

    public void setApplicationSettings(Properties applicationSettings) {
        this.applicationSettings = applicationSettings;
    }


    public String getHost() {
        if(host==null)  
        {
            host=getApplicationSettings().getProperty("Host");
        }
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getUsername() {
        if(username==null)  
        {
            username=getApplicationSettings().getProperty("UserName");
        }
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
    
        if(password==null)  
        {
            password=getApplicationSettings().getProperty("Password");
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getStoreType() {
        if(storeType==null)
        {
            storeType=getApplicationSettings().getProperty("StoreType");
            
        }
        return storeType;
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }
    

    /**
     * Opens the database connection on first use with the configured host and credentials; if
     * construction throws, the error is logged, null is returned and the next call tries again.
     */
    public drContext getContext() {
        if(context==null)
        {
            try {
                context = new drContext(
                                   getHost(),
                                   getUsername(),
                                   getPassword(),
                                   "",
                                   "",
                                   false,
                                   false,
                                   false);
                } catch (drApplicationException ex) {
                    java.util.logging.Logger.getLogger(drMissingFilesManager.class.getName()).log(Level.SEVERE, null, ex);
                }
        }
        return context;
    }

    public void setContext(drContext context) {
        this.context = context;
    }
}
