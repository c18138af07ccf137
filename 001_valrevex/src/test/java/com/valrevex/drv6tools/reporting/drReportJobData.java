package com.valrevex.drv6tools.reporting;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import matrix.db.Context;

/**
 * Test data of the report jobs: the store of the trigger jobs (drTriggerJobData: Assembly A-1 and Part P-100, env A
 * and P; its members are package private, so they are reached by reflection), with the MQL that makes report
 * activities and links them under a type action trigger.
 */
final class drReportJobData {

	static final String TRIGGER = "DRLTools Type Action Trigger";

	private drReportJobData() {
	}

	/** Fresh store with the toolkit's schema and the trigger jobs' product schema. */
	static Context fresh() throws Exception {
		return (Context) triggerJobData("fresh").invoke(null);
	}

	/** A type action trigger NAME (the server command key or Event_Type). */
	static String trigger(String name) throws Exception {
		return (String) triggerJobData("trigger", String.class, String.class, String.class).invoke(null, TRIGGER, name, "");
	}

	/** An activity TYPE NAME 1 in the settings vault with attribute name/value pairs (values in single quotes). */
	static String activity(String type, String name, String... attributes) {
		StringBuilder mql = new StringBuilder("add bus \"" + type + "\" \"" + name + "\" \"1\" vault \"3dxtools\" policy \"DRLTools\"");
		for (int i = 0; i + 1 < attributes.length; i += 2) {
			mql.append(" \"" + attributes[i] + "\" '" + attributes[i + 1] + "'");
		}
		return mql.append(";\n").toString();
	}

	/** Links an activity as dependant (drlOrderNumber order) of the trigger or activity parentType/parentName. */
	static String dependant(String parentType, String parentName, int order, String type, String name) {
		return "connect bus \"" + parentType + "\" \"" + parentName + "\" \"1\" relationship \"DRLTools Dependant Activity Relationship\""
				+ " to \"" + type + "\" \"" + name + "\" \"1\" drlOrderNumber " + order + ";\n";
	}

	/** A small PNG image file (width x height pixels of one colour) in a new temp folder. */
	static File png(String name, int width, int height, Color colour) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		File file = new File(Files.createTempDirectory("drReportJob").toFile(), name);
		ImageIO.write(image, "png", file);
		return file;
	}

	private static Method triggerJobData(String name, Class<?>... parameterTypes) throws Exception {
		Method method = Class.forName("com.valrevex.drv6tools.drTriggerJobData").getDeclaredMethod(name, parameterTypes);
		method.setAccessible(true);
		return method;
	}
}
