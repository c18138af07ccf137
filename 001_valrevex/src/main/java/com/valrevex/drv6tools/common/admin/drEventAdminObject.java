package com.valrevex.drv6tools.common.admin;

import java.util.ArrayList;

/**
 * The Class drEventAdminObject.
 */

public class drEventAdminObject {

    /** The notify message. */
    private String notifyMessage;

    /** The route message. */
    private String routeMessage;

    /** The program check. */
    private String programCheck;

    /** The program action. */
    private String programAction;

    /** The check and action inputs. */
    private String checkInput;
    /**
     * Both check and action inputs are optional; their getters return "" when unset.
     */
    private String actionInput;

    /** The notify users. */
    ArrayList<String> notifyUsers = new ArrayList<String>();

    /**
     * Instantiates a new dr event admin object.
     *
     * @param notifyMessage the notify message
     * @param routeMessage the route message
     * @param programCheck the program check
     * @param programAction the program action
     * @param checkInput the check input
     * @param actionInput the action input
     */
    public drEventAdminObject(String notifyMessage, String routeMessage, String programCheck, String programAction,
                              String checkInput, String actionInput) {
        super();
        this.notifyMessage = notifyMessage;
        this.routeMessage = routeMessage;
        this.programCheck = programCheck;
        this.programAction = programAction;
        this.checkInput = checkInput;
        this.actionInput = actionInput;
    }

    /**
     * Instantiates a new dr event admin object.
     */
    drEventAdminObject() {
    }

    /**
     * @return the notifyMessage
     */
    public String getNotifyMessage() {
        // Storing "" back into the field means later getter calls and equals checks never see
        // null.
        if (this.notifyMessage == null) {
            this.notifyMessage = "";
        }
        return this.notifyMessage;
    }

    /**
     * @param notifyMessage the notifyMessage to set
     */
    public void setNotifyMessage(String notifyMessage) {
        this.notifyMessage = notifyMessage;
    }

    /**
     * @return the routeMessage
     */
    public String getRouteMessage() {
        if (this.routeMessage == null) {
            this.routeMessage = "";
        }
        return this.routeMessage;
    }

    /**
     * @param routeMessage the routeMessage to set
     */
    public void setRouteMessage(String routeMessage) {
        this.routeMessage = routeMessage;
    }

    /**
     * @return the programCheck
     */
    public String getProgramCheck() {
        if (this.programCheck == null) {
            this.programCheck = "";
        }
        return this.programCheck;
    }

    /**
     * @param programCheck the programCheck to set
     */
    public void setProgramCheck(String programCheck) {
        this.programCheck = programCheck;
    }

    /**
     * @return the programAction
     */
    public String getProgramAction() {
        if (this.programAction == null) {
            this.programAction = "";
        }
        return this.programAction;
    }

    /**
     * @param programAction the programAction to set
     */
    public void setProgramAction(String programAction) {
        this.programAction = programAction;
    }

    /**
     * @return the checkInput
     */
    public String getCheckInput() {
        if (this.checkInput == null) {
            this.checkInput = "";
        }
        return this.checkInput;
    }

    /**
     * @param checkInput the checkInput to set
     */
    public void setCheckInput(String checkInput) {
        this.checkInput = checkInput;
    }

    /**
     * @return the actionInput
     */
    public String getActionInput() {
        if (this.actionInput == null) {
            this.actionInput = "";
        }
        return this.actionInput;
    }

    /**
     * @param actionInput the actionInput to set
     */
    public void setActionInput(String actionInput) {
        this.actionInput = actionInput;
    }

    /**
     * @return the notifyUsers
     */
    public ArrayList<String> getNotifyUsers() {
        // The list is recreated if setNotifyUsers stored null, so callers can add to the result
        // without a null check.
        if (this.notifyUsers == null) {
            this.notifyUsers = new ArrayList<String>();
        }

        return this.notifyUsers;
    }

    /**
     * @param notifyUsers the notifyUsers to set
     */
    public void setNotifyUsers(ArrayList<String> notifyUsers) {
        this.notifyUsers = notifyUsers;
    }
}
