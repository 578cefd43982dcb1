/*
 * Small working replacement of the native SAMI (.smi) subtitle library (outside code, not
 * available): a script goes in as text, and the caption shown at a given time comes out.
 * A caption starts at each <SYNC Start=ms> and lasts until the next one; of several <P> blocks in
 * one SYNC the first is used; <br> becomes a line break, other tags are dropped, and the common
 * entities are decoded. A caption of only blanks (e.g. "&nbsp;") clears the screen.
 */
package com.privofen.jni;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmiSubLib {
	private static final Pattern SYNC = Pattern.compile("<sync[^>]*?start\\s*=\\s*[\"']?(\\d+)[^>]*>", Pattern.CASE_INSENSITIVE);
	private static final Pattern PARAGRAPH = Pattern.compile("<p[^>]*>", Pattern.CASE_INSENSITIVE);

	private final ArrayList<Long> starts = new ArrayList<Long>();
	private final ArrayList<String> texts = new ArrayList<String>();

	public boolean inputStringSmiScript(String script) {
		starts.clear();
		texts.clear();
		if (script == null)
			return false;
		String body = script;
		int bodyEnd = body.toLowerCase(Locale.US).lastIndexOf("</body>");
		if (bodyEnd >= 0)
			body = body.substring(0, bodyEnd);
		Matcher sync = SYNC.matcher(body);
		long start = -1;
		int textFrom = -1;
		while (sync.find()) {
			if (start >= 0)
				add(start, body.substring(textFrom, sync.start()));
			start = Long.parseLong(sync.group(1));
			textFrom = sync.end();
		}
		if (start >= 0)
			add(start, body.substring(textFrom));
		return !starts.isEmpty();
	}

	public String getStringForTime(long timeMillis) {
		String result = "";
		for (int i = 0; i < starts.size() && starts.get(i) <= timeMillis; i++)
			result = texts.get(i);
		return result;
	}

	private void add(long start, String block) {
		Matcher p = PARAGRAPH.matcher(block);
		if (p.find()) {
			int from = p.end();
			int to = p.find() ? p.start() : block.length();
			block = block.substring(from, to);
		}
		String text = block.replaceAll("(?i)<br\\s*/?>", "\n")
				.replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
		StringBuilder lines = new StringBuilder();
		for (String line : text.split("\n")) {
			if (line.trim().length() == 0)
				continue;
			if (lines.length() > 0)
				lines.append('\n');
			lines.append(line.trim());
		}
		// Keep script order; a later SYNC with an earlier start is placed where it belongs.
		int at = starts.size();
		while (at > 0 && starts.get(at - 1) > start)
			at--;
		starts.add(at, start);
		texts.add(at, lines.toString());
	}
}
