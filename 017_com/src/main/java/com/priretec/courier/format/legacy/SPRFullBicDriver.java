/*
 * Variant of SPRDriver for a full directory file. It emits one deleteAll and then an insert for
 * each nine-line record until the file ends, with no counts. Field mapping, Cp866 decoding and
 * progress reporting follow the parent's insert section, and the parent's generateDocument still
 * supplies the wrapper elements.
 */
package com.priretec.courier.format.legacy;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;

class SPRFullBicDriver extends SPRDriver {	
	SPRFullBicDriver(String _dictName, IProgressIndicator _pi, File _sprFile) {
		super(_dictName,_pi,_sprFile); 
	}
	
	protected void generateTableContent() throws IOException, SAXException {
		int fileSize = (int)sprFile.length();
		InputStream is;
		
		BufferedReader reader = new BufferedReader( new InputStreamReader(is = new FileInputStream(sprFile), "Cp866") );
		
		try {
			if (pi != null) pi.setSize(fileSize);
				
			String bic;
			String bankName;
			String cityName;
			String account;
			String bankType;
			String linkType;
			String bicRkc;
			
			// The deleteAll is emitted before the first insert, even when the file has no records.
			generateDeleteAll();
			// The loop stops cleanly only when end of file falls where a record's first line is
			// expected; a first line with no name line after it is rejected.
			while ( (bic = reader.readLine()) != null ) {
				bankName = reader.readLine();
				if (bankName == null) {
					throw new SAXException("Неверный формат обновления");
				}
				cityName = reader.readLine();
				account = reader.readLine();
				bankType = reader.readLine();
				reader.readLine();
				linkType = reader.readLine();
				bicRkc = reader.readLine();
				reader.readLine();
				
				getContentHandler().startElement("", "", TAG_INSERT, EMPTY_ATTRIBUTES );
				generateField("NEWNUM",bic);
				generateField("NAMEP", bankName.trim()+' '+cityName);
				generateField("RKC",bicRkc);
				generateField("NEWKS",account);
				generateField("TYPEBANK",bankType);
				generateField("SUBTYPE",linkType);
				getContentHandler().endElement("", "", TAG_INSERT );
				if (pi != null) {
					// Progress is the file size minus the bytes still available on the raw stream,
					// checked for cancellation after each record.
					pi.setProgress( fileSize - is.available() );	
					pi.checkCancelled();
				}
			}
		}
		catch (NumberFormatException ex) {
			throw (SAXException)new SAXException(
				"Неверный формат обновления"
			).initCause(ex);
		}
		finally {
			reader.close();
		}
		
	}
	
}
