/*
 * Exports to a relational database: exportObjects first copies out files for any export objects
 * that need them, then writes one table row per call. The row is a column-to-value map built from
 * the target object's mapping values, plus the marshalled export objects under the main data
 * column. SaveToDB turns that map into a parameterised INSERT over a connection opened per call by
 * getConnection, which uses the JDBC-ODBC bridge driver and the connection string, user name and
 * password attributes. SaveToDB closes the statement and connection whether or not the insert
 * succeeds.
 */
package com.valrevex.drv6tools.activities;

import com.valrevex.drConstants;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.valrevex.drv6tools.drlToolsEnoviaObject;
import com.valrevex.drv6tools.export.drlExportManager;
import com.valrevex.drv6tools.export.drlExportObject;
import com.valrevex.drv6tools.export.drlExportObjects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drExportTargetDatabaseObject extends drExportTargetObject
{
	/**
	 * Key under which drConstants holds the type name for this kind of export target.
	 */
	public static String	DRLTOOLS_CODE_TYPE_NAME							= drConstants.getValue("drV6Tools.type.ExportTargetDatabase");

	/**
	 * JDBC URL handed to DriverManager as it is; this class has no setter for it.
	 */
	public static String	ATTRIBUTE_NAME_DRL_DATABASE_CONNECTION_STRING	= drConstants.getValue("drV6Tools.attribute.drlDatabaseConnectionString");
	public static String	ATTRIBUTE_NAME_DRL_DATABASE_USER_NAME			= drConstants.getValue("drV6Tools.attribute.drlDatabaseUserName");
	public static String	ATTRIBUTE_NAME_DRL_DATABASE_PASSWORD			= drConstants.getValue("drV6Tools.attribute.drlDatabasePassword");
	public static String	ATTRIBUTE_NAME_DRL_DATABASE_TABLE_NAME			= drConstants.getValue("drV6Tools.attribute.drlDatabaseTableName");
	/**
	 * Names the column that receives the marshalled export objects.
	 */
	public static String	ATTRIBUTE_NAME_DRL_MAIN_DATA_COLUMN_NAME		= drConstants.getValue("drV6Tools.attribute.drlMainDataColumnName");

	public String getDatabaseConnectionString() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_DATABASE_CONNECTION_STRING);
	}

	public void setDatabaseUserName(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_DATABASE_USER_NAME, value);
	}

	public String getDatabaseUserName() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_DATABASE_USER_NAME);
	}

	public void setDatabasePassword(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_DATABASE_PASSWORD, value);
	}

	public String getDatabasePassword() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_DATABASE_PASSWORD);
	}

	public void setDatabaseTableName(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_DATABASE_TABLE_NAME, value);

	}

	public String getDatabaseTableName() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_DATABASE_TABLE_NAME);
	}
	
	public String getMainDataColumnName() throws drApplicationException
	{
		return getValue(ATTRIBUTE_NAME_DRL_MAIN_DATA_COLUMN_NAME);
	}

	public void setMainDataColumnName(String value) throws drApplicationException
	{
		setValue(ATTRIBUTE_NAME_DRL_MAIN_DATA_COLUMN_NAME, value);

	}


	/**
	 * Narrows the context held by the base class to drlToolsEnoviaObject; a context of any other
	 * type fails this cast when the method is called.
	 */
	@Override
	public drlToolsEnoviaObject drToolsEnoviaObject()
	{
		return (drlToolsEnoviaObject) drContext();
	}

	// Constructors
	public drExportTargetDatabaseObject(drlToolsEnoviaObject drToolsEnoviaObject)
	{
		super(drToolsEnoviaObject);
	}

	public drExportTargetDatabaseObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String type, String name, String revision, String vault) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, type, name, revision, vault);
	}

	public drExportTargetDatabaseObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, String objectID) throws MatrixException
	{
		super(drToolsEnoviaObject, parentActivity, objectID);
	}
	
	public drExportTargetDatabaseObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, BusinessObjectWithSelect busObjWithSel) throws MatrixException,drApplicationException
	{
		super(drToolsEnoviaObject, parentActivity, busObjWithSel);
	}
	
	public drExportTargetDatabaseObject(drlToolsEnoviaObject drToolsEnoviaObject, drExportActivity parentActivity, drBusinessObject drBusObj)
	{
		super(drToolsEnoviaObject, parentActivity, drBusObj);
	}
	
	@Override
	protected void exportObjects(drlExportObjects exportObjs, drBusinessObject sourceObject, drBusinessObject parentObject, drBusinessObject currentObject, drRelationshipObject relationship, drBusinessObject toObject, drBusinessObject fromObject) throws drApplicationException
	{
		//Get list of exports to process
		ArrayList<drlExportObject> exportObjectsForCopyOutFiles = getExportObjectsForCopyOutFiles(exportObjs);

		// The file copy runs only when at least one export object needs it; the database row is
		// written in either case.
		if (exportObjectsForCopyOutFiles != null && exportObjectsForCopyOutFiles.size() > 0)
		{
			//Get directory to copy files to
			String directoryName = calculateDirectoryName(sourceObject, parentObject, currentObject, relationship, toObject, fromObject);

			//Copy out files
			copyOutExportFiles(exportObjectsForCopyOutFiles, directoryName, sourceObject, parentObject, currentObject, relationship, toObject, fromObject);
		}
		//Save the data to DB
		HashMap<String, String>  values=getValuesForExport(currentObject, exportObjs);		
		// Runs after any file copy, so if the copy throws, no row is inserted.
		SaveToDB(values);
	}
	
	protected HashMap<String, String> getValuesForExport(drBusinessObject currentObject,drlExportObjects exportObjs) throws drApplicationException
	{
		//Create list of values
		try
		{
			// Mapping values come from the base class; a null result becomes an empty map so that
			// the main data column can still be added.
			HashMap<String, String> values = getTargetObjectMappingValues(currentObject);
			if (values == null)
			{
				values = new HashMap<String, String>();
			}
			
			//Serialise export objects
			drlExportManager expManager = new drlExportManager();
			String ebomObjects = expManager.marshal(exportObjs);
			// Put last, so it overwrites any mapping value under the same column name; for example
			// mappings {PART=P1, DATA=x} with main data column DATA become {PART=P1,
			// DATA=marshalled text}.
			values.put(getMainDataColumnName(), ebomObjects);		
			return values;
		} 
		catch(drApplicationException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			// Marshalling errors and other exceptions are wrapped with the cause kept; a
			// drApplicationException from the getters passes through unchanged.
			throw new drApplicationException("Failed to Serialise Data: " + ex.getMessage(), ex);
		}
	}

	
	protected void SaveToDB(HashMap<String, String> values) throws drApplicationException
	{
		//Connect to database
		Connection sqlConnection = null;
		String tableName = null;
		// The column list and placeholder list are built side by side, so they always hold the
		// same number of entries.
		String columnNames = "";
		String parameters = "";
		
		PreparedStatement  sqlPreparedStatment = null;
		try
		{
			sqlConnection = getConnection();

			tableName = getDatabaseTableName();
			
			// A comma goes before every entry but the first; for example, with PART yielded first,
			// {PART=P1, DATA=d} gives "INSERT INTO T (PART,DATA)  VALUES (?,?)".
			// getValuesForExport always adds the main data column, so the list is not empty on
			// that path.
			for (String columnName: values.keySet())
			{
				if (columnNames.isEmpty() == false)
				{
					columnNames = columnNames + ",";
					parameters = parameters + ",";
				}
				columnNames = columnNames + columnName;
				parameters = parameters + "?";
			}
			// Table and column names go into the SQL text as given; only the values are bound as
			// parameters.
			String addRow = "INSERT INTO " + tableName + " (" + columnNames + ")  VALUES (" + parameters + ")";
			
			sqlPreparedStatment = sqlConnection.prepareStatement(addRow);
			int i = 1;
			// Walks keySet a second time and binds values by position starting at 1; this lines up
			// with the column list because an unmodified HashMap yields its keys in the same order
			// each time.
			for (String columnName: values.keySet())
			{
				String value = values.get(columnName);
				sqlPreparedStatment.setString(i, value);
				i++;
			}
			
			sqlPreparedStatment.executeUpdate();

			log.debug("Record updated successfully");
		} 
		catch(drApplicationException ex)
		{
			throw ex;
		}
		catch(Exception ex)
		{
			throw new drApplicationException("Failed to Save to DB: " + ex.getMessage(), ex);
		} finally
		{
			// The statement is closed before its connection, and close failures are only logged,
			// so they never replace the exception from the try block.
			if (sqlPreparedStatment != null)
			{
				try
				{
					sqlPreparedStatment.close();
				} 
				catch(SQLException ex)
				{
					log.warn("Failed to close sql db prepared statement", ex);
				}
			}
			if (sqlConnection != null)
			{
				try
				{
					sqlConnection.close();
				} 
				catch(SQLException ex)
				{
					log.warn("Failed to close sql db connection", ex);
				}
			}
		}
	}

  	protected Connection getConnection() throws drApplicationException
  	{
  		Connection sqlConnection = null;
  		try
  		{
  			// Loading the driver class by name registers it with DriverManager; if the class is
  			// missing, the ClassNotFoundException lands in the catch below.
  			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
  			
			// Connect to database
  			String conStr = getDatabaseConnectionString();
			// A null or empty user name selects the URL-only form of getConnection; otherwise the
			// user name and password are passed along with the URL.
			if (getDatabaseUserName() == null || getDatabaseUserName().isEmpty())
			{
				log.debug("Connecting to DB using JdbcOdbcDriver and connection string " + conStr);
				sqlConnection = DriverManager.getConnection(conStr);
			} 
			else
			{
				log.debug("Connecting to DB using JdbcOdbcDriver and connection string: " + conStr + ", user name: " + getDatabaseUserName());
				sqlConnection = DriverManager.getConnection(conStr, getDatabaseUserName(), getDatabasePassword());
			}
			return sqlConnection;
		}
		catch(Exception e)
		{
			// Failures in loading the driver or connecting are wrapped with the cause kept.
			throw new drApplicationException("Failed to create connection to DB:" + e.getMessage(), e);
		}
	}
}
