/*
 * Produces a formatted date string either from a keyword such as now, a weekday name or
 * dayofmonth,N, or from a date attribute read from the object that getSource selects. A read
 * string is parsed with the context's date format for its locale, optionally shifted by the
 * configured minute, hour, day, month and year amounts, and written out with the configured
 * pattern. The static overloads hold the parse, shift and format steps so they can run without an
 * element instance; the instance overloads feed them this element's attribute values. Blank or
 * unparseable input yields an empty string rather than an error.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.eMatrixDateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.DateFormatUtil;
import matrix.util.MatrixException;

import org.apache.log4j.Logger;

public class drCopyValuesElementDateValue extends drCopyValuesElementObject 
{
	
	public static String DRLTOOLS_CODE_TYPE_NAME = drConstants.getValue("drV6Tools.type.CopyValuesElementDateValue");
	/**
	 * Names of this element's attributes holding the offset switch, the five offset amounts and
	 * the output pattern; each is resolved from drConstants when the class loads.
	 */
	public static String ATTRIBUTE_NAME_DRL_CALCULATE_OFFSET = drConstants.getValue("drV6Tools.attribute.drlCalculateOffset");
	public static String ATTRIBUTE_NAME_DRL_ADD_MINUTES = drConstants.getValue("drV6Tools.attribute.drlAddMinutes");
	public static String ATTRIBUTE_NAME_DRL_ADD_HOURS = drConstants.getValue("drV6Tools.attribute.drlAddHours");
	public static String ATTRIBUTE_NAME_DRL_ADD_DAYS = drConstants.getValue("drV6Tools.attribute.drlAddDays");
	public static String ATTRIBUTE_NAME_DRL_ADD_MONTHS = drConstants.getValue("drV6Tools.attribute.drlAddMonths");
	public static String ATTRIBUTE_NAME_DRL_ADD_YEARS = drConstants.getValue("drV6Tools.attribute.drlAddYears");
	public static String ATTRIBUTE_NAME_DRL_DATE_FORMAT = drConstants.getValue("drV6Tools.attribute.drlDateFormat");

	/**
	 * Narrows drContext() to drlToolsEnoviaObject by a cast, which throws ClassCastException if
	 * the context is of another type.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject(){
		return (drlToolsEnoviaObject)drContext();
	}

	public drCopyValuesElementDateValue(drlToolsEnoviaObject drToolsEnoviaObject) 
	{
		super(drToolsEnoviaObject);
	}

	public drCopyValuesElementDateValue(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String type,String name, String revision, String vault) throws MatrixException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,type, name, revision, vault);
	}
	
	public drCopyValuesElementDateValue(drlToolsEnoviaObject drToolsEnoviaObject, drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, String objectID) throws MatrixException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,objectID);
	}
	
	public drCopyValuesElementDateValue(drlToolsEnoviaObject drToolsEnoviaObject,drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, BusinessObjectWithSelect businessObjectWithSelect) throws MatrixException, drApplicationException 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,businessObjectWithSelect);
	}
	
	public drCopyValuesElementDateValue(drlToolsEnoviaObject drToolsEnoviaObject,drCopyValuesActivity parentActivity, drCopyValuesTargetAttributeObject drParentCopyValuesTargetAttribute, drBusinessObject drBusObj) 
	{
		super(drToolsEnoviaObject,parentActivity,drParentCopyValuesTargetAttribute,drBusObj);
	}
	
	public void setCalculateOffset(boolean value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_CALCULATE_OFFSET,value);
	}
	
	/**
	 * When this is false, calculateValue ignores all five add amounts, whatever they hold.
	 */
	public boolean getCalculateOffset() throws drApplicationException
	{
		return this.getValueAsBoolean(ATTRIBUTE_NAME_DRL_CALCULATE_OFFSET);
	}
	
	public void setAddMinutes(int value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_ADD_MINUTES,value);
	}
	
	public int getAddMinutes() throws drApplicationException
	{
		return this.getValueAsInteger(ATTRIBUTE_NAME_DRL_ADD_MINUTES);
	}
	
	public void setAddHours(int value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_ADD_HOURS,value);
	}
	
	public int getAddHours() throws drApplicationException
	{
		return this.getValueAsInteger(ATTRIBUTE_NAME_DRL_ADD_HOURS);
	}
	
	public void setAddDays(int value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_ADD_DAYS,value);
	}
	
	public int getAddDays() throws drApplicationException
	{
		return this.getValueAsInteger(ATTRIBUTE_NAME_DRL_ADD_DAYS);
	}
	
	public void setAddMonths(int value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_ADD_MONTHS,value);
	}
	
	public int getAddMonths() throws drApplicationException
	{
		return this.getValueAsInteger(ATTRIBUTE_NAME_DRL_ADD_MONTHS);
	}
	
	public void setAddYears(int value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_ADD_YEARS,value);
	}
	
	public int getAddYears() throws drApplicationException
	{
		return this.getValueAsInteger(ATTRIBUTE_NAME_DRL_ADD_YEARS);
	}
	
	public void setDateFormat(String value) throws drApplicationException
	{
		this.setValue(ATTRIBUTE_NAME_DRL_DATE_FORMAT,value);
	}
	
	public String getDateFormat() throws drApplicationException
	{
		return this.getValue(ATTRIBUTE_NAME_DRL_DATE_FORMAT);
	}
	
	/**
	 * Keywords are checked first, so a value such as now is never read as an attribute name from
	 * any source. Otherwise the value names the attribute to read from the object that getSource
	 * selects.
	 */
	@Override
	public String calculateValue(drBusinessObject sourceObject,drBusinessObject parentObject, drBusinessObject currentObject,drRelationshipObject relationship,drBusinessObject toObject,drBusinessObject fromObject,drBusinessObject.drFile fileObj, HashMap<String, String> internalValues) throws drApplicationException
	{
		String unformatedDate = "";
		
		//check if there is a named value
		if(this.isNamedValue(this.getValue())){
			Date dateVal = this.getNamedValue(this.getValue());
			return calculateValue(dateVal);
		}
		
		// Each object source throws when its object is null and names this element's TNR. User
		// reads from the current user's business object, and lookup resolves the value through the
		// context.
		switch(getSource())
		{
		case object:
			if(currentObject==null)
			{
				throw new drApplicationException("Current Object is null. Please check configuration of "+this.getTNR());
			}
			unformatedDate = currentObject.getValue(this.getValue());
			break;
		case from:
			if(fromObject==null)
			{
				throw new drApplicationException("From Object is null. Please check configuration of "+this.getTNR());
			}
			unformatedDate = fromObject.getValue(this.getValue());
			break;
		case to:
			if(toObject==null)
			{
				throw new drApplicationException("To Object is null. Please check configuration of "+this.getTNR());
			}
			unformatedDate = toObject.getValue(this.getValue());
			break;			
		case parent:
			if(parentObject==null)
			{
				throw new drApplicationException("Parent Object is null. Please check configuration of "+this.getTNR());
			}
			unformatedDate = parentObject.getValue(getValue());
			break;
		case relationship:
			try
			{
				// Any exception from the read, a null relationship included, is rethrown as
				// drApplicationException with its message and cause.
				unformatedDate = relationship.getValue(getValue());
			}
			catch(Exception e)
			{
				throw new drApplicationException("Problem occured getting value from relationship: "+e.getMessage(),e);
			}
			break;			
		case user:
			drBusinessObject drCurrentUser = this.drContext().getCurrentUserBusinessObject();
			unformatedDate = drCurrentUser.getValue(this.getValue());
			break;
		case source:
			if(sourceObject==null)
			{
				throw new drApplicationException("Source Object is null. Please check configuration of "+this.getTNR());
			}
			unformatedDate = sourceObject.getValue(this.getValue());
			break;
		case lookup:
			unformatedDate = this.drContext().getLookupValue(this.getValue());
			break;
		case file:
			// A file source gives no date; the empty string makes the parse step log and return an
			// empty result.
			unformatedDate = "";
			log.debug("'File' is not a suitable copy values source for "+this.getTNR());
			break;
		default:
			throw new drApplicationException("Not implemented yet");
		}
		
		return calculateValue(unformatedDate);
	}
	
	/**
	 * Both instance overloads read every offset and format attribute on each call and pass the
	 * values to the static versions.
	 */
	public String calculateValue(Date dateVal) throws drApplicationException{
		return calculateValue(this.drContext(),dateVal,this.getDateFormat(),this.getCalculateOffset(),this.getAddMinutes(),this.getAddHours(),this.getAddDays(),this.getAddMonths(),this.getAddYears());
	}
	
	public String calculateValue(String unformatedDate) throws drApplicationException{
		return calculateValue(this.drContext(),unformatedDate,this.getDateFormat(),this.getCalculateOffset(),this.getAddMinutes(),this.getAddHours(),this.getAddDays(),this.getAddMonths(),this.getAddYears(),this.log);
	}
	
	/**
	 * Parse and format only: offsets are off and every amount is zero.
	 */
	public static String calculateValue(drContext drcontext,String unformatedDate, String dateFormat, Logger log) throws drApplicationException{
		return calculateValue(drcontext,unformatedDate,dateFormat,false,0,0,0,0,0,log);
	}
	
	/**
	 * Parse step: the input must be in the context's date format, built for the context locale
	 * when one is set. DateFormat.parse reads from the start of the string, so extra trailing text
	 * is ignored. Parse and Matrix failures are logged at debug and, like blank input, end in an
	 * empty string instead of an exception.
	 */
	public static String calculateValue(drContext drcontext,String unformatedDate, String dateFormat, boolean calculateOffset, int addMinutes, int addHours, int addDays, int addMonths, int addYears,Logger log) throws drApplicationException{
		Date dateVal = null;
		//first get the date from the formated date.
		if(unformatedDate!=null && !unformatedDate.isEmpty())
		{
			try
			{
				Locale locale = drcontext.context.getLocale();
				SimpleDateFormat mxDateFormat;
				if(locale!=null)
				{
					mxDateFormat = DateFormatUtil.initDateFormat(drcontext.context,locale);
				}else
				{
					mxDateFormat = DateFormatUtil.initDateFormat(drcontext.context);
				}
				
				dateVal = mxDateFormat.parse(unformatedDate);
			} catch (MatrixException e) {
				log.debug("Problem parsing date value: "+e.getMessage(),e);
				dateVal = null;
			} catch (ParseException e) {
				log.debug("Problem parsing date value: "+e.getMessage(),e);
				dateVal = null;
			}
		}
		else
		{
			log.debug("Date value is blank, unable to format date");
		}
		
		if(dateVal!=null){
			return calculateValue(drcontext,dateVal,dateFormat,calculateOffset,addMinutes,addHours,addDays,addMonths,addYears);
		} else{
			log.debug("Failed to get and parse date value from value "+unformatedDate+" cannot get copy value element");
			return "";
		}
	}
	
	/**
	 * Shift and format step. Calendar.getInstance uses the JVM's default time zone and locale, so
	 * the shift follows that zone's calendar; a zero amount leaves its field untouched.
	 */
	public static String calculateValue(drContext drcontext,Date dateVal, String dateFormat, boolean calculateOffset, int addMinutes, int addHours, int addDays, int addMonths, int addYears) throws drApplicationException{
		String value = "";
		try{
			// Amounts apply in the order minutes, hours, days, months, years, and the order can
			// change the result. Start on day 31 of a month followed by a 28-day month, with
			// addDays=-1 and addMonths=1: days first gives day 30, then the month step clamps it
			// to day 28. Months first would give 28, then 27. Negative amounts move back in time.
			if (calculateOffset){
				//modify the date value
				Calendar calenderVal = Calendar.getInstance();
				calenderVal.setTime(dateVal);
				if(addMinutes!=0){
					calenderVal.add(Calendar.MINUTE, addMinutes);
				}
				if(addHours!=0){
					calenderVal.add(Calendar.HOUR_OF_DAY, addHours);
				}
				if(addDays!=0){
					calenderVal.add(Calendar.DAY_OF_YEAR, addDays);
				}
				if(addMonths!=0){
					calenderVal.add(Calendar.MONTH, addMonths);
				}
				if(addYears!=0){
					calenderVal.add(Calendar.YEAR, addYears);
				}
				dateVal = calenderVal.getTime();
			}
			
			//format the date
			if(dateFormat!=null && !dateFormat.isEmpty()){
				
				// ENOVIA, in any letter case, selects the context's own date format. Any other
				// non-empty text is a SimpleDateFormat pattern, e.g. yyyy-MM-dd HH:mm. A null or
				// empty pattern falls to SimpleDateFormat's default short date-and-time form for
				// the default locale.
				if(dateFormat.equalsIgnoreCase("ENOVIA")){
					value = drcontext.getDateFormat().format(dateVal);
				}
				else{
					SimpleDateFormat sdf= new SimpleDateFormat(dateFormat);
					value = sdf.format(dateVal);
				}
				
				
			}
			else{
				SimpleDateFormat sdf = new SimpleDateFormat();
				value = sdf.format(dateVal);
			}
		
		}
		catch(Exception e){
			// Invalid patterns and any other failure in shifting or formatting surface as
			// drApplicationException with the cause attached.
			throw new drApplicationException("Problem occured calculating formated date:"+e.getMessage(),e);
		}
		
		return value;
	}
	
	/**
	 * Matches case-insensitively. The seven weekday names, now and clientnow must match exactly,
	 * while dayofmonth and dayofyear only need to be prefixes because a number follows after a
	 * comma. Keep this in step with getNamedValue, which resolves exactly these keywords.
	 */
	private boolean isNamedValue(String fromValue){
		if (fromValue!=null && !fromValue.isEmpty()){
			fromValue = fromValue.toLowerCase();
			if(fromValue.equals("now")){
				return true;
			}
			if(fromValue.equals("clientnow")){
				return true;
			}
			if(fromValue.equals("monday")){
				return true;
			}
			if(fromValue.equals("tuesday")){
				return true;
			}
			if(fromValue.equals("wednesday")){
				return true;
			}
			if(fromValue.equals("thursday")){
				return true;
			}
			if(fromValue.equals("friday")){
				return true;
			}
			if(fromValue.equals("saturday")){
				return true;
			}
			if(fromValue.equals("sunday")){
				return true;
			}
			if(fromValue.startsWith("dayofmonth")){
				return true;
			}
			if(fromValue.startsWith("dayofyear")){
				return true;
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Shifts dateVal only when the request parameter map, the context locale and a numeric first
	 * timeZone parameter are all present. The date is written with the context format, converted
	 * by eMatrixDateFormat with that offset and locale, and parsed back into a Date. If any piece
	 * is missing, the date comes back unchanged; only a null locale is logged.
	 */
	private Date getFormattedDateToClientOffset(Date dateVal) throws drApplicationException{
		
		Map<String,String[]> parameterMap = drContext().getParameterMap();
		
		//get the timezone parameter from the parameter map
		if(parameterMap!=null)
		{
			Locale locale = null;
			try{
				locale = drContext().context.getLocale();
			}catch(Exception e){
				log.debug("Problem occured calculating client formated date: failed to get Locale object from context: "+e.getMessage(),e);
			}
			if(locale!=null)
			{
				String[] timeZone = parameterMap.get("timeZone");
				if(timeZone!=null && timeZone.length>0){
					String timeZoneVal = timeZone[0];
					if(drUsefulFunctions.isNumeric(timeZoneVal)){
						double clientTZOffset = Double.parseDouble(timeZoneVal);
						try{
							String value = drContext().getDateFormat().format(dateVal);
							log.debug("Formatting date value to "+clientTZOffset+" client offset : "+value);
							value = eMatrixDateFormat.getFormattedDisplayDateTime(value, clientTZOffset,locale);
							log.debug("Formatted date value to "+clientTZOffset+" client offset : "+value);
							dateVal = eMatrixDateFormat.getJavaDate(value);
						}
						catch(FrameworkException e){
							throw new drApplicationException("Problem occured calculating client formated date:"+e.getMessage(),e);
						}
					}
				}
			}
			else{
				log.debug("Problem occured calculating client formated date. Context locale object is null");
			}
		}
		return dateVal;
	}
	
	/**
	 * Resolves a keyword accepted by isNamedValue to a Date built from the current time.
	 */
	private Date getNamedValue(String fromValue) throws drApplicationException{
		Date dateVal = null;
		
		fromValue = fromValue.toLowerCase();
		if(fromValue.equals("now")){
			dateVal = new Date();
		}
		else if(fromValue.equals("clientnow")){
			dateVal = new Date();
			
			
			dateVal = this.getFormattedDateToClientOffset(dateVal);
		}
		else if(fromValue.equals("monday")){
			// Setting DAY_OF_WEEK moves to that weekday within the current week, as the default
			// Calendar's first-day-of-week setting defines it. The current time of day is kept, so
			// the result may lie before or after now; the other weekday branches work the same
			// way.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("tuesday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("wednesday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("thursday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("friday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("saturday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.equals("sunday")){
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
			dateVal = c.getTime();
		}
		else if(fromValue.startsWith("dayofmonth")){
			//format is dayofmonth,dd
			Calendar c = Calendar.getInstance();
			ArrayList<String> values = new ArrayList<String>();
			values.addAll(Arrays.asList(fromValue.split(",")));
			
			// Example: dayofmonth,15 gives day 15 of the current month at the current time. A
			// missing number throws, and a part such as " 15" with a space makes parseInt fail.
			// Calendar is lenient by default, so dayofmonth,32 rolls into the next month rather
			// than failing.
			if(values.size()>1){
				String dayOfMonth = values.get(1);
				try{
					int dayOfMonthAsInt = Integer.parseInt(dayOfMonth);
					c.set(Calendar.DAY_OF_MONTH, dayOfMonthAsInt);
					dateVal = c.getTime();
				}
				catch(Exception e){
					throw new drApplicationException(this.getTNR()+ " for day of month value must use the format 'dayofmonth,{day as number}'",e);
				}
			}
			else{
				throw new drApplicationException(this.getTNR() + " for day of month value must use the format 'dayofmonth,{day as number}'");
			}
		}
		else if(fromValue.startsWith("dayofyear")){
			//format is dayofyear,dd
			Calendar c = Calendar.getInstance();
			ArrayList<String> values = new ArrayList<String>();
			values.addAll(Arrays.asList(fromValue.split(",")));
			
			// Works like dayofmonth over the year: dayofyear,1 is the first day of the current
			// year at the current time, and out-of-range numbers roll into a neighbouring year.
			if(values.size()>1){
				String dayOfYear = values.get(1);
				try{
					int dayOfYearAsInt = Integer.parseInt(dayOfYear);
					c.set(Calendar.DAY_OF_YEAR, dayOfYearAsInt);
					dateVal = c.getTime();
				}
				catch(Exception e){
					throw new drApplicationException(this.getTNR()+ " for day of year value must use the format 'dayofyear,{day as number}'",e);
				}
			}
			else{
				throw new drApplicationException(this.getTNR() + " for day of year value must use the format 'dayofyear,{day as number}'");
			}
		}
		// Any value that isNamedValue rejects returns null here; calculateValue only calls this
		// method after that check passes.
		return dateVal;
	}

}
