/*
 * Client side of the drV6Tools Ajax services (see drAjaxServicesTagHandler): posts a drAjaxBase
 * request naming the service class, the method and one params element per argument to the
 * service action, and hands the returnValue of the response to the callback.
 */
var drAjaxBase = {

    main: function(actionURL, className, methodName, args, encoding, functionCall, async) {
        var xml = '<?xml version="1.0" encoding="' + encoding + '"?>'
            + '<drAjaxBase className="' + drAjaxBase.escapeXML(className)
            + '" methodName="' + drAjaxBase.escapeXML(methodName) + '">';
        for (var i = 0; i < args.length; i++) {
            var arg = (args[i] == null) ? '' : String(args[i]);
            // the action turns the text &nbsp; back into a new line
            xml += '<params>' + drAjaxBase.escapeXML(arg.replace(/\r?\n/g, '&nbsp;')) + '</params>';
        }
        xml += '</drAjaxBase>';

        var request = new XMLHttpRequest();
        request.open('POST', actionURL, async);
        request.setRequestHeader('Content-Type', 'text/xml; charset=' + encoding);
        request.onreadystatechange = function() {
            if (request.readyState == 4) {
                drAjaxBase.response(request, functionCall);
            }
        };
        request.send(xml);
    },

    response: function(request, functionCall) {
        var doc = request.responseXML;
        if (request.status != 200 || doc == null || doc.getElementsByTagName('drAjaxBase').length == 0) {
            alert('The request to the server failed (' + request.status + ').');
            return;
        }
        if (drAjaxBase.text(doc, 'errorOccurred') == 'true') {
            alert(drAjaxBase.text(doc, 'errorMessage'));
            return;
        }
        if (functionCall) {
            functionCall(drAjaxBase.text(doc, 'returnValue'));
        }
    },

    text: function(doc, name) {
        var nodes = doc.getElementsByTagName(name);
        return (nodes.length > 0) ? nodes[0].textContent : null;
    },

    escapeXML: function(text) {
        return String(text).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }
};
