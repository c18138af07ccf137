/*
 * Collects export objects and the relationships between them under one JAXB root element, written
 * as an objects wrapper followed by a relationships wrapper. Both lists start null and are only
 * created when a first item is added, a list is set, or a non-empty set is merged in, so every
 * method checks for null before using them. The sort methods only forward to the two lists, and
 * addAll merges another set into this one in place.
 */
package com.valrevex.drv6tools.export;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "drlExportObjects", propOrder = { 
        "objects",
        "relationships"
    })
@XmlRootElement(name = "drlExportObjects")

//Holds a list of objects as well as relationships between them
public class drlExportObjects {

    public drlExportObjects() {

    }

    // Stays null until AddObject, setObjects or addAll with non-empty objects creates it, so
    // getObjects can return null on a fresh instance.
    private drlExportObjectList objects;
    private drlExportRelationshipList relationships;

    @XmlElementWrapper(name = "relationships")
    @XmlElement(name = "relationship")
    public drlExportRelationshipList getRelationships() {
        return this.relationships;
    }

    public void setRelationships(drlExportRelationshipList relationships) {
        this.relationships = relationships;
    }

    // Creates the list on first use, so callers can add without setting up the list first.
    public void AddRelationship(drlExportRelationship relationship) {
        if (this.getRelationships() == null)
            this.setRelationships(new drlExportRelationshipList());

        this.getRelationships().add(relationship);
    }

    @XmlElementWrapper(name = "objects")
    @XmlElement(name = "object")
    public drlExportObjectList getObjects() {
        return this.objects;
    }

    public void setObjects(drlExportObjectList objects) {
        this.objects = objects;
    }

    public void AddObject(drlExportObject object) {
        if (this.getObjects() == null)
            this.setObjects(new drlExportObjectList());

        this.getObjects().add(object);
    }

    // Each list orders itself, and a missing list is skipped rather than created.
    public void sort() {
        if (this.getObjects() != null)
            this.getObjects().sort();

        if (this.getRelationships() != null)
            this.getRelationships().sort();
    }

    public void sortAttributes() {
        if (this.getObjects() != null)
            this.getObjects().sortAttributes();

        if (this.getRelationships() != null)
            this.getRelationships().sortAttributes();
    }

    // Differs from sort only on the object side, where objects get their sortRelationships pass;
    // relationships are still ordered by the list's own sort.
    public void sortRelationships() {

        if (this.getObjects() != null)
            this.getObjects().sortRelationships();

        if (this.getRelationships() != null)
            this.getRelationships().sort();
    }

    //Adds the objects and relationships of the given set to this one
    public void addAll(drlExportObjects exportObjs) {
        if (exportObjs == null)
            return;

        // Null or empty source lists are skipped, so merging an empty set never turns a null list
        // here into an empty one.
        if (exportObjs.getObjects() != null && exportObjs.getObjects().size() > 0) {
            if (this.getObjects() == null)
                this.setObjects(new drlExportObjectList());

            this.getObjects().addAll(exportObjs.getObjects());
        }

        if (exportObjs.getRelationships() != null && exportObjs.getRelationships().size() > 0) {
            if (this.getRelationships() == null)
                this.setRelationships(new drlExportRelationshipList());

            this.getRelationships().addAll(exportObjs.getRelationships());
        }

    }

    //Are the objects and relationships lists both empty
    public boolean isEmpty() {    	
    	// A null list and an empty list count the same, so a freshly built instance reports empty.
    	if (this.getObjects() != null && !this.getObjects().isEmpty()) 
    		return false;

    	if (this.getRelationships() != null && !this.getRelationships().isEmpty()) 
    		return false;
    	
    	return true;
    }
}
