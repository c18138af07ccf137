/*
 * Holds the XML-bound settings for creating a change action: two lists of name and value entries,
 * three lists of plain strings and one template name. Each list getter creates an empty list on
 * its first call, so callers and the XML binder always get a list, even when the wrapper element
 * is absent or a setter stored null.
 */
package com.valrevex.drv6tools.activities.actions;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

/**
 * Setting for drCreateChangeAction. Lifecycle states (state name to route template name) and
 * attributes (name to value) are read from states/state and attributes/attribute; the team
 * members from assignees/assignee, followers/follower and reviewers/reviewer; and the review
 * route template name from reviewTemplate.
 */
public class drCreateChangeActionSetting extends drBaseActionSetting {

	private ArrayList<drLifecycleStateSetting> states;
	private ArrayList<drAttributeSetting> attributes;
	private ArrayList<String> assignees;
	private ArrayList<String> followers;
	private ArrayList<String> reviewers;
	private String reviewTemplate;

	public drCreateChangeActionSetting() {
		super();
	}

	/**
	 * Entries keep document order, and two state elements with the same name stay as separate
	 * entries because nothing here merges them.
	 */
	@XmlElementWrapper(name = "states")
	@XmlElement(name = "state")
	public ArrayList<drLifecycleStateSetting> getStates() {
		if (states == null) {
			states = new ArrayList<drLifecycleStateSetting>();
		}
		return states;
	}

	/**
	 * Storing null is allowed, because the next getStates call replaces it with a new empty list.
	 */
	public void setStates(ArrayList<drLifecycleStateSetting> states) {
		this.states = states;
	}

	@XmlElementWrapper(name = "attributes")
	@XmlElement(name = "attribute")
	public ArrayList<drAttributeSetting> getAttributes() {
		if (attributes == null) {
			attributes = new ArrayList<drAttributeSetting>();
		}
		return attributes;
	}

	public void setAttributes(ArrayList<drAttributeSetting> attributes) {
		this.attributes = attributes;
	}

	/**
	 * Assignees, followers and reviewers are bound the same way, one string per element, and
	 * nothing here checks their values.
	 */
	@XmlElementWrapper(name = "assignees")
	@XmlElement(name = "assignee")
	public ArrayList<String> getAssignees() {
		if (assignees == null) {
			assignees = new ArrayList<String>();
		}
		return assignees;
	}

	public void setAssignees(ArrayList<String> assignees) {
		this.assignees = assignees;
	}

	@XmlElementWrapper(name = "followers")
	@XmlElement(name = "follower")
	public ArrayList<String> getFollowers() {
		if (followers == null) {
			followers = new ArrayList<String>();
		}
		return followers;
	}

	public void setFollowers(ArrayList<String> followers) {
		this.followers = followers;
	}

	@XmlElementWrapper(name = "reviewers")
	@XmlElement(name = "reviewer")
	public ArrayList<String> getReviewers() {
		if (reviewers == null) {
			reviewers = new ArrayList<String>();
		}
		return reviewers;
	}

	public void setReviewers(ArrayList<String> reviewers) {
		this.reviewers = reviewers;
	}

	/**
	 * Unlike the lists, this is not filled in on first use, so without a reviewTemplate element it
	 * stays null.
	 */
	@XmlElement(name = "reviewTemplate")
	public String getReviewTemplate() {
		return reviewTemplate;
	}

	public void setReviewTemplate(String reviewTemplate) {
		this.reviewTemplate = reviewTemplate;
	}
}
