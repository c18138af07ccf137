/*
 * Mutable result of one operation: a numeric code, text fields, an arbitrary payload, forward or
 * file details, temp paths to clean up, and a result type that tells the caller how to respond.
 * The constructors set different subsets of these fields. Any field a constructor does not set
 * keeps its default: 0, the empty string, null, or noaction. Overloads are chosen by static
 * argument type. A String argument binds to Result(String) and fills output, a drReturnFile binds
 * to the file constructor, and any other object goes into any.
 */
package com.valrevex.drv6tools;

import java.io.File;
import java.util.ArrayList;

public class Result {

    public enum eResultType{noaction,forward,refresh,value,file,cancel,homePage};

    /**
     * Op_Server uses 1 for a caught exception and otherwise copies the helper's return code; the
     * default is 0.
     */
    public int                                      code                =0;
    public String                                   message             ="";
    public String                                   output              ="";
    public Object                                   any                 =null;
    public String                                   postProcessURL      ="";
    public String                                   targetFrame         ="";
    public String                                   filePath            ="";
    public String                                   contentType         ="";
    public String                                   fileName            ="";
    /**
     * Null unless set by a caller; Op_Server fills it from the helper, and
     * Operations.cleanUpTempFilesAndFolders deletes the listed paths in reverse order.
     */
    public ArrayList<String>  					 	filesAndFoldersForCleanup;
    /**
     * Op_Server may overwrite this after construction, for example switching to refresh.
     */
    public eResultType                 			    type                =eResultType.noaction;


    public Result()
    {
    }
    public Result(int code){
        this.code=code;}
    public Result(String output){this.output=output;}
    public Result(Object any){this.any=any;}
    public Result(int code, String message){this.code=code;this.message=message;}
    public Result(String output, Object any){this.output=output;this.any=any;}
    public Result(int code, String message, String output){this.code=code;this.message=message;this.output=output;}
    public Result(int code, String message, String output, Object any){this.code=code;this.message=message;this.output=output;this.any=any;}
    public Result(eResultType type){this.type=type;}
    public Result(eResultType type,String postProcessURL){this.type=type;this.postProcessURL=postProcessURL;}
    public Result(eResultType type,String postProcessURL,String postProcessTargetFrame){this.type=type;this.postProcessURL=postProcessURL;this.targetFrame=postProcessTargetFrame;}
    /**
     * Sets type to file; the third argument is stored as contentType.
     */
    public Result(File fileObj, String fileName, String contentType) {type=eResultType.file;filePath=fileObj.getPath();this.contentType=contentType;this.fileName=fileName;}
    public Result(int code,eResultType type){this.code=code;this.type=type;}
    public Result(String output, eResultType type){this.output=output;this.type=type;}
    public Result(Object any, eResultType type){this.any=any;this.type=type;}
    public Result(int code, String message, eResultType type){this.code=code;this.message=message;this.type=type;}
    public Result(String output, Object any, eResultType type){this.output=output;this.any=any;this.type=type;}
    public Result(int code, String message, String output, eResultType type){this.code=code;this.message=message;this.output=output;this.type=type;}
    public Result(int code, String message, String output, Object any, eResultType type){this.code=code;this.message=message;this.output=output;this.any=any;this.type=type;}

    /**
     * contentType gets an "application/" prefix; for example, a return file whose type is "pdf"
     * gives "application/pdf".
     */
    public Result(drReturnFile returnFile) {
        this.type = Result.eResultType.file;
        this.fileName=returnFile.getFileName();
        this.filePath =returnFile.getFilePath();
        this.contentType = "application/"+returnFile.getContentType();}
}
