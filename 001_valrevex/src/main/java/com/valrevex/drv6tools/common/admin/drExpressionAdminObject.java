/*
 * Holds an expression together with what it applies to, a flag saying whether a custom label is
 * used, and that label. Each string getter replaces null with "" and stores it, and
 * cloneExpression builds a new instance from the raw fields.
 */
package com.valrevex.drv6tools.common.admin;

public class drExpressionAdminObject {

    private String expression;
    private String appliesTo;
    private boolean hasCustomLabel;
    private String customLabel;

    /**
     * Stores the arguments as given, so a null string stays null until its getter is first called.
     */
    public drExpressionAdminObject(String expression, String appliesTo, boolean hasCustomLabel, String customLabel) {
        super();
        this.expression = expression;
        this.appliesTo = appliesTo;
        this.hasCustomLabel = hasCustomLabel;
        this.customLabel = customLabel;
    }

    /**
     * @return the expression
     */
    public String getExpression() {
        if (this.expression == null) {
            this.expression = "";
        }
        return this.expression;
    }

    /**
     * @param expression
     *            the expression to set
     */
    public void setExpression(String expression) {
        this.expression = expression;
    }


    /**
     * @return the appliesTo
     */
    public String getAppliesTo() {
        if (this.appliesTo == null) {
            this.appliesTo = "";
        }
        return this.appliesTo;
    }

    /**
     * @param appliesTo
     *            the appliesTo to set
     */
    public void setAppliesTo(String appliesTo) {
        this.appliesTo = appliesTo;
    }

    /**
     * @return the hasCustomLabel
     */
    public boolean isHasCustomLabel() {
        return this.hasCustomLabel;
    }

    /**
     * @param hasCustomLabel
     *            the hasCustomLabel to set
     */
    public void setHasCustomLabel(boolean hasCustomLabel) {
        this.hasCustomLabel = hasCustomLabel;
    }

    /**
     * @return the customLabel
     */
    public String getCustomLabel() {
        if (this.customLabel == null) {
            this.customLabel = "";
        }
        return this.customLabel;
    }

    /**
     * @param customLabel
     *            the customLabel to set
     */
    public void setCustomLabel(String customLabel) {
        this.customLabel = customLabel;
    }

    /**
     * Copies the raw fields, not the getter results, so any field that is still null stays null in
     * the copy, and both copies then substitute "" separately on first read.
     */
    public drExpressionAdminObject cloneExpression() {


        return new drExpressionAdminObject(this.expression, this.appliesTo, this.hasCustomLabel, this.customLabel);
    }
}
