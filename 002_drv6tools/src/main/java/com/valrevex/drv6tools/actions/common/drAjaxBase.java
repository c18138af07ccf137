package com.valrevex.drv6tools.actions.common;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The drAjaxBase element the browser posts to the Ajax action and gets back from it. The request
 * names the service class and method as attributes and carries one params element per argument;
 * the response carries the method's returnValue, or errorOccurred and errorMessage.
 */
@XmlRootElement(name = "drAjaxBase")
@XmlAccessorType(XmlAccessType.FIELD)
public class drAjaxBase {

    @XmlAttribute
    private String className;

    @XmlAttribute
    private String methodName;

    /**
     * Each argument is a repeated params element, in argument order.
     */
    @XmlElement(name = "params")
    private ArrayList<String> params;

    /**
     * The unannotated fields below are still mapped as elements, because the access type is FIELD.
     */
    private String returnValue;

    private String errorOccurred;

    private String errorMessage;

    /**
     * JAXB needs this no-argument constructor to unmarshal a request.
     */
    public drAjaxBase() {
    }

    public void setReturnValue(String returnValue) {
        this.returnValue = returnValue;
    }

    public void setErrorOccurred(String errorOccurred) {
        this.errorOccurred = errorOccurred;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
