<%@ page contentType="text/html; charset=utf-8" import="com.beldarex.Browse" %><%
// Browse keeps each request's settings in static fields, so requests take turns
synchronized (Browse.class) {
String sError = Browse.InitParam(request);
if (!sError.equals("")) {
	out.print(sError);
} else if ("file".equals(request.getParameter("action"))) {
	out.print(Browse.OutScript(Browse.GetFileList(request)));
} else {
	out.print(Browse.OutScript(Browse.GetFolderList()));
}
}
%>
