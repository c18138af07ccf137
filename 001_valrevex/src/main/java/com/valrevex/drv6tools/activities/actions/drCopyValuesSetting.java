package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * One copyValue entry of a changeActionMapping setting: where the value comes from (source CA or
 * RouteTask, with sourceName and sourceType for route tasks), the mapping text parsed against
 * that source, and where it goes (target Content, limited to targetTypes, into targetAttribute).
 */
public class drCopyValuesSetting {

	/**
	 * Each string is null when its element is absent. Nothing here checks source, target or the
	 * types against the allowed names.
	 */
	private String source;
	private String mapping;
	private String target;
	private ArrayList<String> targetTypes;
	private String targetAttribute;
	private String sourceName;
	private String sourceType;

	public drCopyValuesSetting() {
	}

	@XmlElement(name = "source")
	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * The mapping is kept as written. It is not parsed here.
	 */
	@XmlElement(name = "mapping")
	public String getMapping() {
		return mapping;
	}

	public void setMapping(String mapping) {
		this.mapping = mapping;
	}

	@XmlElement(name = "target")
	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * Read from a targetTypes wrapper of targetType elements; an absent wrapper gives an empty
	 * list, which the action reads as every type.
	 */
	@XmlElementWrapper(name = "targetTypes")
	@XmlElement(name = "targetType")
	public ArrayList<String> getTargetTypes() {
		// The list is created on first read, so this getter never returns null, even after
		// setTargetTypes(null).
		if (targetTypes == null) {
			targetTypes = new ArrayList<String>();
		}
		return targetTypes;
	}

	public void setTargetTypes(ArrayList<String> targetTypes) {
		this.targetTypes = targetTypes;
	}

	@XmlElement(name = "targetAttribute")
	public String getTargetAttribute() {
		return targetAttribute;
	}

	public void setTargetAttribute(String targetAttribute) {
		this.targetAttribute = targetAttribute;
	}

	@XmlElement(name = "sourceName")
	public String getSourceName() {
		return sourceName;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	@XmlElement(name = "sourceType")
	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
}
