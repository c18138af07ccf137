/*
 * Captures a JPO call (class name, method name, packed arguments, user and environment values) as
 * a JAXB-mapped object that can be written to and read from XML as JPOTestingArguments. The full
 * constructor reads the user, the password and each environment variable from the given context,
 * and packs the call argument with JPO.packArgsRemote. The no-argument constructor and the setters
 * serve unmarshalling.
 */
package com.valrevex.drv6tools.jpointeraction;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.drContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import matrix.db.JPO;

/**
 * propOrder fixes the order of the XML child elements, and the password has no place in it.
 */
@XmlType(name = "drJPOTestingArguments", propOrder = { "className",
		"methodName", "userName", "arguments", "RPEValues" })
@XmlRootElement(name = "JPOTestingArguments")
public class drJPOTestingArguments {

	private String className;
	private String methodName;
	private String userName;
	private String password;
	private ArrayList<String> arguments;
	private drJPOTestingRPEValues RPEValues;

	public drJPOTestingArguments(drContext context, String className,
			String methodName, Object arguments) throws drApplicationException {
		this.className = className;
		this.methodName = methodName;

		this.arguments = new ArrayList<String>();

		// If packing throws, the error is only logged and the object is still built with an empty
		// argument list.
		try {
			String[] packArgsRemote = JPO.packArgsRemote(arguments);
			this.arguments.addAll(Arrays.asList(packArgsRemote));
			System.out.println(arguments.toString());
		} catch (Exception ex) {
			Logger.getLogger(drJPOTestingArguments.class.getName()).log(
					Level.SEVERE, null, ex);
		}
		setUserName(context.getUser());
		setPassword(context.context.getPassword());

		ArrayList<String> environmentVariableNames = context
				.getEnvironmentVariableNames();

		// Each environment name becomes one RPE entry through setRPEValue, in the order the
		// context lists the names.
		for (String environmentValueName : environmentVariableNames) {
			String value = context.getEnvironmentVariable(environmentValueName);
			setRPEValue(environmentValueName, value);
		}
	}

	// JAXB needs this constructor to create the object while unmarshalling, and every field starts
	// null.
	public drJPOTestingArguments() {
	}

	@XmlElementWrapper(name = "rpeValues")
	@XmlElement(name = "rpeValue")
	public drJPOTestingRPEValues getRPEValues() {
		return RPEValues;
	}

	public void setRPEValues(drJPOTestingRPEValues rPEValues) {
		RPEValues = rPEValues;
	}

	private void setRPEValue(String name, String value) {

		// The holder is created on first use, so RPEValues stays null when the context has no
		// environment variables.
		if (RPEValues == null) {
			RPEValues = new drJPOTestingRPEValues();
		}

		RPEValues.add(new drJPOTestingRPEValue(name, value));

	}

	@XmlElementWrapper(name = "args")
	@XmlElement(name = "arg")
	public ArrayList<String> getArguments() {
		return arguments;
	}

	// This replaces the list reference rather than copying its entries, so later changes by the
	// caller show through.
	public void setArguments(ArrayList<String> arguments) {
		this.arguments = arguments;
	}

	@XmlElement(name = "className")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	@XmlElement(name = "methodName")
	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	// The session password is never written into the saved arguments
	@XmlTransient
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@XmlElement(name = "userName")
	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

}
