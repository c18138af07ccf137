/*
 * Shows one cascade selection list as a header label above a combo box, with an empty panel below
 * it where dependant controls can be placed. The bean-taking constructor builds the components,
 * stores the cascade bean, list bean and dialog, sizes the panel from the list bean and fills the
 * combo from the list bean's options. When the user picks a non-null option that differs from the
 * stored one, setSelectedOptionBean writes it to the list bean, flags the change and notifies
 * registered drlCascadeSelectionEventListeners. UpdateDependantLists swaps in new beans and hands
 * this panel to drlCascadeSelectionPanelFactory.
 */
package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class drlCascadeSelectionTemplateJPanel extends javax.swing.JPanel implements drlCascadeSelectionPanelInterface {   

    /**
     * Set the size of the control
     *
     * @param controlWidth 
     * @param controlHeight
     */
    @Override
    public final void setControlSize(int controlWidth, int controlHeight) {
        
        // Each of the three sizes takes controlWidth or controlHeight where it is positive, and
        // keeps the panel's current value where it is zero or negative. Because the getters below
        // return the cached fields once they are set, the first call reads the Swing defaults and
        // a later call reads the values of the previous call. Example: setControlSize(400, 0) with
        // a current preferred size of 331x30 gives 400x30, and the minimum and maximum widths also
        // become 400, so the width is fixed.
        preferedSizeDimension = getPreferredSize();
        int preferedHeight = controlHeight;
        int preferedWidth = controlWidth;
        
        if (preferedHeight <= 0) {
            preferedHeight = preferedSizeDimension.height;
        }
        
        if (preferedWidth <= 0) {
            preferedWidth = preferedSizeDimension.width;
        }
        
        preferedSizeDimension = new Dimension(preferedWidth, preferedHeight);
        
        minumumSizeDimension = getMinimumSize();
        int minHeight = controlHeight;
        int minWidth = controlWidth;
        
        if (minHeight <= 0) {
            minHeight = minumumSizeDimension.height;
        }
        
        if (minWidth <= 0) {
            minWidth = minumumSizeDimension.width;
        }        
        
        minumumSizeDimension = new Dimension(minWidth, minHeight);
        
        maximumSizeDimension = getMaximumSize();
        int maxHeight = controlHeight;
        int maxWidth = controlWidth;
        
        if (maxHeight <= 0) {
            maxHeight = maximumSizeDimension.height;
        }
        
        if (maxWidth <= 0) {
            maxWidth = maximumSizeDimension.width;
        }      
        
        maximumSizeDimension = new Dimension(maxWidth, maxHeight);
        
    }

    /**
     * Returns the size cached by setControlSize, or the Swing default while nothing is cached; the
     * preferred and maximum getters below follow the same rule.
     */
    @Override
    public Dimension getMinimumSize() {
        
        if (minumumSizeDimension == null) {
            return super.getMinimumSize(); 
        }else{
            return minumumSizeDimension;                  
        }
        
    } 
 
    @Override
    public Dimension getPreferredSize() {
        
        if (preferedSizeDimension == null) {
            return super.getPreferredSize(); 
        }else{
            return preferedSizeDimension;                  
        }
        
    } 

    @Override
    public Dimension getMaximumSize() {
        
        if (maximumSizeDimension == null) {
            return super.getMaximumSize(); 
        }else{
            return maximumSizeDimension;                  
        }
       
    } 
    
    /**
     * Supplied by the constructor and replaced by UpdateDependantLists; every selection and
     * refresh step reads the list bean, so it must be set before those steps run.
     */
    private drlCascadeBean cascadeBean;   
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    /**
     * Option last accepted by setSelectedOptionBean; it starts null, so the first real pick always
     * counts as a change.
     */
    private drlCascadeOptionBean selectedOptionBean;
    private JDialog parentDialog;
    
    /**
     * Null until setControlSize runs; after that they override the Swing sizing in the getters
     * above.
     */
    private Dimension preferedSizeDimension;
    private Dimension minumumSizeDimension;
    private Dimension maximumSizeDimension;    
    
    /**
     * Creates new form drlCascadeSelectionTemplateJPanel
     */
    public drlCascadeSelectionTemplateJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {
        
        // this() builds the Swing components first, because setControlSize and UpdateSelectionList
        // work on them.
        this();

        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;
        
        // Dereferences the list bean, so a null cascadeSelectionListBean throws a
        // NullPointerException here.
        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());

        // Replaces the designer placeholder items with the bean's options.
        UpdateSelectionList();

    }
    
    /**
     * Rebuilds the header and the combo contents from the current list bean; the stored
     * selectedOptionBean is left unchanged.
     */
    public final void UpdateSelectionList() {

        setHeader(getCascadeSelectionListBean().getDescription());  

        jComboBoxSelection.removeAllItems();
        // A leading null entry keeps the combo model from auto-selecting the first real option as
        // items are added, so after a refill the combo shows no selection until the user picks
        // one.
        jComboBoxSelection.addItem(null);               
        for (drlCascadeOptionBean cascadeOptionBean : getCascadeSelectionListBean().getOptions()) {
            jComboBoxSelection.addItem(cascadeOptionBean);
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
          // Registered in the JComponent listenerList under the drlCascadeSelectionEventListener
          // class key; adding the same listener twice makes it be notified twice.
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
         
            // getListenerList returns alternating class keys and listeners, so the loop steps by
            // two and casts the entry after each matching key; listeners are called in the order
            // they were added.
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
        // Only a real change toggles visibility, and both the header panel and this panel are
        // revalidated so the vertical layout gives up or reclaims the header's height.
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
     * A null option always passes the check and is stored and announced again, while a non-null
     * option equal to the stored one is ignored. On a change the option and a selectionChanged
     * flag of true go to the list bean before the field is updated, and the event is raised only
     * when withoutEventFiring is false. Example: picking option A and then A again fires one
     * event; picking A and then B fires two.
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
    
    /**
     * Convenience form that always fires the event on a change.
     */
    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOption) {
        setSelectedOptionBean(selectedOption,false);
    }
    
    /**
     * The new beans are stored before the factory call, so any getter call on this panel during
     * that call returns the new beans.
     */
    @Override
    public void UpdateDependantLists(drlCascadeBean cascadeBean,drlCascadeSelectionListBean cascadeSelectionListBean) {        
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this,cascadeBean,getParentDialog(),cascadeSelectionListBean);
    }
    
    /**
     * Creates new form drlCascadeSelectionTemplateJPanel
     */
    public drlCascadeSelectionTemplateJPanel() {
        // The no-argument form leaves the designer placeholder items in the combo and all beans
        // null, so selection and refresh steps that read the list bean throw a
        // NullPointerException until beans are supplied.
        initComponents();
    }

    /**
     * Stacks the header, combo and dependant-controls panels vertically at full width; the header
     * and combo keep their preferred heights, and the dependant panel takes all remaining vertical
     * space.
     */
    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelMain = new javax.swing.JPanel();
        jComboBoxSelection = new javax.swing.JComboBox<>();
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

        // Placeholder items, cleared by UpdateSelectionList.
        jComboBoxSelection.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        jComboBoxSelection.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSelectionActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        // The combo has zero minimum width, prefers 331 pixels and may grow without bound.
        jPanelMainLayout.setHorizontalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jComboBoxSelection, 0, 331, Short.MAX_VALUE)
        );
        jPanelMainLayout.setVerticalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelMainLayout.createSequentialGroup()
                .addComponent(jComboBoxSelection, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 7, Short.MAX_VALUE))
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
     * Null selections, such as the leading blank entry, are ignored, so choosing the blank never
     * clears the stored option. The equality test here repeats the one in setSelectedOptionBean,
     * so an unchanged pick never reaches the listeners.
     */
    private void jComboBoxSelectionActionPerformed(java.awt.event.ActionEvent evt) {                                                   
        
        boolean fireUpdate = false;
        
        if (jComboBoxSelection.getSelectedItem() != null){
            drlCascadeOptionBean selectedOption = (drlCascadeOptionBean) jComboBoxSelection.getSelectedItem();
            if (getSelectedOptionBean() == null){
                fireUpdate = true;
            }else if (!getSelectedOptionBean().equals(selectedOption)){
                fireUpdate = true;
            }
            
            if (fireUpdate){
                setSelectedOptionBean(selectedOption);
            }
        }

    }                                                  

    // Variables declaration - do not modify                     
    private javax.swing.JComboBox jComboBoxSelection;
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelMain;
    // End of variables declaration                   
}
