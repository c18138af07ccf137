/*
 * Drives the wizard frame on the Swing event thread and checks its state from the test thread.
 * Each step runs through invokeAndWait, so the test blocks until the UI work is done before
 * asserting, and a one-element array carries the frame out of the lambdas. buttons lists each
 * button's text and enabled flag in component order, and press clicks buttons by their text.
 */
package com.valrevex.drv6tools.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

/**
 * The wizard frame that WizardForm.main opens (needs a display, e.g. Xvfb: skipped when headless): the welcome
 * page with Back disabled, Next and Cancel enabled; Cancel closes it.
 */
public class WizardFormJobTest {

	@Test
	public void wizardOpensOnItsWelcomePageAndCancelClosesIt() throws Exception {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		final WizardForm[] wizard = new WizardForm[1];
		final ArrayList<String> buttons = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			wizard[0] = new WizardForm();
			wizard[0].setVisible(true);
			buttons(wizard[0].getContentPane(), buttons);
		});

		assertTrue(wizard[0].getCurrentPanel() instanceof WelcomePanel);
		// The expected order comes from the depth-first component walk in buttons.
		assertEquals("[< Back false, Next > true, Cancel true]", buttons.toString());

		SwingUtilities.invokeAndWait(() -> press(wizard[0].getContentPane(), "Cancel"));
		assertFalse(wizard[0].isDisplayable());
	}

	@Test
	public void backFromTheThirdStepMakesTheSecondTheCurrentStep() throws Exception {
		Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
		final HashMap<String, StepPanel> steps = new HashMap<String, StepPanel>();
		final WizardForm[] wizard = new WizardForm[1];
		SwingUtilities.invokeAndWait(() -> {
			for (String step : Arrays.asList("1", "2", "3")) {
				// Each step is a StepPanel over a WizardPanel whose doWork does nothing.
				steps.put(step, new StepPanel(null, new WizardPanel() { public void doWork() {} }, "white"));
			}
			wizard[0] = new WizardForm(new ArrayList<String>(Arrays.asList("1", "2", "3")), steps);
			// The third Next leaves the wizard on step 3, as the assertion that one Back lands on
			// step 2 shows.
			for (String button : Arrays.asList("Next >", "Next >", "Next >", "< Back")) {
				press(wizard[0].getContentPane(), button);
			}
		});
		assertSame(steps.get("2"), wizard[0].getCurrentPanel());

		SwingUtilities.invokeAndWait(() -> press(wizard[0].getContentPane(), "< Back"));
		assertSame(steps.get("1"), wizard[0].getCurrentPanel());
		SwingUtilities.invokeAndWait(() -> wizard[0].dispose());
	}

	private static void buttons(Container container, ArrayList<String> found) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton) {
				found.add(((AbstractButton) c).getText() + " " + c.isEnabled());
			} else if (c instanceof Container) {
				buttons((Container) c, found);
			}
		}
	}

	/**
	 * Clicks every button with that text in the tree; a matching button is not searched further,
	 * since only non-matching containers are recursed into.
	 */
	private static void press(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
				((AbstractButton) c).doClick();
			} else if (c instanceof Container) {
				press((Container) c, text);
			}
		}
	}
}
