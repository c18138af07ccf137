package com.valrevex.drv6tools.common.cdm;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drBusinessObject;
import com.valrevex.drv6tools.common.drBusinessObjects;
import com.valrevex.drv6tools.common.drContext;
import com.valrevex.drv6tools.debug.drLogger;

import java.util.ArrayList;

import matrix.util.MatrixException;

import org.apache.log4j.Logger;

/**
 * A document of the Common Document Model: the main (document) object and its version objects,
 * linked by Active Version / Latest Version (main to version) and Version Of (version to main).
 * It can be built from either the main object or a version object. An object without the
 * Is Version Object attribute is its own main object and holds its own files.
 */
public class drDocumentObject {

	protected final Logger log = drLogger.getLogger(this.getClass());

	private drContext context;
	private drBusinessObject mainBusinessObject;
	private drBusinessObject versionBusinessObject;
	private drBusinessObject businessObjectContainingFiles;

	public drDocumentObject(drContext context, drBusinessObject businessObject) throws drApplicationException {
		this(context, businessObject, null, false);
	}

	/**
	 * With a file name, the version object is the one whose Title is that file name. When the
	 * object is a main object without such a version object, the version object stays null,
	 * unless versionObjectRequired is set: then that fails.
	 */
	public drDocumentObject(drContext context, drBusinessObject businessObject, String fileName, boolean versionObjectRequired) throws drApplicationException {
		this.context = context;
		// Only objects that have the Is Version Object attribute are asked isVersionObject.
		if (!businessObject.HasAttribute(drBusinessObject.ATTRIBUTE_NAME_IS_VERSION_OBJECT)) {
			// no version object: it is its own main object and holds its own files
			this.mainBusinessObject = businessObject;
		} else if (businessObject.isVersionObject()) {
			this.versionBusinessObject = businessObject;
			String mainObjectID = businessObject.getVersionOfObjectID();
			// A version object has to link back to a main object, or no document can be built from
			// it.
			if (mainObjectID == null || mainObjectID.isEmpty()) {
				throw new drApplicationException("Version object " + businessObject.getTNR() + " is not linked to a document object");
			}
			this.mainBusinessObject = getBusinessObject(mainObjectID);
		} else {
			this.mainBusinessObject = businessObject;
			String versionObjectID;
			// Without a file name, the version object comes from getVersionObjectID.
			if (fileName == null || fileName.isEmpty()) {
				versionObjectID = businessObject.getVersionObjectID();
			} else {
				ArrayList<String> versionObjectIDs = businessObject.getVersionObjectIDs(fileName);
				// Several version objects can match the file name; the first is taken.
				versionObjectID = versionObjectIDs.isEmpty() ? null : versionObjectIDs.get(0);
			}
			// An empty ID counts as no version object.
			if (versionObjectID != null && !versionObjectID.isEmpty()) {
				this.versionBusinessObject = getBusinessObject(versionObjectID);
			} else if (versionObjectRequired) {
				throw new drApplicationException("Document " + businessObject.getTNR() + " has no version object"
						+ (fileName == null || fileName.isEmpty() ? "" : " for file " + fileName));
			}
		}

		// With Move Files To Version set, the files are kept on the version objects.
		if (this.versionBusinessObject != null && this.mainBusinessObject.isMoveFilesToVersion()) {
			// Without a version object the files stay on the main object, even with Move Files To
			// Version set.
			this.businessObjectContainingFiles = this.versionBusinessObject;
		} else {
			this.businessObjectContainingFiles = this.mainBusinessObject;
		}
		log.debug("Document " + mainBusinessObject.getTNR() + ", version object "
				+ (versionBusinessObject == null ? "none" : versionBusinessObject.getTNR()));
	}

	private drBusinessObject getBusinessObject(String objectID) throws drApplicationException {
		try {
			return new drBusinessObject(this.context, objectID);
		} catch (MatrixException ex) {
			// The MatrixException is wrapped, so callers only deal with drApplicationException.
			throw new drApplicationException("Failed to get business object using ID " + objectID + ": " + ex.getMessage(), ex);
		}
	}

	public drBusinessObject getMainBusinessObject() {
		return this.mainBusinessObject;
	}

	/**
	 * The version object the document was built from or for the file name; else the first version
	 * object linked to the main object; null when it has none.
	 */
	public drBusinessObject getVersionBusinessObject() {
		return this.versionBusinessObject;
	}

	/**
	 * Every version object of the main object.
	 */
	public drBusinessObjects getVersionBusinessObjects() throws drApplicationException {
		drBusinessObjects versionBusinessObjects = new drBusinessObjects();
		// The list comes from the main object, so it is the same whichever object the document was
		// built from.
		for (String objectID : this.mainBusinessObject.getVersionObjectIDs()) {
			versionBusinessObjects.add(getBusinessObject(objectID));
		}
		return versionBusinessObjects;
	}

	public drBusinessObject getBusinessObjectContainingFiles() {
		return this.businessObjectContainingFiles;
	}

	/**
	 * Clones the main object with the new name and revision, and each of its version objects with
	 * the new name (keeping their revisions), linking the clones as the originals are linked.
	 */
	public drBusinessObject clone(drContext context, String name, String revision) throws drApplicationException {
		// The main object is cloned first, so each version clone can be linked to it as soon as it
		// is made.
		drBusinessObject clonedMainObject = this.mainBusinessObject.clone(name, revision);
		for (drBusinessObject versionObject : getVersionBusinessObjects()) {
			drBusinessObject clonedVersionObject = versionObject.clone(name, versionObject.getRevision());
			// Every version clone gets Active Version. Only clones of latest versions also get
			// Latest Version.
			clonedMainObject.Connect(clonedVersionObject, drBusinessObject.RELATIONSHIP_NAME_ACTIVE_VERSION, true);
			if (versionObject.isLatestVersion()) {
				clonedMainObject.Connect(clonedVersionObject, drBusinessObject.RELATIONSHIP_NAME_LATEST_VERSION, true);
			}
			// Version Of is the link back from version to main.
			clonedVersionObject.Connect(clonedMainObject, drBusinessObject.RELATIONSHIP_NAME_VERSION_OF, true);
		}
		log.debug("Cloned document " + this.mainBusinessObject.getTNR() + " as " + clonedMainObject.getTNR());
		return clonedMainObject;
	}
}
