/*
 * Lays out one wizard step as a coloured header label carrying an image, above an area that hosts
 * the step's WizardPanel. Each public constructor stores its image source, panel and optional
 * colour first and only then builds the components, because initComponents reads getRgb and
 * getImageIcon to style the header. initMoreComponents then gives the inner panel a new layout
 * holding the WizardPanel, replacing the empty placeholder layout set earlier. Colour and image
 * are read only while the header is built.
 */
package com.valrevex.drv6tools.wizard;

import com.valrevex.drv6tools.common.drApplicationException;
import com.valrevex.drv6tools.common.utilities.drUsefulFunctions;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

public class StepPanel extends javax.swing.JPanel {

    /**
     * Colour in string form, turned into a Color by drUsefulFunctions.getSystemColor in getRgb;
     * only the three-argument constructor sets it.
     */
    private String rgb;
    private javax.swing.ImageIcon imageIcon;
    private String description;
    private String title;

    /**
     * Classpath resource path for the header image, consulted only when imageIcon is null.
     */
    private String imagePath;

    private javax.swing.JLabel imageLabel;
    private javax.swing.JPanel panelForStep;
    private WizardPanel stepPanel;

    /**
     * Creates a new instance of StepPanel
     */
    private StepPanel() {
        this.initComponents();
    }

    /**
     * @param imagePath
     *            resource path of the header image
     * @param stepPanel
     *            the wizard panel shown for this step
     */
    public StepPanel(String imagePath, WizardPanel stepPanel) {
        this.imagePath = imagePath;
        this.stepPanel = stepPanel;
        // initComponents reads the fields assigned above. initMoreComponents must come after it,
        // because it lays out panelForStep, which initComponents creates.
        this.initComponents();
        this.initMoreComponents();
    }

    /**
     * @param imageIcon
     *            the header image
     * @param stepPanel
     *            the wizard panel shown for this step
     */
    public StepPanel(ImageIcon imageIcon, WizardPanel stepPanel) {
        this.imageIcon = imageIcon;
        this.stepPanel = stepPanel;
        this.initComponents();
        this.initMoreComponents();
    }

    /**
     * @param imageIcon
     *            the header image
     * @param stepPanel
     *            the wizard panel shown for this step
     * @param color
     *            the header background color in string form
     */
    public StepPanel(ImageIcon imageIcon, WizardPanel stepPanel, String color) {
        this.rgb = color;
        this.imageIcon = imageIcon;
        this.stepPanel = stepPanel;
        this.initComponents();
        this.initMoreComponents();
    }

    /**
     * @return the description
     */
    public String getDescription() {
        // A null value is replaced by "" and stored, so this and later calls never return null.
        if (description == null)
            description = "";
        return description;
    }

    /**
     * @param description
     *            the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        // Same rule as the description: null becomes a stored empty string.
        if (title == null)
            title = "";
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the color
     */
    public Color getRgb() {
        try {
            // If getSystemColor throws drApplicationException, the error is logged at SEVERE and
            // the fixed Color(212, 208, 200) is returned, so building the header still goes on.
            return drUsefulFunctions.getSystemColor(this.rgb);
        } catch (drApplicationException ex) {
            Logger.getLogger(StepPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        return new Color(212, 208, 200);
    }

    /**
     * 
     * @param rgb
     *            the rgb value of the color in string form
     */
    public void setRgb(String rgb) {
        // Only stores the string; the header label keeps the colour it was given when built.
        this.rgb = rgb;
    }

    /**
     * @return the imageIcon
     */
    public ImageIcon getImageIcon() {
        // An explicit icon wins. Otherwise a non-empty imagePath is loaded as a classpath resource
        // relative to this class, creating a new ImageIcon on each call. If neither is set, null
        // is returned and the label shows no icon.
        if (imageIcon == null && imagePath != null && !imagePath.isEmpty()) {
            return new ImageIcon(this.getClass().getResource(imagePath));
        } else
            return imageIcon;
    }

    /**
     * 
     * @param imageIcon
     */
    public void setImageIcon(ImageIcon imageIcon) {
        this.imageIcon = imageIcon;
    }

    /**
     * @return the imageLabel
     */
    public javax.swing.JLabel getImageLabel() {
        return imageLabel;
    }

    /**
     * @param imageLabel
     *            the imageLabel to set
     */
    public void setImageLabel(javax.swing.JLabel imageLabel) {
        this.imageLabel = imageLabel;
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
     * @return the panelForStep
     */
    public javax.swing.JPanel getPanelForStep() {
        return panelForStep;
    }

    /**
     * @param panelForStep
     *            the panelForStep to set
     */
    public void setPanelForStep(javax.swing.JPanel panelForStep) {
        this.panelForStep = panelForStep;
    }

    /**
     * @return the stepPanel
     */
    public WizardPanel getStepWizardPanel() {
        return stepPanel;
    }

    /**
     * @param stepPanel
     *            the stepPanel to set
     */
    public void setStepWizardPanel(WizardPanel stepPanel) {
        this.stepPanel = stepPanel;
    }

    private void initComponents() {
        imageLabel = new javax.swing.JLabel();
        panelForStep = new javax.swing.JPanel();

        // Colour and icon are read once here, so later setter calls do not change the label.
        imageLabel.setBackground(getRgb());
        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);

        imageLabel.setIcon(getImageIcon());
        // Needed for the background colour to be painted, since a JLabel is not opaque by default.
        imageLabel.setOpaque(true);
        imageLabel.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent evt) {
                imageLabelComponentResized(evt);
            }
        });

        // Placeholder layout: an empty stretchable area 334 high, replaced later by
        // initMoreComponents.
        javax.swing.GroupLayout panelForStepLayout = new javax.swing.GroupLayout(panelForStep);
        panelForStep.setLayout(panelForStepLayout);
        panelForStepLayout.setHorizontalGroup(
                panelForStepLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 0, Short.MAX_VALUE));
        panelForStepLayout.setVerticalGroup(
                panelForStepLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGap(0, 334, Short.MAX_VALUE));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Header and step area share the width, with the header preferring 527 and both able to
        // stretch.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(imageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE)
                        .addComponent(panelForStep, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                Short.MAX_VALUE));
        // The header's height is fixed at 42, as minimum, preferred and maximum are all 42. The
        // step area sits below a related gap and takes all remaining height.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup().addComponent(imageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 42,
                                javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(panelForStep, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE,
                                        Short.MAX_VALUE)));
    }

    private void imageLabelComponentResized(java.awt.event.ComponentEvent evt) {

    }

    private void initMoreComponents() {
        // A fresh GroupLayout on the same panel replaces the placeholder. The WizardPanel prefers
        // 527 by 334 and stretches in both directions.
        javax.swing.GroupLayout panelForStepLayout = new javax.swing.GroupLayout(panelForStep);
        panelForStep.setLayout(panelForStepLayout);
        panelForStepLayout.setHorizontalGroup(
                panelForStepLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(getStepWizardPanel(), javax.swing.GroupLayout.DEFAULT_SIZE, 527, Short.MAX_VALUE));
        panelForStepLayout.setVerticalGroup(
                panelForStepLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addComponent(getStepWizardPanel(), javax.swing.GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE));
    }

}
