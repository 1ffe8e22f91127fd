/*
 * Reads fileRead line by line in encoding coding. For each configured pattern it keeps the value
 * from the last line where the pattern is found. It then appends the label:value lines, in
 * configuration order, to fileWrite in encoding coding2 with CRLF endings. Errors while reading or
 * writing are logged and not rethrown.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.model.CommonUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Как InFillinfo, но значение ищется регулярным выражением: параметр str - подпись строки
 * вложения, regex - выражение, первая группа которого дает значение (последнее совпадение в файле).
 * Строки "подпись:значение" дописываются в fileWrite; найденного нет - "подпись:". Вторая строка -
 * всегда "ИдПол:" с адресатом dest.
 */
public class InFillinfoRegEx {

	/**
	 * Every item must be an Element because of the cast. Patterns are compiled before the try, so
	 * a bad regex throws out of init instead of being logged.
	 */
	public static void init(NodeList inFillElements, File fileRead, File fileWrite, String coding, String coding2, String dest) {
		List<String> labels = new ArrayList<String>(1);
		List<Pattern> patterns = new ArrayList<Pattern>(1);
		for (int i = 0; i < inFillElements.getLength(); i++) {
			Element node = (Element) inFillElements.item(i);
			labels.add(node.getAttribute("str"));
			patterns.add(Pattern.compile(node.getAttribute("regex")));
		}
		// Each slot starts as its bare label, which gets a trailing colon when written if no line
		// matched.
		List<String> strings = new ArrayList<String>(labels);
		try {
			BufferedReader read = new BufferedReader(new InputStreamReader(new FileInputStream(fileRead), coding));
			try {
				for (String s = read.readLine(); s != null; s = read.readLine()) {
					for (int i = 0; i < patterns.size(); i++) {
						Matcher m = patterns.get(i).matcher(s);
						// find allows a hit anywhere in the line, and later lines overwrite
						// earlier ones. With regex INN=(\d+) and lines INN=1 then INN=2, the slot
						// ends as label:2. Without a group, the whole match is used.
						if (m.find())
							strings.set(i, labels.get(i) + ":" + (m.groupCount() > 0 ? m.group(1) : m.group()));
					}
				}
			} finally {
				read.close();
			}
			// The second slot is overwritten whatever its pattern found. With only one element
			// there is no second line, so dest is not written.
			if (strings.size() > 1)
				strings.set(1, "ИдПол:" + (dest != null ? dest : ""));
			// Opened in append mode, so repeated calls add lines to the existing file.
			PrintWriter write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileWrite, true), coding2));
			try {
				for (String str : strings)
					write.write((str.indexOf(':') == -1 ? str + ":" : str) + "\r\n");
			} finally {
				write.close();
			}
		} catch (Exception ex) {
			CommonUtils.logMessage("Ошибка формирования вложения:", ex, true);
		}
	}
}
