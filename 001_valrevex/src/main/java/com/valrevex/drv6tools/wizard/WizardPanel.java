/*
 * Base class for a wizard step's content. The wizard calls next or back when the user clicks the
 * matching button, and moves only if the call returns true; after a move it calls arriveFromNext
 * or arriveFromBack on the new panel. The protected flags set the outcome: they decide whether
 * Next and Back are enabled, whether a Yes/No confirmation is asked before leaving, whether the
 * panel is the last one and turns Next into Finish, or whether it disables every button and runs
 * doWork.
 */
package com.valrevex.drv6tools.wizard;

import javax.swing.JOptionPane;

public abstract class WizardPanel extends javax.swing.JPanel {

	protected boolean goBack = true;
	protected boolean goForward = true;
	protected boolean lastPanel = false;
	protected boolean doWorkPanel = false;
	protected boolean needConfirmation = false;
	private String notificationMessage;
	protected WizardForm wizard;
	/**
	 * Lets subclasses be built before a wizard exists; the hooks below use the wizard passed as a
	 * parameter, not this field.
	 */
	protected WizardPanel() {}
	public WizardPanel(WizardForm wizard)
	{
		this.wizard = wizard;
	}
	
	public WizardForm getWizard() {
		return wizard;
	}
	public void setWizard(WizardForm wizard) {
		this.wizard = wizard;
	}
	public boolean isGoBack() {
		return goBack;
	}
	public void setGoBack(boolean goBack) {
		this.goBack = goBack;
	}
	public boolean isGoForward() {
		return goForward;
	}
	public void setGoForward(boolean goForward) {
		this.goForward = goForward;
	}
	public boolean isDoWorkPanel() {
		return doWorkPanel;
	}
	public void setDoWorkPanel(boolean doWorkPanel) {
		this.doWorkPanel = doWorkPanel;
	}
	public boolean isLastPanel() {
		return lastPanel;
	}
	public void setLastPanel(boolean lastPanel) {
		this.lastPanel = lastPanel;
	}
	public boolean isNeedConfirmation() {
		return needConfirmation;
	}
	public void setNeedConfirmation(boolean needConfirmation) {
		this.needConfirmation = needConfirmation;
	}
	public String getNotificationMessage() {
		
		// An unset or empty message is replaced by a fixed default warning, which is then stored.
		if (notificationMessage == null || notificationMessage.isEmpty())
			notificationMessage = "Are you sure you wish to continue?\nThe changes will not be able to be reversed!";

		return notificationMessage;
	}
	public void setNotificationMessage(String notificationMessage) {
		this.notificationMessage = notificationMessage;
	}

    abstract public void doWork();
    
    public boolean next(WizardForm wizard)
    {
    	// Request a notification message
    	if (this.isNeedConfirmation())
    	{
    		// Closing the dialog without choosing counts as No, so the wizard stays on this step.
    		if (JOptionPane.showConfirmDialog(this, this.getNotificationMessage(), "Proceed?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
    			return true;
    		else
    			return false;
    	} else
    		return true;
    }
    
    public void arriveFromNext(WizardForm wizard)
    {
    	// A work panel disables Next, Back and Cancel and leaves them disabled, so doWork or code
    	// it starts must re-enable them or call setFinished.
    	if (this.doWorkPanel)
    	{
    		// Disable all buttons
			wizard.setCancelEnabled(false);
			wizard.setNextEnabled(false);
			wizard.setBackEnabled(false);
			
			// Execute the contained method
			this.doWork();
    	} else
    	{
    		if (!this.isLastPanel())
    		{
		    	wizard.setNextEnabled(this.goForward);
				wizard.setBackEnabled(this.goBack);
    		} else
    		{
    			// Sets canFinish, so the next Next click disposes the wizard instead of moving on.
    			wizard.setNextText("Finish");
    			wizard.setNextEnabled(true);
    			wizard.setCancelEnabled(false);
    			wizard.setCanFinish(true);
    		}
    	}
    }
    
    public boolean back(WizardForm wizard)
    {
    	// Code that is executed before going backwards
    	return true;
    }
    
    public void arriveFromBack(WizardForm wizard)
    {
    	// Default functionality
    	wizard.setNextEnabled(this.goForward);
		// Only the two flags are applied on return; doWork is not run again, and a last panel's
		// Finish setup is not repeated.
		wizard.setBackEnabled(this.goBack);
    }
}
