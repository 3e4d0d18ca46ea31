/*
 * Serves a server-side file browser as JavaScript text for a parent page. InitParam reads the
 * request, finds the named style in the inherited aStyle table, and stores the upload root,
 * shared-folder roots and allowed extensions in static fields. GetFolderList and GetFileList read
 * those fields, so InitParam must run and return "" first. GetFolderTree walks the upload tree
 * recursively, numbering entries with the shared nTreeIndex counter. GetFileList lists one
 * folder's files, filtered by CheckValidExt and formatted with GetSizeUnit, LongTimeToDate and
 * FormatTime, while failures come back as an HTML page from OutScript.
 */
package com.beldarex;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

public class Browse extends Config
{
	// Init parameter
	public static String sType;
	public static String sStyleName;
	public static String sCusDir;
	public static String sAction;
	/**
	 * Next index written into the folder arrays; reset to 0 by GetFolderList and advanced once per
	 * listed folder at every recursion depth.
	 */
	public static int nTreeIndex;
	/**
	 * Pipe-separated extensions, or empty to accept every file name; set by InitParam and cleared
	 * by GetFolderList and by the shared-folder branches of GetFileList.
	 */
	public static String sAllowExt;
	
	public static String sBaseUrl;
	public static long nAllowBrowse;
	public static long nCusDirFlag;
	/**
	 * Absolute upload root, ending with the file separator and including the custom sub-directory.
	 */
	public static String sUploadDir;
	public static String sUploadContentPath;
	public static String sPathShareImage;
	public static String sPathShareFlash;
	public static String sPathShareMedia;
	public static String sPathShareOther;
	
	public static boolean CheckValidDir(String s_Dir)
	{
		File file = new File(s_Dir);
		if (file.isDirectory())
		{
			return true;
		} else
		{
			return false;
		}
	}

	/**
	 * Converts bytes to kilobytes truncated, not rounded, to one decimal: 1536 gives "1.500000"
	 * from %f, cut one digit past the dot to "1.5", and 100 bytes gives "0.0". Locale.ROOT keeps
	 * '.' as the decimal mark so indexOf finds it.
	 */
	static public String GetSizeUnit(long bytes)
	{
		String size = "";
		size = String.format(Locale.ROOT, "%f", bytes / 1024.0);
		size = size.substring(0, size.indexOf('.') + 2);
		return size;
	}

	/**
	 * Joins the six strings from LongTimeToDate, zero-padding only month and day. Flag 1 gives
	 * "y-mm-dd h:mi:s", 2 the date, 3 the time, 4 and 5 the same fields without separators; any
	 * other flag returns "".
	 */
	static public String FormatTime(String[] time, int flag)
	{
		String FormatTime = "";
		String y, m, d, h, mi, s;
		y = time[0];
		m = time[1];
		if (m.length() == 1)
		{
			m = "0" + m;
		}
		d = time[2];
		if (d.length() == 1)
		{
			d = "0" + d;
		}
		h = time[3];
		mi = time[4];
		s = time[5];
		switch (flag)
		{
		case 1:
			FormatTime = y + "-" + m + "-" + d + " " + h + ":" + mi + ":" + s;
			break;
		case 2:
			FormatTime = y + "-" + m + "-" + d;
			break;
		case 3:
			FormatTime = h + ":" + mi + ":" + s;
			break;
		case 4:
			FormatTime = y + m + d;
			break;
		case 5:
			FormatTime = y + m + d + h + mi + s;
			break;
		}
		return FormatTime;
	}

	// format the path so that it ends with the file separator
	public static String GetSlashPath(String path)
	{
		// An empty path throws StringIndexOutOfBoundsException here.
		if (path.charAt(path.length() - 1) != File.separatorChar)
		{
			path = path + File.separator;
		}

		return path;
	}

	/**
	 * Returns "" on success or an OutScript alert page on failure, in which case fields not yet
	 * reached keep values from an earlier call. A missing type, style or cusdir parameter throws
	 * NullPointerException at trim.
	 */
	public static String InitParam(HttpServletRequest request)
	{
		sType = request.getParameter("type").trim().toUpperCase();
		sStyleName = request.getParameter("style").trim().toUpperCase();
		sCusDir = request.getParameter("cusdir").trim().toUpperCase();
		
		boolean bValidStyle = false;
		String[] aStyleConfig = null;
		for (String value : aStyle)
		{
			if (value == null)
			{
				continue;
			}

			// Each style entry is fields joined by "|||" with the style name first; aStyleConfig
			// keeps the matching row after the loop breaks.
			aStyleConfig = value.split("\\|\\|\\|");
			if (sStyleName.equalsIgnoreCase(aStyleConfig[0]))
			{
				bValidStyle = true;
				break;
			}
		}

		if (bValidStyle == false)
		{
			return OutScript("alert('Invalid Style.')");
		}

		// Init Variable
		sBaseUrl = aStyleConfig[19];
		// 1 permits browsing
		nAllowBrowse = Long.parseLong(aStyleConfig[43]);
		// 1 permits a custom sub-directory
		nCusDirFlag = Long.parseLong(aStyleConfig[61]);

		if (nAllowBrowse != 1)
		{
			return OutScript("alert('Do not allow browse!')");
		}

		if (nCusDirFlag != 1)
		{
			sCusDir = "";
		}
		else if (!sCusDir.equals(""))
		{
			sCusDir = sCusDir.replace('\\', '/');
			// Rejects a leading or trailing '/' or '.' and any "/.." so the custom directory stays
			// below the upload root; for example "a\b", already upper-cased to "A\B", becomes
			// "A/B/".
			if (sCusDir.charAt(0) == '/' || sCusDir.charAt(0) == '.'
					|| sCusDir.charAt(sCusDir.length() - 1) == '/'
					|| sCusDir.charAt(sCusDir.length() - 1) == '.'
					|| sCusDir.contains("/.."))
			{
				sCusDir = "";
			}
			else if (sCusDir.charAt(sCusDir.length() - 1) != '/')
			{
				sCusDir = sCusDir + "/";
			}
		}

		sUploadDir = aStyleConfig[3];
		// Unless the style's base-url field is "3", the configured directory is resolved against
		// the web application root; either way it then ends with a separator before the custom
		// directory is appended.
		if (!"3".equals(sBaseUrl))
		{
			sUploadDir = GetSlashPath(request.getRealPath(sUploadDir));
		}
		sUploadDir = GetSlashPath(sUploadDir);

		sUploadDir += sCusDir.replace('/', File.separatorChar);

		// An empty list makes CheckValidExt accept every extension; unknown types fall through to
		// the image list.
		if (sType.equalsIgnoreCase("FILE"))
		{
			sAllowExt = "";
		}
		else if (sType.equalsIgnoreCase("MEDIA"))
		{
			sAllowExt = "rm|mp3|wav|mid|midi|ra|avi|mpg|mpeg|asf|asx|wma|mov";
		}
		else if (sType.equalsIgnoreCase("FLASH"))
		{
			sAllowExt = "swf";
		}
		else
		{
			sAllowExt = "bmp|jpg|jpeg|png|gif";
		}

		sPathShareImage = GetSlashPath(request.getRealPath("sharefile/image/"));
		sPathShareFlash = GetSlashPath(request.getRealPath("sharefile/flash/"));
		sPathShareMedia = GetSlashPath(request.getRealPath("sharefile/media/"));
		sPathShareOther = GetSlashPath(request.getRealPath("sharefile/other/"));
		return "";
	}

	public static boolean CheckValidExt(String s_FileName)
	{
		if (sAllowExt.trim().equalsIgnoreCase(""))
		{
			return true;
		}

		// With no dot the whole name becomes sExt, so "readme" matches only an entry literally
		// "readme"; "Photo.JPG" yields "jpg", which matches the image list.
		String sExt = s_FileName.substring(s_FileName.lastIndexOf(".") + 1)
				.toLowerCase();
		String[] exts = sAllowExt.toLowerCase().split("\\|");
		for (String value : exts)
		{
			if (value.equalsIgnoreCase(sExt))
			{
				return true;
			}
		}

		return false;
	}

	public static String OutScript(String script)
	{
		String sScript = "";
		sScript = "<HTML><HEAD><meta http-equiv='Content-Type' content='text/html; charset=utf-8'><TITLE>eWebEditor</TITLE></head><body>"
				+ "<script language=javascript>" + script + "</script>"
				+ "</body></html>";

		return sScript;
	}

	// escape a value for use inside a quoted script string
	private static String EscapeScript(String str)
	{
		StringBuilder sb = new StringBuilder();
		for (int n = 0; n < str.length(); n++)
		{
			char c = str.charAt(n);
			if (c == '\\' || c == '\'' || c == '"')
			{
				sb.append('\\').append(c);
			}
			else if (c == '<')
			{
				// Angle brackets become \x3C and \x3E so the escaped value holds no raw '<' that
				// could close the surrounding script element.
				sb.append("\\x3C");
			}
			else if (c == '>')
			{
				sb.append("\\x3E");
			}
			else
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	// 返回Folder列表内容
	public static String GetFolderTree(String s_Dir, String s_Flag,
			int n_Indent, String sType)
	{
		// Appends one "arr<s_Flag>[index]=new Array(name, indent, lastFlag);" statement per listed
		// folder, then recurses into it with indent + 1, so children follow their parent in index
		// order. s_Dir must end with a separator because child paths are built by concatenation.
		File pathFile = new File(s_Dir);
		// 如果目录不存在
		if (!pathFile.exists())
		{
			return "";
		}
		int i = 0;
		int n_Count = 0;
		int n_LastFlag;

		String s_List = "";
		String s_Folder = "";
		File[] files = pathFile.listFiles();

		/* 计算子目录个数 */
		if (files != null)
		{
			for (File entry : files)
			{
				if (entry.isDirectory())
				{
					n_Count++;
				}
			}

			for (File entry : files)
			{
				if (entry.isDirectory())
				{
					i++;
				}
				// n_LastFlag becomes 1 once i reaches the directory count, marking the last
				// directory in listing order; the count includes folders skipped below.
				if (i < n_Count)
				{
					n_LastFlag = 0;
				}
				else
				{
					n_LastFlag = 1;
				}

				if (!entry.isFile())
				{
					if (entry.isDirectory())
					{
						s_Folder = entry.getName();
						/* 禁止列出特定文件夹 */
						if (s_Folder.equalsIgnoreCase("file") && !sType.equalsIgnoreCase("file"))
						{
							continue;
						}
						
						String[] TS = {"image", "flash", "MEDIA"};
						String[] cutType = new String[2];
						int flag = 0, cutNum = 0;
						// flag is the index of sType in TS, staying 0 when it matches none, and
						// the other two names go to cutType. For "FLASH", flag is 1 and cutType is
						// {"image", "MEDIA"}, so folders with those names are hidden.
						for(int t = 0; t < TS.length; t++ )
						{
							if(TS[t].equalsIgnoreCase(sType))
							{
								flag = t;
								break;
							}
						}
						
						for(int t = 0; t < TS.length; t++ )
						{
							if (t==flag)
								continue;
							cutType[cutNum++] = TS[t];
						}
						
						/* 禁止列出特定文件夹 */
						if (s_Folder.equalsIgnoreCase(cutType[0])|| 
								s_Folder.equalsIgnoreCase(cutType[1]))
						{
							continue;
						}
					}

					/* 列出子目录 */
					s_Folder = entry.getName();

					s_List += "arr" + s_Flag + "[" + nTreeIndex + "]=new Array(\""
							+ s_Folder + "\"," + n_Indent + "," + n_LastFlag + ");";
					nTreeIndex++;
					s_List += GetFolderTree(s_Dir + s_Folder + File.separator, s_Flag,
							n_Indent + 1, sType);
				}
			}
		}

		if (s_List == null)
		{
			return "";
		}
		else
		{
			return s_List;
		}
	}

	public static String GetFolderList()
	{
		String s_List = "var arrUpload = new Array();";
		s_List += "var arrShareImage = new Array();";
		s_List += "var arrShareFlash = new Array();";
		s_List += "var arrShareMedia = new Array();";
		s_List += "var arrShareOther = new Array();";

		// Resetting the counter makes indices start at 0 in arrUpload, the array named by "arr" +
		// "Upload"; the four share arrays are declared but left empty.
		nTreeIndex = 0;

		s_List += GetFolderTree(sUploadDir, "Upload", 1, Browse.sType);

		// Clearing sAllowExt here means a later GetFileList on the upload folder lists every file
		// unless InitParam runs again first.
		sAllowExt = "";
		s_List += "parent.setFolderList(arrUpload, arrShareImage, arrShareFlash, arrShareMedia, arrShareOther);";

		return s_List;
	}

	/**
	 * Builds a script that fills arr with name, size in KB and modified-time rows for one folder
	 * and calls parent.setFileList with the flag, folder type and relative directory actually
	 * used.
	 */
	public static String GetFileList(HttpServletRequest request)
	{
		/* 获取参数处理 */
		String s_ReturnFlag = EscapeScript(request.getParameter("returnflag").trim());

		String s_FolderType = request.getParameter("foldertype");
		String s_Dir = request.getParameter("dir");

		String s_CurrDir;

		/* 根据参数决定共享目录 */
		if (s_FolderType.equalsIgnoreCase("upload"))
		{
			s_CurrDir = sUploadDir;
		}
		else if (s_FolderType.equalsIgnoreCase("shareimage"))
		{
			sAllowExt = "";
			s_CurrDir = sPathShareImage;
		}
		else if (s_FolderType.equalsIgnoreCase("shareflash"))
		{
			sAllowExt = "";
			s_CurrDir = sPathShareFlash;
		}
		else if (s_FolderType.equalsIgnoreCase("sharemedia"))
		{
			sAllowExt = "";
			s_CurrDir = sPathShareMedia;
		}
		else
		{
			// Any unrecognised folder type is reported back to the client as "shareother".
			s_FolderType = "shareother";
			sAllowExt = "";
			s_CurrDir = sPathShareOther;
		}
		/* 特别注意判断，防止利用..或非法字符转向访问 */
		s_Dir = s_Dir.replaceAll("\\\\", "/");
		// Removing "../" and "./" and then checking "/" + s_Dir + "/" for "/../" also catches a
		// bare ".." at either end; "a/../b" becomes "a/b", and "/x" is dropped to the root.
		s_Dir = s_Dir.replaceAll("\\.\\.\\/", "");
		s_Dir = s_Dir.replaceAll("\\.\\/", "");
		if (!s_Dir.equals("") && (s_Dir.charAt(0) == '/' || ("/" + s_Dir + "/").contains("/../")))
		{
			s_Dir = "";
		}
		String s_Dir2 = s_Dir.replace('/', File.separatorChar);
		if (!s_Dir.equals(""))
		{
			// A missing subfolder falls back to the root and clears s_Dir so the client is told
			// which folder it is actually seeing.
			if (CheckValidDir(s_CurrDir + s_Dir2))
				s_CurrDir += s_Dir2;
			else
				s_Dir = ""; /* 替换参数，以确保客户端得到正确参数 */
		}
		s_Dir = EscapeScript(s_Dir);

		if (!CheckValidDir(s_CurrDir))
		{
			return "var arr = new Array();parent.setFileList('" + s_ReturnFlag
					+ "', '" + s_FolderType + "', '" + s_Dir + "', arr);";
		}

		String s_List = "";
		File pathFile = new File(s_CurrDir);
		if (!pathFile.exists())
		{
			return "var arr = new Array();parent.setFileList('" + s_ReturnFlag
					+ "', '" + s_FolderType + "', '" + s_Dir + "', arr);";
		}

		String s_FileName = "";
		// Starting at -1 makes the first accepted file index 0; rejected files and folders leave
		// no gaps.
		int i = -1;
		File[] files = pathFile.listFiles();
		for (File entry : files)
		{
			if (!entry.isDirectory())
			{
				/* 检查扩展名 */
				s_FileName = entry.getName();
				if (CheckValidExt(s_FileName))
				{
					i++;
					s_List += "arr[" + i + "]=new Array(\"" + s_FileName + "\", \"" + GetSizeUnit(entry.length()) + "\",\""
							+ FormatTime(LongTimeToDate(entry.lastModified()), 1) + "\");";
				}
			}
		}

		return ("var arr = new Array();" + s_List + "parent.setFileList('"
				+ s_ReturnFlag + "', '" + s_FolderType + "', '" + s_Dir + "', arr);");
	}

	// time（单位毫秒）转换为时间数组
	public static String[] LongTimeToDate(long time)
	{
		// Formats in the JVM's default time zone with unpadded month and day and two-digit hour,
		// minute and second, then splits on the space, '-' and ':' into six strings in
		// FormatTime's order.
		Date date = new Date(time);
		
		String[] timeDate = new SimpleDateFormat("yyyy-M-d HH:mm:ss", Locale.ROOT).format(date).split(" ");
		
		String[] time1 = timeDate[0].split("-");
		String[] time2 = timeDate[1].split(":");

		String[] result = new String[6];
		result[0] = time1[0];
		result[1] = time1[1];
		result[2] = time1[2];
		result[3] = time2[0];
		result[4] = time2[1];
		result[5] = time2[2];
		return result;
	}
}
