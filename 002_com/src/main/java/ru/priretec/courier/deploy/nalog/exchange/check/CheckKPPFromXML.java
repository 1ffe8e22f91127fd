/*
 * Reads the file as text in the configured encoding and takes a KPP from the first line containing
 * "КПП". The value is either element text or an attribute value. It must be in the dictionary
 * list, and finding no KPP counts as a pass.
 */
package ru.priretec.courier.deploy.nalog.exchange.check;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CheckKPPFromXML extends CheckINN {

	@Override
	public String check() throws Exception {
		BufferedReader print_read = new BufferedReader(new InputStreamReader(
				new FileInputStream(file), coding));

		int indexBegin;
		String key_v = "";
		String symbol = "";

		try {
			List<Object> dict = getDictValue();

			String s = print_read.readLine();

			while (s != null) {
				s = s.trim();
				indexBegin = s.indexOf("КПП");
				if (indexBegin < 0) {
					s = print_read.readLine();
					continue;
				}

				// The character after "КПП" picks the form: '>' means element text up to the last
				// '<', and '=' means an attribute value.
				symbol = s.substring(indexBegin + 3, indexBegin + 4);
				if (symbol.equals(">")) {
					key_v = s.substring(s.indexOf(">") + 1,
							s.lastIndexOf("<"));
					break;
				}
				if (symbol.equals("=")) {
					// For КПП="123456789", the offset +5 skips '="' and the value ends at the next
					// quote.
					key_v = s.substring(indexBegin + 5, s.indexOf("\"",
							indexBegin + 6));
					break;
				}
				// Any other character after "КПП" also ends the scan, leaving key_v empty, which
				// is a pass.
				break;
			}

			if (key_v.trim().isEmpty())
				return null;
			else
				if (!dict.contains(key_v))
						return "Неверно задан КПП налогоплательщика ("
								+ key_v + ") в файле";

		} finally {
			print_read.close();
		}
		return null;
	}


}
