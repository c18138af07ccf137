package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Panel for a Group list. A group is not selectable: it has no options and no control of its own,
 * only a header and the panels of its dependant lists inside a border, so it never has a selected
 * option and never raises a selection event itself.
 */
public class drlCascadeSelectionGroupJPanel extends javax.swing.JPanel implements drlCascadeSelectionPanelInterface {

    private drlCascadeBean cascadeBean;
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    private JDialog parentDialog;

    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;

    /**
     * Set control size.
     *
     * Does nothing; the group takes the size its dependant lists need.
     */
    @Override
    public final void setControlSize(int width, int height) {
    }

    /**
     * Creates new form drlCascadeSelectionGroupJPanel
     */
    public drlCascadeSelectionGroupJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {
        this();
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;
        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());
        setHeader(cascadeSelectionListBean.getDescription());
    }

    @Override
    public void addCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener) {
        this.listenerList.add(drlCascadeSelectionEventListener.class, listener);
    }

    @Override
    public void removeCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener) {
        this.listenerList.remove(drlCascadeSelectionEventListener.class, listener);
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
        return this.cascadeSelectionListBean;
    }

    @Override
    public JPanel getControlPanel(){
        return this;
    }

    @Override
    public JPanel getDependantControlsPanel(){
        return jPanelDependantControls;
    }

    @Override
    public String getHeader(){
        return jLabelHeader.getText();
    }

    @Override
    public void setHeader(String header){
        jLabelHeader.setText(header);
    }

    @Override
    public boolean getShowHeader(){
        return jPanelHeader.isVisible();
    }

    @Override
    public void setShowHeader(boolean showHeader){
        if (getShowHeader()!=showHeader){
            jPanelHeader.setVisible(showHeader);
            jPanelHeader.revalidate();
            this.revalidate();
        }
    }

    /**
     * Always null: a group has nothing to select.
     */
    @Override
    public drlCascadeOptionBean getSelectedOptionBean() {
        return null;
    }

    /**
     * Update dependant Lists.
     *
     * Calls the factory bzw. creates the dependant Lists inside the group.
     */
    @Override
    public void UpdateDependantLists(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean){
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this, cascadeBean, getParentDialog(), cascadeSelectionListBean);
    }

    /**
     * Creates new form drlCascadeSelectionGroupJPanel
     */
    public drlCascadeSelectionGroupJPanel() {
        initComponents();
    }

    /**
     * Creates and lays out the components of this form: the header on top and, below it, the
     * dependant lists in an etched border.
     */
    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelDependantControls = new javax.swing.JPanel();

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

        jPanelDependantControls.setBorder(javax.swing.BorderFactory.createEtchedBorder());

        javax.swing.GroupLayout jPanelDependantControlsLayout = new javax.swing.GroupLayout(jPanelDependantControls);
        jPanelDependantControls.setLayout(jPanelDependantControlsLayout);
        jPanelDependantControlsLayout.setHorizontalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelDependantControlsLayout.setVerticalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelHeader, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

}
