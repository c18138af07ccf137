/*
 * Hands out sequential, zero-padded numbers from the eService Next Number attribute of a generator
 * object. The retry count and delay are not fixed; they come from the dreServiceObjectGenerator
 * passed in. Each attempt locks the object through MQL, reads the value, stores the value plus one
 * with the same width through the setter and Update(), and unlocks. The caller gets the value that
 * was read, not the incremented one. getNextNameLength reports the width of a given generator's
 * stored value.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class dreServiceNumberGenerator
         extends drBusinessObject
{
  public static final String DRLTOOLS_CODE_TYPE_NAME = "eService Number Generator";

  public dreServiceNumberGenerator(drContext drContextObj, String sType, String sName, String sRevision,
                                   String sVault)
      throws MatrixException
  {
    super(drContextObj, sType, sName, sRevision, sVault);
  }

  public dreServiceNumberGenerator(drContext drContextObj, String sName, String sRevision)
      throws MatrixException
  {
    // Fills in the generator type name and the fixed vault "eService Administration".
    super(drContextObj, DRLTOOLS_CODE_TYPE_NAME, sName, sRevision, "eService Administration");
  }

  public dreServiceNumberGenerator(drContext drContextObj, String objectId)
      throws MatrixException
  {
    super(drContextObj, objectId);
  }

  public dreServiceNumberGenerator(drContext drContextObj, BusinessObjectWithSelect sBusinessObject)
      throws MatrixException, drApplicationException
  {
    super(drContextObj, sBusinessObject);
  }

  public dreServiceNumberGenerator(drContext drContextObj, drBusinessObject drBaseObject)
  {
    super(drContextObj, drBaseObject);
  }

  public void seteServiceNextNumber(String value)
      throws drApplicationException
  {
    setValue("eService Next Number", value);
  }

  public String geteServiceNextNumber()
      throws drApplicationException
  {
    return getValue("eService Next Number");
  }

  public String getNextNumber(dreServiceObjectGenerator drObjectGeneratorObj)
      throws drApplicationException
  {
    String newNumber = "";
    String currentNumber = "";
    String errorMsg = "";
    int retryCount, sleepPeriod;
    int count = 0;
    boolean opened = false;

    try
    {
      // A retry count that cannot be read or parsed is logged and set to 0, which still allows one
      // attempt because the loop runs at least once.
      retryCount = Integer.parseInt(drObjectGeneratorObj.geteServiceRetryCount());
    }
    catch (NumberFormatException e)
    {
      log.error("Problem getting " + drObjectGeneratorObj.getTNR() + " retry count :" + e.getMessage(), e);
      retryCount = 0;
    }
    catch (drApplicationException e)
    {
      log.error(e.getMessage(), e);
      retryCount = 0;
    }
    try
    {
      // A delay that cannot be read falls back to 0 without logging, so retries then follow each
      // other at once.
      sleepPeriod = Integer.parseInt(drObjectGeneratorObj.geteServiceRetryDelay());
    }
    catch (NumberFormatException e)
    {
      sleepPeriod = 0;
    }
    catch (drApplicationException e)
    {
      sleepPeriod = 0;
    }

    do
    {
      BusinessObject numBusObj = null;
      try
      {
        numBusObj = getBusinessObject();
        if (!numBusObj.isOpen())
        {
          numBusObj.open(drContext().context);
          opened = true;
        }
        String mql = "lock bus " + numBusObj.getObjectId();
        drContext().executeMQLCommand(mql);
        try
        {
          currentNumber = geteServiceNextNumber();
          int currentNum = Integer.parseInt(currentNumber);
          // For example, a stored "0007" gives "%04d" and the new value "0008", while "0007" is
          // what the caller receives.
          String format = "%0" + currentNumber.length() + "d";
          int newNum = currentNum + 1;
          newNumber = String.format(format, newNum);
          // The set and Update() both run before the unlock in the finally block, so the change is
          // made while the lock is held.
          seteServiceNextNumber(newNumber);
          Update();
        }
        finally
        {
          numBusObj.unlock(drContext().context);
        }
        break;
      }
      catch (MatrixException e)
      {
        errorMsg += Integer.toString(count) + ")" + e.toString() + "\n";
        // Cleared so that a number read in an attempt that then failed is not handed out without
        // the stored value having moved on.
        currentNumber = "";
      }
      finally
      {
        if (opened && (numBusObj != null))
        {
          try
          {
            numBusObj.close(drContext().context);
          }
          catch (MatrixException ex)
          {
            log.error(ex.getMessage(), ex);
          }
        }
      }
      try
      {
        Thread.sleep(sleepPeriod);
      }
      catch (InterruptedException e)
      {
        log.error(e.getMessage(), e);
      }
      // With a retry count of 2, count takes the values 0, 1 and 2, giving at most three attempts;
      // with 0, only one.
      count++;
    }
    while (count <= retryCount);


    // The stored value is the number to hand out; the incremented one is kept for the next call
    if (currentNumber.isEmpty())
    {
      throw new drApplicationException("Failed to generate the next number: " + errorMsg);
    }


    return currentNumber;
  }

  /**
   * Reads the generator passed in, not this object, and returns 0 when that generator is null or
   * its value is empty.
   */
  public int getNextNameLength(dreServiceNumberGenerator drNumberGeneratorObj)
      throws drApplicationException
  {
    int eServiceNextNumberLength = 0;

    if (drNumberGeneratorObj != null)
    {
      String eServiceNextNumber = drNumberGeneratorObj.geteServiceNextNumber();
      if ((eServiceNextNumber != null) && !eServiceNextNumber.isEmpty())
      {
        eServiceNextNumberLength = eServiceNextNumber.length();
      }
    }
    return eServiceNextNumberLength;
  }

}
