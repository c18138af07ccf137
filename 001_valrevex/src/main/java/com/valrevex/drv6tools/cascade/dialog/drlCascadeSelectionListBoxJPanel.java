package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection panel that shows the list's options in a single-selection list box, with a header
 * above and its dependant lists below. As in the text box panel, the sizes given to setControlSize
 * are applied to the panel holding the scroll pane, so the list can be made taller than one row.
 */
public class drlCascadeSelectionListBoxJPanel extends javax.swing.JPanel implements drlCascadeSelectionPanelInterface {

    /**
     * Set the size of the control
     *
     * @param controlWidth 
     * @param controlHeight
     */
    @Override
    public final void setControlSize(int controlWidth, int controlHeight) {

        // A controlHeight or controlWidth of zero or less keeps the main panel's own value for
        // that axis.
        Dimension preferedSizeDimension = jPanelMain.getPreferredSize();
        int preferedHeight = controlHeight;
        int preferedWidth = controlWidth;

        if (preferedHeight <= 0) {
            preferedHeight = preferedSizeDimension.height;
        }

        if (preferedWidth <= 0) {
            preferedWidth = preferedSizeDimension.width;
        }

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

    private drlCascadeBean cascadeBean;
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    private drlCascadeOptionBean selectedOptionBean;
    private JDialog parentDialog;

    /**
     * Creates new form drlCascadeSelectionListBoxJPanel
     */
    public drlCascadeSelectionListBoxJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {

        this();

        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;

        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());

        UpdateSelectionList();

    }

    /**
     * Refills the list box from the list bean. Nothing is selected afterwards, so the selection
     * stays as it is until the user picks an option.
     */
    public final void UpdateSelectionList() {

        setHeader(getCascadeSelectionListBean().getDescription());

        jListModel.clear();
        for (drlCascadeOptionBean cascadeOptionBean : getCascadeSelectionListBean().getOptions()) {
            jListModel.addElement(cascadeOptionBean);
        }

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
        return this;
    }

    @Override
    public JPanel getDependantControlsPanel() {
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
        if(getShowHeader() != showHeader){
            jPanelHeader.setVisible(showHeader);
            jPanelHeader.revalidate();
            revalidate();
        }

    }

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
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this,cascadeBean,getParentDialog(),cascadeSelectionListBean);
    }

    /**
     * Creates new form drlCascadeSelectionListBoxJPanel
     */
    public drlCascadeSelectionListBoxJPanel() {
        initComponents();
    }

    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelMain = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jListModel = new DefaultListModel<drlCascadeOptionBean>();
        jListSelection = new javax.swing.JList<drlCascadeOptionBean>(jListModel);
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

        jListSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jListSelection.setVisibleRowCount(5);
        jListSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                jListSelectionValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListSelection);

        javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        jPanelMainLayout.setHorizontalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, 0, 331, Short.MAX_VALUE)
        );
        jPanelMainLayout.setVerticalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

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
            .addComponent(jPanelMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanelHeader, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelMain, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Acts once the selection has settled. Clearing the list (no selected value) changes nothing,
     * and picking the option already selected fires no event.
     */
    private void jListSelectionValueChanged(ListSelectionEvent evt) {

        if (evt.getValueIsAdjusting()) {
            return;
        }

        drlCascadeOptionBean selectedOption = jListSelection.getSelectedValue();
        if (selectedOption != null && !selectedOption.equals(getSelectedOptionBean())) {
            setSelectedOptionBean(selectedOption);
        }

    }

    // Variables declaration - do not modify
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JList<drlCascadeOptionBean> jListSelection;
    private DefaultListModel<drlCascadeOptionBean> jListModel;
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration
}
