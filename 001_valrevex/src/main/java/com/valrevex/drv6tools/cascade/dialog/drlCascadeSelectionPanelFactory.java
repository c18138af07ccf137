/*
 * Builds the Swing panels for a cascade of selection lists and places them inside container
 * panels. getSelectionPanel picks a concrete panel class from a list bean's control type, and
 * AddTopLevelLists applies it to every top-level list of the cascade bean. The four-argument
 * UpdateDependantLists walks a list's dependent lists depth first, building a panel for each and
 * placing it in its parent panel's dependent-controls area. The five-argument UpdateDependantLists
 * does the placing: it clears the container, stacks the given panels vertically or horizontally
 * with GroupLayout, and revalidates. Returned lists are flat, with each level's panels ahead of
 * all their descendants.
 */
package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;
import com.valrevex.drv6tools.cascade.drlCascadeControlAlignmentDirectionEnum;

import java.util.ArrayList;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class drlCascadeSelectionPanelFactory {
    
    /** 
     * Creates selection panel.
     */
    public static drlCascadeSelectionPanelInterface getSelectionPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog){

        // The case labels are constants of the enum returned by getControlType, and all five
        // concrete panel classes take the same three constructor arguments.
        switch (cascadeSelectionListBean.getControlType()) {            
            case ComboBox:
                return new drlCascadeSelectionComboBoxJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);
           
            case List:
                return new drlCascadeSelectionListBoxJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);
            
            case RadioButtonList:
                return new drlCascadeSelectionRadioButtonsJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);            
            
            case Group:
                return new drlCascadeSelectionGroupJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);
            
            case FreeTextBox:
                return new drlCascadeSelectionTextBoxJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);
            
            // Any control type without its own case lands here and gets the template panel.
            default:
                //return a empty panel
                return new drlCascadeSelectionTemplateJPanel(cascadeBean, cascadeSelectionListBean, parentDialog);        
        }            
    }
    
    /** 
     * Update all lists on a first level.
     *
     * @return All Lists on first level.
     */
    public static ArrayList<drlCascadeSelectionPanelInterface> AddTopLevelLists(drlCascadeBean cascadeBean, JDialog parentDialog, JPanel dependantControlsPanel, JPanel parentControlPanel){
     
        //Create all Dependant Lists (selection panels bzw. jPanels)
        drlCascadeSelectionPanelInterface panelInterface;
        // Panels are created in the order the cascade bean returns its lists, and that order
        // becomes their top-to-bottom order on screen.
        ArrayList<drlCascadeSelectionPanelInterface> panels = new ArrayList<drlCascadeSelectionPanelInterface> ();
        for (drlCascadeSelectionListBean dependantSelectionList : cascadeBean.getSelectionLists()) {

            panelInterface = getSelectionPanel(cascadeBean, dependantSelectionList, parentDialog);
            panels.add(panelInterface);

        }
                
        // Top-level lists are always stacked vertically, whatever alignment their beans carry,
        // inside the container supplied by the caller.
        UpdateDependantLists(panels, dependantControlsPanel, parentControlPanel, parentDialog, drlCascadeControlAlignmentDirectionEnum.Vertical);
        
        // Only the top-level panels are returned; this method does not descend into dependent
        // lists itself.
        return panels;
    }
    
    
    /** 
     * Update all dependant lists on a specific level.
     *
     * @return All Lists on a specific level, followed by all their sub lists.
     */
    public static ArrayList<drlCascadeSelectionPanelInterface> UpdateDependantLists(drlCascadeSelectionPanelInterface drlCascadeParentPanel, drlCascadeBean cascadeBean, JDialog parentDialog, drlCascadeSelectionListBean cascadeSelectionListBean){
     
        //Create all Dependant Lists (selection panels bzw. jPanels)
        drlCascadeSelectionPanelInterface panelInterface;
        // panels holds this level only, while allSubPanels gathers the descendants of every panel
        // at this level so they can be appended after it.
        ArrayList<drlCascadeSelectionPanelInterface> panels = new ArrayList<drlCascadeSelectionPanelInterface> ();
        ArrayList<drlCascadeSelectionPanelInterface> subPanels, allSubPanels = new ArrayList<drlCascadeSelectionPanelInterface> ();
        for (drlCascadeSelectionListBean dependantSelectionList : cascadeSelectionListBean.getDependantSelectionLists()) {

            panelInterface = getSelectionPanel(cascadeBean, dependantSelectionList, parentDialog);
            panels.add(panelInterface);
            
            //Get all the child elements recursive!
           subPanels = UpdateDependantLists(panelInterface, cascadeBean, parentDialog, dependantSelectionList);
           // The recursive call places grandchildren into the child panel's own dependent area
           // before the child is placed here. A list with no dependent lists still gets its
           // dependent area cleared and hidden, and yields an empty list. Example: if A has
           // children B and C and B has child D, the call on A recurses into B (returning [D]) and
           // into C (returning []).
           if (subPanels!=null && subPanels.size()>0)
               allSubPanels.addAll(subPanels);
            
        }
          
        // Container, control panel and dialog all come from the parent panel rather than the
        // parentDialog argument, and the parent bean's alignment decides the stacking direction.
        UpdateDependantLists(panels, drlCascadeParentPanel.getDependantControlsPanel(), drlCascadeParentPanel.getControlPanel(), drlCascadeParentPanel.getParentDialog(), cascadeSelectionListBean.getControlAlignmentDirection());

        //add all the subPanels
        if (allSubPanels!=null && allSubPanels.size()>0)
            panels.addAll(allSubPanels);
                   
        // For the example above this returns [B, C, D]: the direct children first, then every
        // descendant in depth-first order.
        return panels;
    }
    
        
    /**
     * Replaces the whole content of dependantControlsPanel with the given panels. Vertical
     * alignment makes each panel span the full width and stacks them top to bottom. Every panel
     * except the last keeps its preferred height, and the last stretches to fill what remains. Any
     * other alignment value produces the same arrangement turned sideways. parentControlPanel and
     * dependantControlsPanel must be non-null, but parentDialog may be null.
     */
    public static void UpdateDependantLists(ArrayList<drlCascadeSelectionPanelInterface> panels, JPanel dependantControlsPanel, JPanel parentControlPanel, JDialog parentDialog, drlCascadeControlAlignmentDirectionEnum alignment){
        
        //remove all; stays hidden if there are no dependant lists
        dependantControlsPanel.removeAll(); 
        // Hiding before the size check means an empty list leaves the container both empty and
        // invisible, so it takes no space.
        dependantControlsPanel.setVisible(false);
        //Add all dependant lists subordinate to this list bzw. drlCascadeSelectionPanelInterface panel
        if (panels.size()>0){

            dependantControlsPanel.setVisible(true);
            
            //create a layout for this panel
            if (alignment==drlCascadeControlAlignmentDirectionEnum.Vertical){

                // A fresh GroupLayout on every call keeps its groups limited to the panels being
                // added now.
                GroupLayout jPanelNewLayout = new GroupLayout(dependantControlsPanel);
                dependantControlsPanel.setLayout(jPanelNewLayout);

                GroupLayout.ParallelGroup createHorizontalParallelGroup = jPanelNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING);  
                GroupLayout.ParallelGroup createVerticalParallelGroup = jPanelNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING);                
                GroupLayout.SequentialGroup createSequentialGroup = jPanelNewLayout.createSequentialGroup();                
                
                for (drlCascadeSelectionPanelInterface cascadeSelectionPanelInterface : panels) {
                    // With maximum Short.MAX_VALUE, every panel may widen to the container's full
                    // width.
                    createHorizontalParallelGroup = createHorizontalParallelGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(), GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                }
                
                jPanelNewLayout.setHorizontalGroup(createHorizontalParallelGroup);
                    
                for (drlCascadeSelectionPanelInterface cascadeSelectionPanelInterface : panels) {
                    //distance between elements
                    if (panels.indexOf(cascadeSelectionPanelInterface) < panels.size()-1) {
                        // Minimum and maximum both set to PREFERRED_SIZE pin each non-last panel
                        // at its preferred height, with a related gap after it. With three panels,
                        // indexes 0 and 1 are pinned and followed by gaps, while index 2 takes the
                        // stretching branch.
                        createSequentialGroup = createSequentialGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                        createSequentialGroup = createSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                    }
                    else{
                        //special processing for the last element to fill the whole height 
                        createSequentialGroup = createSequentialGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(),GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                    }
                }
                                    
                createVerticalParallelGroup.addGroup(createSequentialGroup);
                
                // The vertical axis is the sequential group itself, so the panels follow one
                // another from top to bottom.
                jPanelNewLayout.setVerticalGroup(createSequentialGroup);
            }
            else{
                
                GroupLayout jPanelNewLayout = new GroupLayout(dependantControlsPanel);
                dependantControlsPanel.setLayout(jPanelNewLayout);

                GroupLayout.ParallelGroup createVerticalParallelGroup = jPanelNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING);              
                GroupLayout.ParallelGroup createHorizontalParallelGroup = jPanelNewLayout.createParallelGroup(GroupLayout.Alignment.LEADING);                
                GroupLayout.SequentialGroup createSequentialGroup = jPanelNewLayout.createSequentialGroup();
                
                for (drlCascadeSelectionPanelInterface cascadeSelectionPanelInterface : panels) {
                    // In the horizontal case each panel may grow to the container's full height.
                    createVerticalParallelGroup = createVerticalParallelGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(), GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                }
                
                jPanelNewLayout.setVerticalGroup(createVerticalParallelGroup);
                    
                for (drlCascadeSelectionPanelInterface cascadeSelectionPanelInterface : panels) {
                    //distance between elements
                    if (panels.indexOf(cascadeSelectionPanelInterface) < panels.size()-1) {
                        // Here the fixed PREFERRED_SIZE bounds apply to width, so earlier panels
                        // keep their preferred width and the last one stretches across the rest.
                        createSequentialGroup = createSequentialGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(), GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE);
                        createSequentialGroup = createSequentialGroup.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
                    }
                    else{
                        //special processing for the last element to fill the whole width 
                        createSequentialGroup = createSequentialGroup.addComponent(cascadeSelectionPanelInterface.getControlPanel(),GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE);
                    }
                }
                                    
                createHorizontalParallelGroup.addGroup(createSequentialGroup);
                
                jPanelNewLayout.setHorizontalGroup(createSequentialGroup);
            }
            
        }
   
        // The dialog is validated only when one was given, while both panels are always
        // revalidated so the new layout takes effect.
        if (parentDialog != null)
            parentDialog.validate();
   
        parentControlPanel.revalidate();
        dependantControlsPanel.revalidate();
        
    }
    
}
