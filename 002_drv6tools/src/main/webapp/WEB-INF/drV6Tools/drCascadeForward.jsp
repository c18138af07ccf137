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
<p><a id="url" href="<s:property value="url"/>"><%=strings.getString("drV6Tools.Cascade.Forward")%></a></p>
<script type="text/javascript">
if (document.getElementById('url').getAttribute('href') != '') {
    window.location.replace(document.getElementById('url').href);
}
</script>
</body>
</html>
