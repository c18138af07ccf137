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
<style type="text/css">
    body { font-family: sans-serif; font-size: 10pt; }
    .cascadeList { margin: 4px 0; }
    .cascadeListHeader { font-weight: bold; }
    .cascadeDependantLists { margin-left: 20px; }
    #cascadeHeader { font-size: 14pt; font-weight: bold; }
    #cascadeSidePanel { float: right; width: 30%; }
</style>
<script type="text/javascript" src="scripts/drAjaxBase.js"></script>
<dr:ajaxServices className="com.valrevex.drv6tools.actions.cascade.drCascadeAjaxUtils"/>
<script type="text/javascript">
// The cascade bean (JSON) is the state of the page: each selection sends it to updateList and
// takes back the updated list; Done posts it to the action to complete the selection.
var drCascade = {

    bean: null,

    init: function() {
        drCascade.bean = JSON.parse(document.getElementById('json').value);
        drCascade.render();
    },

    render: function() {
        var bean = drCascade.bean;
        document.getElementById('cascadeHeader').textContent = bean.header || '';
        document.getElementById('cascadeSubHeader').textContent = bean.subHeader || '';
        document.getElementById('cascadeSidePanel').textContent =
            (String(bean.showSidePanelText).toLowerCase() == 'true') ? (bean.sidePanelText || '') : '';
        var listsDiv = document.getElementById('cascadeLists');
        listsDiv.innerHTML = '';
        var lists = bean.selectionLists || [];
        for (var i = 0; i < lists.length; i++) {
            drCascade.renderList(listsDiv, lists[i]);
        }
    },

    renderList: function(parent, list) {
        var div = document.createElement('div');
        div.className = 'cascadeList';
        if (list.showHeader) {
            var header = document.createElement('div');
            header.className = 'cascadeListHeader';
            header.textContent = list.description || list.listName || '';
            div.appendChild(header);
        }
        if (list.controlType == 'FreeTextBox') {
            var input = document.createElement('input');
            input.type = 'text';
            input.value = list.selectedOption ? list.selectedOption.displayValue : '';
            input.onchange = function() {
                drCascade.select(list, this.value, this.value);
            };
            div.appendChild(input);
        } else if (list.controlType != 'Group') {
            var options = list.options || [];
            var select = document.createElement('select');
            select.appendChild(new Option('', ''));
            for (var j = 0; j < options.length; j++) {
                var option = new Option(options[j].displayValue, j);
                option.selected = list.selectedOption != null
                    && list.selectedOption.displayValue == options[j].displayValue
                    && list.selectedOption.internalValue == options[j].internalValue;
                select.appendChild(option);
            }
            select.onchange = function() {
                var selected = options[this.value];
                if (selected) {
                    drCascade.select(list, selected.displayValue, selected.internalValue);
                }
            };
            div.appendChild(select);
        }
        var dependants = document.createElement('div');
        dependants.className = 'cascadeDependantLists';
        var dependantLists = list.dependantSelectionLists || [];
        for (var k = 0; k < dependantLists.length; k++) {
            drCascade.renderList(dependants, dependantLists[k]);
        }
        div.appendChild(dependants);
        parent.appendChild(div);
    },

    select: function(list, displayValue, internalValue) {
        drCascadeAjaxUtils.updateList(String(list.listID), displayValue, internalValue,
            JSON.stringify(drCascade.bean), drCascade.updated);
    },

    updated: function(returnValue) {
        var result = JSON.parse(returnValue);
        if (result.errorOccured) {
            alert(result.errorMessage);
            return;
        }
        var bean = drCascade.bean;
        drCascade.replaceList(bean.selectionLists || [], result.updateList);
        bean.listCounter = result.listCounter;
        bean.selectionComplete = result.selectionComplete;
        bean.finalSelectionOK = result.finalSelectionOK;
        bean.finalSelectionMessage = result.finalSelectionMessage;
        bean.fullCalculatedValues = result.fullCalculatedValues;
        bean.fullCalculatedDisplayValues = result.fullCalculatedDisplayValues;
        drCascade.render();
    },

    replaceList: function(lists, updatedList) {
        for (var i = 0; i < lists.length; i++) {
            if (lists[i].listID == updatedList.listID) {
                lists[i] = updatedList;
                return true;
            }
            if (drCascade.replaceList(lists[i].dependantSelectionLists || [], updatedList)) {
                return true;
            }
        }
        return false;
    }
};

// Called by the Done button of the page tag.
function submitForm() {
    if (!drCascade.bean.selectionComplete) {
        alert('<%=strings.getString("drV6Tools.Cascade.SelectionNotComplete")%>');
        return;
    }
    document.getElementById('json').value = JSON.stringify(drCascade.bean);
    document.forms['cascadeForm'].submit();
}
</script>
</head>
<body onload="drCascade.init();">
<dr:page continueLabel='<%=strings.getString("drV6Tools.Cascade.Continue")%>'
         cancelLabel='<%=strings.getString("drV6Tools.Cascade.Cancel")%>'
         cancelAction="javascript:window.close();"
         continueButtonImgSrc="images/buttonDialogDone.svg"
         cancelButtonImgSrc="images/buttonDialogCancel.svg">
<div id="cascadeSidePanel"></div>
<div id="cascadeHeader"></div>
<div id="cascadeSubHeader"></div>
<div id="cascadeLists"></div>
<form name="cascadeForm" method="post" action="drCascade.action">
<input type="hidden" name="action" value="complete"/>
<input type="hidden" name="windowType" value="<s:property value="windowType"/>"/>
<input type="hidden" name="refreshTable" value="<s:property value="refreshTable"/>"/>
<textarea id="json" name="json" style="display:none"><s:property value="json"/></textarea>
</form>
</dr:page>
</body>
</html>
