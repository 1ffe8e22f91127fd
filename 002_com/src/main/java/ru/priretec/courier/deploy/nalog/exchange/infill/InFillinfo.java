/*
 * Builds an info attachment from a source file. The configured "str" markers are searched for line
 * by line in fileRead_, each found value is formatted as "label:value", and all the lines are
 * appended to fileWrite_ in coding2_ with CRLF endings. The recipient line is forced from dest,
 * and markers never found are written with an empty value, except ИдОтпр, which gets the current
 * organisation's INN.
 */
package ru.priretec.courier.deploy.nalog.exchange.infill;

import com.priretec.courier.app.Session;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.util.MNSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class InFillinfo {
    /**
     * Static and replaced on every call, so the last call's markers are what it holds.
     */
    public static List<String> infoParameters = null;
    private final static String ATTR_ID_OTPR = "ИдОтпр";
    
public InFillinfo() {}
	
	public static void init(NodeList inFillElements_, File fileRead_, File fileWrite_, String coding_, String coding2_, String dest) throws IOException {
		
		final String destination = (dest != null)?dest : "";
		
		infoParameters = new ArrayList<String>( 1 );
		for (int i = 0; i < inFillElements_.getLength(); i++) {
			Element node = (Element) inFillElements_.item(i);
			infoParameters.add(node.getAttribute("str"));
		}
		// Output slots start as the bare markers in configuration order; a found value replaces
		// its slot, and a later matching line overwrites an earlier one.
		List<String> strings = new ArrayList<String>( 1 );
		for (String infoParameter : infoParameters) strings.add(infoParameter);
		try {
			BufferedReader print_read = new BufferedReader(new InputStreamReader(new FileInputStream(fileRead_), coding_));
			PrintWriter print_write;
			try {
				print_write = new PrintWriter(new OutputStreamWriter(new FileOutputStream(fileWrite_, true), coding2_));
			} catch (IOException e) {
				print_read.close();
				throw e;
			}
			try {
				String s = print_read.readLine();
				while (s != null) {
					for (int i = 0; i < infoParameters.size(); i++) {
						String str_ = infoParameters.get(i);
						if (s.indexOf(str_) >= 0 ) {
							// For "<Tag>value</Tag>" with marker Tag, begin is 1+3+1=5 and end is
							// 12-2=10, giving "value"; for a plain line "Tag:value" begin is 4 and
							// the rest of the line is taken.
							final int beginindex = s.indexOf(str_) + str_.length() + 1;
							final int endindex = s.lastIndexOf(str_) - 2;
							// Skips tag lines where the marker occurs once, such as an opening tag
							// alone, whose bounds would be inverted.
							if (s.indexOf("<") >= 0 && endindex < beginindex) {
								continue;
							}
							String strres;
							// Only the output label changes; the value comes from the line found
							// under the original marker.
							if (str_.equals("ИННЮЛ")) {
								str_ = ATTR_ID_OTPR;
							} 
							if(str_.equals("ТипИнф")){
								str_ = "ТипИнфо";
							}
							
							if (s.indexOf("<") >= 0) {
								strres = str_ + ":" + s.substring(beginindex, endindex);
							} else {
								strres = str_ + ":" + s.substring(beginindex);
							}
							strings.set(i, strres);
						}
					}
					s = print_read.readLine();
				}
			}
			finally {
				print_read.close();
			}
			// Slot 1 is always overwritten with the recipient, so at least two markers are
			// required; with fewer, set throws and the error is only logged.
			strings.set(1,"ИдПол:" + destination);
			
			try {
				for (String str : strings) {
					// A slot without ':' was never matched; ИдОтпр falls back to the INN of the
					// current organisation, and any other marker gets an empty value.
					if (str.indexOf(':') == -1) {
						if (str.equals(ATTR_ID_OTPR)) {
							str = str + ":" + MNSUtils.getInnBySystemName(
									Session.getSession().getCurrentOrg().getSystemName());
						} else {
							str = str + ":";
						}
					}
					print_write.write(str + "\r\n");
				}
             } finally {
            	 print_write.close();
             }
		} catch ( Exception ex ) {
			CommonUtils.logMessage( "Ошибка формирования вложения:", ex, true );
		}
	}
}
