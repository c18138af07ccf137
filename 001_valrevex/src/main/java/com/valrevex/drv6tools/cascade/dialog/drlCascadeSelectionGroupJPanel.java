package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.beans.drlCascadeSelectionListBean;

import javax.swing.JDialog;

/**
 * Panel for a Group list. A group is not selectable: it has no options and no control of its own,
 * only a header and the panels of its dependant lists inside a border, so it never has a selected
 * option and never raises a selection event itself.
 */
public class drlCascadeSelectionGroupJPanel extends drlCascadeSelectionBaseJPanel {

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
        // this() builds the header and the bordered panel for the dependant lists, so both exist
        // before the beans are set.
        this();
        initBeans(cascadeBean, cascadeSelectionListBean, parentDialog);
        // The header is set only here, because a group has no options to reload later.
        setHeader(cascadeSelectionListBean.getDescription());
    }

    /**
     * Creates new form drlCascadeSelectionGroupJPanel
     *
     * The header on top and, below it, the dependant lists in an etched border.
     */
    public drlCascadeSelectionGroupJPanel() {
        // A null control, because a group has nothing to select, only a header and its dependant
        // lists.
        initComponents(null, false);
        getDependantControlsPanel().setBorder(javax.swing.BorderFactory.createEtchedBorder());
    }

}
