package com.beldarex;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Urls {

	// each distinct match of regex in content, in order of first appearance
	public List<String> getString(String content, String regex) {
		List<String> list = new ArrayList<String>();
		// group() is the whole match, not a capture group. No match gives an empty list.
		Matcher m = Pattern.compile(regex).matcher(content);
		while (m.find()) {
			// contains is a linear scan, so de-duplication costs grow with the square of the match
			// count.
			if (!list.contains(m.group())) {
				list.add(m.group());
			}
		}
		return list;
	}
}
