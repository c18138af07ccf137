/*
 * Generates JavaScript client stubs for a Java class named by a dotted class path. The class is
 * loaded by reflection on first use, and each public method it declares becomes a JavaScript
 * function on an object named after the last segment of the path. Each function forwards its
 * arguments to drAjaxBase.main. The class, its methods, its instance and the service name are
 * cached in fields the first time they are read, and setters can supply any of them beforehand.
 * The service path must be set, through the constructor or setServicePath, before any lazy getter
 * runs, because each of them derives its value from it.
 */
package com.valrevex.drv6tools.actions.common;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.logging.Level;
import java.util.logging.Logger;

public class drAjaxMethodBuilder {

    private String serviceName;
    private Class oClass;
    private Object classInstance;
    private Method[] classMethods;
    
    private String convertClassToString;
    private String servicePath;

    public drAjaxMethodBuilder(){
      
    }
    public drAjaxMethodBuilder(String servicePath){
        this.servicePath = servicePath;
    }
    
    
    
    
    /**
     * Turns parameter types into placeholder names, arg0, arg1 and so on, skipping
     * matrix.db.Context, which the client never sends. The index counts every parameter, so the
     * names can have gaps: for (Context, String, String) the result is "arg1,arg2". Types that are
     * not a Class, such as generic parameter types, are never treated as a Context.
     */
    public String getParametersAsList(Type[] parameters){
        String parameterList ="";
        if (parameters.length > 0) {
            StringBuilder paramList = new StringBuilder();
                    
            for (int i = 0; i < parameters.length; i++) {
                Type parameterType = parameters[i];
                String parameterName = (parameterType instanceof Class) ? ((Class)parameterType).getName() : parameterType.toString();
                //Context parameters are left out of the argument list
                if (!parameterName.equalsIgnoreCase("matrix.db.Context")){
                    // The name uses the loop index i rather than a count of kept parameters, which
                    // is what leaves the gaps for skipped Context positions.
                    String paramName = "arg" +i;
                    paramList.append(paramName);
                    paramList.append(",");

                }
            }
            // A non-empty list always ends with a comma at this point, so this trims the last
            // comma; when every parameter was a Context the builder is empty and the result stays
            // "".
            if (paramList.toString().endsWith(",")){
              parameterList = paramList.substring(0, paramList.length() - 1);
            }
        }       
        
        return parameterList;
    }
    
    
    
    
    
    /**
     * For servicePath "a.b.Svc" and a public method foo(Context, String), this emits
     * Svc.foo=function(arg1,functionCall){
     * drAjaxBase.main(Svc.actionURL,'a.b.Svc','foo',[arg1],'UTF-8',functionCall,true);} with a
     * line separator before and after it.
     */
    public String ClassToString(){
        StringBuilder classAsStringBuilder = null;
        String methodName;
        
        // getClassMethods comes from getDeclaredMethods, so inherited methods are never emitted;
        // private, protected and package-private methods are filtered out below.
        if (this.getClassMethods().length > 0 ){
            classAsStringBuilder = new StringBuilder();
                for (int i = 0; i < this.getClassMethods().length; i++) {
                    
                    Method method = this.getClassMethods()[i];
                    methodName = method.getName();
                    
                    //Get the publicly accessable methods from the given object
                    
                    if(Modifier.isPublic(method.getModifiers())){

                    Type[] methodParameters = getMethodParameters(method);
                    String paramsAsList=  this.getParametersAsList(methodParameters);
                                       
                    //Emit a JavaScript function that forwards its arguments to drAjaxBase.main
                   String mainParams =  paramsAsList.isEmpty() ? "functionCall" : paramsAsList + ",functionCall";
                    
                     classAsStringBuilder.append(System.getProperty("line.separator"));
                     classAsStringBuilder.append(getServiceName());
                     classAsStringBuilder.append(".");
                     classAsStringBuilder.append(methodName);
                     classAsStringBuilder.append("=");
                     classAsStringBuilder.append("function");
                     classAsStringBuilder.append("(");
                     classAsStringBuilder.append(mainParams);
                     classAsStringBuilder.append(")");
                     classAsStringBuilder.append("{");
                     classAsStringBuilder.append(System.getProperty("line.separator"));
                     classAsStringBuilder.append("drAjaxBase.main");
                     classAsStringBuilder.append("(");
                     classAsStringBuilder.append(getServiceName());
                     classAsStringBuilder.append(".actionURL");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append(getServicePath());
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append(methodName);   //<function name>
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("[");
                     // These are the same placeholder names as in the function signature, so the
                     // JavaScript arguments are passed through to drAjaxBase.main in declaration
                     // order.
                     classAsStringBuilder.append(paramsAsList);   //list of parameters
                     classAsStringBuilder.append("]");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append("UTF-8");
                     classAsStringBuilder.append("'");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("functionCall");
                     classAsStringBuilder.append(",");
                     classAsStringBuilder.append("true");
                     classAsStringBuilder.append(");");
                     classAsStringBuilder.append("}");
                     classAsStringBuilder.append(System.getProperty("line.separator"));
                    }                
               }                
        }
           return classAsStringBuilder.toString();
       }        
    
    public String getServiceName() {
        
        // The name is computed once and cached; for "com.x.Svc" it becomes "Svc". A path without a
        // dot leaves it null unless setServiceName was called.
        if (serviceName == null){
             if(getServicePath() !=null) {
                 if (getServicePath().contains(".")){
                    String[] tmp = getServicePath().split("\\.");
                       
                    if (tmp.length > 0){
                        serviceName = tmp[tmp.length -1];
                    }
                    
              }
           }
        }
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public Class getoClass() {
        if (oClass == null){
            try {
                // On ClassNotFoundException the field stays null, so each later call tries the
                // lookup again and logs again.
                oClass = Class.forName(servicePath);
            } catch (ClassNotFoundException ex) {
                Logger.getLogger(drAjaxMethodBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return oClass;
    }

    public void setoClass(Class oClass) {
        this.oClass = oClass;
    }


    public Method[] getClassMethods() {
        if (classMethods == null){
            if (getoClass() !=null){
                // Cached after the first successful load; while the class cannot be loaded this
                // returns null.
                classMethods = getoClass().getDeclaredMethods();
            }
        }
        return classMethods;
    }

    public void setClassMethods(Method[] classMethods) {
        this.classMethods = classMethods;
    }
    
    public String getConvertClassToString() {
        return convertClassToString;
    }

    public void setConvertClassToString(String convertClassToString) {
        this.convertClassToString = convertClassToString;
    }

    public String getServicePath() {
        return servicePath;
    }

    public void setServicePath(String servicePath) {
        this.servicePath = servicePath;
    }
    
    public Object getClassInstance() {
        if (classInstance == null){
            
            try {
                // newInstance needs an accessible no-argument constructor; if instantiation fails,
                // the error is logged and null is returned.
                classInstance = getoClass().newInstance();
                
            } catch (InstantiationException ex) {
                Logger.getLogger(drAjaxMethodBuilder.class.getName()).log(Level.SEVERE, null, ex);
            } catch (IllegalAccessException ex) {
                Logger.getLogger(drAjaxMethodBuilder.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return classInstance;
    }

    public void setClassInstance(Object classInstance) {
        this.classInstance = classInstance;
    }
    
    public Type[] getMethodParameters(Method method){
        // Generic types are returned, so a parameter such as List<String> reaches
        // getParametersAsList as a ParameterizedType and is named by its toString.
        return method.getGenericParameterTypes();
    }
    
}
