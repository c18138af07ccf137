/*
 * Writes an inline script that builds a browser-side service object for the class named by the
 * className attribute, then renders any tag body after it. drAjaxMethodBuilder supplies the
 * service name and the JavaScript for the object. The script creates window.<serviceName> only if
 * it is absent, and sets a page-level AppName from the request context path. It then sets the
 * object's actionURL to "<serviceName>.action" and appends the builder's code.
 */
package com.valrevex.drv6tools.action.tags;

import com.valrevex.drv6tools.actions.common.drAjaxMethodBuilder;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

/**
 * This tag provides a means to make a service callable from the browser, the service being
 * referenced by the tag attribute className.
 */
public class drAjaxServicesTagHandler extends SimpleTagSupport {

    private String className;

    public void doTag() throws JspException {

        JspWriter out = getJspContext().getOut();
        try {
            String servicePath = getClassName();

            // use of ajax method builder to create the javascript service object
            // used by the browser.
            drAjaxMethodBuilder ajaxMethodBuilder = new drAjaxMethodBuilder(servicePath);

            String classAsString = ajaxMethodBuilder.ClassToString();
            String serviceName = ajaxMethodBuilder.getServiceName();
            // For a service name such as orderService, winHandle is window.orderService and
            // actionURL is the quoted literal 'orderService.action' including its own semicolon,
            // so the assignment printed below is already a complete statement.
            String winHandle = "window." + serviceName;
            String actionURL = "'" + serviceName + ".action';";
            out.println("<script type=\"text/javascript\">");
            out.println("if(!"+winHandle+"){"+winHandle+"={};}");
            // The cast assumes the JSP context is a PageContext serving an HTTP request.
            String contextPath = ((HttpServletRequest) ((PageContext) getJspContext()).getRequest()).getContextPath();
            out.println("var AppName = \"" + contextPath + "\";");
            out.println(serviceName+".actionURL="+actionURL);
            out.println(classAsString);
            out.println("</script>");

            JspFragment f = getJspBody();
            if (f != null) {
                f.invoke(out);
            }

        } catch (IOException ex) {
            throw new JspException("Error in drAjaxServicesTagHandler tag", ex);
        }

    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }
   
}
