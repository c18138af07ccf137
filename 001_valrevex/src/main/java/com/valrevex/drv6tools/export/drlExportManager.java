/*
 * Converts business and relationship objects into JAXB export model objects, and converts the
 * drlExportObjects model to and from XML text. createExportObject reads the basic fields,
 * attributes, optionally checked-out files and optionally grants from a drBusinessObject. File
 * paths can be made relative to relativeToDirectory. marshal writes the model either with JAXB's
 * default escaping or, when forceEscapeCharacters is set, through an inner escape handler that
 * reads this manager's escape map. The unmarshal overloads read a string, stream or file through a
 * SAX source whose parser has external entity and DTD loading switched off. The escape flag, the
 * escape map and relativeToDirectory are per-instance settings, so set them before the marshal or
 * createExportObject calls they should affect.
 */
package com.valrevex.drv6tools.export;

import com.valrevex.drv6tools.common.drAccess;
import com.valrevex.drv6tools.common.drAccessList;
import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drAttributeType;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.common.drRelationshipObject;
import com.sun.xml.bind.marshaller.CharacterEscapeHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import matrix.util.MatrixException;

public class drlExportManager {
	private ObjectFactory objectFactory;
	/**
	 * Chooses the marshal path: false uses JAXB's default marshaller, true uses formatted UTF-8
	 * output with drlExportCharacterEscapeHandler.
	 */
	private boolean forceEscapeCharacters = false;
	/**
	 * Character-to-replacement map read by the escape handler at marshal time; created lazily by
	 * its getter.
	 */
	private HashMap<Character, String> escapeCharacterReplacementValues;
	/**
	 * Base directory for exported file paths; null or empty leaves checked-out paths as CheckOut
	 * returned them.
	 */
	private String relativeToDirectory;
	
	public drlExportManager() {
		this.objectFactory = new ObjectFactory();
	}
	
	public String getRelativeToDirectory() {
		return relativeToDirectory;
	}

	public void setRelativeToDirectory(String relativeToDirectory) {
		this.relativeToDirectory = relativeToDirectory;
	}
	
	/**
	 * Never returns null: a missing map, including one cleared by passing null to the setter, is
	 * replaced by a new empty map that is kept.
	 */
	public HashMap<Character, String> getEscapeCharacterReplacementValues() {
		if(escapeCharacterReplacementValues == null) {
			escapeCharacterReplacementValues = new HashMap<Character, String>();
		}
		
		return escapeCharacterReplacementValues;
	}
	
	public void setEscapeCharacterReplacementValues(
			HashMap<Character, String> escapeCharacterReplacementValues) {
		this.escapeCharacterReplacementValues = escapeCharacterReplacementValues;
	}
	
	public boolean isForceEscapeCharacters() {
		return this.forceEscapeCharacters;
	}

	public void setForceEscapeCharacters(boolean forceEscapeCharacters) {
		this.forceEscapeCharacters = forceEscapeCharacters;
	}
	
	public void populateStandardEscapeCharacterList() {
		populateStandardEscapeCharacterList(null);
	}
	
	/**
	 * Adds the five XML entity replacements to the current map, keeping entries already there.
	 * Extra entries are put afterwards, so they override a standard entry for the same character;
	 * for example an extra '>' mapped to "&#62;" replaces "&gt;".
	 */
	public void populateStandardEscapeCharacterList(HashMap<Character, String> extraEscapeCharacter) {
		getEscapeCharacterReplacementValues().put('"', "&quot;"); 
		getEscapeCharacterReplacementValues().put('\'', "&apos;"); 
		getEscapeCharacterReplacementValues().put('<', "&lt;"); 
		getEscapeCharacterReplacementValues().put('>', "&gt;");
		getEscapeCharacterReplacementValues().put('&', "&amp;");
		
		if(extraEscapeCharacter != null && !extraEscapeCharacter.isEmpty()) {
			for (Character character : extraEscapeCharacter.keySet()) {
				String replacement = extraEscapeCharacter.get(character);
				getEscapeCharacterReplacementValues().put(character, replacement);
			}
		}
	}

	public void populateExtendedEscapeCharacterList() {
		populateExtendedEscapeCharacterList(null);
	}
	
	/**
	 * Standard list plus a line-feed reference. Because '&' and '\n' are put after the extra
	 * entries, any extra replacement given for those two characters is overwritten.
	 */
	public void populateExtendedEscapeCharacterList(HashMap<Character, String> extraEscapeCharacter) {
		populateStandardEscapeCharacterList(extraEscapeCharacter);

		getEscapeCharacterReplacementValues().put('&', "&amp;");
		// A literal line feed inside an attribute value is normalised to a space by XML parsers;
		// the character reference keeps it as a line feed when the file is read back.
		getEscapeCharacterReplacementValues().put('\n', "&#xA;");
	}
	
	/**
	 * Builds a new JAXBContext for each call and returns the whole document as a String. JAXB
	 * failures are wrapped in drApplicationException.
	 */
	public String marshal(drlExportObjects drlExpObjs) throws drApplicationException {
		String strXML = null;
		
		try {
			if(isForceEscapeCharacters()) {
				// An empty map is filled with the standard list and stays filled on this instance
				// for later calls; a non-empty map is used exactly as it stands.
				if(getEscapeCharacterReplacementValues().isEmpty()) {
					populateStandardEscapeCharacterList();
				}

				JAXBContext jc = JAXBContext.newInstance(drlExportObjects.class);
				Marshaller m = jc.createMarshaller();
				m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
				// This property name is the one the JAXB reference implementation
				// (com.sun.xml.bind) reads to install a custom CharacterEscapeHandler.
				m.setProperty(CharacterEscapeHandler.class.getName(), new drlExportCharacterEscapeHandler());
				m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");

				StringWriter sw = new StringWriter();
				m.marshal(drlExpObjs, sw);
				strXML = sw.toString();
			}
			else {
				JAXBContext jc = JAXBContext.newInstance(drlExportObjects.class);
				Marshaller m = jc.createMarshaller();
				StringWriter sw = new StringWriter();
				m.marshal(drlExpObjs, sw);
				strXML = sw.toString();
			}
		} catch (JAXBException jbe) {
			throw new drApplicationException("Problem occured converting to XML:" + jbe.getMessage(), jbe);
		} 
		
		return strXML;
	}
	
	/**
	 * Inner, non-static class, so each escape call reads the enclosing manager's current map
	 * rather than a copy taken when marshal began.
	 */
	public final class drlExportCharacterEscapeHandler implements CharacterEscapeHandler {
		@Override
		public void escape(char[] buf, int start, int len, boolean isAttValue, Writer out) throws IOException {
			// The map is checked first, then any character above 0x7F is written as a hex
			// reference, for example 'é' (0xE9) becomes "&#xe9;". A surrogate pair is written as
			// one reference for its code point.
			for( int i=start; i<start+len; i++ ) {
				// Boxed so it can be used as a key in the Character map and compared with equals.
				Character ch = buf[i];
				
				if(getEscapeCharacterReplacementValues().containsKey(ch) && (isAttValue || !ch.equals('\n'))) { // a line feed is only replaced inside attribute values, not at line ends
					String replacementValue = getEscapeCharacterReplacementValues().get(ch);
					out.write( replacementValue );
				}
				else if(ch > 0x7f) {
					// The limit start + len keeps the lookup inside this chunk; a high surrogate
					// at the chunk's end is returned as its own value.
					int codePoint = Character.codePointAt(buf, i, start + len);
					out.write("&#x");
					out.write(Integer.toHexString(codePoint));
					out.write(';');
					// For a pair such as U+1F600, charCount is 2, so i skips the low surrogate
					// that is already part of "&#x1f600;".
					i += Character.charCount(codePoint) - 1;
				}
				else {
				   out.write(ch);
				}
			}
		}
	}
    
	/**
	 * Null or empty input yields a new empty drlExportObjects instead of an error. Other input is
	 * turned into UTF-8 bytes and parsed by the stream overload.
	 */
	public drlExportObjects unmarshal(String exportObjectData) throws drApplicationException {
		drlExportObjects exportObjs;

		if(exportObjectData != null && !exportObjectData.isEmpty()) {
			String utf8ExportObjectData;
			try {
				utf8ExportObjectData = new String(exportObjectData.getBytes("UTF-8"), "UTF-8");
			} catch (UnsupportedEncodingException ex) {
				throw new drApplicationException("Failed to convert export data to UTF-8", ex);
			}
			 
			// The parser then decodes the bytes as UTF-8, either from its detection or from the
			// document's declared encoding.
			InputStream inputStream = new ByteArrayInputStream(utf8ExportObjectData.getBytes(StandardCharsets.UTF_8));
			
			exportObjs = unmarshal(inputStream);
		}
		else {
			exportObjs = new drlExportObjects();
		}
	
		return exportObjs;
	}

	public drlExportObjects unmarshal(InputStream inputStream) throws drApplicationException {
		drlExportObjects exportObjs;
		try {
			// A context built from a package name finds its classes through that package's
			// ObjectFactory or jaxb.index.
			JAXBContext jc = JAXBContext.newInstance( "com.valrevex.drv6tools.export" );
            Unmarshaller m = jc.createUnmarshaller();
            
            // The cast fails with ClassCastException if the document's root maps to another type.
            exportObjs = (drlExportObjects) m.unmarshal(createSecureSource(new InputSource(inputStream)));
		} catch (JAXBException jbe) {
			throw new drApplicationException("Problem occured converting to XML:" + jbe.toString(), jbe);
		} 
		return exportObjs;
	}
    
	public drlExportObjects unmarshal(File file) throws drApplicationException {
		drlExportObjects exportObjs;
		try {
			JAXBContext jc = JAXBContext.newInstance( "com.valrevex.drv6tools.export" );
            Unmarshaller m = jc.createUnmarshaller();
			// The file's URI is passed as the system id, so the parser opens and reads the file
			// itself.
			exportObjs = (drlExportObjects) m.unmarshal(createSecureSource(new InputSource(file.toURI().toString())));
		} catch (JAXBException jbe) {
			throw new drApplicationException("Problem occured converting to XML:" + jbe.toString(), jbe);
		} 
		return exportObjs;
	}
	
	// parser source that does not resolve external entities or DTDs
	private static SAXSource createSecureSource(InputSource inputSource) throws drApplicationException {
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// JAXB matches elements by namespace and local name, so it needs a namespace-aware
			// reader.
			spf.setNamespaceAware(true);
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name is specific to the Apache Xerces parser; a parser that does not
			// know a feature throws SAXNotRecognizedException, a SAXException, which the catch
			// below wraps.
			spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			return new SAXSource(spf.newSAXParser().getXMLReader(), inputSource);
		} catch (ParserConfigurationException | SAXException ex) {
			throw new drApplicationException("Problem occured converting to XML:" + ex.toString(), ex);
		}
	}
	
	public drlExportRelationship createExportRelationship (drContext drContext, int level, String objectID, String direction) throws drApplicationException {
		try {
			// The direction text is turned into the enum by fromString, and the relationship is
			// loaded through drContext. A MatrixException from that loading is wrapped; errors
			// from the two-argument overload propagate as they are.
			return createExportRelationship(level, new drRelationshipObject(drContext, objectID, drRelationshipObject.drRelationshipDirectionEnum.fromString(direction)));
		} catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}
	
	/**
	 * Stores the level as text and the relationship type, then one attribute value for each
	 * attribute defined on the relationship's type. Any exception in these steps is wrapped in
	 * drApplicationException.
	 */
	public drlExportRelationship createExportRelationship(int level, drRelationshipObject relObj) throws drApplicationException {
		try {
			drlExportRelationship exportRelationshipObj = new drlExportRelationship();
			
			exportRelationshipObj.setLevel(Integer.toString(level));
			exportRelationshipObj.setRelationshipType(relObj.getType());
			
			for (drAttributeType attributeType : relObj.getRelationshipType().getAttributes()) {
				exportRelationshipObj.AddAttributeValue(attributeType.getName(), relObj.getValue(attributeType.getName()));
			}
			
			return exportRelationshipObj;
		}
		catch (Exception ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}

	public drlExportObject createExportObject(int level, drBusinessObject busObj) throws drApplicationException {
		// The overloads chain down to the seven-argument version with these defaults: no file
		// export, empty path, no extension filter, no grants, and basic fields also copied as
		// attributes.
		return createExportObject(level, busObj, false, "", null);
	}
	
	public drlExportObject createExportObject(int level, drBusinessObject busObj, boolean exportFiles, String exportFilesToPath) throws drApplicationException {
		return createExportObject(level, busObj, exportFiles, exportFilesToPath, null);
	}
	
	public drlExportObject createExportObject(int level, drBusinessObject busObj, boolean exportFiles, String exportFilesToPath, ArrayList<String> runForFileExtensions) throws drApplicationException {
		return createExportObject(level, busObj, exportFiles, exportFilesToPath, runForFileExtensions, false);
	}

	public drlExportObject createExportObject(int level, drBusinessObject busObj, boolean exportFiles, String exportFilesToPath, ArrayList<String> runForFileExtensions, boolean exportGrants) throws drApplicationException {
		return createExportObject(level, busObj, exportFiles, exportFilesToPath, runForFileExtensions, exportGrants, true);
	}

	/**
	 * Copies the basic fields first, then optionally the same basics as named attributes, then
	 * every attribute of the business type. After that it optionally checks out and records files,
	 * and optionally records every grant. Only MatrixException is wrapped here; other exceptions
	 * propagate unchanged.
	 */
	public drlExportObject createExportObject(int level, drBusinessObject busObj, boolean exportFiles, String exportFilesToPath, ArrayList<String> runForFileExtensions, boolean exportGrants, boolean includeBasicsAlsoAsAttributes) throws drApplicationException {
		try {
			drlExportObject exportObj = new drlExportObject();
			
			exportObj.setLevel(Integer.toString(level));
			exportObj.setType(busObj.getType());
			exportObj.setName(busObj.getName());
			exportObj.setDescription(busObj.getDescription());
			exportObj.setRevision(busObj.getRevision());
			exportObj.setPolicy(busObj.getPolicy());
			exportObj.setVault(busObj.getVault());
			exportObj.setCurrent(busObj.getCurrent());
			if (includeBasicsAlsoAsAttributes) {
				exportObj.AddAttributeValue("id", busObj.getValue("id"));
				exportObj.AddAttributeValue("Description", busObj.getValue("Description"));
				exportObj.AddAttributeValue("Owner", busObj.getValue("Owner"));
				exportObj.AddAttributeValue("Policy", busObj.getValue("Policy"));
				exportObj.AddAttributeValue("Vault", busObj.getValue("Vault"));
				exportObj.AddAttributeValue("Created", busObj.getValue("Created"));
				exportObj.AddAttributeValue("Modified", busObj.getValue("Modified"));
				exportObj.AddAttributeValue("Current", busObj.getValue("Current"));
				exportObj.AddAttributeValue("Project", busObj.getProject());
				exportObj.AddAttributeValue("Organization", busObj.getOrganization());
			}
			
			for (drAttributeType attributeType : busObj.getBusinessType().getAttributes()) {
				exportObj.AddAttributeValue(attributeType.getName(), busObj.getValue(attributeType.getName()));
			}

			if(exportFiles){
				for (drBusinessObject.drFile drFileObj : busObj.getFiles()) {
					boolean exportFile = false;
					
					// when extensions are given, only export files with a matching extension
					if(runForFileExtensions != null && !runForFileExtensions.isEmpty()){
						for (String extension : runForFileExtensions) {
							// Comparison ignores case, so a filter entry "PDF" matches a file
							// whose extension reads "pdf".
							if (extension.equalsIgnoreCase(drFileObj.getFileExtension())) {
								exportFile = true;
								break;
							}
						}
					}
					else {
						exportFile = true;
					}

					if(exportFile) {
						// Checks the file out into exportFilesToPath and returns the path of the
						// written file.
						String filePath = busObj.CheckOut(drFileObj, exportFilesToPath, false);
						
						// make the path relative to relativeToDirectory when it is set
						if (getRelativeToDirectory() != null && !getRelativeToDirectory().isEmpty()) {
							// URI.relativize returns the child unchanged when it is not under the
							// base directory. A base of /exp and a file at /exp/files/a.pdf gives
							// "files/a.pdf", while a file at /other/a.pdf keeps its absolute path.
							filePath = new File(getRelativeToDirectory()).toURI().relativize(new File(filePath).toURI()).getPath();
						}
						
						exportObj.AddFile(drFileObj, filePath);
					}
				}
			}

			if(exportGrants) {
				drAccessList accessAll = busObj.getAccessAll();
				
				for (drAccess access : accessAll) {
					drlExportGrant grant = new drlExportGrant();
					
					grant.setGrantee(access.getUser());
					grant.setGrantor(access.getGrantor());
					
					// An empty or null grant key leaves the grant's key unset instead of writing
					// an empty value.
					if(access.getGrantkey() != null && !access.getGrantkey().isEmpty()) {
						grant.setGrantKey(access.getGrantkey());
					}
					
					grant.setGrantSignature(access.hasDelegateSignature());
					grant.setAccess(access.getAccess());
					
					exportObj.addGrant(grant);
				}
			}
			
			return exportObj;
		}
		catch (MatrixException ex) {
			throw new drApplicationException("Problem occured creating export object:" + ex.getMessage(), ex);
		}
	}
}
