package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import javax.swing.JDialog;

/**
 * Selection panel that shows the list's options in a combo box, with a header above and its
 * dependant lists below; the sizes given to setControlSize are applied to the panel holding the
 * combo box (see drlCascadeSelectionBaseJPanel).
 */
public class drlCascadeSelectionComboBoxJPanel extends drlCascadeSelectionBaseJPanel {

    /**
     * Creates new form drlCascadeSelectionComboBoxJPanel
     */
    public drlCascadeSelectionComboBoxJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {

        // this() builds the components first. initBeans sizes the main panel and
        // UpdateSelectionList reads the list bean, so both must follow it.
        this();

        initBeans(cascadeBean, cascadeSelectionListBean, parentDialog);

        UpdateSelectionList();

    }

    /**
     * Rebuilds the combo from the list bean. The first item is always null, so nothing is shown as
     * selected until the user picks an option.
     */
    public final void UpdateSelectionList() {

        setHeader(getCascadeSelectionListBean().getDescription());

        // Clearing and adding items can raise combo action events. The handler ignores the null
        // item, and ignores an option equal to the current selection.
        jComboBoxSelection.removeAllItems();
        // The combo model does not auto-select a null first item, nor any later item, so the combo
        // starts with nothing selected.
        jComboBoxSelection.addItem(null);
        for (drlCascadeOptionBean cascadeOptionBean : getCascadeSelectionListBean().getOptions()) {
            jComboBoxSelection.addItem(cascadeOptionBean);
        }

    }

    /**
     * Creates new form drlCascadeSelectionComboBoxJPanel
     */
    public drlCascadeSelectionComboBoxJPanel() {
        initComponents();
    }

    private void initComponents() {

        jComboBoxSelection = new javax.swing.JComboBox<drlCascadeOptionBean>();

        jComboBoxSelection.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jComboBoxSelectionActionPerformed(evt);
            }
        });

        // false keeps the combo box at its preferred height at the top of the main panel.
        initComponents(jComboBoxSelection, false);
    }

    /**
     * Picking the blank null entry changes nothing, and picking the option already selected fires
     * no event.
     */
    private void jComboBoxSelectionActionPerformed(java.awt.event.ActionEvent evt) {

        drlCascadeOptionBean selectedOption = (drlCascadeOptionBean) jComboBoxSelection.getSelectedItem();
        // Equality covers both display and internal values, so re-adding the same options does not
        // count as a new pick.
        if (selectedOption != null && !selectedOption.equals(getSelectedOptionBean())) {
            setSelectedOptionBean(selectedOption);
        }

    }

    // Variables declaration - do not modify
    private javax.swing.JComboBox<drlCascadeOptionBean> jComboBoxSelection;
    // End of variables declaration
}
