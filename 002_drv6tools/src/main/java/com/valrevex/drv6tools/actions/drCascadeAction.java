/*
 * Handles a cascade selection request and returns a result name chosen by the action parameter. An
 * empty action or "init" stores a JSON top-level list from drCascadeAjaxUtils. "complete" passes
 * this action to completeSelection and maps the operation recorded on it to forward, complete,
 * range or update. Unknown actions or operations give an empty string. A row id from emxTableRowId
 * replaces the objectId parameter, both locally and in the shared parameter map. A
 * drApplicationException becomes "error", with its message and joined stack trace kept for the
 * view.
 */
package com.valrevex.drv6tools.actions;

import com.valrevex.drv6tools.actions.cascade.drCascadeAjaxUtils;
import com.valrevex.drv6tools.actions.common.drBaseAction;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import matrix.db.Context;

public class drCascadeAction extends drBaseAction{

    private static final long serialVersionUID = 8059848852264817703L;
    /**
     * Set only on the init path, from retrieveTopLevelList.
     */
    private String json;
    private String errorMsg;
    /**
     * Holds the joined stack trace, while errorMsg holds only the exception message.
     */
    private String fullErrorMsg;
    private String objectID;
    private String objectTNR;
    private String operationPerformed;
    private String url;
    private String windowType;
    private String refreshTable;

  
  public String execute() throws Exception{     
   try {
    Context ctx = null;
    String jsonString = "";
                
    String action = super.getParameter("action");
    // This local variable, not the field of the same name, carries the id through execute.
    String objectID = super.getParameter("objectId");
    String selectedObjectId = getSelectedObjectId();
    if(selectedObjectId != null && !selectedObjectId.isEmpty()) {
        objectID = selectedObjectId;
        // Writing the selected id back means later reads of objectId through this action's
        // parameter map also return it.
        super.getParameters().put("objectId", objectID);
    }
    
    String drtoolsKey = super.getParameter("drtoolsKey");
    String mode = super.getParameter("mode");
    
    windowType = super.getParameter("windowType");
    refreshTable = super.getParameter("refreshTable");
    
    // Missing parameters become empty strings, so the isEmpty and equalsIgnoreCase checks below
    // and the utility calls never receive null.
    if(action == null)
                    action = "";
                
    if(objectID == null)
                    objectID = "";
                
    if(drtoolsKey == null)
                    drtoolsKey = "";
    
    
    if(mode == null)
                    mode = "";
                
                
    try{

                    ctx = super.getContext();

    }catch(Exception e){
                    // A rethrown drApplicationException is still caught by the outer handler and
                    // turned into "error"; any other exception leaves execute.
                    throw e;
    }
    

    // The comparison ignores case, so "INIT" also takes this path.
    if(action.isEmpty() || action.equalsIgnoreCase("init")){
                    drCascadeAjaxUtils cascadeUtils = new drCascadeAjaxUtils();
        jsonString = cascadeUtils.retrieveTopLevelList(ctx, objectID, drtoolsKey, mode);
        setJson(jsonString);
        return "init";
    }else if(action.equalsIgnoreCase("complete")){
                    drCascadeAjaxUtils cascadeUtils = new drCascadeAjaxUtils();
                    cascadeUtils.completeSelection(ctx, this);
                    // The operation string left on this action by completeSelection picks the
                    // result, ignoring case; for example "ADD" yields "complete", the one name
                    // that differs from its operation.
                    if(getOperationPerformed().equalsIgnoreCase("forward")){
                        return "forward";
                    }else if(getOperationPerformed().equalsIgnoreCase("add")){
                        return "complete";
                    }else if(getOperationPerformed().equalsIgnoreCase("range")){
                        return "range";
                    }else if(getOperationPerformed().equalsIgnoreCase("update")){
                            return "update";
                    }else{
                        return "";
                    } 
                    
    }else{
                    return "";
                    
    }
   }catch (drApplicationException ex) {
        // The full trace and the short message are both stored before returning "error", so the
        // view can show either.
        setFullErrorMsg(drUsefulFunctions.joinStackTrace(ex)); // capture full exception details
        setErrorMsg(ex.getMessage());
        return "error";
                
   }
                
  }
  
    /**
     * Unpacks the pipe-separated emxTableRowId parameter and extracts the objectId.
     * 
     * @return the selected object id, or an empty string if there is none
     */
    private String getSelectedObjectId() {
        String selectedId = "";
        String emxTableRowId = super.getParameter("emxTableRowId");
        if(emxTableRowId != null && !emxTableRowId.isEmpty()) {
            if(emxTableRowId.indexOf("|") != -1) {
                // A limit of -1 keeps trailing empty fields, so "id||" still counts as three
                // values.
                String[] values = emxTableRowId.split("\\|", -1);
                // Three fields give the first one, so "a|b|c" yields "a". Any other count gives
                // the second field, so "x|y" yields "y" and "|p|q|r" yields "p".
                if (values.length == 3) {
                    selectedId = values[0];
                } else {
                    selectedId = values[1];
                }
            } else {
                // A value without a pipe is used whole as the object id.
                selectedId = emxTableRowId;
            }
        }
        return selectedId;
    }
                
  public String getJson() {
                return json;
  }


  public void setJson(String json) {
                this.json = json;
  }


  public String getObjectID() {
                return objectID;
  }
  
  public void setObjectID(String objectID) {
                this.objectID = objectID;
  }


  public String getObjectTNR() {
                return objectTNR;
  }


  public void setObjectTNR(String objectTNR) {
                this.objectTNR = objectTNR;
  }

  public String getOperationPerformed() {
                return operationPerformed;
  }

  public void setOperationPerformed(String operationPerformed) {
                this.operationPerformed = operationPerformed;
  }
  
  public String getErrorMsg(){
    return errorMsg;
  }
  
  public void setErrorMsg(String errorMsg){
    this.errorMsg = errorMsg;
  }
  
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getWindowType() {
        return windowType;
    }

    public void setWindowType(String windowType) {
        this.windowType = windowType;
    }

    public String getRefreshTable() {
        return refreshTable;
    }

    public void setRefreshTable(String refreshTable) {
        this.refreshTable = refreshTable;
    }

    public String getFullErrorMsg() {
        return fullErrorMsg;
    }

    public void setFullErrorMsg(String fullErrorMsg) {
        this.fullErrorMsg = fullErrorMsg;
    }
   
 
 
}
