/*
 * Wraps the global registry business object whose IEF-RegistryData attribute holds XML describing
 * integrations, and resolves an integration's default global configuration object name from it.
 * getGlobalConfigObjectName reads the attribute, unmarshals it through loadXMLFromString, then
 * scans the integrations in order. The demote object uses the returned name to query the
 * configuration object.
 */
package com.valrevex.drv6tools.dec;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamReader;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.util.MatrixException;

public class drIEFGlobalRegistryObject extends drBusinessObject {

	public static String DRL_ATTRIBUTE_IEF_REGISTRY_DATA = "IEF-RegistryData";
	
	public drIEFGlobalRegistryObject(drContext drContext,
			BusinessObjectWithSelect businessObjectWithSelect)
			throws MatrixException, drApplicationException {
		super(drContext, businessObjectWithSelect);
	}

	public drIEFGlobalRegistryObject(drContext drContext, String objectID)
			throws MatrixException {
		super(drContext, objectID);
	}

	public drIEFGlobalRegistryObject(drContext drContext,
			BusinessObject businessObject) throws MatrixException {
		super(drContext, businessObject);
	}

	public drIEFGlobalRegistryObject(drContext drContext, String type,
			String name, String revision, String vault) throws MatrixException {
		super(drContext, type, name, revision, vault);
	}

	public drIEFGlobalRegistryObject(drContext drContext,
			HashMap<String, String> values) throws drApplicationException {
		super(drContext, values);
	}

	public drIEFGlobalRegistryObject(drContext drContext,
			drBusinessObject drBusObj) {
		super(drContext, drBusObj);
	}

	public drIEFGlobalRegistryObject(drContext drContext) {
		super(drContext);
	}
	
	public String getGlobalConfigObjectName(String integrationName) throws drApplicationException {
		
		String xmlValue = getValue(DRL_ATTRIBUTE_IEF_REGISTRY_DATA);
		try {
			integrationregistry ir = loadXMLFromString(xmlValue);

			// Returns the first integration whose name matches exactly and case-sensitively; later
			// entries with the same name are never reached.
			for (integration integrationObject : ir) {
				if (integrationObject.getName().equals(integrationName)) {
					return integrationObject.getDefaultGCOName();
				}
			}
		} catch (Exception ex) {
			// Any failure, whether a null attribute value, malformed XML or a JAXB error, ends up
			// here wrapped in drApplicationException with the cause's message.
			throw new drApplicationException("Unable to load xml \nError: " + ex.getMessage(), ex);
		}
		
		// No matching integration gives an empty name, which the caller still places in its query.
		return "";
	}
	
	private integrationregistry loadXMLFromString(String xml) throws Exception
	{
	    JAXBContext jc = JAXBContext.newInstance(integrationregistry.class);
	    Unmarshaller jaxbUnmarshaller = jc.createUnmarshaller();
	    // Parse without DTDs or external entities
	    XMLInputFactory xif = XMLInputFactory.newFactory();
	    // JAXB reads from this configured stream reader rather than from the raw string, so these
	    // two reader settings govern the whole parse.
	    xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
	    xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
	    XMLStreamReader xsr = xif.createXMLStreamReader(new StringReader(xml));
	    return (integrationregistry) jaxbUnmarshaller.unmarshal(xsr);
	}

}
