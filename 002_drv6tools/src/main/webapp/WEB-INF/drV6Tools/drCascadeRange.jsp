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
<p><%=strings.getString("drV6Tools.Cascade.RangeValues")%></p>
<%-- json holds attribute=value pairs separated by ^ --%>
<textarea id="json" style="display:none"><s:property value="json"/></textarea>
<table id="rangeValues" border="1">
<tr><th><%=strings.getString("drV6Tools.Cascade.Attribute")%></th><th><%=strings.getString("drV6Tools.Cascade.Value")%></th></tr>
</table>
<script type="text/javascript">
var pairs = document.getElementById('json').value.split('^');
for (var i = 0; i < pairs.length; i++) {
    if (pairs[i] == '') {
        continue;
    }
    var separator = pairs[i].indexOf('=');
    var row = document.getElementById('rangeValues').insertRow(-1);
    row.insertCell(0).textContent = (separator < 0) ? pairs[i] : pairs[i].substring(0, separator);
    row.insertCell(1).textContent = (separator < 0) ? '' : pairs[i].substring(separator + 1);
}
</script>
</body>
</html>
