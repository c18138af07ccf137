/*
 * Contract for every cascade selection panel, letting the factory and dialog treat combo boxes,
 * lists, radio buttons, groups and text boxes alike. A panel exposes its own control panel, a
 * separate dependent-controls panel for child lists, its beans and selected option, header
 * settings, and registration of selection-change listeners.
 */
package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import javax.swing.JDialog;
import javax.swing.JPanel;

public interface drlCascadeSelectionPanelInterface {
    
    JPanel getDependantControlsPanel();    
    JPanel getControlPanel();    
    JDialog getParentDialog();
    drlCascadeBean getCascadeBean();
    drlCascadeSelectionListBean getCascadeSelectionListBean();
    drlCascadeOptionBean getSelectedOptionBean();    
    
    void setControlSize(int controlWidth, int controlHeight);
    
    boolean getShowHeader();
    void setShowHeader(boolean showHeader);
    String getHeader();
    void setHeader(String header);
    
    void UpdateDependantLists(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean);
        
    void addCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener);

    void removeCascadeSelectionChangedEventListener(drlCascadeSelectionEventListener listener) ;

}
