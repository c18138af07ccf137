/*
 * Shows one cascade selection as a header label above a scrollable text area, with a Submit button
 * and an empty panel below it for dependant controls. The text is committed as a new
 * drlCascadeOptionBean whose two constructor arguments are both the text. When the list bean
 * drives dependant lists, the Submit button is shown and only a click commits the text; otherwise
 * the button is hidden and a document listener commits the text after every insert, removal or
 * attribute change. Each commit goes through setSelectedOptionBean, which writes the option and a
 * changed flag to the list bean and notifies registered drlCascadeSelectionEventListeners.
 */
package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class drlCascadeSelectionTextBoxJPanel extends javax.swing.JPanel implements drlCascadeSelectionPanelInterface {
    
    /**
     * Set the size of the control
     *
     * @param controlWidth 
     * @param controlHeight
     */
    @Override
    public final void setControlSize(int controlWidth, int controlHeight) {
        
        // Save the Current preferred size of the panel containing the scroll panes
        Dimension preferedSizeDimension = jPanelMain.getPreferredSize();    
        
        // Use controlHeight and controlWidth, falling back to the panel's size where they are <= 0
        
        int preferedHeight = controlHeight;
        int preferedWidth = controlWidth;
        
        if (preferedHeight <= 0) {
            preferedHeight = preferedSizeDimension.height;
        }
        
        if (preferedWidth <= 0) {
            preferedWidth = preferedSizeDimension.width;
        }
        
        // Reset the preferred size of the panel
        preferedSizeDimension = new Dimension(preferedWidth, preferedHeight);
        // The sizes are set on jPanelMain, which holds the text area and button, not on this outer
        // panel, so the header and dependant panels keep their own sizing. Example:
        // setControlSize(0, 120) keeps jPanelMain's current widths and sets its minimum, preferred
        // and maximum heights to 120.
        jPanelMain.setPreferredSize(preferedSizeDimension);  
        
        // Save the Current minimum size of the panel containing the scroll panes
        Dimension minumumSizeDimension = jPanelMain.getMinimumSize();
        
        // Use controlHeight and controlWidth, falling back to the panel's size where they are <= 0
        
        int minHeight = controlHeight;
        int minWidth = controlWidth;    
        
        if (minHeight <= 0) {
            minHeight = minumumSizeDimension.height;
        }
        
        if (minWidth <= 0) {
            minWidth = minumumSizeDimension.width;
        }        

        // Reset the minumum size of the panel
        minumumSizeDimension = new Dimension(minWidth, minHeight);
        // Each size is read from jPanelMain just before it is replaced, so a second call with a
        // zero argument keeps the value set by the first call.
        jPanelMain.setMinimumSize(minumumSizeDimension);
        
        // Save the Current maximum size of the panel containing the scroll panes
        Dimension maximumSizeDimension = jPanelMain.getMaximumSize();
        
        // Use controlHeight and controlWidth, falling back to the panel's size where they are <= 0
        
        int maxHeight = controlHeight;
        int maxWidth = controlWidth;
        
        if (maxHeight <= 0) {
            maxHeight = maximumSizeDimension.height;
        }
        
        if (maxWidth <= 0) {
            maxWidth = maximumSizeDimension.width;
        }      
        
        // Reset the maximum size of the panel
        maximumSizeDimension = new Dimension(maxWidth, maxHeight);
        jPanelMain.setMaximumSize(maximumSizeDimension);        
        
    }

    /**
     * Returns the cached field when it is set and otherwise the Swing default for this panel; the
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
     * Set by the constructor and replaced by UpdateDependantLists; the list bean must be set
     * before UpdateSelectionList, the document listener or setSelectedOptionBean run.
     */
    private drlCascadeBean cascadeBean;   
    private drlCascadeSelectionListBean cascadeSelectionListBean;
    /**
     * Last committed option, null until the first commit.
     */
    private drlCascadeOptionBean selectedOptionBean;
    private JDialog parentDialog;
    
    private Dimension preferedSizeDimension;
    private Dimension minumumSizeDimension;
    private Dimension maximumSizeDimension;
    
    public String getSelectedText(){
        return jTextArea1.getText();
    }
    
    /**
     * Makes the area editable before filling it; setText replaces the whole content, so once the
     * document listener is installed it can raise remove and insert notifications and thereby
     * commit.
     */
    public void setSelectedText(String value){
        jTextArea1.setEditable(true);
        jTextArea1.setText(value);
    }  
    
    /**
     * Only changes what is shown; whether the document listener exists is decided once in the
     * constructor.
     */
    public void setSubmitButtonVisable(boolean value){
        jButtonSubmit.setVisible(value);
    }  
    
    public boolean isSubmitButtonVisable(){
        return jButtonSubmit.isVisible();
    }     
    
    /**
     * Creates new form drlCascadeSelectionTextBoxJPanel
     */
    public drlCascadeSelectionTextBoxJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {
        
        // this() builds the components first, since every following step works on them.
        this();

        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        this.parentDialog = parentDialog;
        
        // The button is shown exactly when the list bean drives dependant lists, the opposite of
        // the listener condition below, so each case has one way to commit.
        setSubmitButtonVisable(cascadeSelectionListBean.isDrivesDependantLists());
        
        setControlSize(cascadeSelectionListBean.getControlWidth(), cascadeSelectionListBean.getControlHeight());

        // Runs before the document listener exists, so restoring a stored text here does not
        // commit it again through the listener.
        UpdateSelectionList();
        
        // Without a submit button, every edit updates the selection
        if (!this.cascadeSelectionListBean.isDrivesDependantLists()){
            
            // All three callbacks do the same thing. Example: typing "ab" raises two insert
            // notifications, committing an option for "a" and then one for "ab", each announced to
            // listeners unless it equals the stored option.
            jTextArea1.getDocument().addDocumentListener(new DocumentListener() {
              @Override
              public void changedUpdate(DocumentEvent e) {
                  String value = getSelectedText();
                  setSelectedOptionBean(new drlCascadeOptionBean(value,value));
              }
              @Override
              public void removeUpdate(DocumentEvent e) {
                  String value = getSelectedText();
                  setSelectedOptionBean(new drlCascadeOptionBean(value,value));
              }
              @Override
              public void insertUpdate(DocumentEvent e) {
                  String value = getSelectedText();
                  setSelectedOptionBean(new drlCascadeOptionBean(value,value));
              }
            });
            
        }
        
    }
    
    /**
     * Refreshes the header and, when the list bean already holds a selected option, shows that
     * option's display value and stores the option again; with no stored option the text area is
     * left as it is.
     */
    public final void UpdateSelectionList() {

        setHeader(getCascadeSelectionListBean().getDescription());  
        
        if (getCascadeSelectionListBean().getSelectedOption() != null){
            setSelectedText(getCascadeSelectionListBean().getSelectedOption().getDisplayValue());
            // Passing false lets the event fire, but during construction no listener has been
            // added yet, so nobody hears it. The list bean's selectionChanged flag is still set
            // whenever the check in setSelectedOptionBean passes.
            setSelectedOptionBean(getCascadeSelectionListBean().getSelectedOption(),false);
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
          // Registered in the JComponent listenerList under the listener class key; duplicates are
          // kept and notified once per registration.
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
         
            // Entries alternate class key and listener, hence the step of two; notification
            // follows the order of addition.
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
        // Acts only on a real change, revalidating so the layout gives up or reclaims the header's
        // height.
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
     * A null option always passes and is stored and announced again; a non-null option equal to
     * the stored one is ignored. On a change the list bean receives the option and a
     * selectionChanged flag of true before the field is updated, and the event is raised unless
     * withoutEventFiring is true. Example: clicking Submit twice with unchanged text commits once
     * if the two option beans compare equal.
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
     * Always fires on a change; used by the Submit button and the document listener.
     */
    protected void setSelectedOptionBean(drlCascadeOptionBean selectedOption) {
        setSelectedOptionBean(selectedOption,false);
    }
    
    /**
     * Stores the new beans before calling the factory, which receives this panel, so lookups
     * through this panel's getters during that call see them. The button visibility and document
     * listener chosen in the constructor are not revisited.
     */
    @Override
    public void UpdateDependantLists(drlCascadeBean cascadeBean,drlCascadeSelectionListBean cascadeSelectionListBean) {        
        this.cascadeBean = cascadeBean;
        this.cascadeSelectionListBean = cascadeSelectionListBean;
        drlCascadeSelectionPanelFactory.UpdateDependantLists(this,cascadeBean,getParentDialog(),cascadeSelectionListBean);
    }
    
    /**
     * Creates new form drlCascadeSelectionTextBoxJPanel
     */
    public drlCascadeSelectionTextBoxJPanel() {
        // Leaves every bean null and the button visible; a commit that passes the change check
        // then throws a NullPointerException because the list bean is null.
        initComponents();
    }

    /**
     * Stacks the header, main and dependant panels vertically at full width; the header and main
     * panel keep their preferred heights, and the dependant panel takes the remaining height.
     */
    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jPanelMain = new javax.swing.JPanel();
        jButtonSubmit = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();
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

        jButtonSubmit.setText("Submit");
        jButtonSubmit.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSubmitActionPerformed(evt);
            }
        });

        // Twenty columns by five rows set the text area's preferred size inside the scroll pane.
        jTextArea1.setColumns(20);
        jTextArea1.setRows(5);
        jScrollPane1.setViewportView(jTextArea1);

        javax.swing.GroupLayout jPanelMainLayout = new javax.swing.GroupLayout(jPanelMain);
        jPanelMain.setLayout(jPanelMainLayout);
        // The button sits at the right edge after a gap of at least 234 pixels, and the scroll
        // pane spans the full width above it.
        jPanelMainLayout.setHorizontalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelMainLayout.createSequentialGroup()
                .addContainerGap(234, Short.MAX_VALUE)
                .addComponent(jButtonSubmit))
            .addComponent(jScrollPane1)
        );
        // The scroll pane's minimum and preferred heights are 23 pixels and it can grow; the
        // button follows below it after a related gap.
        jPanelMainLayout.setVerticalGroup(
            jPanelMainLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanelMainLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 23, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonSubmit))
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
     * Commits the current text as an option whose two values are both that text.
     */
    private void jButtonSubmitActionPerformed(java.awt.event.ActionEvent evt) {                                              
        String value = getSelectedText();
        setSelectedOptionBean(new drlCascadeOptionBean(value,value));
    }                                             

    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonSubmit;
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JPanel jPanelDependantControls;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelMain;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
    // End of variables declaration                   
}
