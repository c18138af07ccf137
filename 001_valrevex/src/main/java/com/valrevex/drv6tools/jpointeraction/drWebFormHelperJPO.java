/*
 * Fills a form field's range from an MQL query named in the field settings. Each result line is
 * split on the "drRangeDelimiter" setting, and the parts at the configured return and display
 * indexes become parallel "field_choices" and "field_display_choices" lists, so position n in one
 * list matches position n in the other.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.StringList;

public class drWebFormHelperJPO {

	
	   public static Object rangeFromQuery(Context context, String[] args) throws Exception 
       {
             HashMap programMap = (HashMap) JPO.unpackArgs(args);
             HashMap paramMap = (HashMap) programMap.get("paramMap");
             HashMap fieldMap = (HashMap) programMap.get("fieldMap");
             HashMap fieldSettingsMap = (HashMap) fieldMap.get("settings");
             
             drContext drcontext = new drContext(context);

             String objectId = (String) paramMap.get("objectId ");
             String relId = (String) paramMap.get("relId ");
             String languageStr = (String) paramMap.get("languageStr");
             
      	     drcontext.getResultFromMQLCommand("list env");
             
      		 String mqlQuery = (String) fieldSettingsMap.get("drRangeQuery");
             
             String mqlDelimiter = (String) fieldSettingsMap.get("drRangeDelimiter");
             
             String returnValueIndexStr = (String) fieldSettingsMap.get("drRangeReturnValueIndex");
             String displayValueIndexStr = (String) fieldSettingsMap.get("drRangeDisplayValueIndex");
             
             // Missing or non-numeric index settings make parseInt throw before the query runs.
             int returnValueIndex = Integer.parseInt(returnValueIndexStr);
             int displayValueIndex = Integer.parseInt(displayValueIndexStr);

             // Run MQL Query
             ArrayList<String> resultFromMQLCommandAsList = drcontext.getResultFromMQLCommandAsList(mqlQuery);
             
             HashMap tempMap = new HashMap();
             
             // Represents the  range values
             StringList fieldRangeValues= new StringList();

             // Represents the range display values
             StringList fieldDisplayRangeValues= new StringList();

             for (String  mqlResult : resultFromMQLCommandAsList) {

            	 // Split the result using the provided delimiter
            	 ArrayList<String> results = new ArrayList<String>();
           		 // String.split takes a regular expression, and a bare "|" would split between
           		 // every character, so it is escaped; after the first line the variable already
           		 // holds the escaped form.
           		 if (mqlDelimiter.equals("|")) {
           			 mqlDelimiter = "\\|";
           		 }
            	 // A limit of -1 keeps trailing empty parts, so "a|b|" gives three parts and index
            	 // 2 is the empty string; an index beyond the parts count throws.
            	 results.addAll(Arrays.asList(mqlResult.split(mqlDelimiter, -1)));

            	 String displayValue  = results.get(displayValueIndex);
            	 String returnValue = results.get(returnValueIndex);

            	 fieldRangeValues.add(returnValue);
            	 fieldDisplayRangeValues.add(displayValue);

             }
             // Now set the field range and range display values in the tempMap container
             tempMap.put("field_choices", fieldRangeValues);
             tempMap.put("field_display_choices", fieldDisplayRangeValues);

             return tempMap;
       }

}
