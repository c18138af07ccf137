/*
 * Hands out sequential, zero-padded numbers kept in the counter object's VPLMsys/AutoNamingValue
 * attribute. getNextNumber opens the object if needed, locks it through MQL, reads the value, adds
 * one while keeping its width, writes the result through both MQL and setValue, and then unlocks.
 * On a MatrixException it waits 10 ms and tries again, up to three attempts in all. The number it
 * returns is the new, incremented value. getNextNameLength reports the width of the current value.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drVPLMCounter
    extends drBusinessObject
{
  public static final String DRLTOOLS_CODE_TYPE_NAME = "VPLMCounter";

  public drVPLMCounter(drContext drContextObj, String sType, String sName, String sRevision,
                       String sVault)
      throws MatrixException
  {
    super(drContextObj, sType, sName, sRevision, sVault);
  }

  public drVPLMCounter(drContext drContextObj, String sName, String sRevision)
      throws MatrixException
  {
    // Fills in the counter type name and the fixed vault "vplm", so a caller only gives the name
    // and revision.
    super(drContextObj, DRLTOOLS_CODE_TYPE_NAME, sName, sRevision, "vplm");
  }

  public drVPLMCounter(drContext drContextObj, String objectId)
      throws MatrixException
  {
    super(drContextObj, objectId);
  }

  public drVPLMCounter(drContext drContextObj, BusinessObjectWithSelect sBusinessObject)
      throws MatrixException, drApplicationException
  {
    super(drContextObj, sBusinessObject);
  }

  public drVPLMCounter(drContext drContextObj, drBusinessObject drBaseObject)
  {
    super(drContextObj, drBaseObject);
  }

  public void setAutoNamingValue(String value) throws
      drApplicationException
  {
    setValue("VPLMsys/AutoNamingValue", value);
  }

  public String getAutoNamingValue() throws
      drApplicationException
  {
    return getValue("VPLMsys/AutoNamingValue");
  }

  public String getNextNumber()
      throws drApplicationException
  {
    String newNumber = "";
    String currentNumber = "";
    String errorMsg = "";
    int sleepPeriod = 10; // Milliseconds
    int retryCount = 2;
    int count = 0;
    // Set when an attempt opens the object itself, so the finally block closes the object only in
    // that case.
    boolean opened = false;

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
        // Taking the lock before the read means another session holding the lock cannot read and
        // write the same value in between.
        String mql = "lock bus " + numBusObj.getObjectId();
        drContext().executeMQLCommand(mql);
        try
        {
          currentNumber = getAutoNamingValue();
          // A value that is not a number throws NumberFormatException. The MatrixException handler
          // does not catch it, so it leaves the method at once without a retry.
          int currentNum = Integer.parseInt(currentNumber);
          // The width comes from the current text. For example, "0099" gives "%04d", so the result
          // is "0100"; "99" gives "%02d", so the result is "100" and the width grows.
          String format = "%0" + currentNumber.length() + "d";
          int newNum = currentNum + 1;
          newNumber = String.format(format, newNum);
          // Writes the padded number through MQL while the lock is held, then the same padded
          // string through setValue, so the cached and stored values keep the same padding.
          mql = "mod bus " + numBusObj.getObjectId() + " 'VPLMsys/AutoNamingValue' " + newNumber;
          drContext().executeMQLCommand(mql);
          setAutoNamingValue(newNumber);
        }
        finally
        {
          // The unlock runs even when parsing or writing fails, so the lock is not left on the
          // object.
          numBusObj.unlock(drContext().context);
        }
        // A successful attempt leaves the loop here and skips the sleep below.
        break;
      }
      catch (MatrixException e)
      {
        // Gathers one numbered line per failed attempt, for example "0)..." then "1)...", for the
        // final error message.
        errorMsg += Integer.toString(count) + ")" + e.toString() + "\n";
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
      // count takes the values 0, 1 and 2 while the check below passes, which allows at most three
      // attempts.
      count++;
    }
    while (count <= retryCount);


    // newNumber is still empty only if no attempt reached the format step.
    if (newNumber.isEmpty())
    {
      throw new drApplicationException("Failed to generate the next number: " + errorMsg);
    }

    return newNumber;
  }

  public int getNextNameLength()
      throws drApplicationException
  {
    int AutoNamingValueLength = 0;
    String autoNamingValue = getAutoNamingValue();
    // A null or empty value gives a length of 0.
    if ((autoNamingValue != null) && !autoNamingValue.isEmpty())
    {
      AutoNamingValueLength = autoNamingValue.length();
    }
    return AutoNamingValueLength;
  }


}
