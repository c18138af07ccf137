/*
 * Wraps a business object of the "eService Object Generator" kind, reading and writing its string
 * attributes through the inherited getValue and setValue. To build a name, it finds the number
 * generators linked through "eService Number Generator" and caches them in a list on first use. It
 * then asks one of them for the next number and wraps that number in the stored prefix and suffix.
 * getNextName() picks the first linked generator and fails when none is linked, while the overload
 * lets a caller choose the generator.
 */
package com.valrevex.drv6tools.domain;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipIDsOnly;
import com.valrevex.drv6tools.common.drRelationshipIDsOnlys;

import java.util.ArrayList;

import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class dreServiceObjectGenerator extends drBusinessObject{
	
	/**
	 * Holds the linked number generators. It is null until the first getRelatedNumberGenerators
	 * call, and after that the same list is returned for the life of this instance, so generators
	 * linked later are not seen here.
	 */
	private ArrayList<dreServiceNumberGenerator> relatedNumberGenerators;
	
	public dreServiceObjectGenerator( drContext dc, String type, String name, String revision, String vault ) throws MatrixException
	{
		super( dc, type, name, revision, vault );
	}
	public dreServiceObjectGenerator( drContext dc, String name, String revision) throws MatrixException
	{
		// Only name and revision vary here: the type comes from DRLTOOLS_CODE_TYPE_NAME and the
		// vault is fixed to "eService Administration".
		super( dc, DRLTOOLS_CODE_TYPE_NAME, name, revision,"eService Administration");
	}

	public dreServiceObjectGenerator( drContext dc, String objectID ) throws MatrixException
	{
		super( dc, objectID );
	}
	
	public dreServiceObjectGenerator(drContext drContext, BusinessObjectWithSelect businessObjectWihSelect) throws MatrixException, drApplicationException {
		super(drContext, businessObjectWihSelect);
	}  
	
	public dreServiceObjectGenerator( drContext drContext, drBusinessObject drBusObj)
	{
		super( drContext, drBusObj);
	}

	/**
	 * Every attribute accessor below passes the attribute name to the inherited setValue or
	 * getValue. All values are strings, including the counts, delays and limits, so callers must
	 * do any parsing.
	 */
	public void seteServiceNextNumber( String value ) throws drApplicationException
	{
		setValue( "eService Next Number", value );
	}
	public String geteServiceNextNumber( ) throws drApplicationException
	{
		return getValue( "eService Next Number");
	}
	
	public void seteServiceSafetyVault( String value ) throws drApplicationException
	{
		setValue( "eService Safety Vault", value );
	}
	public String geteServiceSafetyVault( ) throws drApplicationException
	{
		return getValue( "eService Safety Vault" );
	}

	public void seteServiceSafetyPolicy( String value ) throws drApplicationException
	{
		setValue( "eService Safety Policy", value  );
	}
	public String geteServiceSafetyPolicy( ) throws drApplicationException
	{
		return getValue( "eService Safety Policy" );
	}

	public void seteServiceRetryDelay( String value ) throws drApplicationException
	{
		setValue( "eService Retry Delay", value );
	}
	public String geteServiceRetryDelay( ) throws drApplicationException
	{
		return getValue( "eService Retry Delay");
	}

	public void seteServiceRetryCount( String value ) throws drApplicationException
	{
		setValue( "eService Retry Count", value  );
	}
	
	public String geteServiceRetryCount( ) throws drApplicationException
	{
		return getValue( "eService Retry Count" );
	}

	public void seteServiceProcessingTimeLimit( String value  ) throws drApplicationException
	{
		setValue( "eService Processing Time Limit", value );
	}
	public String geteServiceProcessingTimeLimit( ) throws drApplicationException
	{
		return getValue( "eService Processing Time Limit"  );
	}

	public void seteServiceNameSuffix( String value ) throws drApplicationException
	{
		setValue( "eService Name Suffix", value  );
	}
	public String geteServiceNameSuffix( ) throws drApplicationException
	{
		return getValue( "eService Name Suffix" );
	}

	public void seteServiceNamePrefix( String value ) throws drApplicationException
	{
		setValue( "eService Name Prefix", value );
	}
	public String geteServiceNamePrefix( ) throws drApplicationException
	{
		return getValue( "eService Name Prefix"  );
	}
	

	public ArrayList<dreServiceNumberGenerator> getRelatedNumberGenerators() throws drApplicationException {
		// The list is built only once; a list that comes back empty is still cached, and later
		// calls return it without a new lookup.
		if(relatedNumberGenerators==null){
			try {
				relatedNumberGenerators = new ArrayList<dreServiceNumberGenerator>();
							
				// Both arguments are "eService Number Generator", and each returned entry supplies
				// the target ID of one linked object.
				drRelationshipIDsOnlys relatedNumberGeneratorsIDs = getRelatedBusinessObjectIDs("eService Number Generator", "eService Number Generator");
		
				dreServiceNumberGenerator numberGenerator = null;
				for(drRelationshipIDsOnly relationshipIDsOnly : relatedNumberGeneratorsIDs){	
					// Each target ID is opened as a new number generator in this object's context,
					// and generators are added in the order the lookup returned them.
					numberGenerator = new dreServiceNumberGenerator(drContext(), relationshipIDsOnly.getTargetID());
					relatedNumberGenerators.add(numberGenerator);	
				}	
				
		    } catch (MatrixException ex ) {
				// The MatrixException is wrapped with this object's TNR and message and kept as
				// the cause.
				throw new drApplicationException("Problem occured getting related eService Number Generator from " + getTNR() + ": " + ex.getMessage(), ex);
		    }
		}

		return relatedNumberGenerators;	
	}
	
	public String getNextName() throws drApplicationException{
		// The second call reuses the cached list. When several generators are linked, only the one
		// at index 0 is used.
		if(getRelatedNumberGenerators().size()>0){
			dreServiceNumberGenerator numberGenerator = getRelatedNumberGenerators().get(0);
			return getNextName(numberGenerator);
		}
		throw new drApplicationException("Failed to find any eService Number Generator linked to " + getTNR());
	}
	
	public String getNextName(dreServiceNumberGenerator drNumberGeneratorObj) throws drApplicationException{
		// The generator is given this object. For example, prefix "DOC-", number "00042" and
		// suffix "-A" give "DOC-00042-A".
		String nextNumber = drNumberGeneratorObj.getNextNumber(this);
		return geteServiceNamePrefix() + nextNumber + geteServiceNameSuffix();
	}
	
	
	/**
	 * Type name used by the constructor that takes only name and revision.
	 */
	public static final String DRLTOOLS_CODE_TYPE_NAME = "eService Object Generator";

}
