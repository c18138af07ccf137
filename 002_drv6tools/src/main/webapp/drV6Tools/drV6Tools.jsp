<%--
    Server command page: the activity links of the toolkit open
    drV6Tools.jsp?drtoolsKey=<activity>&objectId=<id>[&fileName=<file>] (mostly in a hidden frame).
    It runs the operation (default RunDRToolsServerCommandActionTrigger) on the object with the
    request parameters, and turns the Result into the response: the return file as a download,
    a forward of the target frame to the post-process URL, a refresh of the page holding the link,
    or the message.
--%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
    import="com.matrixone.servlet.Framework,
            com.valrevex.drv6tools.Operations,
            com.valrevex.drv6tools.Result,
            com.valrevex.drv6tools.eFunctionType,
            java.io.File,
            java.io.FileInputStream,
            java.io.InputStream,
            java.net.URLEncoder,
            java.util.HashMap,
            java.util.Map,
            matrix.db.Context" %><%!
    private static String escapeHTML(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%><%
    Context context = Framework.getContext(session);

    String drtoolsKey = request.getParameter("drtoolsKey");
    String objectId = request.getParameter("objectId");
    String operation = request.getParameter("operation");
    // selected table rows, <relationshipID>|<objectID>, comma separated
    String[] tableRowIds = request.getParameterValues("emxTableRowId");
    String tableRows = (tableRowIds == null) ? "" : String.join(",", tableRowIds);
    // the activities may add values, so they get a copy of the request parameters
    Map<String, String[]> parameterMap = new HashMap<String, String[]>(request.getParameterMap());

    Operations operations = new Operations();
    Result result = operations.exec(context, objectId, tableRows, operation, false, eFunctionType.server, drtoolsKey, parameterMap);

    String message = "";
    try {
        if (result.code == 0 && result.type == Result.eResultType.file) {
            File file = new File(result.filePath);
            response.setContentType(result.contentType);
            response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''"
                    + URLEncoder.encode(result.fileName, "UTF-8").replace("+", "%20"));
            response.setContentLengthLong(file.length());
            out.clear();
            try (InputStream in = new FileInputStream(file)) {
                in.transferTo(response.getOutputStream());
            }
            out = pageContext.pushBody();
            return;
        }
        message = (result.message != null && !result.message.isEmpty()) ? result.message : result.output;
    } finally {
        operations.cleanUpTempFilesAndFolders(result);
    }
%><!DOCTYPE html>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
<title>DRLTools V6 Application</title>
</head>
<body>
<pre id="message"><%=escapeHTML(message)%></pre>
<a id="postProcessURL" href="<%=escapeHTML(result.postProcessURL)%>" data-target="<%=escapeHTML(result.targetFrame)%>"></a>
<script type="text/javascript">
var resultType = '<%=result.type%>';
var message = document.getElementById('message').textContent;
var inFrame = (window.parent != window);

function findFrame(win, name) {
    if (win.name == name) {
        return win;
    }
    for (var i = 0; i < win.frames.length; i++) {
        var found = findFrame(win.frames[i], name);
        if (found) {
            return found;
        }
    }
    return null;
}

// in a hidden frame the page itself is not seen
if (inFrame && message != '') {
    alert(message);
}
if (resultType == 'forward') {
    var link = document.getElementById('postProcessURL');
    var frame = findFrame(top, link.getAttribute('data-target'));
    (frame || top).location.href = link.href;
} else if (resultType == 'refresh') {
    if (inFrame) {
        window.parent.location.reload();
    }
} else if (resultType == 'homePage') {
    top.location.href = '../common/emxNavigator.jsp';
}
</script>
</body>
</html>
