package com.valrevex.drv6tools.cascade.dialog;

import com.valrevex.drv6tools.cascade.beans.drlCascadeBean;
import com.valrevex.drv6tools.cascade.drlCascadeManager;
import com.valrevex.drv6tools.common.drApplicationException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Modal dialog that runs a cascade on the desktop. It loads the cascade's lists through the
 * manager, shows one selection panel per list (dependant lists inside their parent's panel),
 * recalculates the cascade whenever a panel reports a new selection and rebuilds the dependant
 * panels of the lists that changed. Continue is enabled once every list is complete; getResult
 * gives RESULT_CANCEL unless the dialog was left through Continue with a final selection the
 * manager accepts.
 */
public class drlCascadeSelectionForm extends javax.swing.JDialog implements drlCascadeSelectionEventListener {

    public static final String RESULT_CANCEL = "**cancel**";
    public static final String RESULT_CONTINUE = "**continue**";

    private final drlCascadeManager cascadeManager;
    private drlCascadeBean cascadeBean;
    /**
     * Starts as RESULT_CANCEL, so any way of leaving other than an accepted Continue reports
     * cancel.
     */
    private String result = RESULT_CANCEL;

    /**
     * Loads the cascade named listName for the source object in the given mode (blank takes the
     * cascade's own mode) and builds the panels. The dialog is modal: setVisible(true) returns
     * when it is closed.
     */
    public drlCascadeSelectionForm(drlCascadeManager cascadeManager, String sourceObjectID, String listName, String mode) throws drApplicationException {

        // No owner frame; true makes the dialog modal.
        super((java.awt.Frame) null, true);
        this.cascadeManager = cascadeManager;

        // The components must exist before the labels and side panel below are filled.
        initComponents();

        // A failure here, or in UpdateCascade below, propagates out of the constructor, so no
        // dialog is returned.
        cascadeBean = cascadeManager.RetrieveSelectionList(sourceObjectID, listName, mode);

        setTitle(cascadeBean.getCascadeDisplayName());
        setText(jLabelHeader, cascadeBean.getHeader());
        setText(jLabelSubHeader, cascadeBean.getSubHeader());
        // The header panel is hidden when both labels are, so it leaves no empty border at the
        // top.
        jPanelHeader.setVisible(jLabelHeader.isVisible() || jLabelSubHeader.isVisible());

        String showSidePanel = cascadeBean.getShowSidePanelText();
        String sidePanelText = cascadeBean.getSidePanelText();
        // Shown only when the flag reads as true, ignoring case and surrounding blanks, and there
        // is text. For example " TRUE " shows the panel and "yes" does not.
        boolean sidePanelVisible = showSidePanel != null && Boolean.parseBoolean(showSidePanel.trim()) && sidePanelText != null && !sidePanelText.isEmpty();
        jTextAreaSidePanel.setText(sidePanelText);
        // Opens the side panel scrolled to the start of long text.
        jTextAreaSidePanel.setCaretPosition(0);
        jScrollPaneSidePanel.setVisible(sidePanelVisible);

        // The top level panels are built first: a text box panel marks its list as changed when
        // the list already holds a value, so the first update below calculates its values.
        ArrayList<drlCascadeSelectionPanelInterface> topLevelPanels = drlCascadeSelectionPanelFactory.AddTopLevelLists(cascadeBean, this, jPanelLists, jPanelListsContainer);

        UpdateCascade();

        // Each top level panel's dependants are built from the recalculated beans, not from the
        // beans the panel was created with.
        for (drlCascadeSelectionPanelInterface panel : topLevelPanels) {
            panel.UpdateDependantLists(cascadeBean, panel.getCascadeSelectionListBean());
        }

        // Registration comes after every panel exists, so the dependant panels built above are
        // included.
        ListenToPanels();
        UpdateButtons();

        // pack sizes the dialog from the preferred sizes, including the 450 x 400 list area. null
        // centres it on the screen.
        pack();
        setLocationRelativeTo(null);
    }

    public drlCascadeBean getCascadeBean() {
        return cascadeBean;
    }

    /**
     * RESULT_CONTINUE after Continue, RESULT_CANCEL after Cancel or when the window was closed.
     */
    public String getResult() {
        return result;
    }

    /**
     * A panel has a new selection (already set on its list bean). The values calculated from the
     * previous selection of that list are dropped, the whole cascade is recalculated, and every
     * list that was marked changed gets its dependant panels rebuilt from the updated beans.
     */
    @Override
    public void cascadeSelectionEventOccured(drlCascadeSelectionEvent evt) {

        drlCascadeSelectionPanelInterface sourcePanel = (drlCascadeSelectionPanelInterface) evt.getSource();
        sourcePanel.getCascadeSelectionListBean().getCalculatedValues().clear();
        sourcePanel.getCascadeSelectionListBean().getCalculatedDisplayValues().clear();

        // The manager resets the changed flags, so the changed lists are noted first. They are
        // in tree order, so a parent is rebuilt before its own dependants are looked at.
        ArrayList<drlCascadeSelectionPanelInterface> changedPanels = new ArrayList<drlCascadeSelectionPanelInterface>();
        // Collected before UpdateCascade, which resets the changed flags.
        for (drlCascadeSelectionPanelInterface panel : getPanels()) {
            if (panel.getCascadeSelectionListBean().isSelectionChanged()) {
                changedPanels.add(panel);
            }
        }

        try {

            UpdateCascade();

            for (drlCascadeSelectionPanelInterface panel : changedPanels) {
                // A panel removed by the rebuild of one of its parents is skipped.
                if (SwingUtilities.isDescendingFrom(panel.getControlPanel(), jPanelLists)) {
                    panel.UpdateDependantLists(cascadeBean, panel.getCascadeSelectionListBean());
                }
            }

        } catch (drApplicationException ex) {
            // The listeners and the Continue button are still refreshed below. cascadeBean keeps
            // the last bean the manager returned.
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
        }

        ListenToPanels();
        UpdateButtons();

    }

    /**
     * Recalculates the lists and then the full calculated values, which also works out whether
     * the selection is complete.
     */
    private void UpdateCascade() throws drApplicationException {
        // Lists first, then calculated values, which are worked out from the current lists. Each
        // call returns the bean to use from then on.
        cascadeBean = cascadeManager.UpdateSelectionList(cascadeBean);
        cascadeBean = cascadeManager.UpdateCalculatedValues(cascadeBean);
    }

    /**
     * Every selection panel in the dialog, parents before their dependants.
     */
    private ArrayList<drlCascadeSelectionPanelInterface> getPanels() {
        ArrayList<drlCascadeSelectionPanelInterface> panels = new ArrayList<drlCascadeSelectionPanelInterface>();
        addPanels(jPanelLists, panels);
        return panels;
    }

    private void addPanels(Container container, ArrayList<drlCascadeSelectionPanelInterface> panels) {
        // Depth-first, with a panel before its contents. This gives the tree order the event
        // handler relies on.
        for (Component component : container.getComponents()) {
            if (component instanceof drlCascadeSelectionPanelInterface) {
                panels.add((drlCascadeSelectionPanelInterface) component);
            }
            // Panels are containers too, so dependants nested inside a panel are found.
            if (component instanceof Container) {
                addPanels((Container) component, panels);
            }
        }
    }

    /**
     * Registers this dialog once on every panel (new panels are created whenever dependant lists
     * are rebuilt) and shows each panel's header as its list asks.
     */
    private void ListenToPanels() {
        for (drlCascadeSelectionPanelInterface panel : getPanels()) {
            // Removing first keeps one registration per panel. Removing a listener that is not
            // registered does nothing.
            panel.removeCascadeSelectionChangedEventListener(this);
            panel.addCascadeSelectionChangedEventListener(this);
            panel.setShowHeader(panel.getCascadeSelectionListBean().isShowHeader());
        }
    }

    private void UpdateButtons() {
        // Continue is also the default button, so Enter does not continue while the selection is
        // incomplete.
        jButtonContinue.setEnabled(cascadeBean.isSelectionComplete());
    }

    private static void setText(javax.swing.JLabel label, String text) {
        label.setText(text);
        // A label with no text is hidden so that it takes no space.
        label.setVisible(text != null && !text.isEmpty());
    }

    private void initComponents() {

        jPanelHeader = new javax.swing.JPanel();
        jLabelHeader = new javax.swing.JLabel();
        jLabelSubHeader = new javax.swing.JLabel();
        jPanelListsContainer = new javax.swing.JPanel();
        jPanelLists = new javax.swing.JPanel();
        jScrollPaneLists = new javax.swing.JScrollPane();
        jTextAreaSidePanel = new javax.swing.JTextArea();
        jScrollPaneSidePanel = new javax.swing.JScrollPane();
        jPanelButtons = new javax.swing.JPanel();
        jButtonContinue = new javax.swing.JButton();
        jButtonCancel = new javax.swing.JButton();

        // Closing the window leaves the result at RESULT_CANCEL.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);

        // Bold and 4 points larger than the label's font, for example 12 becomes 16.
        jLabelHeader.setFont(jLabelHeader.getFont().deriveFont(Font.BOLD, jLabelHeader.getFont().getSize2D() + 4f));
        jPanelHeader.setLayout(new BorderLayout(0, 4));
        jPanelHeader.setBorder(BorderFactory.createEmptyBorder(8, 8, 4, 8));
        jPanelHeader.add(jLabelHeader, BorderLayout.NORTH);
        jPanelHeader.add(jLabelSubHeader, BorderLayout.CENTER);

        // The factory lays the top level panels out in jPanelLists and revalidates its container.
        jPanelListsContainer.setLayout(new BorderLayout());
        jPanelListsContainer.setBorder(BorderFactory.createEmptyBorder(4, 8, 4, 8));
        jPanelListsContainer.add(jPanelLists, BorderLayout.CENTER);
        jScrollPaneLists.setViewportView(jPanelListsContainer);
        jScrollPaneLists.setBorder(null);
        // Sets the list area's preferred size for pack. Larger cascades scroll inside it.
        jScrollPaneLists.setPreferredSize(new Dimension(450, 400));

        jTextAreaSidePanel.setEditable(false);
        jTextAreaSidePanel.setLineWrap(true);
        jTextAreaSidePanel.setWrapStyleWord(true);
        // 20 columns set the side panel's preferred width, and lines wrap at word boundaries
        // within it.
        jTextAreaSidePanel.setColumns(20);
        jScrollPaneSidePanel.setViewportView(jTextAreaSidePanel);

        jButtonContinue.setText("Continue");
        jButtonContinue.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonContinueActionPerformed(evt);
            }
        });

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonCancelActionPerformed(evt);
            }
        });

        jPanelButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
        jPanelButtons.add(jButtonContinue);
        jPanelButtons.add(jButtonCancel);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(jPanelHeader, BorderLayout.NORTH);
        getContentPane().add(jScrollPaneLists, BorderLayout.CENTER);
        getContentPane().add(jScrollPaneSidePanel, BorderLayout.EAST);
        getContentPane().add(jPanelButtons, BorderLayout.SOUTH);

        getRootPane().setDefaultButton(jButtonContinue);
    }

    /**
     * Lets the manager check the final selection (for instance that the name and revision are not
     * in use yet); a refused selection is explained and the dialog stays open.
     */
    private void jButtonContinueActionPerformed(java.awt.event.ActionEvent evt) {
        try {
            // A thrown exception and a refused selection both leave the result unchanged and the
            // dialog open.
            cascadeBean = cascadeManager.CheckFinalSelectionOK(cascadeBean);
        } catch (drApplicationException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!cascadeBean.isFinalSelectionOK()) {
            JOptionPane.showMessageDialog(this, cascadeBean.getFinalSelectionMessage(), getTitle(), JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The only place the result becomes RESULT_CONTINUE.
        result = RESULT_CONTINUE;
        // Hiding the modal dialog returns control to the caller's setVisible(true).
        setVisible(false);
    }

    private void jButtonCancelActionPerformed(java.awt.event.ActionEvent evt) {
        result = RESULT_CANCEL;
        setVisible(false);
    }

    // Variables declaration
    private javax.swing.JButton jButtonCancel;
    private javax.swing.JButton jButtonContinue;
    private javax.swing.JLabel jLabelHeader;
    private javax.swing.JLabel jLabelSubHeader;
    private javax.swing.JPanel jPanelButtons;
    private javax.swing.JPanel jPanelHeader;
    private javax.swing.JPanel jPanelLists;
    private javax.swing.JPanel jPanelListsContainer;
    private javax.swing.JScrollPane jScrollPaneLists;
    private javax.swing.JScrollPane jScrollPaneSidePanel;
    private javax.swing.JTextArea jTextAreaSidePanel;
    // End of variables declaration
}
