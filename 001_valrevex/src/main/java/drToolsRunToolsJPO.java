/*
 * Trigger entry points that forward each call to the drv6tools drlToolsEnoviaObject. Each method
 * builds a new helper from the given context, then passes the context, the raw argument array and
 * a null third argument to the helper method of the same name. It returns the helper's int result
 * unchanged. The try and catch only rethrow, so helper exceptions reach the caller exactly as
 * thrown. mxMain only checks the context connection and returns 0.
 */
import com.valrevex.drv6tools.drlToolsEnoviaObject;

import matrix.db.Context;

// JPO used to execute Java code from Matrix
public class drToolsRunToolsJPO
{
  //
  // throw an exception if anything other than a 3DX client is used
  //
  public int mxMain(Context context, String[] args)
    throws Exception
  {
    // check if this is a 3DX client
    if(!context.isConnected())
      throw new Exception("not supported on desktop client");
    return 0;
  }

  public int RunTypeCheckTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      // A new helper is built per trigger call, so no state is kept between trigger invocations.
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      // The third argument is always null in these wrappers; the args array is passed through
      // unparsed.
      return drlToolsEnoviaObject.RunTypeCheckTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      // Rethrowing the same exception keeps its type and stack trace, the same as having no catch
      // at all.
      throw ex;
    }
  }

  public int RunTypeOverrideTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      // Override triggers take the same path as check and action triggers; only the helper method
      // differs.
      return drlToolsEnoviaObject.RunTypeOverrideTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public int RunTypeActionTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunTypeActionTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public int RunAttributeActionTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunAttributeActionTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public int RunPolicyActionTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunPolicyActionTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  public int RunRelationshipActionTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      // Relationship triggers use the same context-and-args form as the type triggers.
      return drlToolsEnoviaObject.RunRelationshipActionTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same pattern, routed to the attribute check handler.
   */
  public int RunAttributeCheckTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunAttributeCheckTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same pattern, routed to the policy check handler.
   */
  public int RunPolicyCheckTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunPolicyCheckTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

  /**
   * Same pattern, routed to the relationship check handler.
   */
  public int RunRelationshipCheckTrigger(Context context, String[] args)
    throws Exception
  {
    try
    {
      drlToolsEnoviaObject drlToolsEnoviaObject = new drlToolsEnoviaObject(context);
      return drlToolsEnoviaObject.RunRelationshipCheckTrigger(context, args, null);
    }
    catch (Exception ex)
    {
      throw ex;
    }
  }

}
