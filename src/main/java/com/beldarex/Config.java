package com.beldarex;

/**
 * Editor styles: one entry per style, its fields joined by "|||".
 * The fields that the code reads are listed in the README.
 */
public class Config {
	/**
	 * The single entry is the "blue" style. Fields are read by position after splitting on "|||",
	 * so inserting or dropping one shifts every later index. The tests rely on field 3 being
	 * "uploadfile/" and on field 19.
	 */
	public static String[] aStyle = { String.join("|||",
			// 0-5: name, -, -, upload folder, -, -
			"blue", "", "", "uploadfile/", "", "",
			// 6-10: allowed extensions for file, flash, image, media, remote
			"rar|zip|pdf|doc|txt", "swf", "gif|jpg|jpeg|bmp|png",
			"rm|mp3|wav|mid|midi|ra|avi|mpg|mpeg|asf|asx|wma|mov", "gif|jpg|jpeg|bmp|png",
			// 11-15: size limits for the same five
			"500", "100", "100", "100", "100",
			// 16-18: -; 19: base-url mode; 20: upload object; 21: auto folder; 22: -; 23: content path
			"", "", "", "1", "0", "0", "", "uploadfile/",
			// 24-28: -
			"", "", "", "", "",
			// 29-42: thumbnail and watermark settings
			"0", "300", "120", "0", "", "000000", "12", "Arial", "", "0", "jpg|jpeg|png", "100", "FFFFFF", "1",
			// 43: browsing allowed; 44, 45: local extensions and size limit
			"1", "gif|jpg|jpeg|bmp|png", "100",
			// 46-60: watermark settings
			"100", "1", "100", "20", "5", "5", "0", "100", "100", "1", "5", "5", "100", "50", "0.5",
			// 61: custom sub-folder allowed
			"1") };
}
