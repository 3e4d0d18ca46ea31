<%@ page contentType="text/html; charset=utf-8" pageEncoding="utf-8" import="com.beldarex.UpLoad" %><%
request.setCharacterEncoding("utf-8");
// UpLoad keeps each request's settings and results in static fields, so requests take turns
synchronized (UpLoad.class) {
String sError = UpLoad.InitUpload(request);
if (!sError.equals("")) {
	out.print(sError);
	return;
}
UpLoad.mkFolder(UpLoad.sUploadDir);
String sHTML = UpLoad.ReplaceRemoteUrl(request.getParameter("html"), UpLoad.sAllowExt, (int) UpLoad.nAllowSize);
%><html><head><meta http-equiv="Content-Type" content="text/html; charset=utf-8"></head><body>
<textarea id="d_html"><%= UpLoad.inHTML(sHTML) %></textarea>
<input id="d_original" value="<%= UpLoad.inHTML(UpLoad.sOriginalFileName) %>">
<input id="d_save" value="<%= UpLoad.inHTML(UpLoad.sSaveFileName) %>">
<input id="d_path" value="<%= UpLoad.inHTML(UpLoad.sPathFileName) %>">
<%= UpLoad.OutScriptNoBack("parent.UploadSaved(d_html.value, d_original.value, d_save.value, d_path.value)") %>
</body></html>
<% } %>