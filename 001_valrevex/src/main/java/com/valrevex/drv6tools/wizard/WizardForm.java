/*
 * Runs a Swing wizard window. An ordered list of step ids and a map from id to StepPanel drive one
 * content area, which shows a welcome panel first and then one step at a time. A Next or Back
 * click asks the current step's WizardPanel (or the welcome panel) whether to move; getNextStep or
 * getPreviousStep then moves currentStep through stepOrder, addPanel swaps the panel in, and the
 * panel's arrive hook sets the buttons. currentStep and currentPanel together hold the position,
 * where an empty id and a null panel both mean the welcome screen. Once canFinish is set, Next
 * closes the window instead of moving.
 */
package com.valrevex.drv6tools.wizard;

import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class WizardForm extends javax.swing.JFrame {

    // Settings
    private ArrayList<String> stepOrder = new ArrayList<String>();
    private HashMap<String, StepPanel> steps = new HashMap<String, StepPanel>();
    /**
     * Id of the step on screen; getCurrentStep turns null into "", and "" stands for the welcome
     * screen.
     */
    private String currentStep;
    /**
     * When true, the next Next click disposes the window instead of advancing; set by setFinished
     * or by a last panel arriving.
     */
    private boolean canFinish = false;
    /**
     * Null while the welcome panel is shown, which is how getCurrentPanel tells the two cases
     * apart.
     */
    private StepPanel currentPanel = null;
    private String welcomeMessage = "<html>This wizard will guide you through the installation process.<p> You can navigate through the steps using the buttons below.</html>";
    private String imageFile;
    private ImageIcon imageIcon;
    /**
     * Free slot that panels can reach through the wizard they are handed; this class only stores
     * and returns it.
     */
    private Object data;


    public WizardForm() {
        initComponents();
    }

    public WizardForm(ArrayList<String> stepOrder, HashMap<String, StepPanel> steps)
    {
        // this() runs initComponents before the step list and map are assigned, so the welcome
        // panel is built with the default message and no image.
        this();
        this.stepOrder = stepOrder;
        this.steps = steps;
        this.currentPanel = null;
    }

    public WizardForm(ArrayList<String> stepOrder, HashMap<String, StepPanel> steps, String welcomeMessage, String imageFile)
    {
        // imageFile and welcomeMessage must be set before initComponents, because it builds the
        // WelcomePanel from welcomeMessage and getImageIcon().
        this.imageFile = imageFile;
        this.welcomeMessage = welcomeMessage;
        initComponents();
        this.stepOrder = stepOrder;
        this.steps = steps;
        this.currentPanel = null;
    }
    
    public WizardForm(ArrayList<String> stepOrder, HashMap<String, StepPanel> steps, String welcomeMessage, ImageIcon imageIcon)
    {
        // Same ordering as the file-based constructor: the icon must be in place before
        // initComponents reads it through getImageIcon.
        this.imageIcon = imageIcon;
        this.welcomeMessage = welcomeMessage;
        initComponents();
        this.stepOrder = stepOrder;
        this.steps = steps;
        this.currentPanel = null;
    }
    
    public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public ImageIcon getImageIcon() {
    	// With no icon set, builds a new ImageIcon on every call from imageFile, resolved as a
    	// resource relative to this class; the result is not stored back into imageIcon.
    	if (imageIcon == null && imageFile != null && !imageFile.isEmpty())
    		return new ImageIcon(getClass().getResource(imageFile));
		return imageIcon;
	}

	public boolean isCanFinish() {
		return canFinish;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}
	public void setImageIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}
    
    public void setNextEnabled(boolean enabled)
    {
    	nextBtn.setEnabled(enabled);
    }
    
    public void setNextText(String text)
    {
    	nextBtn.setText(text);
    }
    
    public void setBackEnabled(boolean enabled)
    {
    	BackBtn.setEnabled(enabled);
    }
    
    public void setBackText(String text)
    {
    	BackBtn.setText(text);
    }
    
    public void setCancelEnabled(boolean enabled)
    {
    	cancel.setEnabled(enabled);
    }
    
    public void setCancelText(String text)
    {
    	cancel.setText(text);
    }
    
	public JPanel getCurrentPanel() {
		// A null currentPanel means the welcome screen, so both button handlers see welcomePanel
		// here and pick their branch with instanceof.
		if (this.currentPanel == null)
			return welcomePanel;
		return currentPanel;
	}

	public void setCurrentPanel(StepPanel currentPanel) {
		this.currentPanel = currentPanel;
	}

	
    private void initComponents() {

        BasePanel = new javax.swing.JPanel();
        cancel = new javax.swing.JButton();
        nextBtn = new javax.swing.JButton();
        BackBtn = new javax.swing.JButton();
        wizardPanel = new javax.swing.JPanel();
        // Built here so it can be the first component in wizardPanel; addPanel later replaces it
        // and puts it back when Back reaches the start.
        welcomePanel = new WelcomePanel(welcomeMessage, getImageIcon());

        // The window's close box does nothing; only Cancel, or Next after canFinish, calls
        // dispose.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setMaximumSize(new java.awt.Dimension(9999, 9999));
        setPreferredSize(new java.awt.Dimension(630, 470));
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        cancel.setText("Cancel");
        cancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelActionPerformed(evt);
            }
        });

        nextBtn.setText("Next >");
        nextBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextBtnActionPerformed(evt);
            }
        });

        BackBtn.setText("< Back");
        // Starts disabled because the wizard opens on the welcome panel, where the Back handler
        // would do nothing anyway.
        BackBtn.setEnabled(false);
        BackBtn.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                BackBtnActionPerformed(evt);
            }
        });

        wizardPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout wizardPanelLayout = new javax.swing.GroupLayout(wizardPanel);
        wizardPanel.setLayout(wizardPanelLayout);
        wizardPanelLayout.setHorizontalGroup(
            wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(wizardPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(welcomePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        wizardPanelLayout.setVerticalGroup(
            wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(wizardPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(welcomePanel, javax.swing.GroupLayout.DEFAULT_SIZE, 358, Short.MAX_VALUE)
                .addContainerGap())
        );

        javax.swing.GroupLayout BasePanelLayout = new javax.swing.GroupLayout(BasePanel);
        BasePanel.setLayout(BasePanelLayout);
        BasePanelLayout.setHorizontalGroup(
            BasePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, BasePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(BasePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(wizardPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(BasePanelLayout.createSequentialGroup()
                        .addGap(0, 350, Short.MAX_VALUE)
                        .addComponent(BackBtn)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nextBtn)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancel)))
                .addContainerGap())
        );
        BasePanelLayout.setVerticalGroup(
            BasePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(BasePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(wizardPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addGroup(BasePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(BasePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(nextBtn)
                        .addComponent(cancel))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, BasePanelLayout.createSequentialGroup()
                        .addComponent(BackBtn)
                        .addContainerGap()))
            )
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(BasePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(BasePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the frame from the layouts above, starting from the 630x470 preferred size.
        pack();
    }                       

    private void cancelActionPerformed(java.awt.event.ActionEvent evt) {                                       
        dispose();
    }                                      

    private void nextBtnActionPerformed(java.awt.event.ActionEvent evt) {                                        
    	// canFinish is checked first, so a finishing step closes the window without consulting its
    	// panel's next().
    	if (canFinish) {
    		dispose();
    	} else if (this.getCurrentPanel() instanceof StepPanel) {
    		StepPanel stepPanel = (StepPanel)this.getCurrentPanel();
    		WizardPanel panel = stepPanel.getStepWizardPanel();
    		// Next-Button Press
    		if (panel.next(this))
    			this.progressToNextStep();
    		
    	} else if (this.getCurrentPanel() instanceof WelcomePanel) {
    		// "Next" is pressed, so move forward to next step
    		if (welcomePanel.next(this))
    			this.progressToNextStep();
    	}
    }                                       

    private void BackBtnActionPerformed(java.awt.event.ActionEvent evt) {                                        
    	
    	// Back Button is pressed
    	if (this.getCurrentPanel() instanceof StepPanel) {
    		
    		StepPanel stepPanel = (StepPanel)this.getCurrentPanel();
    		WizardPanel panel = stepPanel.getStepWizardPanel();
    		
    		// The step's back() can veto the move; the default WizardPanel.back always allows it.
    		if (panel.back(this)) {
	    		// getPreviousStep has already moved currentStep one id back, and set it to "" with
	    		// currentPanel null when reaching the welcome panel.
	    		JPanel previousPanel = this.getPreviousStep();
	    		addPanel(previousPanel);
	    		
	    		if (previousPanel instanceof StepPanel) {
					stepPanel = (StepPanel)previousPanel;
					// Only the step branch updates currentPanel here; the welcome branch relies on
					// getPreviousStep having set it to null.
					this.currentPanel = stepPanel;
					panel = stepPanel.getStepWizardPanel();
					panel.arriveFromBack(this);
	    		} else {
	    			welcomePanel.arriveFromBack(this);
	    		}
    		}
    	}

    }                                       

    private void formComponentResized(java.awt.event.ComponentEvent evt) {                                      
    }  
    
    private void progressToNextStep() {

		// getNextStep moves currentStep forward and returns the mapped StepPanel; if the map has
		// no entry for that id this is null, getCurrentPanel falls back to the welcome panel, and
		// no panel is swapped in.
		this.currentPanel = (StepPanel)this.getNextStep();
		
		if (this.getCurrentPanel() instanceof StepPanel) {
			
			// The panel is a StepPanel Object, we can read the inner panel for customized functions
			StepPanel stepPanel = this.currentPanel;
			WizardPanel panel = stepPanel.getStepWizardPanel();

			// The panel goes on screen before arriveFromNext, so a work panel's doWork runs with
			// its panel already displayed and the buttons disabled.
			addPanel(this.currentPanel);
			panel.arriveFromNext(this);
			
		}
    }
    
    /**
     * Returns the previous step panel
     */
    private JPanel getPreviousStep() {
    	// Get the current step number
    	int current = this.getStepOrder().indexOf(this.getCurrentStep());
    	
    	// If the index is going to be less than 0 then we are going back to the first panel and should return the welcome panel
    	if (current - 1 < 0) {
    		// Resetting to "" and null puts the wizard back in its initial state, so the next Next
    		// starts again from stepOrder's first id.
    		this.setCurrentStep("");
    		this.currentPanel = null;
    		return this.welcomePanel;
    	} else {
    		// Set the new step to the previous current id
	    	String lastStep = this.getStepOrder().get(current - 1);
	    	
	    	// Update the current step id
	    	this.setCurrentStep(lastStep);
	    	
	    	// Return the panel for the new step
	    	return this.getSteps().get(lastStep);
    	}
    }
    
    /**
     * Returns the next step panel
     */
    private JPanel getNextStep() {
    	// "" (the welcome screen) is normally not in stepOrder, so the else branch starts at the
    	// first id; otherwise the step after the current one is chosen.
    	if (this.getStepOrder().contains(this.getCurrentStep())) {
    		
    		// Get the current step number
	    	int current = this.getStepOrder().indexOf(this.getCurrentStep());
	    	
	    	// Set the new step to the next current id
	    	String nextStep = this.getStepOrder().get(current + 1);
	    	
	    	// Update the current step id
	    	this.setCurrentStep(nextStep);
	    	
	    	// Return the panel for the new step
	    	return this.getSteps().get(nextStep);
	    	
    	} else {
    		
    		// Requires at least one step id; with an empty stepOrder, get(0) throws
    		// IndexOutOfBoundsException.
    		String nextStep = this.getStepOrder().get(0);
	    	
	    	// Update the current step id
	    	this.setCurrentStep(nextStep);
	    	
	    	// Return the panel for the new step
	    	return this.getSteps().get(nextStep);
    	}
    }
    
    /**
     * Adds a panel to the interface as the main panel
     */
    private void addPanel(JPanel nextPanel)
    {
    	// Clear current panel
    	wizardPanel.removeAll();
    	
    	// Group the panel into the same group layout as wizard panel 
        javax.swing.GroupLayout wizardPanelLayout = (javax.swing.GroupLayout)wizardPanel.getLayout();
        // Replacing both groups after removeAll makes GroupLayout add nextPanel to wizardPanel as
        // the only child; the 561 by 348 gaps set the area's preferred size, and nextPanel prefers
        // 541 by 326 inside the container gaps.
        wizardPanelLayout.setHorizontalGroup(
        	wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 561, Short.MAX_VALUE)
                .addGroup(wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(wizardPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nextPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 541, Short.MAX_VALUE)
                .addContainerGap()))
        );
        
        wizardPanelLayout.setVerticalGroup(
        	wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGap(0, 348, Short.MAX_VALUE)
                .addGroup(wizardPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(wizardPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(nextPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 326, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        
		// Reveal panel after adding it to the form
    	nextPanel.setVisible(true);
    	
    	// Repaints the frame so the swapped panel shows at once.
    	this.repaint();
    }
    
    /**
     * Forces the wizard to finish
     */
    public void setFinished()
    {
    	// Same button state as a last panel's arrival: Next reads Finish and stays usable while
    	// Cancel is disabled, so the only way out is Finish.
    	this.nextBtn.setText("Finish");
    	this.nextBtn.setEnabled(true);
    	this.cancel.setEnabled(false);
    	canFinish = true;

    }
    
	public String getCurrentStep() {
		// Stores "" in place of null so that indexOf and contains in the step navigation always
		// get a value; "" then means the welcome screen.
		if (currentStep == null)
			currentStep = "";
		return currentStep;
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public ArrayList<String> getStepOrder() {
		return stepOrder;
	}

	public void setStepOrder(ArrayList<String> stepOrder) {
		this.stepOrder = stepOrder;
	}

	public HashMap<String, StepPanel> getSteps() {
		return steps;
	}

	public void setSteps(HashMap<String, StepPanel> steps) {
		this.steps = steps;
	}
	


	/**
	 * Test launcher: opens a wizard with no steps, using the default welcome message and no image.
	 */
	public static void main(String args[]) {

		try {
		    // Switches to Nimbus when it is installed; otherwise the default look and feel stays,
		    // and any failure is only logged.
		    for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager.getInstalledLookAndFeels()) {
		        if ("Nimbus".equals(info.getName())) {
		            javax.swing.UIManager.setLookAndFeel(info.getClassName());
		            break;
		        }
		    }
		} catch (ClassNotFoundException ex) {
		    java.util.logging.Logger.getLogger(WizardForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (InstantiationException ex) {
		    java.util.logging.Logger.getLogger(WizardForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (IllegalAccessException ex) {
		    java.util.logging.Logger.getLogger(WizardForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
		    java.util.logging.Logger.getLogger(WizardForm.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}

		// The frame is created and shown on the Swing event thread.
		java.awt.EventQueue.invokeLater(new Runnable() {
		    public void run() {
		        new WizardForm().setVisible(true);
		    }
		});
    }

    private javax.swing.JButton BackBtn;
    private javax.swing.JPanel BasePanel;
    private javax.swing.JButton cancel;
    private javax.swing.JButton nextBtn;
    private WelcomePanel welcomePanel;
    private javax.swing.JPanel wizardPanel;

}
