package com.valrevex.drv6tools.reporting;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import javax.imageio.ImageIO;

import com.valrevex.drv6tools.Operations;
import com.valrevex.drv6tools.Result;
import com.valrevex.drv6tools.eFunctionType;
import com.valrevex.testsupport.EnoviaStore;

import matrix.db.Context;

/**
 * Test data of the report jobs, which run in the store of the trigger jobs (drTriggerJobData: Assembly A-1 and Part
 * P-100, env A and P): the server command run on one object and a small image file.
 */
final class drReportJobData {

	private drReportJobData() {
	}

	/** Runs server command command on the object of env objectEnv as the only selected row: its result. */
	static Result serverCommand(Context context, String objectEnv, String command) throws Exception {
		// The object's id, read from the env the test data set.
		String id = EnoviaStore.mql(context, "get env " + objectEnv);
		// The row list is "|" followed by the id: one selected row, this object.
		return new Operations().exec(context, id, "|" + id, null, false, eFunctionType.server, command, new HashMap<String, String[]>());
	}

	/** A small PNG image file (width x height pixels of one colour) in a new temp folder. */
	static File png(String name, int width, int height, Color colour) throws Exception {
		// TYPE_INT_RGB has no alpha, so any transparency in the colour is dropped.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		// Each file gets its own temp folder, so the given name is the file name as checked in.
		File file = new File(Files.createTempDirectory("drReportJob").toFile(), name);
		ImageIO.write(image, "png", file);
		return file;
	}
}
