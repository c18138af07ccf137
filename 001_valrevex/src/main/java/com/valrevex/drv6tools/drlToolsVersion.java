/*
 * Returns a fixed version string that is built into getVersionDetails.
 */
package com.valrevex.drv6tools;

public class drlToolsVersion {
	
	public static String getVersionDetails (){
		return "2011x.1.1";
	}
}
