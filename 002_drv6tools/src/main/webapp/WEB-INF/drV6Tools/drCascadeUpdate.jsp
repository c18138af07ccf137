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
<p><%=strings.getString("drV6Tools.Cascade.ObjectUpdated")%></p>
<script type="text/javascript">
if ('<s:property value="refreshTable"/>' == 'true') {
    var refreshWindow = window.opener || ((window.parent != window) ? window.parent : null);
    if (refreshWindow) {
        refreshWindow.location.reload();
    }
}
if ('<s:property value="windowType"/>' == 'popup' && window.opener) {
    window.close();
}
</script>
</body>
</html>
