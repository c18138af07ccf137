/*
 * Writes a UTF-8 content-type meta element and a fixed page title, then renders any tag body after
 * them.
 */
package com.valrevex.drv6tools.action.tags;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.JspFragment;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class drHeaderTagHandler extends SimpleTagSupport {

    public void doTag() throws JspException {
        JspWriter out = getJspContext().getOut();
        try {
            
            out.print("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">");
            out.print("<title>DRLTools V6 Application</title>");

            // Body output follows the two fixed elements and goes to the same writer.
            JspFragment f = getJspBody();
            if (f != null) {
                f.invoke(out);
            }

           
        } catch (IOException ex) {
            throw new JspException("Error in drHeaderTagHandler tag", ex);
        }

    }

}
