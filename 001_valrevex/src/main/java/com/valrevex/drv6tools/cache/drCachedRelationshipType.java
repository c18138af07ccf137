/*
 * Keeps a relationship type together with the modified value read for it when it was built, so a
 * cache can later ask whether its copy is still current. The value comes from an MQL print command
 * run through the context. checkNotUpdated reruns that command and compares the two results
 * ignoring case, and getLastCheckTime reports when the caller last checked.
 */
package com.valrevex.drv6tools.cache;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipType;
import com.valrevex.drv6tools.debug.drLogger;

import matrix.util.MatrixException;

import org.apache.log4j.Logger;

class drCachedRelationshipType extends drRelationshipType
{
    /**
     * Starts at construction time; each getLastCheckTime call returns the stored time and then
     * resets it to now, so a second call soon after returns roughly the time of the first.
     */
    private                 long      lastCheckTime           = System.currentTimeMillis();
    private                 String    printModifiedMQLCommand;
    private                 String    modifiedDateValue;

    protected final Logger log = drLogger.getLogger(getClass());

    drCachedRelationshipType(final drContext drContext, final String name) throws drApplicationException, MatrixException
    {
        super(drContext,name);
        // Runs after super(...) because the MQL command is built from getName(); the result stays
        // fixed as the baseline for later checks.
        this.modifiedDateValue = getModified(drContext);
    }

    long getLastCheckTime()
    {
        final long lastCheckTimeVal = lastCheckTime;
        lastCheckTime=System.currentTimeMillis();
        return lastCheckTimeVal;
    }

    String getModifiedDateValue()
    {
        return modifiedDateValue;
    }

    String getPrintModifiedMQLCommand()
    {
        if (null == printModifiedMQLCommand)
        {
            printModifiedMQLCommand = "print relationship '" + getName() +"' select modified dump |";
        }
        return printModifiedMQLCommand;
    }

    private String getModified(final drContext context) throws drApplicationException, MatrixException
    {
        return context.getResultFromMQLCommand(getPrintModifiedMQLCommand());
    }

    /**
     * A MatrixException returns false, so a failed lookup makes the caller treat the entry as
     * modified instead of throwing.
     */
    boolean checkNotUpdated(final drContext context) throws drApplicationException
    {
        try
        {
            final String modified = getModified(context);

            if (modified.equalsIgnoreCase(getModifiedDateValue()))
            {
                return true;
            }

            log.debug(getName() + " has been modified");
            return false;
        }
        catch(final MatrixException ex)
        {
            log.debug("Failed to retrieve modified date value. Error:" + ex.getMessage(), ex);
            return false;
        }
    }
}
