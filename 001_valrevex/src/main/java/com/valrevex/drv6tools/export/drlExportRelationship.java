/*
 * Describes one relationship between two export objects through the type, name and revision of its
 * from and to ends, plus an optional full object for either end, and maps these to JAXB elements.
 * A direction value decides which end is the source and which is the target: with direction to,
 * the source is the to end and the target is the from end; with from or unset, it is the reverse.
 * The source and target getters and setters only route to the matching from or to field, so they
 * agree with the stored data only if direction is set before they are used. Java-side state such
 * as orderBy and remove is hidden from XML, and remove and direction are written through string
 * adapters instead.
 */
package com.valrevex.drv6tools.export;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "drlExportRelationship", propOrder = { "removeForXML", "operation", "fromType", "fromName",
        "fromRevision", "toType", "toName", "toRevision", "relationshipType", "directionForXML", "level", "attributes",
        "fromObjectForXML", "toObjectForXML" })
public class drlExportRelationship extends drlExportBaseObject {

    private String operation;
    private String fromType;
    private String fromName;
    private String fromRevision;
    private String toType;
    private String toName;
    private String toRevision;
    private String relationshipType;
    private String level;
    private drlExportObject toObject;
    private drlExportObject fromObject;
    private drRelationshipDirectionEnum direction;

    // Sort key read by drlExportRelationshipList; it is empty by default, in which case sorting
    // falls back to relationship type and target TNR.
    private String orderBy = "";

    private boolean remove;

    @Override
    void sortAttributes() {
        super.sortAttributes();
        if (this.getTargetObject() != null)
            this.getTargetObject().sortAttributes();
    }

    public enum drRelationshipDirectionEnum {

        to("to"), from("from");

        private String text;

        drRelationshipDirectionEnum(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        /**
         * Matches case-insensitively, so "FROM" gives from; null or any other text such as "up"
         * gives to.
         */
        public static drRelationshipDirectionEnum fromString(String text) {
            if (text != null) {
                for (drRelationshipDirectionEnum b : drRelationshipDirectionEnum.values()) {
                    if (text.equalsIgnoreCase(b.text)) {
                        return b;
                    }
                }
            }
            return to;
        }
    }

    @XmlTransient
    public String getOrderBy() {
        return this.orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public String getOperation() {
        return this.operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getFromName() {
        return this.fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromRevision() {
        return this.fromRevision;
    }

    public void setFromRevision(String fromRevision) {
        this.fromRevision = fromRevision;
    }

    public String getFromType() {
        return this.fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getLevel() {
        return this.level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getRelationshipType() {
        return this.relationshipType;
    }

    public void setRelationshipType(String relationshipType) {
        this.relationshipType = relationshipType;
    }

    public String getToName() {
        return this.toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToRevision() {
        return this.toRevision;
    }

    public void setToRevision(String toRevision) {
        this.toRevision = toRevision;
    }

    public String getToType() {
        return this.toType;
    }

    public void setToType(String toType) {
        this.toType = toType;
    }

    @XmlTransient
    public boolean isRemove() {
        return remove;
    }

    public void setRemove(boolean remove) {
        this.remove = remove;
    }

    // Written as a remove attribute only when true; returning null leaves the attribute out of the
    // XML, so false and unset are written the same way.
    @XmlAttribute(name = "remove")
    public String getRemoveForXML() {
        if (this.remove)
            return "true";

        return null;
    }

    public void setRemoveForXML(String removeString) {
        
        // Null or empty text leaves the flag unchanged; otherwise Boolean.parseBoolean gives true
        // only for "true" in any case, so "yes" sets false.
        if ( removeString != null && !removeString.isEmpty() )
            this.setRemove(Boolean.parseBoolean(removeString));
    }

    // With direction to this reads toName; with from or an unset direction it reads fromName.
    @XmlTransient
    public String getSourceName() {
        if (getDirection() == drRelationshipDirectionEnum.to)
            return getToName();

        return getFromName();
    }

    // Writes the same field that getSourceName reads, so the direction must be set first or the
    // value lands on the from end.
    public void setSourceName(String SourceName) {
        if (getDirection() == drRelationshipDirectionEnum.to)
            setToName(SourceName);
        else
            setFromName(SourceName);
    }

    @XmlTransient
    public String getSourceRevision() {
        if (getDirection() == drRelationshipDirectionEnum.to)
            return getToRevision();

        return getFromRevision();
    }

    public void setSourceRevision(String sourceRevision) {
        if (getDirection() == drRelationshipDirectionEnum.to)
            setToRevision(sourceRevision);
        else
            setFromRevision(sourceRevision);
    }

    @XmlTransient
    public String getSourceType() {
        if (getDirection() == drRelationshipDirectionEnum.to)
            return getToType();

        return getFromType();
    }

    public void setSourceType(String SourceType) {
        if (getDirection() == drRelationshipDirectionEnum.to)
            setToType(SourceType);
        else
            setFromType(SourceType);
    }

    // Mirror of the source mapping: direction from reads toName, and to or unset reads fromName.
    @XmlTransient
    public String getTargetName() {
        if (getDirection() == drRelationshipDirectionEnum.from)
            return getToName();

        return getFromName();
    }

    public void setTargetName(String targetName) {
        if (getDirection() == drRelationshipDirectionEnum.from)
            setToName(targetName);
        else
            setFromName(targetName);
    }

    @XmlTransient
    public String getTargetRevision() {
        if (getDirection() == drRelationshipDirectionEnum.from)
            return getToRevision();

        return getFromRevision();
    }

    public void setTargetRevision(String targetRevision) {
        if (getDirection() == drRelationshipDirectionEnum.from)
            setToRevision(targetRevision);
        else
            setFromRevision(targetRevision);
    }

    @XmlTransient
    public String getTargetType() {
        if (getDirection() == drRelationshipDirectionEnum.from)
            return getToType();

        return getFromType();
    }

    public void setTargetType(String targetType) {
        if (getDirection() == drRelationshipDirectionEnum.from)
            setToType(targetType);
        else
            setFromType(targetType);
    }

    // Stores into toObject for direction from and into fromObject otherwise, matching the end that
    // getTargetObject reads.
    @XmlTransient
    public void setTargetObject(drlExportObject targetExportObject) {
        if (getDirection() == drRelationshipDirectionEnum.from)
            setToObject(targetExportObject);
        else
            setFromObject(targetExportObject);
    }

    // Only the to direction is written; from is left out because getDirection already treats a
    // missing value as from.
    @XmlElement(name = "direction")
    public String getDirectionForXML() {
        if (direction != null && direction == drRelationshipDirectionEnum.to)
            return direction.getText();

        return null;
    }

    // JAXB calls this only when the element is present; text that matches neither name becomes to,
    // while an absent element leaves direction null, which getDirection reads as from.
    public void setDirectionForXML(String value) {
        direction = drRelationshipDirectionEnum.fromString(value);
    }

    // Replaces a null direction with from and stores it, so this getter also initialises the
    // field.
    @XmlTransient
    public drRelationshipDirectionEnum getDirection() {
        if (direction == null)
            direction = drRelationshipDirectionEnum.from;

        return direction;
    }

    public void setDirection(drRelationshipDirectionEnum direction) {
        this.direction = direction;
    }

    // Returns the raw stored object, null if none was set, so the toObject element appears only
    // for a stored object, unlike getToObject.
    @XmlElement(name = "toObject")
    public drlExportObject getToObjectForXML() {
        return toObject;
    }

    public void setToObjectForXML(drlExportObject ToObject) {
        this.toObject = ToObject;
    }

    // Never returns null: without a stored object it builds a new one from toType, toName and
    // toRevision on each call and does not save it.
    @XmlTransient
    public drlExportObject getToObject() {

        if (toObject == null)
            return new drlExportObject(getToType(), getToName(), getToRevision());

        return toObject;
    }

    public void setToObject(drlExportObject ToObject) {
        this.toObject = ToObject;
    }

    @XmlElement(name = "fromObject")
    public drlExportObject getFromObjectForXML() {
        return fromObject;
    }

    public void setFromObjectForXML(drlExportObject fromObject) {
        this.fromObject = fromObject;
    }

    public boolean hasFromObject() {
        if (fromObject != null)
            return true;

        return false;
    }

    public boolean hasToObject() {
        if (toObject != null)
            return true;

        return false;
    }

    // Checks the stored object on the target end: the to end for direction from, the from end
    // otherwise.
    public boolean hasTargetObject() {
        if (getDirection() == drRelationshipDirectionEnum.from)
            return hasToObject();

        return hasFromObject();
    }

    @XmlTransient
    public drlExportObject getFromObject() {
        if (fromObject == null)
            return new drlExportObject(getFromType(), getFromName(), getFromRevision());

        return fromObject;
    }

    public void setFromObject(drlExportObject fromObject) {
        this.fromObject = fromObject;
    }

    public drlExportObject getTargetObject() {
        if (getDirection() == drRelationshipDirectionEnum.from)
            return getToObject();

        return getFromObject();
    }

    // Overridden only to attach the attributes wrapper and attribute element names for JAXB.
    @Override
    @XmlElementWrapper(name = "attributes")
    @XmlElement(name = "attribute")
    public drlExportAttributeList getAttributes() {
        return super.getAttributes();
    }

    @Override
    public void setAttributes(drlExportAttributeList attributes) {
        super.setAttributes(attributes);
    }

    // Copies only type, name and revision; the passed object is not stored, so fromObject keeps
    // its earlier value.
    void AddFromObject(drlExportObject exportObject) {
        this.setFromName(exportObject.getName());
        this.setFromRevision(exportObject.getRevision());
        this.setFromType(exportObject.getType());
    }

    // Sets the to-end identity fields and also stores a new to object that carries the same
    // identity, the policy and a description attribute.
    void AddToObject(String type, String name, String revision, String policy, String description) {
        this.setToType(type);
        this.setToName(name);
        this.setToRevision(revision);
        drlExportObject toObject = new drlExportObject();
        toObject.setType(type);
        toObject.setName(name);
        toObject.setRevision(revision);
        toObject.setPolicy(policy);
        toObject.AddAttributeValue("description", description);
        this.setToObject(toObject);
    }

    // Clears whichever end is the source under the current direction, e.g. the to fields when
    // direction is to.
    public void clearSourceTNR() {
        setSourceType(null);
        setSourceName(null);
        setSourceRevision(null);
    }
}
