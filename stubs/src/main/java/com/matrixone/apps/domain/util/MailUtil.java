/* Stand-in for the ENOVIA API class com.matrixone.apps.domain.util.MailUtil, written for this project from its callers. */
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class MailUtil {

	/** The server URL for links in notifications: environment variable MX_BASE_URL, else the local server. */
	public static String getBaseURL(Context context) throws FrameworkException {
		String url = context.getSession().getEnv("MX_BASE_URL");
		return url != null && !url.isEmpty() ? url : "http://localhost:8080/3dspace";
	}
}
