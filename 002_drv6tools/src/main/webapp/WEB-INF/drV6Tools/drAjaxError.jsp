<%@ page contentType="text/xml; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<?xml version="1.0" encoding="UTF-8"?>
<drAjaxBase className="<s:property value="className"/>" methodName="<s:property value="methodName"/>">
    <errorOccurred>true</errorOccurred>
    <errorMessage>Error occurred calling <s:property value="className"/>.<s:property value="methodName"/></errorMessage>
</drAjaxBase>
