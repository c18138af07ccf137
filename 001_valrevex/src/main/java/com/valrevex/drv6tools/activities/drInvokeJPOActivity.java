/*
 * Runs a configured JPO method as one activity step. The program name, function name and three
 * argument strings are stored as attributes on the activity object and are read through the parsed
 * getters at run time. runActions records the run-on object, calls InvokeJPO with the objects it
 * carries, and then returns whatever the base activity's runActions returns. InvokeJPO can wrap
 * the call in a pushed context, which it pops again in a finally block, and it reports failures as
 * drApplicationException.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drToolsRunOnObject;
import com.valrevex.drv6tools.drlToolsActivityReturnTypesEnum;
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class drInvokeJPOActivity extends drToolsActivityObject {

    /**
     * Type and attribute names are looked up from drConstants by key when the class loads, and
     * each getter and setter below goes through one of these names.
     */
    public static String DRLTOOLS_CODE_TYPE_NAME    = drConstants
                                                            .getValue("drV6Tools.type.InvokeJPOActivity");
    public static String ATTRIBUTE_NAME_DRL_PROGRAM_NAME         = drConstants
            .getValue("drV6Tools.attribute.drlProgramName");
    public static String ATTRIBUTE_NAME_DRL_FUNCTION_NAME          = drConstants
            .getValue("drV6Tools.attribute.drlFunctionName");
    public static String ATTRIBUTE_NAME_DRL_ARG_1          = drConstants
            .getValue("drV6Tools.attribute.drlArg1");
    public static String ATTRIBUTE_NAME_DRL_ARG_2          = drConstants
            .getValue("drV6Tools.attribute.drlArg2");
    public static String ATTRIBUTE_NAME_DRL_ARG_3          = drConstants
            .getValue("drV6Tools.attribute.drlArg3");
    public static String ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT= drConstants
            .getValue("drV6Tools.attribute.drlUseShadowAgent");
    

    /**
     * Each constructor only forwards to the matching drToolsActivityObject constructor, because
     * the activity keeps no instance state of its own.
     */
    public drInvokeJPOActivity(drlToolsEnoviaObject drToolsEnoviaObject,
            BusinessObjectWithSelect boSelect) throws MatrixException, drApplicationException {
        super(drToolsEnoviaObject, boSelect);
    }

    public drInvokeJPOActivity(drlToolsEnoviaObject drToolsEnoviaObject, drBusinessObject drBusObj) {
        super(drToolsEnoviaObject, drBusObj);
    }

    public drInvokeJPOActivity(drlToolsEnoviaObject drToolsEnoviaObject, String type, String name,
            String rev, String vault) throws MatrixException {
        super(drToolsEnoviaObject, type, name, rev, vault);
    }

    public drInvokeJPOActivity(drlToolsEnoviaObject drToolsEnoviaObject, String oid) throws MatrixException {
        super(drToolsEnoviaObject, oid);
    }
    
    public drInvokeJPOActivity(drlToolsEnoviaObject drToolsEnoviaObject) {
        super(drToolsEnoviaObject);
    }

    /**
     * Read through getParsedValue rather than a plain getter, so the stored text is parsed before
     * use; the function name and the three arguments are read the same way.
     */
    public String getProgramName() throws drApplicationException, MatrixException {
        return getParsedValue(ATTRIBUTE_NAME_DRL_PROGRAM_NAME);
    }
    
    public void setProgramName(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_PROGRAM_NAME, value);
    }
    
    public String getFunctionName() throws drApplicationException, MatrixException {
        return getParsedValue(ATTRIBUTE_NAME_DRL_FUNCTION_NAME);
    }
    
    public void setFunctionName(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_FUNCTION_NAME, value);
    }
    
    public String getArg1() throws drApplicationException, MatrixException {
        return getParsedValue(ATTRIBUTE_NAME_DRL_ARG_1);
    }
    
    public void setArg1(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ARG_1, value);
    }
    
    public String getArg2() throws drApplicationException, MatrixException {
        return getParsedValue(ATTRIBUTE_NAME_DRL_ARG_2);
    }
    
    public void setArg2(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ARG_2, value);
    }
    
    public String getArg3() throws drApplicationException, MatrixException {
        return getParsedValue(ATTRIBUTE_NAME_DRL_ARG_3);
    }
    
    public void setArg3(String value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_ARG_3, value);
    }
    
    /**
     * Read with getValueAsBoolean. InvokeJPO reads it twice: once to decide whether to push a
     * context and again in its finally block to decide whether to pop it.
     */
    public boolean getUseShadowAgent() throws drApplicationException, MatrixException {
        return getValueAsBoolean(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT);
    }
    
    public void setUseShadowAgent(boolean value) throws drApplicationException {
        setValue(ATTRIBUTE_NAME_DRL_USE_SHADOW_AGENT, value);
    }

    @Override
    public drlToolsActivityReturnTypesEnum runActions(drToolsRunOnObject runOnObject) throws MatrixException, drApplicationException {
        // The run-on object is stored on the activity before InvokeJPO runs, so it is already set
        // while the attribute getters are evaluated.
        this.setCurrentRunOnObject(runOnObject);
        InvokeJPO(
            runOnObject.getSourceObject(),
            runOnObject.getParentObject(),
            runOnObject.getCurrentObject(),
            runOnObject.getRelationship(),
            runOnObject.getToObject(),
            runOnObject.getFromObject());
        // This is reached only when InvokeJPO returns without throwing, and the step's result
        // comes from the base class.
        return super.runActions(runOnObject);
    }
    
    /**
     * Of the parameters, only currentObject is read. The JPO gets a four-element String array
     * holding the current object's ID followed by the parsed arg1, arg2 and arg3, in that order.
     */
    public void InvokeJPO(
            drBusinessObject sourceObject,
            drBusinessObject parentObject, 
            drBusinessObject currentObject, 
            drRelationshipObject relationship, 
            drBusinessObject toObject, 
            drBusinessObject fromObject) throws drApplicationException {
        try {
            // When the flag is true, PushContext runs before the call, and the finally block below
            // pops the context even if the invoke throws.
            if (getUseShadowAgent()) {            
                drContext().PushContext();    
            }
            try {
                String[] jpoArgs = new String[4];
                jpoArgs[0] = currentObject.getObjectID();
                jpoArgs[1] = getArg1();
                jpoArgs[2] = getArg2();
                jpoArgs[3] = getArg3();
                // null is passed as the program's constructor arguments, and the named function
                // receives jpoArgs.
                JPO.invoke(drContext().context, getProgramName(), null, getFunctionName(), jpoArgs);                                    
            }
            catch (drApplicationException ex) {
                // Rethrown unchanged, so it is not wrapped a second time by the general catch
                // below.
                throw ex;
            }
            catch (Exception ex) {
                // Any other exception is wrapped with its message. This includes a
                // NullPointerException from a null currentObject and a MatrixException from a
                // getter or from JPO.invoke.
                throw new drApplicationException("Problem occured running Invoke JPO: " + ex.getMessage(), ex);
            }
            finally {
                if (getUseShadowAgent()) {
                    drContext().PopContext();    
                }
            }
        }
        catch (MatrixException ex) {
            // Handles a MatrixException raised outside the inner try, such as one from reading the
            // shadow agent flag at the start or in the finally block.
            throw new drApplicationException("Problem occured running Invoke JPO: " + ex.getMessage(), ex);
        }
     }    
    
}
