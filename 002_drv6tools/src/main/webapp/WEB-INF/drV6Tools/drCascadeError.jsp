<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<%@ taglib prefix="dr" uri="/drv6tools-tags" %>
<%
    java.util.ResourceBundle strings = java.util.ResourceBundle.getBundle("com.valrevex.drv6tools.actions.common.drStringResource", request.getLocale());
%>
<!DOCTYPE html>
<html>
<head>
<dr:header/>
</head>
<body>
<p><%=strings.getString("drV6Tools.Cascade.Error")%> <span id="errorMsg"><s:property value="errorMsg"/></span></p>
<pre id="fullErrorMsg"><s:property value="fullErrorMsg"/></pre>
</body>
</html>
