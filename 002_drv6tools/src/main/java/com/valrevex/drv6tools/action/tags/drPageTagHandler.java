/*
 * A classic body tag that copies its body through to the page unchanged and, at the end tag,
 * appends a footer row of continue and cancel links. doStartTag asks for a buffered body, and
 * doAfterBody copies that buffer to the enclosing writer once. doEndTag then writes the footer and
 * lets the rest of the page run. The footer's content comes from attributes set through the
 * setters. getText reads strings from a resource bundle that is loaded on first use and cached.
 */
package com.valrevex.drv6tools.action.tags;

import java.io.IOException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTag;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class drPageTagHandler extends BodyTagSupport {

    private String pageHeader;
    private String pageSubheader;
    private String continueLabel;
    private String cancelLabel;
    private String cancelAction;
    private String continueButtonImgSrc;
    private String cancelButtonImgSrc;
    /**
     * Null until the first getResBundle call, then reused for every later lookup on this handler
     * instance.
     */
    private ResourceBundle resBundle;

    private void otherDoStartTagOperations() {
    }

    private void otherDoEndTagOperations() {
        
       
         JspWriter out;
         try {
            // By the end tag, doAfterBody has already copied the body to the enclosing writer, so
            // the footer written here appears after the body content.
            out = pageContext.getOut();
          
    
        StringBuilder htmlBuilder = new StringBuilder();

    
        htmlBuilder.append("<div id=\"divPageFoot\">");
        htmlBuilder.append("<div id=\"divDialogButtons\">");

        htmlBuilder.append("<table class=\"functions\">");
        htmlBuilder.append("<tr>");

        // The continue pair is written only when continueLabel is non-null; both its image link
        // and its text link run the page's submitForm() JavaScript function.
        if (continueLabel != null) {
            htmlBuilder.append("<td class=\"buttons\">");
            htmlBuilder.append("<a href=\"javascript:submitForm();\" class=\"button\" id=\"submitImageLink\">");
            htmlBuilder.append("<img src=\"" + continueButtonImgSrc + "\" border=\"0\">");
            htmlBuilder.append("</a>");
            htmlBuilder.append("</td>");
            htmlBuilder.append("<td  style=\"padding-right: 5px\"></td>");
            htmlBuilder.append("<td>");
            htmlBuilder.append("<a href=\"javascript:submitForm();\" id=\"submitLink\">");
            htmlBuilder.append(continueLabel);
            htmlBuilder.append("</a>");
            htmlBuilder.append("</td>");
            htmlBuilder.append("<td  style=\"padding-right: 10px\"></td>");
        }

        // The cancel pair is written only when cancelLabel is non-null, and both of its links
        // point at cancelAction. With neither label set, the footer is an empty table row.
        if (cancelLabel != null) {
            htmlBuilder.append("<td  class=\"buttons\">");
            htmlBuilder.append("<div id=\"cancelImage\">");
            htmlBuilder.append("<a href=\"" + cancelAction + "\" class=\"button\">");
            htmlBuilder.append("<img src=\"" + cancelButtonImgSrc + "\" border=\"0\">");
            htmlBuilder.append("</a>");
            htmlBuilder.append("</div>");
            htmlBuilder.append("</td>");
            htmlBuilder.append("<td  style=\"padding-right: 5px\"></td>");
            htmlBuilder.append("<td>");
            htmlBuilder.append("<div id=\"cancelText\">");
            htmlBuilder.append("<a href=\"" + cancelAction + "\">");
            htmlBuilder.append(cancelLabel);
            htmlBuilder.append("</a>");
            htmlBuilder.append("</div>");
            htmlBuilder.append("</td>");
        }
        htmlBuilder.append("</tr>");
        htmlBuilder.append("</table>");
        htmlBuilder.append("</div>");
        htmlBuilder.append("</div>");
        // The whole footer is built first and written with one println.
        out.println(htmlBuilder.toString());
         } catch (IOException ex) {
             // A write failure is only logged, not rethrown, so doEndTag still returns EVAL_PAGE
             // and the page keeps rendering.
             Logger.getLogger(drPageTagHandler.class.getName()).log(Level.SEVERE, null, ex);
         }

    }

    private void writeTagBodyContent(JspWriter out, BodyContent bodyContent) throws IOException {
        // Clearing after writing empties the buffer, so a repeated body evaluation would not write
        // the same content twice; clearing first would lose it.
        bodyContent.writeOut(out);
        bodyContent.clearBody();
    }

    /* Life cycle methods */
    @Override
    public int doStartTag() throws JspException {
        otherDoStartTagOperations();
        if (theBodyShouldBeEvaluated()) {
            // Buffered evaluation makes the container collect the body into a BodyContent, which
            // doAfterBody then reads and copies out.
            return BodyTag.EVAL_BODY_BUFFERED;
        } else {
            return SKIP_BODY;
        }
    }

    @Override
    public int doEndTag() throws JspException {
        // The footer is written before the result is chosen; since that result is always
        // EVAL_PAGE, the rest of the page is always processed.
        otherDoEndTagOperations();
        if (shouldEvaluateRestOfPageAfterEndTag()) {
            return BodyTag.EVAL_PAGE;
        } else {
            return SKIP_PAGE;
        }
    }

    @Override
    public int doAfterBody() throws JspException {

        try {
            BodyContent bodyCont = getBodyContent();
            // The enclosing writer is the page writer or the buffer of an outer tag, so the body
            // goes out where the tag itself appears.
            JspWriter out = bodyCont.getEnclosingWriter();
            writeTagBodyContent(out, bodyCont);
        } catch (Exception ex) {
            handleBodyContentException(ex);
        }

        // Always false, so the body is evaluated once per tag use.
        if (theBodyShouldBeEvaluatedAgain()) {
            return BodyTag.EVAL_BODY_AGAIN;
        } else {
            return BodyTag.SKIP_BODY;
        }

    }

    private void handleBodyContentException(Exception ex) throws JspException {
        throw new JspException("Error in drPageTagHandler tag", ex);
    }

    private boolean shouldEvaluateRestOfPageAfterEndTag() {
        return true; // Don't change
    }

    private boolean theBodyShouldBeEvaluatedAgain() {
        return false;
    }

    private boolean theBodyShouldBeEvaluated() {
        return true;
    }

    public String getText(String name) {
        // ResourceBundle.getString throws MissingResourceException for a key the bundle does not
        // contain.
        return getResBundle().getString(name);
    }

    public void setPageHeader(String pageHeader) {
        this.pageHeader = pageHeader;
    }

    public void setPageSubheader(String pageSubheader) {
        this.pageSubheader = pageSubheader;
    }

    public void setContinueLabel(String continueLabel) {
        this.continueLabel = continueLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public void setCancelAction(String cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setContinueButtonImgSrc(String continueButtonImgSrc) {
        this.continueButtonImgSrc = continueButtonImgSrc;
    }

    public void setCancelButtonImgSrc(String cancelButtonImgSrc) {
        this.cancelButtonImgSrc = cancelButtonImgSrc;
    }

    public ResourceBundle getResBundle() {

        if (resBundle == null) {

            // Loaded for the JVM's default locale.
            resBundle = ResourceBundle.getBundle("com.valrevex.drv6tools.actions.common.drStringResource");

        }

        return resBundle;
    }
}
