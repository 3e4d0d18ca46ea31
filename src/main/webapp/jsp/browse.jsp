<%@ page contentType="text/html; charset=utf-8" import="com.beldarex.Browse" %><%
String sError = Browse.InitParam(request);
if (!sError.equals("")) {
	out.print(sError);
} else if ("file".equals(request.getParameter("action"))) {
	out.print(Browse.OutScript(Browse.GetFileList(request)));
} else {
	out.print(Browse.OutScript(Browse.GetFolderList()));
}
%>
