/*
 * Turns a Cp866 update file into SAX events for a replicate element wrapping a tableQRef element
 * named by dictName. generateDocument opens both wrappers and calls generateTableContent, which
 * reads the file line by line. It reads a count of nine-line records to delete, each reduced to a
 * delete keyed by its first line, then an optional count of nine-line records to insert, each
 * mapped to field elements. When a progress indicator is given, it receives the file size, a byte
 * position and a cancellation check after each record.
 */
package com.priretec.courier.format.legacy;

import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.xml.AbstractSAXDriver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

class SPRDriver extends AbstractSAXDriver {
	static final String
		TAG_FIELD = "field",
		
		TAG_WHERE = "where",
		TAG_DELETE_ALL = "deleteAll",
		TAG_DELETE = "delete",
		TAG_INSERT = "insert",
		
		TAG_TABLE = "tableQRef",
		TAG_REPLICATE = "replicate",
		
		ATTR_FIELD_NAME = "name",
		ATTR_TABLE_NAME = "name";
	private String dictName;
	protected File sprFile;
	protected IProgressIndicator pi;
	
	SPRDriver(String _dictName, IProgressIndicator _pi, File _sprFile) {
		super(); dictName = _dictName; pi = _pi; sprFile=_sprFile;
	}
	
	/**
	 * SPRUpdatesFormat calls this in a finally block once serialization has ended, whether it
	 * succeeded or not.
	 */
	void delete() { sprFile.delete(); }
	
	/**
	 * The field element is always emitted; a null or blank value gives an empty element, and other
	 * values are trimmed, so " 044 " becomes "044".
	 */
	protected void generateField(String name, String value) throws org.xml.sax.SAXException{
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "", ATTR_FIELD_NAME, "CDATA", name);
		getContentHandler().startElement("", "", TAG_FIELD, attrs);
		if (value != null) {
			value = value.trim(); 
			if (value.length() != 0) {
				char[] c = value.toCharArray(); 
				getContentHandler().characters(c,0,c.length );
			}
		}
		getContentHandler().endElement("", "", TAG_FIELD );
	}
	/**
	 * Delete records are matched by the NEWNUM field alone.
	 */
	private void generateWhere(String bic) throws org.xml.sax.SAXException{
		getContentHandler().startElement("", "", TAG_WHERE, EMPTY_ATTRIBUTES );
		generateField("NEWNUM",bic);
		getContentHandler().endElement("", "", TAG_WHERE );
	}
	void generateDeleteAll() throws org.xml.sax.SAXException{
		getContentHandler().startElement("", "", TAG_DELETE_ALL, EMPTY_ATTRIBUTES );
		getContentHandler().endElement("", "", TAG_DELETE_ALL );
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
			// The first line is the delete count; a missing or non-numeric line throws
			// NumberFormatException, which is rethrown below as SAXException.
			int toDelete = Integer.parseInt( reader.readLine() );
			for (int i=0; i < toDelete; i++) {
				bic = reader.readLine();if (bic == null) throw new SAXException( 
					"Неверный формат обновления: Не хватает записей для удаления"
				);
				// Each delete record spans nine lines; only the first is used and these eight are
				// skipped.
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
				reader.readLine();
				
				getContentHandler().startElement("", "", TAG_DELETE, EMPTY_ATTRIBUTES );
				generateWhere(bic);
				getContentHandler().endElement("", "", TAG_DELETE );
				if (pi != null) {
					// Progress is the file size minus the bytes the raw stream still reports
					// available, so it runs ahead of the reader by whatever BufferedReader has
					// buffered.
					pi.setProgress( fileSize - is.available() );	
					pi.checkCancelled();
				}
			}
				
			// A missing or empty insert count ends the content with deletions only; the finally
			// block still closes the reader and generateDocument still closes the wrappers.
			String toInsertStr = reader.readLine();
			if (toInsertStr == null || toInsertStr.length() == 0)
				return; // некоторые обновления этой строки не содержат
			int toInsert = Integer.parseInt( toInsertStr );
			
			for (int i=0; i < toInsert; i++) {
				bic = reader.readLine();if (bic == null) throw new SAXException(
					"Неверный формат обновления: Не хватает записей для добавления"
				);
				// Only the first two lines of an insert record are checked for end of file.
				bankName = reader.readLine();if (bankName == null) throw new SAXException(
					"Неверный формат обновления"
				);
				cityName = reader.readLine();
				account = reader.readLine();
				bankType = reader.readLine();
				// Lines six and nine of each insert record are read and ignored, keeping the
				// nine-line record boundary.
				reader.readLine();
				linkType = reader.readLine();
				bicRkc = reader.readLine();
				reader.readLine();
				getContentHandler().startElement("", "", TAG_INSERT, EMPTY_ATTRIBUTES );
				generateField("NEWNUM",bic);
				// NAMEP joins the trimmed name and the city with one space, e.g. " BANK " and
				// "TOWN" give "BANK TOWN".
				generateField("NAMEP", bankName.trim()+' '+cityName);
				generateField("RKC",bicRkc);
				generateField("NEWKS",account);
				generateField("TYPEBANK",bankType);
				generateField("SUBTYPE",linkType);
				getContentHandler().endElement("", "", TAG_INSERT );
				if (pi != null) {
					pi.setProgress( fileSize - is.available() );	
					pi.checkCancelled();
				}
			}
		}
		catch (NumberFormatException ex) {
			// Parse failures leave as SAXException with the original exception as cause, matching
			// the method's declared exceptions.
			throw (SAXException)new SAXException(
				"Неверный формат обновления"
			).initCause(ex);
		}
		finally {
			reader.close();
		}
		
	}
	protected void generateDocument() throws SAXException {
		getContentHandler().startElement("", "", TAG_REPLICATE, EMPTY_ATTRIBUTES );
		AttributesImpl attrs = new AttributesImpl();
		attrs.addAttribute("", "", ATTR_TABLE_NAME,"CDATA", dictName);
		getContentHandler().startElement("", "", TAG_TABLE, attrs );
		try {
			generateTableContent();
		}
		catch (IOException ioException) {
			// Read errors are wrapped so this method declares only SAXException.
			throw new SAXException(ioException);
		}
		getContentHandler().endElement("", "", TAG_TABLE );
		getContentHandler().endElement("", "", TAG_REPLICATE );
	}
}
