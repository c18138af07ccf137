package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Common part of the combo box, list box and group panels: a header above, the panel holding the
 * subclass's control (none for a group) and the dependant lists below. Unlike the template panel,
 * which fixes the size of the whole panel, the sizes given to setControlSize are applied to the
 * panel holding the control (as in the text box panel), so this panel still grows when dependant
 * lists are added below it.
 */
abstract class drlCascadeSelectionBaseJPanel extends javax.swing.JPanel implements drlCascadeSelectionPanelInterface {

    /**
     * Set the size of the control
     *
     * @param controlWidth 
     * @param controlHeight
     */
    @Override
    public void setControlSize(int controlWidth, int controlHeight) {

        // A controlHeight or controlWidth of zero or less keeps the main panel's own value for
        // that axis.
        Dimension preferedSizeDimension = jPanelMain.getPreferredSize();
        // Example: controlWidth 200 and controlHeight 0, on a main panel whose preferred size is
        // 331 x 25, give a preferred size of 200 x 25. A positive value is used for the preferred,
        // minimum and maximum sizes alike, which fixes that axis.
        int preferedHeight = controlHeight;
        int preferedWidth = controlWidth;

        if (preferedHeight <= 0) {
            preferedHeight = preferedSizeDimension.height;
        }

        if (preferedWidth <= 0) {
            preferedWidth = preferedSizeDimension.width;
        }

        // Once set, the preferred size no longer follows the control's own size.
        jPanelMain.setPreferredSize(new Dimension(preferedWidth, preferedHeight));

        Dimension minumumSizeDimension = jPanelMain.getMinimumSize();
        int minHeight = controlHeight;
        int minWidth = controlWidth;

        if (minHeight <= 0) {
            minHeight = minumumSizeDimension.height;
        }

        if (minWidth <= 0) {
            minWidth = minumumSizeDimension.width;
        }

        jPanelMain.setMinimumSize(new Dimension(minWidth, minHeight));

        Dimension maximumSizeDimension = jPanelMain.getMaximumSize();
        int maxHeight = controlHeight;
        int maxWidth = controlWidth;

        if (maxHeight <= 0) {
            maxHeight = maximumSizeDimension.height;
        }

        if (maxWidth <= 0) {
            maxWidth = maximumSizeDimension.width;
        }

        jPanelMain.setMaximumSize(new Dimension(maxWidth, maxHeight));

    }

    /**
     * Set by initBeans and replaced by UpdateDependantLists, because the form swaps in updated
     * beans after each recalculation.
     */
    private drlCascadeBean cascadeBean;
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    private drlCascadeOptionBean selectedOptionBean;
    private JDialog parentDialog;

    /**
     * Keeps the beans and the dialog, then applies the list's control size; called by the
     * subclasses' constructors once the components exist.
     */
    final void initBeans(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {

        // initComponents must already have run, since setControlSize below reads jPanelMain.
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;

        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());

    }

    /**
     * 
     * Handle the addition of a drlCascadeSelectionEventListener
     *
     * @param listener of type drlCascadeSelectionEventListener
     */
    @Override
    public void addCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener){
          listenerList.add(drlCascadeSelectionEventListener.class,listener);
    }

    /**
     * 
     * Handle the removal of a drlCascadeSelectionEventListener
     *
     * @param listener of type drlCascadeSelectionEventListener
     */
    @Override
    public void removeCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener){
            listenerList.remove(drlCascadeSelectionEventListener.class,listener);
    }

    /**
     * 
     * Handle the raising of a drlCascadeSelectionEvent
     *
     * @param evt of type drlCascadeSelectionEvent
     */
    protected void fireCascadeSelectionChangedEvent(drlCascadeSelectionEvent evt){

            // Listeners come as class/listener pairs, hence the step of 2 and the read of i+1.
            Object[] listeners = listenerList.getListenerList();

            // Listeners are called in the order they were added. A listener added twice is called
            // twice, so the form removes itself before adding.
            for (int i = 0; i < listeners.length; i=i+2) {
                if (listeners[i]==drlCascadeSelectionEventListener.class) {
                    ((drlCascadeSelectionEventListener)listeners[i+1]).cascadeSelectionEventOccured(evt);
                }
            }

    }

    @Override
    public JDialog getParentDialog() {
        return parentDialog;
    }

    @Override
    public drlCascadeBean getCascadeBean() {
        return cascadeBean;
    }

    @Override
    public drlCascadeSelectionListBean getCascadeSelectionListBean() {
        return cascadeSelectionListBean;
    }

    @Override
    public JPanel getControlPanel() {
        // This is the whole panel, header and dependants included. The form checks this panel when
        // it asks whether a panel is still shown.
        return this;
    }

    @Override
    public JPanel getDependantControlsPanel() {
        // Dependant lists are laid out here, below the control, so the header and control stay in
        // place.
        return jPanelDependantControls;
    }

    @Override
    public String getHeader() {
        return this.jLabelHeader.getText();
    }

    @Override
    public void setHeader(String header) {
        jLabelHeader.setText(header);
    }

    @Override
    public boolean getShowHeader() {
        return jPanelHeader.isVisible();
    }

    @Override
    public void setShowHeader(boolean showHeader) {
        // Revalidates only on a real change. The form calls this for every panel after each
        // selection event.
        if(getShowHeader() != showHeader){
            jPanelHeader.setVisible(showHeader);
            jPanelHeader.revalidate();
            revalidate();
        }

    }

    /**
     * Stays null for a group, which has nothing to select.
     */
    @Override
    public drlCascadeOptionBean getSelectedOptionBean() {
        return this.selectedOptionBean;
    }

    /**
     * The flag means skip the event; false fires it. Null always counts as a change. The list bean
     * is updated and marked changed before listeners are told.
     */
    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOption,boolean withoutEventFiring) {

        // Only update if changed
        if ((selectedOption == null) || (!selectedOption.equals(getSelectedOptionBean()))) {
            // The list bean is updated before firing, because the form reads the changed flag and
            // the selection from the bean, not from the panel.
            getCascadeSelectionListBean().setSelectedOption(selectedOption);
            getCascadeSelectionListBean().setSelectionChanged(true);
            this.selectedOptionBean = selectedOption;
            if (!withoutEventFiring){
                // Allert that the cascade selection has changed
                fireCascadeSelectionChangedEvent(new drlCascadeSelectionEvent(this));
            }
        }

    }

    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOption) {
        setSelectedOptionBean(selectedOption,false);
    }

    @Override
    public void UpdateDependantLists(drlCascadeBean cascadeBean,drlCascadeSelectionListBean cascadeSelectionListBean) {
        // The form replaces its cascade bean on every recalculation. The panel takes the new beans
        // before its dependants are rebuilt from them.
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this,cascadeBean,getParentDialog(),cascadeSelectionListBean);
    }

    /**
     * Creates and lays out the components of this form: the header on top, then the main panel
     * holding control (left out when control is null), then the dependant lists. A control that
     * fills the height stretches with the main panel; otherwise it keeps its preferred height at
     * the top of it.
     */
    final void initComponents(javax.swing.JComponent control, boolean controlFillsHeight) {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelDependantControls = new javax.swing.JPanel();

        // Placeholder text; setHeader replaces it.
        jLabelHeader.setText("Header");

        javax.swing.GroupLayout jPanelHeaderLayout = new javax.swing.GroupLayout(jPanelHeader);
        jPanelHeader.setLayout(jPanelHeaderLayout);
        jPanelHeaderLayout.setHorizontalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                .addComponent(jLabelHeader)
                .addGap(0, 0, Short.MAX_VALUE))
        );
        jPanelHeaderLayout.setVerticalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelHeader)
        );

        javax.swing.GroupLayout jPanelDependantControlsLayout = new javax.swing.GroupLayout(jPanelDependantControls);
        jPanelDependantControls.setLayout(jPanelDependantControlsLayout);
        jPanelDependantControlsLayout.setHorizontalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        // Holds only a stretchable gap at first, so an empty dependants area needs no minimum
        // space.
        jPanelDependantControlsLayout.setVerticalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Header, main panel and dependants share one leading-aligned column, and all of them
        // stretch to the panel's width.
        javax.swing.GroupLayout.ParallelGroup horizontalGroup = layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelHeader, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
        // The header keeps its preferred height. Spare height goes only to the dependants area,
        // the one part that can grow.
        javax.swing.GroupLayout.SequentialGroup verticalGroup = layout.createSequentialGroup()
            .addComponent(jPanelHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED);

        // With no control, no main panel is created, and the header sits directly above the
        // dependants.
        if (control != null) {

            jPanelMain = new javax.swing.JPanel();

            javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
            jPanelMain.setLayout(jPanelMainLayout);
            // The control may shrink to zero width, prefers 331 pixels and can widen with the
            // panel.
            jPanelMainLayout.setHorizontalGroup(
                jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(control, 0, 331, Short.MAX_VALUE)
            );
            if (controlFillsHeight) {
                jPanelMainLayout.setVerticalGroup(
                    jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(control, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                );
            }
            else {
                jPanelMainLayout.setVerticalGroup(
                    jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanelMainLayout.createSequentialGroup()
                        .addComponent(control, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                );
            }

            horizontalGroup.addComponent(jPanelMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
            // The main panel is held at its preferred height, which setControlSize sets. Sizing
            // the main panel rather than this panel is what lets this panel grow with its
            // dependants.
            verticalGroup
                .addComponent(jPanelMain, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED);
        }

        layout.setHorizontalGroup(
            horizontalGroup
            .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(verticalGroup
                .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelMain;
    // End of variables declaration
}
