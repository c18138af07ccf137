/*
 * Struts2 base action that gives subclasses the Matrix Context, the session map and the request
 * parameters. When these have not been injected, they are fetched lazily from the current
 * ActionContext. acceptableParameterName keeps request parameters from binding onto these internal
 * fields. getParameter and getParamtersAsStringArray both read from the same lazily loaded
 * parameters map.
 */
package com.valrevex.drv6tools.actions.common;

import com.matrixone.servlet.Framework;
import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.ParameterNameAware;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.SessionAware;

public class drBaseAction extends ActionSupport implements SessionAware, ParameterNameAware{
  

  private boolean connected;
  
  private Context context;
  
  private Map<String, Object> session;
  
  private Map<String, Object> parameters;
  
  private Map<String, String[]> paramtersAsStringArray;
  
  @Override
  public String execute() throws Exception
  {
    
      
  	return "";
  }
  
  /**
   * Only the first value of a multi-valued parameter is returned. A value that is not a String[]
   * causes a ClassCastException.
   */
  public String getParameter(String name)
  {
    Object paramObj =  getParameters().get(name);
    if(paramObj==null)
      return null;
    else
      return ((String[])paramObj)[0];
  }

  @Override
  public void setSession(Map<String, Object> map)
  {
    this.session = map;
  }
  
  
  /**
   * Validate if the given parameter name is allowed or not.
   * Names that address the action's own context, session or parameter
   * maps are not accepted; every other parameter name is accepted.
   * 
   * @param parameterName
   * @return 
   */
  @Override
  public boolean acceptableParameterName(String parameterName) {
      
     boolean allowedParameterName = true;
     // A null name is accepted.
     if (parameterName != null) {
         String rootName = parameterName;
         // The root is the text before the first '.', '[' or '('. For example, "session.foo" and
         // "context[0]" give "session" and "context" and are rejected, while "contextId" is
         // compared whole and accepted.
         for (int i = 0; i < parameterName.length(); i++) {
             char c = parameterName.charAt(i);
             if (c == '.' || c == '[' || c == '(') {
                 rootName = parameterName.substring(0, i);
                 break;
             }
         }
         rootName = rootName.trim();
         if (rootName.equalsIgnoreCase("context")
                 || rootName.equalsIgnoreCase("session")
                 || rootName.equalsIgnoreCase("parameters")
                 || rootName.equalsIgnoreCase("paramtersAsStringArray")) {
             allowedParameterName = false;
         }
     }
     return allowedParameterName;
  }

  public boolean isConnected(){
  	// The state is only refreshed from the field, so it reflects the Context after getContext or
  	// setContext has run; otherwise the last value given to setConnected is returned.
  	if (context != null){
  		connected = context.isConnected();
  	}
  	return connected;
  } // method isConnected

  public void setConnected(boolean connected) {
  	this.connected = connected;
  } // method setConnected
  
  public Context getContext(){
	  // Whenever a session map is available, the Context is read again from the HTTP session on
	  // every call, which overwrites any value given to setContext.
	  if (getSession() !=null) {
	    HttpServletRequest request = ServletActionContext.getRequest();
	    HttpSession httpSession = request.getSession();    
	    context = Framework.getContext(httpSession);
	  }
    
    return context;
  } // method getContext

  public void setContext(Context context) {
    this.context = context;
  }
  

  /**
   * Get the parameters whose values are string arrays.
   * Parameters of any other type are skipped; the result is cached.
   * 
   * @return 
   */
  public Map<String, String[]> getParamtersAsStringArray() {
      if (paramtersAsStringArray == null){
          // Built once from the parameters present at that time; later changes to the parameters
          // map are not reflected.
          paramtersAsStringArray = new HashMap<String, String[]>();
          for (Map.Entry<String, Object> entry : getParameters().entrySet())
          {
              try
              {
                  // A null value passes the cast and is stored as a null entry.
                  paramtersAsStringArray.put(entry.getKey(), (String[])entry.getValue());
              }
              catch (ClassCastException e){
                  //Do nothing
              }
          }     
      }
      return paramtersAsStringArray;
  }

  
  public Map<String, Object> getParameters() {
      if (parameters == null) {
          parameters = ActionContext.getContext().getParameters();
      }
      return parameters;
  }

  public void setParameters(Map<String, Object> parameters) {
      this.parameters = parameters;
  }

  public Map<String, Object> getSession() {
      if (session ==null) {
          session = ActionContext.getContext().getSession();
      }
      return session;
  }
  
}
