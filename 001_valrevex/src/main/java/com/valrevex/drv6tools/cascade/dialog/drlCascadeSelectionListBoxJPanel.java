package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeOptionBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Selection panel that shows the list's options in a single-selection list box, with a header
 * above and its dependant lists below. The sizes given to setControlSize are applied to the panel
 * holding the scroll pane (see drlCascadeSelectionBaseJPanel), so the list can be made taller than
 * one row.
 */
public class drlCascadeSelectionListBoxJPanel extends drlCascadeSelectionBaseJPanel {

    /**
     * Creates new form drlCascadeSelectionListBoxJPanel
     */
    public drlCascadeSelectionListBoxJPanel(drlCascadeBean cascadeBean, drlCascadeSelectionListBean cascadeSelectionListBean, JDialog parentDialog) {

        // The components must exist before UpdateSelectionList fills jListModel.
        this();

        initBeans(cascadeBean, cascadeSelectionListBean, parentDialog);

        UpdateSelectionList();

    }

    /**
     * Refills the list box from the list bean. Nothing is selected afterwards, so the selection
     * stays as it is until the user picks an option.
     */
    public final void UpdateSelectionList() {

        setHeader(getCascadeSelectionListBean().getDescription());

        // Clearing first drops options no longer in the bean. It also empties the selection, which
        // fires an event with no selected value that jListSelectionValueChanged ignores.
        jListModel.clear();
        for (drlCascadeOptionBean cascadeOptionBean : getCascadeSelectionListBean().getOptions()) {
            jListModel.addElement(cascadeOptionBean);
        }

    }

    /**
     * Creates new form drlCascadeSelectionListBoxJPanel
     */
    public drlCascadeSelectionListBoxJPanel() {
        initComponents();
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jListModel = new DefaultListModel<drlCascadeOptionBean>();
        jListSelection = new javax.swing.JList<drlCascadeOptionBean>(jListModel);

        jListSelection.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Five rows show before the list scrolls.
        jListSelection.setVisibleRowCount(5);
        jListSelection.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent evt) {
                jListSelectionValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(jListSelection);

        // The scroll pane, not the bare list, is handed to the base panel as the control.
        initComponents(jScrollPane1, true);
    }

    /**
     * Acts once the selection has settled. Clearing the list (no selected value) changes nothing,
     * and picking the option already selected fires no event.
     */
    private void jListSelectionValueChanged(ListSelectionEvent evt) {

        // Only the final event of a change acts, not the ones fired while the selection is still
        // moving.
        if (evt.getValueIsAdjusting()) {
            return;
        }

        drlCascadeOptionBean selectedOption = jListSelection.getSelectedValue();
        // Comparing with equals keeps setSelectedOptionBean from running again for the option it
        // already holds.
        if (selectedOption != null && !selectedOption.equals(getSelectedOptionBean())) {
            setSelectedOptionBean(selectedOption);
        }

    }

    // Variables declaration - do not modify
    private javax.swing.JList<drlCascadeOptionBean> jListSelection;
    private DefaultListModel<drlCascadeOptionBean> jListModel;
    private javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration
}
