/*
 * Shows one cascade selection list as a header label above a single column of mutually exclusive
 * radio buttons, with an area underneath for dependent lists. The three-argument constructor
 * stores the beans, then fills the header from the list description and adds one button per
 * option. Each button's action command is a key in a map that leads back to its option bean. A
 * click on a different option writes that option into the list bean, marks the bean as changed and
 * notifies registered listeners. Calling UpdateDependantLists passes this panel to the factory,
 * which rebuilds the child panels inside the dependent area.
 */
package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.util.HashMap;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class drlCascadeSelectionRadioButtonsJPanel extends javax.swing.JPanel  implements drlCascadeSelectionPanelInterface {
    
    private drlCascadeBean cascadeBean;    
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    private drlCascadeOptionBean selectedOptionBean;
    private JDialog parentDialog;
    // Variables declaration 
    private HashMap<String, drlCascadeOptionBean> radioButtonOptionsList;
    
    private javax.swing.JLabel jLabelHeader;
    /**
     * Container the factory fills with child panels; it is handed out by
     * getDependantControlsPanel.
     */
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;
    /**
     * Holds the radio buttons in a grid of one column.
     */
    private javax.swing.JPanel jPanelMain;
    
    /**
     * Set control size.
     *
     * Does nothing; the radio buttons keep their optimal size.
     *
     * @param width a parameter of int.
     * @param height a parameter of int.
     */
    @Override
    public final void setControlSize(int width, int height) {
    }
    
    /**
     * Constuctor.
     *
     * Creates new form drlCascadeSelectionRadioButtonsJPanel.
     */
    public drlCascadeSelectionRadioButtonsJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {
        // The no-argument constructor builds jLabelHeader and jPanelMain, which
        // UpdateSelectionList needs to exist.
        this(); //jPanel
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;
        // setControlSize has an empty body in this class, so the width and height from the bean
        // have no effect.
        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());
        // No option starts out selected, and selectedOptionBean stays null until a button is
        // clicked.
        UpdateSelectionList();
    }
    
    /**
     * Fills the panel with one radio button per option of the selection list.
     */
    public final void UpdateSelectionList(){
        
        setHeader(getCascadeSelectionListBean().getDescription());
        
        //add radio buttons
        ButtonGroup group = new ButtonGroup();

        // The grid has one row per option, so three options give a 3 x 1 grid. With no options it
        // becomes GridLayout(0, 1), which is allowed because the column count is non-zero, and the
        // panel stays empty.
        jPanelMain.setLayout(new java.awt.GridLayout(getCascadeSelectionListBean().getOptions().size(),  1));

        for (final drlCascadeOptionBean cascadeOptionBean: getCascadeSelectionListBean().getOptions()) {

            final javax.swing.JRadioButton radioButton;
            radioButton = new javax.swing.JRadioButton(cascadeOptionBean.getDisplayValue());
            
            //create unique internal or command names
            String actionCommand = cascadeOptionBean.getDisplayValue()+"_"+cascadeOptionBean.getInternalValue();
            
            // The key joins display value, underscore and internal value, so display "Red" with
            // internal "R" gives "Red_R". If two options give the same key, the later option
            // replaces the earlier one in the map, and both buttons then resolve to the later
            // bean.
            getRadioButtonOptionsList().put(actionCommand, cascadeOptionBean);
            radioButton.setActionCommand(actionCommand);
            // Each button forwards its click to radioButtonActionPerformed, which looks the option
            // up by the command set above.
            radioButton.addActionListener(new java.awt.event.ActionListener() {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent evt) {
                    radioButtonActionPerformed(evt);
                }
            });
            
            // Adding every button to one ButtonGroup means only one can be selected at a time.
            group.add(radioButton);
            jPanelMain.add(radioButton);
        }        
        
        // Revalidating makes the newly added buttons get laid out.
        jPanelMain.revalidate();
        revalidate();
    
    }
    
    /**
     * Communicate the user's action to parent dialog.
     *
     * radioButtonActionPerformed.
     */
    
    private void radioButtonActionPerformed(java.awt.event.ActionEvent evt) {    
        // Commands that are null or not in the map are ignored. An option equal to the current
        // selection changes nothing, so clicking the already-selected button fires no event.
        drlCascadeOptionBean selectedOption;
        boolean fireUpdate = false;
   
        if (evt.getActionCommand()!=null && getRadioButtonOptionsList().containsKey(evt.getActionCommand())){
            selectedOption = getRadioButtonOptionsList().get(evt.getActionCommand());
            
            // With no selection yet, any mapped option counts as a change, so the first click
            // always updates.
            if (getSelectedOptionBean()==null)
                fireUpdate = true;
            else if (!getSelectedOptionBean().equals(selectedOption))
                fireUpdate = true;
                   
            if (fireUpdate){
                // This overload passes false, so the change is written to the list bean and
                // announced to listeners.
                setSelectedOptionBean(selectedOption); 
            }  
        }
    }
    
    /**
     * addCascadeSelectionChangedEventListener.
     */
    @Override
    public void addCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener) {
        // Listeners are kept in the listenerList inherited from JComponent, keyed by the listener
        // class.
        this.listenerList.add(drlCascadeSelectionEventListener.class, listener);
    }

    @Override
    public void removeCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener) {
        this.listenerList.remove(drlCascadeSelectionEventListener.class, listener);
    }

    protected void fireCascadeSelectionChangedEvent(drlCascadeSelectionEvent evt) {
        // The array holds pairs of class and listener, so the loop moves two steps at a time. With
        // two listeners the array has length 4, and slots 0 and 2 are checked while slots 1 and 3
        // are called.
        Object[] listeners = this.listenerList.getListenerList();
        for (int i = 0; i < listeners.length; i += 2) {
            if (listeners[i] == drlCascadeSelectionEventListener.class) {
                ((drlCascadeSelectionEventListener) listeners[i + 1]).cascadeSelectionEventOccured(evt);
            }
        }
    }

    /**
     * Created on first use, so callers always receive a map, even before any button has been
     * added.
     */
    public HashMap<String, drlCascadeOptionBean> getRadioButtonOptionsList() {
        if (radioButtonOptionsList == null) {
            radioButtonOptionsList = new HashMap<String, drlCascadeOptionBean>();
        }
        
        return radioButtonOptionsList;
    }
    
    @Override
    public JDialog getParentDialog() {
        return parentDialog;
    }

    @Override
    public drlCascadeBean getCascadeBean() {
        return cascadeBean;
    }
    
    /**
     * getCascadeSelectionListBean.
     *
     * @return drlCascadeSelectionListBean of interface class.
     */
    @Override
    public drlCascadeSelectionListBean getCascadeSelectionListBean() {
        return this.cascadeSelectionListBean;
    }

    @Override
    public JPanel getControlPanel(){
        // The panel itself is what the factory places inside its parent's dependent area.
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
        // Acts only when visibility really changes, revalidating both the header and this panel so
        // the space the header uses is given up or taken back.
        if (getShowHeader()!=showHeader){
            jPanelHeader.setVisible(showHeader);
            jPanelHeader.revalidate();
            this.revalidate();
        }
    }
    
    /**
     * getSelectedOptionBean.
     *
     * @return drlCascadeOptionBean of interface class.
     */
    @Override
    public drlCascadeOptionBean getSelectedOptionBean() {
        return selectedOptionBean;
    }
    
    /**
     * setSelectedOptionBean.
     *
     * @param anyOtherParameter if true, no selection changed event is fired.
     */
    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOptionBean, boolean anyOtherParameter) {

        //Note: Due to the fact, that we do support null Options in cascade, we have to check for them!
        if (selectedOptionBean==null || !selectedOptionBean.equals(getSelectedOptionBean())){    
            // Reached when the new option is null or differs from the current one, so passing null
            // always writes to the list bean. Example: with A selected, setting A does nothing,
            // while setting B or null updates the bean and marks the change.
            getCascadeSelectionListBean().setSelectedOption(selectedOptionBean);
            getCascadeSelectionListBean().setSelectionChanged(true);
            //inform listeners bzw. parent dialog
            this.selectedOptionBean = selectedOptionBean;
            // The flag lets a caller change the selection without notifying listeners.
            if (!anyOtherParameter)
                fireCascadeSelectionChangedEvent(new drlCascadeSelectionEvent(this));
        }
        
    }

    /**
     * setSelectedOptionBean.
     */
    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOptionBean) {
        this.setSelectedOptionBean(selectedOptionBean, false);
    }

    /**
     * Update dependant Lists.
     *
     * Calls the factory bzw. creates the dependant Lists.
     */
    @Override
    public void UpdateDependantLists(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean){
        // The new beans are stored before the factory runs, so lookups made during the rebuild see
        // them. The radio buttons themselves are not rebuilt here.
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this, cascadeBean, getParentDialog(), cascadeSelectionListBean);
    }
    
    /**
     * drlCascadeSelectionRadioButtonsJPanel.
     *
     * Creates new form drlCascadeSelectionRadioButtonsJPanel.
     */
    public drlCascadeSelectionRadioButtonsJPanel() {
        // Builds only the components; the beans and dialog stay null until the three-argument
        // constructor or UpdateDependantLists sets them.
        initComponents();
    }

    /**
     * Creates and lays out the components of this form.
     */
    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelMain = new javax.swing.JPanel();
        jPanelDependantControls = new javax.swing.JPanel();

        jLabelHeader.setText("Header");

        javax.swing.GroupLayout jPanelHeaderLayout = new javax.swing.GroupLayout(jPanelHeader);
        jPanelHeader.setLayout(jPanelHeaderLayout);
        // A stretchable gap after the label keeps it at the left while the header takes the full
        // width.
        jPanelHeaderLayout.setHorizontalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanelHeaderLayout.createSequentialGroup()
                .addComponent(jLabelHeader)
                .addGap(0, 265, Short.MAX_VALUE))
        );
        jPanelHeaderLayout.setVerticalGroup(
            jPanelHeaderLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabelHeader)
        );

        // Placeholder layout; UpdateSelectionList swaps in a grid sized to the option count.
        jPanelMain.setLayout(new java.awt.GridLayout());

        // The dependent area starts with an empty stretchable layout, which the factory replaces
        // whenever it fills the area.
        javax.swing.GroupLayout jPanelDependantControlsLayout = new javax.swing.GroupLayout(jPanelDependantControls);
        jPanelDependantControls.setLayout(jPanelDependantControlsLayout);
        jPanelDependantControlsLayout.setHorizontalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanelDependantControlsLayout.setVerticalGroup(
            jPanelDependantControlsLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 177, Short.MAX_VALUE)
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanelHeader, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelMain, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanelDependantControls, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The header and the buttons are held at their preferred heights, while the dependent area
        // below them stretches to fill the remaining height.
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
    
}
