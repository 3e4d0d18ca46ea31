/*
 * Prepares and carries out uploads for an editor. InitUpload reads request parameters, picks a
 * named style from the style entries, and copies that style's upload directory, URL mode, allowed
 * extensions, size limit and watermark and thumbnail settings into static fields. Later calls read
 * those fields, so InitUpload must run first, and its values are shared by every caller of the
 * class. CheckValidExt tests an extension against the allowed list. ReplaceRemoteUrl finds remote
 * file URLs in HTML, downloads each under a random name and rewrites the HTML to point at the
 * saved copies.
 */
package com.beldarex;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class UpLoad extends Config {
	/**
	 * All settings are static, so one InitUpload call sets them for every later use of the class
	 * until the next call overwrites them.
	 */
	public static long nSLTFlag, nSLTMinSize, nSLTOkSize, nSYWZFlag;
	public static long nSYFontSize, nSLTSYObject, nSYWZMinWidth, nCusDirFlag;
	public static long nSYShadowOffset, nSYWZMinHeight, nSYWZPosition;
	public static long nSYWZTextWidth, nSYWZTextHeight, nSYWZPaddingH;
	public static long nSYWZPaddingV, nSYTPFlag, nSYTPMinWidth;
	public static long nSYTPMinHeight, nSYTPPosition, nSYTPPaddingH;
	public static long nSYTPPaddingV, nSYTPImageWidth, nSYTPImageHeight;
	public static long nAllowSize, nAutoDir, nUploadObject;
	public static double nSYTPOpacity;
	public static String sSYText, sSYFontColor, sSYFontName, sSYPicPath;
	public static String sSLTSYExt, sSYShadowColor, sType, sStyleName;
	/**
	 * sOriginalFileName, sSaveFileName and sPathFileName are cleared by InitUpload and then grow
	 * as pipe-joined lists in ReplaceRemoteUrl.
	 */
	public static String sCusDir, sParamSYFlag, sFileExt, sOriginalFileName;
	public static String sSaveFileName, sPathFileName, nFileNum, sContentPath;
	public static String sAllowExt, sUploadDir, sBaseUrl;

	/**
	 * Applies each map key as a regular expression and its value as the replacement, feeding each
	 * result into the next pass in map iteration order; in values, "$" and "\" are special to
	 * appendReplacement. Null or empty content gives "".
	 */
	public static String replaceAll(String Content, Map<Object, Object> values) {
		String sTemp = "";
		if (Content != null && Content != "") {
			sTemp = Content;
			for (Map.Entry<Object, Object> m : values.entrySet()) {
				StringBuffer sb = new StringBuffer();
				Pattern p = Pattern.compile(m.getKey().toString());
				Matcher mt = p.matcher(sTemp);
				while (mt.find()) {
					mt.appendReplacement(sb, m.getValue().toString());
				}
				mt.appendTail(sb);
				sTemp = sb.toString();
			}
		} else {
			return "";
		}
		return sTemp;
	}

	/**
	 * Returns true only when it created the directory; an existing directory or a failed mkdirs
	 * gives false.
	 */
	public static boolean mkFolder(String path) {
		java.io.File file = new java.io.File(path);
		boolean boo = false;
		if (!file.exists()) {
			boo = file.mkdirs();
		}
		return boo;
	}

	public static String InitUpload(HttpServletRequest request) {
		sType = request.getParameter("type");
		if (sType != null && !sType.equals("")) {
			sType = sType.trim().toUpperCase();
		} else {
			sType = "image";
		}

		sStyleName = request.getParameter("style");
		if (sStyleName != null && !sStyleName.equals("")) {
			sStyleName = sStyleName.trim().toUpperCase();
		} else {
			sStyleName = "blue";
		}

		sParamSYFlag = request.getParameter("syflag");
		if (sParamSYFlag != null && !sParamSYFlag.equals("")) {
			sParamSYFlag = sParamSYFlag.trim().toUpperCase();
		} else {
			sParamSYFlag = "1";
		}

		sCusDir = request.getParameter("cusdir");
		// Only a non-empty value is trimmed and uppercased; backslashes then become "/" so the
		// checks below see one separator.
		if (sCusDir != null && sCusDir != "") {
			sCusDir = sCusDir.trim().toUpperCase();
		}
		if (sCusDir != null) {
			sCusDir = sCusDir.replace('\\', '/');
		}
		// reject custom directories that are absolute or could climb out of the upload directory
		int[] ch = new int[5];
		if (sCusDir != null && sCusDir.length() > 0) {
			ch[0] = sCusDir.charAt(0);
			ch[1] = sCusDir.charAt(sCusDir.length() - 1);
			ch[2] = sCusDir.indexOf("./");
			ch[3] = sCusDir.indexOf("/.");
			ch[4] = sCusDir.indexOf("//");

			for (int i = 2; i < 5; i++) {
				if (ch[i] > 0) {
					sCusDir = "";
				}
			}
			if (ch[0] == '/' || ch[0] == '.' || ch[1] == '.') {
				sCusDir = "";
			}
		}

		boolean bValidStyle = false;
		String[] aStyleConfig = null;
		// Each style entry is split on "|||"; field 0 is the style name, and the later fields are
		// read by fixed index.
		for (String style : aStyle) {
			if (style != null) {
				aStyleConfig = style.split("\\|\\|\\|");
				if (sStyleName.equalsIgnoreCase(aStyleConfig[0])) {
					bValidStyle = true;
					break;
				}
			}
		}

		if (!bValidStyle) {
			return Browse.OutScript("parent.UploadError('style')");
		}

		sBaseUrl = aStyleConfig[19].trim();
		nUploadObject = Long.parseLong(aStyleConfig[20]);
		nAutoDir = Long.parseLong(aStyleConfig[21]);
		sUploadDir = aStyleConfig[3];

		// In mode "3" a relative upload directory is taken one level up and is not mapped through
		// getRealPath below.
		if (sBaseUrl.equalsIgnoreCase("3") && sUploadDir.charAt(0) != '/') {
			sUploadDir = "../" + sUploadDir;
		}

		// Modes 0 and 3 take the content path from field 23, mode 1 builds a root path, and mode 2
		// adds scheme, host and port to that root path. Any other number leaves sContentPath as it
		// was, and non-numeric text throws NumberFormatException.
		switch (Integer.parseInt(sBaseUrl)) {
		case 0:
		case 3:
			sContentPath = aStyleConfig[23];
			break;
		case 1:
			sContentPath = RelativePath2RootPath(sUploadDir, request);
			break;
		case 2:
			sContentPath = RootPath2DomainPath(RelativePath2RootPath(sUploadDir, request), request);
			break;
		}
		if (!sBaseUrl.equalsIgnoreCase("3")) {
			sUploadDir = request.getRealPath(sUploadDir);
		}
		sUploadDir = Browse.GetSlashPath(sUploadDir);
		sOriginalFileName = "";
		sSaveFileName = "";
		sPathFileName = "";

		// The default "image" becomes "IMAGE" here and falls to the last branch, which reads
		// fields 8 and 13.
		sType = sType.toUpperCase();
		if (sType.equalsIgnoreCase("REMOTE")) {
			sAllowExt = aStyleConfig[10];
			nAllowSize = Long.parseLong(aStyleConfig[15]);
		} else if (sType.equalsIgnoreCase("FILE")) {
			sAllowExt = aStyleConfig[6];
			nAllowSize = Long.parseLong(aStyleConfig[11]);
		} else if (sType.equalsIgnoreCase("MEDIA")) {
			sAllowExt = aStyleConfig[9];
			nAllowSize = Long.parseLong(aStyleConfig[14]);
		} else if (sType.equalsIgnoreCase("FLASH")) {
			sAllowExt = aStyleConfig[7];
			nAllowSize = Long.parseLong(aStyleConfig[12]);
		} else if (sType.equalsIgnoreCase("LOCAL")) {
			sAllowExt = aStyleConfig[44];
			nAllowSize = Long.parseLong(aStyleConfig[45]);
		} else {
			sAllowExt = aStyleConfig[8];
			nAllowSize = Long.parseLong(aStyleConfig[13]);
		}

		nSLTFlag = Long.parseLong(aStyleConfig[29]);
		nSLTMinSize = Long.parseLong(aStyleConfig[30]);
		nSLTOkSize = Long.parseLong(aStyleConfig[31]);
		nSYWZFlag = Long.parseLong(aStyleConfig[32]);
		nSYFontSize = Long.parseLong(aStyleConfig[35]);
		nSLTSYObject = Long.parseLong(aStyleConfig[38]);
		nSYWZMinWidth = Long.parseLong(aStyleConfig[40]);
		nCusDirFlag = Long.parseLong(aStyleConfig[61]);
		nSYShadowOffset = Long.parseLong(aStyleConfig[42]);
		nSYWZMinHeight = Long.parseLong(aStyleConfig[46]);
		nSYWZPosition = Long.parseLong(aStyleConfig[47]);
		nSYWZTextWidth = Long.parseLong(aStyleConfig[48]);
		nSYWZTextHeight = Long.parseLong(aStyleConfig[49]);
		nSYWZPaddingH = Long.parseLong(aStyleConfig[50]);
		nSYWZPaddingV = Long.parseLong(aStyleConfig[51]);
		nSYTPFlag = Long.parseLong(aStyleConfig[52]);
		nSYTPMinWidth = Long.parseLong(aStyleConfig[53]);
		nSYTPMinHeight = Long.parseLong(aStyleConfig[54]);
		nSYTPPosition = Long.parseLong(aStyleConfig[55]);
		nSYTPPaddingH = Long.parseLong(aStyleConfig[56]);
		nSYTPPaddingV = Long.parseLong(aStyleConfig[57]);
		nSYTPImageWidth = Long.parseLong(aStyleConfig[58]);
		nSYTPImageHeight = Long.parseLong(aStyleConfig[59]);
		nSYTPOpacity = Double.parseDouble(aStyleConfig[60]);

		sSYText = aStyleConfig[33];
		sSYFontColor = aStyleConfig[34];
		sSYFontName = aStyleConfig[36];
		sSYPicPath = aStyleConfig[37];
		sSLTSYExt = aStyleConfig[39];
		sSYShadowColor = aStyleConfig[41];

		// A flag of 2 lets the syflag parameter decide. "1", which is also the default when syflag
		// is absent, turns the watermark on, and anything else turns it off.
		if (nSYWZFlag == 2) {
			if (sParamSYFlag.equalsIgnoreCase("1")) {
				nSYWZFlag = 1;
			} else {
				nSYWZFlag = 0;
			}
		}

		if (nSYTPFlag == 2) {
			if (sParamSYFlag.equalsIgnoreCase("1")) {
				nSYTPFlag = 1;
			} else {
				nSYTPFlag = 0;
			}
		}
		return "";
	}
	/**
	 * Drops the last two segments of the request URI, then one more for each leading "../". For
	 * example, URI "/app/editor/jsp/up.jsp" and url "../files/" become "/app/editor" and then
	 * "/app", giving "/app/files/". A url starting with "/" is returned unchanged.
	 */
	public static String RelativePath2RootPath(String url,
			HttpServletRequest request) {
		String path = "";
		String sTempUrl = url;
		if (url.charAt(0) == '/') {
			return url;
		}
		String sWebEditorPath = "";
		sWebEditorPath = request.getRequestURI();
		sWebEditorPath = sWebEditorPath.substring(0, sWebEditorPath
				.lastIndexOf('/'));

		sWebEditorPath = sWebEditorPath.substring(0, sWebEditorPath
				.lastIndexOf('/'));
		// each leading "../" moves one directory further up
		while (sTempUrl.startsWith("../")) {
			sWebEditorPath = sWebEditorPath.substring(0, sWebEditorPath
					.lastIndexOf('/'));
			sTempUrl = sTempUrl.substring(3);
		}
		path = sWebEditorPath + "/" + sTempUrl;
		return path;
	}

	public static String inHTML(String text) {
		String sTemp = text;
		if (sTemp == null) {
			return "";
		}
		// "&" is escaped first so the entities added afterwards are not escaped again; "a<b"
		// becomes "a&lt;b".
		sTemp = sTemp.replaceAll("&", "&amp;");
		sTemp = sTemp.replaceAll("<", "&lt;");
		sTemp = sTemp.replaceAll(">", "&gt;");
		sTemp = sTemp.replaceAll("\"", "&quot;");
		return sTemp;
	}
	/**
	 * Downloads without any size check and returns whatever the downloader reports.
	 */
	public static boolean SaveRemoteFile(String s_LocalFileName,
			String s_RemoteFileUrl) {
		boolean boo = false;
		HttpGet http = new HttpGet();
		http.addItem(s_RemoteFileUrl, s_LocalFileName);
		boo = http.downLoadByList();
		return boo;
	}

	public static String ReplaceRemoteUrl(String sHTML, String sExt,
			int nAllowSize) {
		String s_Content = sHTML;
		// sExt is spliced in as a regex alternation, so "gif|jpg" matches URLs ending in .gif or
		// .jpg on the listed schemes and domain endings.
		String regext = "((http|https|ftp|rtsp|mms):(//|\\\\){1}(([A-Za-z0-9_-])+[\\.]){1,}(net|com|cn|org|cc|tv|[0-9]{1,3})(\\S*/)((\\S)+[.]{1}("
				+ sExt + ")))";
		String SaveFileType = "", SaveFileName = "";
		// A non-positive limit returns an empty string rather than the input HTML.
		if (nAllowSize <= 0)
			return "";
		Urls url = new Urls();
		List<String> list = url.getString(s_Content, regext);
		Iterator<String> it = list.iterator();
		int nFileNum = 0;
		while (it.hasNext()) {
			String rurl = it.next();
			SaveFileType = rurl.substring(rurl.lastIndexOf('.') + 1);
			SaveFileName = GetRndFileName(SaveFileType);
			if (remoteUpload(nAllowSize, rurl, null, sUploadDir + SaveFileName)) {
				nFileNum++;
				// From the second saved file on, a "|" goes before each name, so two files give
				// "a.gif|b.jpg".
				if (nFileNum > 1) {
					sOriginalFileName += "|";
					sSaveFileName += "|";
					sPathFileName += "|";
				}
				sOriginalFileName += rurl
						.substring(rurl.lastIndexOf('/') + 1);
				sSaveFileName += SaveFileName;
				sPathFileName += sContentPath + SaveFileName;
				// Every occurrence of that URL is replaced by the local content path plus the
				// saved name.
				s_Content = s_Content.replace(rurl, sContentPath
						+ SaveFileName);
			}
		}
		return s_Content;
	}

	public static String RootPath2DomainPath(String url,
			HttpServletRequest request) {
		String sTemp = "";
		sTemp += request.getScheme() + "://";
		sTemp += request.getServerName();
		int nPort = request.getServerPort();
		if (nPort != 80) {
			sTemp += ":" + nPort;
		}
		sTemp += "/";
		sTemp += url;
		return sTemp;
	}

	public static String OutScriptNoBack(String text) {
		return "<script language=javascript>" + text + "</script>";
	}

	public static String CheckValidExt(String sExt) {
		boolean b = false;
		// The allowed list is pipe-separated and compared without regard to case. A match returns
		// "", and anything else returns the error script.
		String[] aExt = sAllowExt.split("\\|");
		for (String value : aExt) {
			if (value.toLowerCase().equalsIgnoreCase(sExt)) {
				b = true;
				break;
			}
		}
		if (!b) {
			return Browse.OutScript("parent.UploadError('ext')");
		}
		return "";
	}

	public static String GetRndFileName(String sExt) {
		String sRnd = "";
		Random rd = new SecureRandom();
		// Two secure random doubles are added, giving a value in [0, 2). Its text is passed to
		// Security.secirotyInfo with "MD5", and the extension is appended.
		sRnd = Double.toString(rd.nextDouble() + rd.nextDouble());
		return Security.secirotyInfo(sRnd, "MD5") + "." + sExt;
	}

	public static String outScript(String text) {
		// Unlike OutScriptNoBack, this adds history.back() after the given script.
		return "<script language=javascript>" + text + ";history.back()</script>";
	}

	public static boolean remoteUpload(int maxSize,String serverURL,HttpServletRequest request,String filePath){
        boolean b=false;
        HttpGet http = new HttpGet();
        http.addItem(serverURL,filePath);
        b=http.downLoadByList();
        java.io.File file = new java.io.File(filePath);
        // maxSize is in KB; a larger file is not kept
        if (b && file.length() > maxSize * 1024L) {
            // Because 1024L makes the product a long, a maxSize of 200 gives a 204800-byte limit
            // without int overflow. The downloaded file is deleted so nothing oversized stays on
            // disk.
            file.delete();
            b = false;
        }
		return b;
  }
}
