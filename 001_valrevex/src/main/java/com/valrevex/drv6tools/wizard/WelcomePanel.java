/*
 * Shows a wizard's opening page, with an image on the left and a welcome message label on the
 * right. Each constructor first settles the message and image, then builds the labels from them.
 * It then sets the inherited goBack and goForward flags so the page can move forward but not back.
 */
package com.valrevex.drv6tools.wizard;

import javax.swing.ImageIcon;

public class WelcomePanel extends WizardPanel {

	private String welcomeMessage;
	private ImageIcon image;
	private String imagePath;

	private javax.swing.JLabel imageLabel;
	private javax.swing.JLabel welcomMessage;

	/**
	 * Creates a welcome panel without message or image.
	 */
	public WelcomePanel() {
		// Without a message or image the label shows "" and no icon.
		this.initComponents();
		this.goBack = false;
		this.goForward = true;
	}

	/**
	 * Uses /Images/drv6tools_draft_3.jpg as the image.
	 * 
	 * @param welcomeMessage
	 */
	public WelcomePanel(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
		// The one-argument form always uses this fixed bundled image path; getResource returns
		// null if the path is not on the classpath.
		this.image = new ImageIcon(this.getClass().getResource("/Images/drv6tools_draft_3.jpg"));
		this.initComponents();
		this.goBack = false;
		this.goForward = true;
	}

	/**
	 * @param welcomeMessage
	 * @param imagePath
	 *            e.g. /someFolder/someImage.gif or
	 *            /someFolder/someOtherFolder/someImage.jpg
	 */
	public WelcomePanel(String welcomeMessage, String imagePath) {
		this.welcomeMessage = welcomeMessage;
		// A null or empty path leaves image null, so the label shows no icon; the path is used
		// only for loading here.
		if (imagePath != null && !imagePath.isEmpty()) {
			this.image = new ImageIcon(this.getClass().getResource(imagePath));
		}
		this.initComponents();
		this.goBack = false;
		this.goForward = true;
	}

	/**
	 * @param welcomeMessage
	 * @param imageicon
	 */
	public WelcomePanel(String welcomeMessage, ImageIcon imageicon) {
		this.welcomeMessage = welcomeMessage;
		this.image = imageicon;
		this.initComponents();
		this.goBack = false;
		this.goForward = true;
	}

	/**
	 * @return the imagePath
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * @param imagePath
	 *            the imagePath to set
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	/**
	 * @return the image
	 */
	public ImageIcon getImage() {
		return image;
	}

	/**
	 * @param image
	 *            the image to set
	 */
	public void setImage(ImageIcon image) {
		this.image = image;
	}

	/**
	 * @return the welcomeMessage
	 */
	public String getWelcomeMessage() {
		// Null reads as "", but the field itself stays null.
		if (welcomeMessage == null)
			return "";
		return welcomeMessage;
	}

	/**
	 * @param welcomeMessage
	 *            the welcomeMessage to set
	 */
	public void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		welcomMessage = new javax.swing.JLabel();
		imageLabel = new javax.swing.JLabel();

		// Message and image are copied into the labels only here, so setWelcomeMessage or setImage
		// after construction do not change what is shown.
		welcomMessage.setText(this.getWelcomeMessage());

		imageLabel.setIcon(this.getImage());
		imageLabel.addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentResized(java.awt.event.ComponentEvent evt) {
				imageLabelComponentResized(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// Horizontally the image takes a fixed 174-pixel column, then a related gap. The message
		// follows, preferring 310 wide and stretching, then a container gap.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(imageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 174,
								javax.swing.GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(welcomMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 310, Short.MAX_VALUE)
						.addContainerGap()));
		// Vertically the message sits at the top after a container gap, with a gap of at least 289
		// below it, while the image label spans the full height.
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGroup(layout
				.createSequentialGroup().addContainerGap().addComponent(welcomMessage).addContainerGap(289, Short.MAX_VALUE))
				.addComponent(imageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE));
	}

	private void imageLabelComponentResized(java.awt.event.ComponentEvent evt) {

	}

	@Override
	public void doWork() {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
