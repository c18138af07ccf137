package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.debug.drLogger;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import matrix.db.Context;
import matrix.db.Environment;
import matrix.db.JPO;
import matrix.util.StringList;

import org.apache.log4j.Logger;

/**
 * <p>
 * This class provides a convenience for testing JPOs by the capture of the input and output arguments.
 * <br> 
 * The JPO method that supports captured arguments must externalize those arguments by writing to files.
 * <br> 
 * The JPO method can then be re-run with the loaded input arguments to test the functionality.
 * <br>
 * To use this utility your JPO needs to pass its arguments to saveInputArguments. Then the JPO can be
 * re-run with the required input parameters. 
 */

public class drJPOTestingUtility {

	/**
	 * Instance logger; the static entry points reach it through the per-call utility instance.
	 */
	protected final Logger log = drLogger.getLogger(this.getClass());

    /**
     * The JAXB objects are created lazily and cached per instance. Every public static entry point
     * builds a fresh instance, so they are rebuilt on every call.
     */
    private Unmarshaller unmarshaller;
    private Marshaller marshaller;
    private JAXBContext jaxbContext;
    
    /**
     * All capture files and reports are written under the temp folder of the JVM the server runs in.
     */
    private String getOutputDirectory() {
    	return System.getProperty("java.io.tmpdir");
    }
    
    /**
     * Gets the JAXB context.
     *   
     * @return The JAXB context as a JAXBContext.
     */
    private JAXBContext getJaxbContext() throws drApplicationException {
        // Built on first use. The context knows only the three drJPOTesting classes, so any other
        // type inside captured arguments must be reachable from them.
        if (jaxbContext == null) {
            try {
                jaxbContext = JAXBContext.newInstance(drJPOTestingArguments.class, drJPOTestingRPEValue.class,
				    			drJPOTestingRPEValues.class);
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB context:" + ex.getMessage(), ex);
            }
        }
        return jaxbContext;
    }

    /**
     * Gets the JAXB unmarshaller.
     *   
     * @return The JAXB unmarshaller as an Unmarshaller.
     */
    private Unmarshaller getUnmarshaller() throws drApplicationException {
        // Reuses the cached context, so the unmarshaller accepts the same three bound classes.
        if (unmarshaller == null) {
            try {
                unmarshaller = getJaxbContext().createUnmarshaller();
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB unmarshaller:" + ex.getMessage(), ex);
            }
        }
        return unmarshaller;
    }
    
    /**
     * Gets the JAXB Marshaller.
     *   
     * @return The JAXB marshaller as a Marshaller.
     */
    private Marshaller getMarshaller() throws drApplicationException {
        // Formatted output makes the captured XML readable and easy to edit by hand before a
        // re-run.
        if (marshaller == null) {
            try {
                marshaller = getJaxbContext().createMarshaller();
                
                //Have the output data structure nicely formatted
                marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            } catch (JAXBException ex) {
                throw new drApplicationException("Failed to create JAXB marshaller:" + ex.getMessage(), ex);
            }
        }
        return marshaller;
    }
   
    /**
     * Write the array of Strings of input argument in a format to allow for the arguments into 
     * JPO to be loaded later by a stand alone JPO run.
     * <p>
     * Also write a text report where all data is written
     * 
     * @param context the Matrix context
     * @param args the string array being passed into a JPO method
     * @param className the class name
     * @param methodName the method name
     */
    public static void saveInputArguments(
    		Context context,
    		String[] args, 
    		String className,
    		String methodName) {
    	// The static method uses a new instance to get the marshaller and the report writers.
    	drJPOTestingUtility testingUtil = new drJPOTestingUtility();
    	
	   	drContext drcontext = new drContext(context);
   
    	// Any failure is logged and swallowed, so capturing can never break the JPO that calls
    	// this.
    	try {
    		//Load as a Java Object
            Object input = JPO.unpackArgs(args);
            
            // The unpacked object is what gets stored, so re-loading it depends on the arguments
            // being packable again by JPO.
            drJPOTestingArguments inputArgs = new drJPOTestingArguments(drcontext, className, methodName, input);
    
            StringWriter strWriter = new StringWriter();
            
            //Save the arguments into an XML file
    	    try {
    			// The XML file is written before the text report. If marshalling fails, neither
    			// file is written for this call.
    			testingUtil.getMarshaller().marshal(inputArgs, strWriter);
    		     
    		    // The file name is className_methodName_input.xml. A later capture of the same
    		    // method overwrites it.
    		    drUsefulFunctions.WriteToFile(strWriter.toString(), testingUtil.getInputArgumentsFileName(className, methodName));
                
    		} catch (JAXBException ex) {
    		    throw new drApplicationException("Failed to encode output arguments: " + ex.getMessage(), ex);
    		} catch (drApplicationException ex) {
    		    throw new drApplicationException("Failed to encode output arguments: " + ex.getMessage(), ex);
    		} 

    	    //Save the arguments into a report
    	    strWriter = new StringWriter();
    	    
    	    // Exactly one key/value pair is passed, so write emits a single "Inputs" block.
    	    testingUtil.write(strWriter, "Inputs", input);
    	    
            // The environment trace follows the arguments, so each report also records the
            // settings it ran under.
            testingUtil.writeEnvironmentTrace(strWriter, drcontext);
        
            //Save the reports
    		drUsefulFunctions.WriteToFile(strWriter.toString(), testingUtil.getArgumentsInputReportFileName(className, methodName));
    	} catch (Exception ex) {
    		testingUtil.log.error("Problem saving output arguements", ex);
    	}
    }
 
    /**
     * Write the output in a format to allow it to be loaded later by a stand alone JPO run.
     * <p>
     * Also write a text report where all data is written
     * Optionally also write the output as an HTML file
     * 
     * @param context the Matrix context
     * @param output the output
     * @param className the class name
     * @param methodName the method name
     * @param saveOutputAsHTML if true then also generate an HTML report of the output
     */
    public static void saveOutputArguments(Context context,
    			Object output,
    			String className,
    			String methodName,
    			boolean saveOutputAsHTML) {
    	// Mirrors saveInputArguments, but for the return value of the JPO method.
    	drJPOTestingUtility testingUtil = new drJPOTestingUtility();
     	
 	   	drContext drcontext = new drContext(context);
  
	   	// As with inputs, every failure is only logged, so the caller's result is never affected.
	   	try {
	        drJPOTestingArguments outputArgs = new drJPOTestingArguments(drcontext, className, methodName, output);
		
	        StringWriter strWriter = new StringWriter();
	 		try {
	 			testingUtil.getMarshaller().marshal(outputArgs, strWriter);
	 
	 			// The file name is className_methodName_output.xml and is overwritten on each
	 			// capture.
	 			drUsefulFunctions.WriteToFile(strWriter.toString(), testingUtil.getOutputArgumentsFileName(className, methodName));
	 			
	 		} catch (JAXBException ex) {
	 		    throw new drApplicationException("Failed to encode output arguments: " + ex.getMessage(), ex);
	 		} catch (drApplicationException ex) {
	 		    throw new drApplicationException("Failed to encode output arguments: " + ex.getMessage(), ex);
	 		} 
	 		
	 		//Save the arguments into a summary
    	    strWriter = new StringWriter();
    	    
    	    testingUtil.write(strWriter, "Outputs", output);
		    
    	    testingUtil.writeEnvironmentTrace(strWriter, drcontext);
    	    
    		//Save the reports
    		drUsefulFunctions.WriteToFile(strWriter.toString(), testingUtil.getArgumentsOutputReportFileName(className, methodName));
    		
            // The HTML report is optional and comes last. A failure in it leaves the XML and text
            // files already written.
            if (saveOutputAsHTML) {
	        	//Save the output as an HTML file
	    		strWriter = new StringWriter();
	    		
	    		// Relative "../" links in the output are rewritten against this base URL so they
	    		// open outside the application.
	    		testingUtil.writeHTML(strWriter, output, "http://localhost:8080/enovia");
	    
	    		drUsefulFunctions.WriteToFile(strWriter.toString(), testingUtil.getArgumentsOutputHTMLFileName(className, methodName));
            }
	    } catch (Exception ex) {
	    	testingUtil.log.error("Problem saving output arguements", ex);
	    }
	}
 
	/**
	 * Load the input arguments.
	 * <p>
	 * The loaded arguments are unpacked and packed again so that the arguments array is regenerated
	 * by JPO itself.
	 * 
	 * @param drcontext The drContext object
	 * @param settingsFilePath  The path to load the input arguments
	 * @return the packed arguments
	 * @throws drApplicationException
	 */
	public static String[] getLoadInputArguments(drContext drcontext, String settingsFilePath) throws drApplicationException{
		// Unlike the save methods, this method throws on failure, because a test run cannot
		// continue without its arguments.
		drJPOTestingUtility testingUtil = new drJPOTestingUtility();
		
		try {
	    	drJPOTestingArguments outputArgs;
	    	
	    	File file = new File(settingsFilePath);
	        // The existence check comes first so a missing file gives a clear message instead of
	        // an unmarshalling error.
	        if (!file.exists()) {
	            throw new drApplicationException("Failed to find file " + settingsFilePath);
	        }
	        
	        try {
	        	//Load the file as a class of type drJPOTestingArguments
	            outputArgs = (drJPOTestingArguments)testingUtil.getUnmarshaller().unmarshal(file);
	        } catch (JAXBException ex) {
	            throw new drApplicationException("Failed to decode input arguments: " + ex.getMessage(), ex);
	        } catch (drApplicationException ex) {
	            throw new drApplicationException("Failed to decode input arguments: " + ex.getMessage(), ex);
	        }
	
	        // Guards against an unmarshal that returns no object.
	        if (outputArgs == null) {
	            throw new drApplicationException("Failed to load file " + settingsFilePath);
	        }

	        //Set the saved RPE values on the context
		    if ((outputArgs.getRPEValues() != null) &&
		    	(!outputArgs.getRPEValues().isEmpty())) {
		    	// RPE values are restored on the context before the arguments are rebuilt, so the
		    	// re-run sees the captured environment.
		    	for (drJPOTestingRPEValue rpeValue : outputArgs.getRPEValues()) {
		    		drcontext.setEnvironmentVariable(rpeValue.getName(), rpeValue.getValue());
		    	}
		    }
	        
		    // Either path leaves args non-null. With no saved arguments the result is a
		    // one-element array holding an empty string.
		    String [] args;
		    
		    if ((outputArgs.getArguments() != null) &&
		    	(!outputArgs.getArguments().isEmpty())) {
		    	//Copy the list of strings into an array
		    	args = new String[outputArgs.getArguments().size()];
		    	// The saved strings are unpacked and then packed again, so the array returned is
		    	// regenerated by JPO itself.
		    	args = outputArgs.getArguments().toArray(args);
		    	
                //Load as a Java Object
		    	Object argsObject = JPO.unpackArgs(args);

		    	//Put back into an Args 
		    	args = JPO.packArgs(argsObject);
		    	
		    } else {
		    	//No input parameters are available
		    	args = new String[]{""};
		    }

	        return args;	        
		} catch (drApplicationException ex) {
		    // Rethrown unchanged so its message is not wrapped a second time.
		    throw ex;
		} catch (Exception ex) {
			throw new drApplicationException("Problem loading input arguements", ex);
		}
	}
	
	/**
	 * Get the fully qualified name of the file to store the input arguments.
	 * 
	 * @param className name of the class being executed
	 * @param methodName name of the method being executed
	 * @return input arguement file name as a String.
	 */
	private String getInputArgumentsFileName(String className, String methodName) {
		// Example: class "A" and method "b" give "A_b_input.xml" in the output directory.
		return drUsefulFunctions.combineFilePaths(getOutputDirectory(), className + "_" + methodName + "_input.xml");
	}

	/**
	 * Get the fully qualified name of the file to store the output arguments
	 * 
	 * @param className name of the class being executed
	 * @param methodName name of the method being executed
	 * @return output arguement file name as a String.
	 */
	private String getOutputArgumentsFileName(String className, String methodName) {
		return drUsefulFunctions.combineFilePaths(getOutputDirectory(), className + "_" + methodName + "_output.xml");
	}

	/**
	 * Get the fully qualified name of the file input argument report
	 * 
	 * @param className name of the class being executed
	 * @param methodName name of the method being executed
	 * @return input report filename as a String.
	 */
	private String getArgumentsInputReportFileName(String className, String methodName) {
		return drUsefulFunctions.combineFilePaths(getOutputDirectory(), className + "_" + methodName + "_input_report.txt");
	}
	
	/**
	 * Get the fully qualified name of the file output argument report
	 * 
	 * @param className name of the class being executed
	 * @param methodName name of the method being executed
	 * @return ooutput report filename as a String.
	 */
	private String getArgumentsOutputReportFileName(String className, String methodName) {
		return drUsefulFunctions.combineFilePaths(getOutputDirectory(), className + "_" + methodName + "_output_report.txt");
	}

	/**
	 * Get the fully qualified name of the file output argument HTML report
	 * 
	 * @param className name of the class being executed
	 * @param methodName name of the method being executed
	 * @return output HTML report filename as a String.
	 */
	private String getArgumentsOutputHTMLFileName(String className, String methodName) {
		return drUsefulFunctions.combineFilePaths(getOutputDirectory(), className + "_" + methodName + "_output.html");
	}
	
	/**
	 * This method writes key value pairs with one value per line.
	 * <p>
	 * The vararg should be 2N where each key has a value
	 * 
	 * @param strWriter The writer to write to
	 * @param keysAndValues a key an value pair varargs
	 */
	private void write(StringWriter strWriter, Object... keysAndValues) {
		// Any IOException is swallowed, so a failed report write leaves partial text and no error.
		try {
			// Keys and values are read in pairs. With an odd count the last key has no value and
			// is skipped.
			for(int i = 0; i < keysAndValues.length - 1; i++) {
				// get the next key
				String s = keysAndValues[i].toString();
	
				// get the next value
				i++;		
				writeSingle(strWriter, s, keysAndValues[i]);
			}
			
			// A blank line separates each call's block in the report.
			strWriter.append("\n");
		} catch (IOException e) {

		}
	}

	/**
	 * This method writes a single key /value pair.  This method will recursively call itself
	 * for supported collection of data.
	 * 
	 * @param strWriter The writer to write to
	 * @param key		key to write
	 * @param value		value to write
	 * @throws IOException 
	 */
	private void writeSingle(StringWriter strWriter, String key, Object value) throws IOException {
		// A null value is written as ">null<" with no trailing newline, so the next entry follows
		// on the same line.
		if(value == null) {
			strWriter.append(String.format("%s: >null<", key));
			
			return;
		}
		
		// Collections are matched by exact class name or by the direct superclass name only. A
		// deeper subclass falls through to the toString branch.
		String ClassName = value.getClass().getName();
		String SuperClassName = value.getClass().getSuperclass().getName();
		
		if(value.getClass().isPrimitive()) {
			strWriter.append(String.format("%s: >%s<", key, value.toString()));

		} else if (value.getClass().isArray()) {
			// Only object arrays pass the cast. A primitive array throws, and that is logged
			// instead of being written.
			try {
				// write array of objects one per line.
				Object[] A = (Object[]) value;
				
				for(int i = 0; i < A.length; i++) {
					// Each element key carries its index padded to width 3, for example "Inputs (
					// 2)".
					String subKey = String.format("%s (%3d)", key, i);
					
					writeSingle(strWriter, subKey, A[i]);
				}
			} catch (Exception e) {
				log.error("Failed writing array to log", e);
			}
		} else if ( ( ClassName.equalsIgnoreCase("java.util.ArrayList")) ||
				    ( SuperClassName.equalsIgnoreCase("java.util.ArrayList")) ) {
			// write arrayList of objects one per line.
			ArrayList<?> AL = (ArrayList<?>) value;
			
			for(int i = 0; i < AL.size(); i++) {
				String subKey = String.format("%s (%3d)", key, i);
				
				writeSingle(strWriter, subKey, AL.get(i));
			}
		} else if ( ( ClassName.equalsIgnoreCase("matrix.util.StringList")) ||
				    ( SuperClassName.equalsIgnoreCase("matrix.util.StringList")) ) {
			// write stringList of objects one per line.
			StringList SL = (StringList) value;
			
			for(int i = 0; i < SL.size(); i++) {
				String subKey = String.format("%s (%3d)", key, i);
				
				writeSingle(strWriter, subKey, SL.get(i));
			}
		} else if ( (ClassName.equalsIgnoreCase("java.util.Vector")) ||
			        (SuperClassName.equalsIgnoreCase("java.util.Vector")) ) {
			// write vector of objects one per line.
			Vector<?> V = (Vector<?>)value;
			
			Enumeration<?> E = V.elements();
			
			int i = 0;
			
			while(E.hasMoreElements()) {
				String subKey = String.format("%s (%3d)", key, i);

				writeSingle(strWriter, subKey, E.nextElement());
				
				i++;
			}
		} else if ( (ClassName.equalsIgnoreCase("java.util.HashMap")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.HashMap")) ) {
			// write map values one per line, sorted by key.
			HashMap<?,?> H = (HashMap<?,?>)value;
			
			// The keys are sorted for stable output, so they must be mutually comparable. The
			// later String cast needs every key to be a String.
			Vector V = new Vector<>(H.keySet());
			
			Collections.sort(V);

			Enumeration<?> E = V.elements();
					
			int i = 0;
			
			while(E.hasMoreElements()) {
				String hashMapKey = (String)E.nextElement();
				String subKey = String.format("%s (%3d) > %s", key, i, hashMapKey);

				writeSingle(strWriter, subKey, H.get(hashMapKey));
				
				i++;
			}
		} else if ( (ClassName.equalsIgnoreCase("java.util.Hashtable")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.Hashtable")) ) {
				// write table values one per line, sorted by key.
				Hashtable<?,?> H = (Hashtable<?,?>)value;
				
				Vector V = new Vector<>(H.keySet());
				
				Collections.sort(V);

				Enumeration<?> E = V.elements();
						
				int i = 0;
				
				while(E.hasMoreElements()) {
					String hashMapKey = (String)E.nextElement();
					String subKey = String.format("%s (%3d) > %s", key, i, hashMapKey);

					writeSingle(strWriter, subKey, H.get(hashMapKey));
					
					i++;
				}
		} else if ( (ClassName.equalsIgnoreCase("java.util.Properties")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.Properties")) ) {
			// write properties one per line.
			Properties P = (Properties)value;
			
			// Properties are written inline as key and value without recursing. The index is
			// padded the same way as in the other branches.
			Enumeration<?> PNs = P.propertyNames();
			
			int i = 0;
			
			while(PNs.hasMoreElements()) {
				String PN = (String)PNs.nextElement();
				
				strWriter.append(String.format("%s (%3d): >%s< --- >%s<", key, i++, PN, P.getProperty(PN)));
				strWriter.append("\n");
			}
		} else if (ClassName.endsWith("xception")) {
			strWriter.append(String.format("%s: >\n%s<", key, value.toString()));
			
			Exception E = (Exception)value;
			
			StackTraceElement[] ST = E.getStackTrace();
			
			for(int i = 0; i < ST.length; i++) {
				strWriter.append(ST[i].toString());
				strWriter.append("\n");
			}
			
		} else {
			strWriter.append(String.format("%s: >%s<", key, value.toString()));
			strWriter.append("\n");
		}
	}
	

	/**
	 * This method writes an HTML page with the given values as nested tables.
	 * <p>
	 * Relative "../" links are replaced with the base URL.
	 * 
	 * @param strWriter The writer to write to
	 * @param values the values to write
	 * @param baseURL the URL that replaces relative links
	 */
	private void writeHTML(StringWriter strWriter, Object values, String baseURL) {
		// An IOException is swallowed, which can leave the page truncated.
		try {
			strWriter.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN ");
			strWriter.append("\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">");
			strWriter.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" lang=\"en\" xml:lang=\"en\">\n");
			strWriter.append("<head>\n");
			strWriter.append(" <meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\"/>\n");
			strWriter.append("</head>\n");
		
			strWriter.append(" <body>\n");
			
			StringWriter strHTMLWriter = new StringWriter();
			
			writeSingleHTML(strHTMLWriter, values);

			String HTML = strHTMLWriter.toString();
			
			// The pattern is a regex for the literal "../". Every occurrence is replaced, not only
			// those inside links.
			HTML = HTML.replaceAll("\\.\\.\\/", baseURL + "/");
			
			strWriter.append(HTML);
			
			strWriter.append(" </body>\n");
			
			strWriter.append("</html>\n");
			
		} catch (IOException e) {
	
		}
	}

	/**
	 * This method writes a single value as HTML table rows.  This method will recursively call itself
	 * for supported collection of data.
	 * 
	 * @param strWriter The writer to write to
	 * @param value		value to write
	 * @throws IOException 
	 */
	private void writeSingleHTML(StringWriter strWriter, Object value) throws IOException {
		// In HTML a null value produces no row, unlike the text report, which writes ">null<".
		if(value == null) {
			return;
		}
		
		String ClassName = value.getClass().getName();
		String SuperClassName = value.getClass().getSuperclass().getName();
		
		if(value.getClass().isPrimitive()) {
			// write primitive type
			strWriter.append("<tr>");
			strWriter.append("<td>");
			strWriter.append(value.toString());
			strWriter.append("</td>\n");
			strWriter.append("</tr>\n");
		} else if (ClassName.equalsIgnoreCase("java.lang.String")) {
			// write string
			strWriter.append("<tr>");
			strWriter.append("<td>");
			// The value is appended raw with no HTML escaping, so markup inside it is rendered as
			// markup.
			strWriter.append(value.toString());
			strWriter.append("</td>\n");
			strWriter.append("</tr>\n");
		} else if (value.getClass().isArray()) {
			try {
				// write array of objects one per line.
				Object[] A = (Object[]) value;
				
				strWriter.append("<table>");
				
				for(int i = 0; i < A.length; i++) {					
					writeSingleHTML(strWriter, A[i]);
				}
				
				strWriter.append("</table>\n");
				
			} catch (Exception e) {
				log.error("Failed writing array to log", e);
			}
		} else if ( ( ClassName.equalsIgnoreCase("java.util.ArrayList")) ||
				    ( SuperClassName.equalsIgnoreCase("java.util.ArrayList")) ) {
			// write arrayList of objects one per line.
			ArrayList<?> AL = (ArrayList<?>) value;
			
			strWriter.append("<table>");
			
			for(int i = 0; i < AL.size(); i++) {					
				writeSingleHTML(strWriter, AL.get(i));
			}
			
			strWriter.append("</table>\n");
		} else if ( ( ClassName.equalsIgnoreCase("matrix.util.StringList")) ||
				    ( SuperClassName.equalsIgnoreCase("matrix.util.StringList")) ) {
			// write stringList of objects one per line.
			StringList SL = (StringList) value;
			
			strWriter.append("<table>");
			
			for(int i = 0; i < SL.size(); i++) {					
				writeSingleHTML(strWriter, SL.get(i));
			}
			
			strWriter.append("</table>\n");
		} else if ( (ClassName.equalsIgnoreCase("java.util.Vector")) ||
			        (SuperClassName.equalsIgnoreCase("java.util.Vector")) ) {
			// write vector of objects one per line.
			Vector<?> V = (Vector<?>)value;
			
			Enumeration<?> E = V.elements();

            strWriter.append("<table>");

			while(E.hasMoreElements()) {
				writeSingleHTML(strWriter, E.nextElement());
			}
			
			strWriter.append("</table>\n");
		} else if ( (ClassName.equalsIgnoreCase("java.util.HashMap")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.HashMap")) ) {
			// write map values one per line, sorted by key.
			HashMap<?,?> H = (HashMap<?,?>)value;
			
			Vector V = new Vector<>(H.keySet());
			
			Collections.sort(V);

			Enumeration<?> E = V.elements();
					
			int i = 0;

			strWriter.append("<table>");

			// Only the values are emitted, in key order. The keys themselves do not appear in the
			// HTML.
			while(E.hasMoreElements()) {
				String hashMapKey = (String)E.nextElement();

				writeSingleHTML(strWriter, H.get(hashMapKey));
			}
			
			strWriter.append("</table>\n");
		} else if ( (ClassName.equalsIgnoreCase("java.util.Hashtable")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.Hashtable")) ) {
				// write table values one per line, sorted by key.
				Hashtable<?,?> H = (Hashtable<?,?>)value;
				
				Vector V = new Vector<>(H.keySet());
				
				Collections.sort(V);

				Enumeration<?> E = V.elements();
						
				int i = 0;

				strWriter.append("<table>");

				while(E.hasMoreElements()) {
					String hashMapKey = (String)E.nextElement();
					
					writeSingleHTML(strWriter, H.get(hashMapKey));
				}
				
				strWriter.append("</table>\n");
		} else if ( (ClassName.equalsIgnoreCase("java.util.Properties")) ||
				    (SuperClassName.equalsIgnoreCase("java.util.Properties")) ) {
			// write property values one per line.
			Properties P = (Properties)value;
			
			Enumeration<?> PNs = P.propertyNames();
			
			int i = 0;
		
			strWriter.append("<table>");

			while(PNs.hasMoreElements()) {
				String PN = (String)PNs.nextElement();
				
				writeSingleHTML(strWriter, P.getProperty(PN));
			}
			
			strWriter.append("</table>\n");
		} else if (ClassName.endsWith("xception")) {
			strWriter.append("<table>");

			writeSingleHTML(strWriter, value.toString());
			
			Exception E = (Exception)value;
			
			StackTraceElement[] ST = E.getStackTrace();
			
			for(int i = 0; i < ST.length; i++) {
				writeSingleHTML(strWriter, ST[i].toString());
			}
			strWriter.append("</table>\n");
		} else {
			strWriter.append("<table>");
			strWriter.append("<tr>");
			strWriter.append("<td>");
			strWriter.append(value.toString());
			strWriter.append("</td>\n");
			strWriter.append("</tr>\n");
			strWriter.append("</table>\n");
		}
	}
	
	/**
	 * This writes out the current environment
	 * 
	 * @param strWriter The writer to write to
	 * @param context the drContext used to query the Matrix configuration
	 */
    public void writeEnvironmentTrace(StringWriter strWriter, drContext context) {
		//Get the Matrix Environment
        try {
            // Run a "print config" MQL command
            String matrixEnv = context.getResultFromMQLCommand("print config");

            //Dump the environment 
            write(strWriter, "System Propeties", System.getProperties().toString().replace(", ", "\n").replace("{","\n").replace("}","\n"));
            write(strWriter, "System Environment", System.getenv().toString().replace(", ", "\n").replace("{","\n").replace("}","\n"));
            //Total output contains an extra line feed at the end so remove it.
            write(strWriter, "Matrix Environment", "\n" + matrixEnv.substring(0,matrixEnv.length() - 1));

            write(strWriter, "ClassPath from System Properties", System.getProperty("java.class.path"));
            write(strWriter, "ClassPath from System Environment", System.getenv("CLASSPATH"));
      
            // This is the classpath computed by the Matrix environment for the underlying context,
            // which can differ from the JVM classpath.
            write(strWriter, "ClassPath from Matrix Environment", Environment.getComputedClassPath(context.context));
            
            write(strWriter, "Path from Environment", System.getenv("PATH"));
        }catch(Exception e) {
        }
    }
}
