package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.drAccess;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import matrix.db.Access;

/**
 * Grant Object used for the policy level grants.
 * 
 * 
 */
@XmlType(name = "grant", propOrder = { "grantee", "grantor", "access", "grantSignatureForXML", "grantKey" })
@XmlRootElement(name = "policy")

public class drlExportGrant {

	/**
	 * grantee
	 */
	private String grantee;

	/**
	 * grantor
	 */
	private String grantor;

	/**
	 * access
	 */
	private String access;

	/**
	 * Grant Key
	 */
	private String grantKey;

	/**
	 * Grant Signature
	 */
	private boolean grantSignature = false;

	/**
	 * Get the access for the grant. <br/>
	 * 
	 * @return String
	 */
	@XmlAttribute
	public String getAccess() {
		return access;
	}

	/**
	 * Set the access for the grant.
	 * 
	 * @param String
	 *            access to be set to.
	 */
	public void setAccess(String access) {
		this.access = access;
	}

	/**
	 * Get the grantee for the grant.
	 * 
	 * @return String
	 */
	@XmlAttribute
	public String getGrantee() {
		return grantee;
	}

	/**
	 * Set the grantee for the grant.
	 * 
	 * @param String
	 *            grantee to be added.
	 */
	public void setGrantee(String grantee) {
		this.grantee = grantee;
	}

	/**
	 * Get the grantor for the grant.
	 * 
	 * @return String
	 */
	@XmlAttribute
	public String getGrantor() {
		return grantor;
	}

	/**
	 * Set the grantor for the grant.
	 * 
	 * @param String
	 *            grantor to be added.
	 */
	public void setGrantor(String grantor) {
		this.grantor = grantor;
	}

	/**
	 * Retrieve the grant signature flag for the grant.
	 * 
	 * @return boolean
	 */
	@XmlTransient
	public boolean isGrantSignature() {
		return grantSignature;
	}

	/**
	 * Set the grantSignature flag to the supplied boolean.
	 * 
	 * @param boolean grantSignature to be set to.
	 */
	public void setGrantSignature(boolean grantSignature) {
		this.grantSignature = grantSignature;
	}

	/**
	 * Return the grant signature flag as XML text, or null when it is not set.
	 * 
	 * @return String
	 */
	@XmlAttribute(name = "grantSignature")
	public String getGrantSignatureForXML() {
		// Only a true flag is written, as "True"; false leaves the attribute out.
		if (isGrantSignature())
			return ("True");
		else
			return (null);
	}

	/**
	 * Set the grantSignature flag from the supplied XML text.
	 * 
	 * @param String grantSignature to be set to.
	 */
	public void setGrantSignatureForXML(String grantSignature) {
		setGrantSignature(false);
		// Parsing ignores case, so "true" and "TRUE" also set the flag, and any other value or a
		// missing one clears it.
		if (grantSignature != null && grantSignature.equalsIgnoreCase("True"))
			setGrantSignature(true);
	}

	/**
	 * Retrieve the grant key for the grant. <br/>
	 * 
	 * @return String
	 */
	public String getGrantKey() {
		return grantKey;
	}

	/**
	 * Set the grantKey for the grant.
	 * 
	 * @param String
	 *            grantKey to be set to.
	 */
	public void setGrantKey(String grantkey) {
		this.grantKey = grantkey;
	}

	/**
	 * Test to see if this grant matched the provided drAccess
	 * 
	 * @param access
	 *            drAccess Object to match.
	 * @return Boolean indicating if this grant matched the drAccess.
	 */
	public boolean matchesAccess(drAccess access) {
		// Matching is done by a new drAccess built from this grant's access string, so the result
		// depends only on that string and not on the grantee or grantor.
		drAccess draccess = new drAccess();
		draccess.setAccess(this.getAccess());
		return draccess.accessMatches(access);
	}

	/**
	 * Create an Access object based on the drAccess.
	 * 
	 * @return Access object to use for MQL statements.
	 */
	public Access createAccess() {
		drAccess draccess = new drAccess();
		draccess.setAccess(this.getAccess());
		return draccess.createAccessObject();
	}

	/**
	 * Method to build a string representation of this object
	 * 
	 * @return String of the drExportGrant
	 */
	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();

		str.append("Grantee: ").append(this.getGrantee());
		str.append(" Grantor: ").append(this.getGrantor());
		str.append(" Access: ").append(this.getAccess());
		if (this.getGrantKey() != null && !this.getGrantKey().isEmpty()) {
			str.append(" Key: ").append(this.getGrantKey());
		}

		return str.toString();
	}

}
