/*
 * Entry point that runs a named operation on a business object and returns a Result. It first
 * records the language in a static field, preferring the context locale over the JVM property. It
 * then builds an Op_Server for the server interface type and invokes the operation by reflection.
 * All failures, including those thrown by the invoked method, come back as code 1 with text.
 * cleanUpTempFilesAndFolders deletes the temp paths a Result carries and must be called with that
 * Result after it has been used.
 */
package com.valrevex.drv6tools;

import com.valrevex.drv6tools.common.drCommonUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.swing.UIManager;

import matrix.db.Context;

public class Operations {

    /**
     * Static and shared by all instances and threads; holds the last non-empty language set, in
     * upper case, for example "en" becomes "EN".
     */
    static String language;
    static boolean clientActivity=false;


    public static void setLanguage(String lang, String fromWhere) {
        // Null or empty input is ignored, so the context call after the environment call overrides
        // it only when the locale supplies a language.
        if (lang != null && !lang.isEmpty()) language = lang.toUpperCase();
    }

    public Result exec(Context ctx, String busID, String obj, String operation, boolean client, eFunctionType interfaceType, String drToolsKey, Map<String, String[]> parameterMap, Object... param)
    {
        setLanguage(System.getProperty("user.language"),"environment");
        setLanguage(ctx.getLocale().getLanguage(),"context");

        try {
            if(client) {
                // Look-and-feel is set only for client calls; any failure is ignored and does not
                // stop the operation.
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        }
        catch(Exception ex) {
            // do nothing
        }

        Result r = null;

        try {

            if (operation==null)
                operation = "RunDRToolsServerCommandActionTrigger";

            HashMap<String, String> busDataUpdate = new HashMap<String, String>();

            busDataUpdate.put("*ID*", busID);

            // Static, so it reflects only the most recent exec call across all threads.
            clientActivity=client;

            Object target=null;

            switch (interfaceType) {
                // Only the server type creates a target; for other types target stays null and the
                // reflective lookup throws, which is caught and returned as code 1.
                case server:target = new Op_Server(drToolsKey,parameterMap, param);  break;
                default: break;
            }

            Method m;

            // Client, server and access types look up a three-argument method (Context, String,
            // String); any other type looks up a two-argument one. getDeclaredMethod needs an
            // exact name and parameter match on Op_Server itself, for example "connect".
            if (interfaceType==eFunctionType.client||interfaceType==eFunctionType.server||interfaceType==eFunctionType.access) {
                Class[] parameterTypes = {Context.class,String.class,String.class};
                Object[] arguments = {ctx,busID,obj};

                m = target.getClass().getDeclaredMethod(operation,parameterTypes);

                r = (Result)m.invoke(target,arguments);

            }

            else {
                Class[] parameterTypes = {Context.class,String.class};
                Object[] arguments = {ctx,busID};

                m = target.getClass().getDeclaredMethod(operation,parameterTypes);

                r = (Result)m.invoke(target,arguments);
            }

            // A null return from the invoked method becomes a default Result with code 0.
            if (r==null) r = new Result();
        }
        catch(InvocationTargetException ex ) {
            // The exception is unwrapped so the message shows the operation's own exception rather
            // than the reflection wrapper.
            r = new Result(1,ex.getTargetException().toString());
        }
        catch(Exception ex) {
            r = new Result(1,ex.toString());
        }

        return r;
    }

    //cleans up the folders created under TEMP while processing a command
    public void cleanUpTempFilesAndFolders(Result r) {

        if (r!=null && r.filesAndFoldersForCleanup!=null && r.filesAndFoldersForCleanup.size()>0) {

            //cleanup in reverse so we can do files in folders first and then folders
            for(int i=r.filesAndFoldersForCleanup.size()-1;i>=0;i--) {
                String fileFolderPath=r.filesAndFoldersForCleanup.get(i);

                try {
                    // Each path is tried on its own, so one failed delete does not skip the
                    // remaining entries.
                    drCommonUtils.deleteFileOrDir(fileFolderPath);
                }
                catch (Exception ex) {
                    //eat the exception..it is at the point of cleanup
                }

            }

            // The list is cleared even if some deletes failed, so a second call does nothing and
            // failed paths are not retried.
            r.filesAndFoldersForCleanup.clear();
        }

    }
}
