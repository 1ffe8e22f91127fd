/*
 * Turns an XML stream into Doc objects with a SAX handler. startElement pushes each element with
 * its lowercased attributes onto a stack and opens whatever that tag starts: a document,
 * attachment, link, signature key or table row. characters either collects text or streams
 * attachment data into a temporary file. endElement pops the element and stores the collected text
 * into the object that owns it. Finished documents go to an IDocReadHandler, which by default is
 * the reader itself and appends them to listDoc. The current doc, attachment, link, key, signature
 * date and table live in fields shared across all callbacks.
 */
package com.priretec.courier.format.xml;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypeEx;
import com.priretec.courier.doc.contents.DocSignContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.doc.link.LinkField;
import com.priretec.courier.doc.sign.Sign;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.doc.sign.SignBlock;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.doc.table.IDocTable;
import com.priretec.courier.format.SignFormat;
import com.priretec.courier.format.handler.IDocReadHandler;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.Utility;
import com.priretec.util.bin2ascii.BinaryDecodedWriter;
import com.priretec.util.bin2ascii.CharacterDecoder;
import com.priretec.util.xml.SAXTools;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 *	Преобразует XML-поток в список Doc объектов
 */

public class XMLDocReader
	extends DefaultHandler
	implements DocXMLTags, IDocReadHandler
{
	/**
	 * Message of every SAXException thrown from startElement and endElement; the original
	 * exception is attached as the cause.
	 */
	private static final String MESSAGE =
		"Ошибка чтения переданного документа";

	/**
	 *	Хелпер для хранения информации о состоянии парсера
	 */
	class StackElement
	{
		/**
		 * Tag name, already lowercased by startElement.
		 */
		String name;
		/**
		 * Copy of the attributes, keyed by lowercased qualified name, because the SAX Attributes
		 * object is only valid during the startElement call.
		 */
		Map attrs;
		StackElement(String _name, Attributes _attrs)
		{
			this.name = _name;
			
			attrs = new HashMap();
			// Lowercasing the keys lets later lookups such as "name" and "algorithm" match
			// whatever case the file uses.
			for(int i = 0; i < _attrs.getLength(); i++)
				attrs.put(_attrs.getQName(i).toLowerCase(), _attrs.getValue(i));
		}
	}

	/**
	 *	Формат даты документа
	 */
	protected DateFormat df;
	/**
	 *	Прочитанный список документов
	 */
	private List listDoc = new ArrayList();
	/**
	 *	Текущий документ
	 */
	protected Doc doc;
	/**
	 *	Текущее вложение
	 */
	private AttachData attachData;
	/**
	 *	Текущая связка
	 */
	private Link link;
	/**
	 *	Текущий ключ подписи
	 */
	private SignKey signKey;
	/**
	 *	Формат подписи для текущей подписи
	 */
	private SignFormat signFormat;
	/**
	 *	Время подписи
	 */
	private Date signDate;
	/**
	 *	Декодер для текущей подписи
	 */
	private CharacterDecoder decoder;
	/**
	 *	Декодер для текущего вложения
	 */
	private Writer textDecoder;
	/**
	 *	Временный файл текущего вложения
	 */
	private File attachFile;
	/**
	 *	Текстовое содержимое текущего поля для обработки после получения endElement
	 */
	private StringBuffer text = new StringBuffer(5);
	/**
	 *	Состояние парсера
	 */
	private Stack stack = new Stack();
	/**
	 *	Обрабатываемая в данный момент таблица
	 */
	private Map table;
	/**
	 *	Количество строк в таблице
	 */
	private int tableLen;
	/**
	 * Receives finished and failed documents; set by runParse before parsing starts.
	 */
	private IDocReadHandler h;
	/**
	 * Text of the last firstline element, consumed and cleared by the next signblock.
	 */
	private String firstLine;

	public XMLDocReader()
	{
		// Pattern createDoc uses for the document's "created" attribute; signature date and time
		// elements use their own fixed patterns.
		this("yyyy/MM/dd HH:mm:ss");
	}

	public XMLDocReader(String dateFormat)
	{
		df = new SimpleDateFormat(dateFormat);
	}

	public void runParse(InputStream is)
		throws Exception
	{
		// This reader acts as its own handler, so the parsed documents land in getListDoc.
		runParse(is, this);
	}

	public void runParse(InputStream is, IDocReadHandler readHandler)
		throws Exception
	{
		// The list is cleared on every parse, so it only ever holds the latest parse's documents.
		listDoc.clear();
		h = readHandler;
		
		try
		{
			XMLReader reader = SAXTools.createReader();
			reader.setContentHandler(this);
			SAXTools.parse(reader, is);
		}
		catch (SAXParseException e)
		{
			// Parse errors are rethrown with line number and system id in the message. Exceptions
			// wrapped by the callbacks are plain SAXExceptions and pass through unchanged.
			throw new Exception(
				new StringBuffer("** Parsing error")
					.append(", line ").append(e.getLineNumber())
					.append(", uri ").append(e.getSystemId())
					.append("   ").append(e.getMessage())
					.toString(),
				e);
		}
		finally
		{
			// A parse aborted inside attdata leaves the temp file writer open.
			if (textDecoder != null)
			{
				try
				{
					textDecoder.close();
				}
				catch (IOException ex)
				{
					Msg.logStackTrace(ex);
				}
				textDecoder = null;
				// attachFile is set in the same attdata branch as textDecoder, so it is non-null
				// whenever this block runs.
				attachFile.delete();
			}
		}
	}

	public List getListDoc()
	{
		// Returns the live list, not a copy; the next runParse clears it.
		return listDoc;
	}

	public void docReaded(Doc readedDoc)
		throws Exception
	{
		// Default handling appends the document to listDoc.
		listDoc.add(readedDoc);
	}
	
	public void badDocReaded(Doc badDocReaded, List causeErrors)
		throws Exception
	{
		// Each cause is logged with its message and stack trace before the document is marked.
		for(Iterator it = causeErrors.iterator(); it.hasNext();)
		{
			Exception ex = (Exception)it.next();
			Msg.message(Msg.ALERT, ex.getMessage());
			Msg.logStackTrace(ex);
		}
		
		// Marks the document with the state whose id is 13 and a message built from all causes.
		// The document is still passed to docReaded when its document element ends.
		badDocReaded.setState(
			DocState.getDocStateByID(13),
			Utility.makeFailedMessage(causeErrors));
	}

	public void startElement(String uri, String localName, String name, Attributes attrs)
		throws SAXException
	{
		// Lowercasing makes all tag matching case-insensitive; the stack entry keeps the
		// lowercased name.
		name = name.toLowerCase();
		// Pushed for every element, so endElement can find the parent of a field and decide where
		// its value goes.
		stack.push(new StackElement(name, attrs));
		
		try
		{
			if (name.equals("document"))
			{
				createDoc(attrs);
			}
			else if (name.equals("attach"))
			{
				String nameType = attrs.getValue("type");
				AttachType attachType = AttachTypeEx.getAttachType(nameType);
				// The type is registered before it creates the empty attachment data that later
				// field and attdata elements fill.
				attachType.registerType();
				attachData = attachType.createData();
			}
			else if (name.equals("attdata"))
			{
				// The "bin2ascii" attribute selects the decoder for the text-encoded binary
				// content.
				String typeDecode = attrs.getValue("bin2ascii");
				decoder = CharacterDecoder.getDecoder(typeDecode);
				// The FileName parameter must already be set by an earlier field inside attach.
				// The temp file keeps its extension: "report.pdf" gives ".pdf", while a name
				// without a dot gives null, which createTempFile turns into ".tmp".
				String fileName = attachData.getTextFromParam("FileName");
				int suffix = fileName.lastIndexOf('.');
				File file = File.createTempFile("attach", suffix >= 0 ? fileName.substring(suffix) : null);
				attachData.setRemoveSource(true);
				attachData.setDataFile(file);
				attachFile = file;
				// Until attdata ends, characters() writes decoded bytes into this file instead of
				// the text buffer.
				textDecoder = new BinaryDecodedWriter(
					new BufferedOutputStream(new FileOutputStream(file)),
					decoder);
			}
			else if (name.equals("link"))
			{
				// The link is tied to the current doc; its child fields fill it, and it is added
				// to the doc when link ends.
				link = new Link(doc);
			}
			else if (name.equals("signkey"))
			{
				String keyid = attrs.getValue("keyid");
				String algorithm = attrs.getValue("algorithm");
				String provider = attrs.getValue("provider");
				try
				{
					// If the lookup fails, the alert is logged and signKey keeps its previous
					// value. That value is null initially and after any earlier sign, so that
					// signature is skipped.
					signKey = SignKey.getSignKeyByPublicKey(keyid, algorithm, provider);
				}
				catch (EDBObjectNotFound ex)
				{
					String message =
						new StringBuffer("Неизвестный ключ подписи: \"").append(keyid).append("\"")
						.toString();
					Msg.message(Msg.ALERT, message);
					Msg.logStackTrace(ex);
				}
			}
			else if (name.equals("signdata"))
			{
				String typeDecode = attrs.getValue("bin2ascii");
				// signdata only selects the decoder; the encoded text is decoded when sign or
				// signblock ends.
				decoder = CharacterDecoder.getDecoder(typeDecode);
			}
			else if (name.equals("field"))
			{
			}
			else if (name.equals("row"))
			{
				// The first row opens a new column map. Later rows add to it until the enclosing
				// field inside fieldlist ends.
				if(table == null)
				{
					table = new HashMap();
					tableLen = 0;
				}
				addRecord(table, attrs);
			}
			// Because text is reset at every start tag, at an end tag it holds only the characters
			// since the most recently opened element.
			text.setLength(0);
		}
		catch (Exception e)
		{
			throw (SAXException)new SAXException(MESSAGE).initCause(e);
		}
	}

	public void endElement(String uri, String localName, String name)
		throws SAXException
	{
		name = name.toLowerCase();
		StackElement element = (StackElement)stack.pop();
		// owner is the parent of the closed element, or null when the root closes.
		StackElement owner = !stack.isEmpty() ? (StackElement)stack.peek() : null;
		
		try
		{
			if (element.name.equals("document"))
			{
				// The document goes to the handler even if badDocReaded marked it earlier.
				h.docReaded(doc);
				doc = null;
			}
			else if (element.name.equals("field"))
			{
				String fieldName = (String)element.attrs.get("name");
				String fieldValue = text.toString();
				// Where a field's value goes depends on its parent: fieldlist means a document
				// field or table, link means a link field, attach means an attachment parameter.
				// Fields under any other parent are ignored.
				if (owner.name.equals("fieldlist"))
				{
					// A non-null table means row elements were read inside this field, so its name
					// refers to a table rather than a plain value.
					if(table != null)
					{
						// generating table of Doc
						IDocTable doctable = doc.getContent().getTable(fieldName);
						if(doctable != null)
						{
							try
							{
								// An IndexOutOfBoundsException marks the document bad instead of
								// aborting the parse.
								fillTable(doctable);
							}
							catch (IndexOutOfBoundsException e)
							{
								List exs = new ArrayList();
								exs.add(e);
								h.badDocReaded(doc, exs);
							}
						}
						else
						{
							String message =
								new StringBuffer("Нет описания таблицы <")
								.append(fieldName).append("> в дескрипторе")
								.toString();
							Exception ex = new Exception(message);
							List exs = new ArrayList();
							exs.add(ex);
							h.badDocReaded(doc, exs);
						}
		
						// Cleared in both outcomes, so the next table starts from an empty map.
						table = null;
						tableLen = 0;
					}
					else
						doc.getField(fieldName).setValue(fieldValue);
				}
				else if (owner.name.equals("link"))
				{
					if (link != null)
					{
						LinkField field = link.getField(fieldName);
						field.setValueString(fieldValue);
						link.setField(field);
					}
				}
				else if (owner.name.equals("attach"))
				{
					if (attachData != null)
					{
						try
						{
							// A parameter that cannot be set is logged and skipped; the attachment
							// is still created.
							attachData.setParamFromText(fieldName, fieldValue);
						}
						catch (Exception ex)
						{
							Msg.message(Msg.ALERT, ex.toString());
							Msg.logStackTrace(ex);
						}
					}
				}
			}
			else if (element.name.equals("attach"))
			{
				if (attachData != null)
				{
					// The attachment type builds the attachment from the collected data.
					DocAttach att = attachData.getType().createAttach(attachData);
					doc.getContent().addAttach(att);
					attachData = null;
				}
			}
			else if (element.name.equals("attdata"))
			{
				// Closing flushes the temp file. Clearing the writer sends later characters back
				// to text.
				textDecoder.close();
				textDecoder = null;
			}
			else if (element.name.equals("link"))
			{
				if (link != null)
				{
					doc.getContent().getLinks().addLink(link);
					link = null;
				}
			}
			else if (element.name.equals("date"))
			{
				// date and time each replace only their own part of signDate, so they may appear
				// in either order.
				createDate(text.toString());
			}
			else if (element.name.equals("time"))
			{
				createTime(text.toString());
			}
			else if (element.name.equals("signformat"))
			{
				String sysName = text.toString();
				try
				{
					signFormat = SignFormat.getSignFormat(sysName);
				}
				catch (SQLException e)
				{
					// With no format found, the sign element falls back to the exchange
					// agreement's format.
					signFormat = null;
					Msg.message(Msg.ALERT,
						new StringBuffer()
							.append("Не найден формат подписи: \"")
							.append(sysName).append("\"")
							.toString());
				}
			}
			else if (element.name.equals("sign"))
			{
				if (signKey != null)
				{
					// Uses the decoder chosen by the most recent signdata.
					byte[] data = decoder.decodeBuffer(text.toString());
					if (signFormat == null)
						signFormat = doc.getOrg().getExchangeAgreement().getSignFormat();
					
					Sign sign = new Sign(signDate, data, signKey, signFormat);
					DocSignContent signs = doc.getContent().getSigns();
					signs.put(null, sign);
				}
				// Reset so each sign needs its own signkey; signDate is not reset, so a later sign
				// without date or time keeps the earlier value.
				signKey = null;
				signFormat = null; // предыдущий формат подписи можно сбросить
			}
			else if(name.equals("firstline"))
			{
				firstLine = text.toString();
			}
			else if(name.equals("signblock"))
			{
				String algName = (String)element.attrs.get("algorithm");
				SignAlgorithm signAlgorithm = SignAlgorithm.getSignAlgorithm(algName);
				// A signblock always takes its format from the exchange agreement, never from a
				// signformat element.
				SignFormat sf = doc.getOrg().getExchangeAgreement().getSignFormat();
				byte[] data = decoder.decodeBuffer(text.toString());
				SignBlock sb = new SignBlock(signAlgorithm, sf, firstLine, data);
				DocSignContent signs = doc.getContent().getSigns();
				signs.setLegacySigns(sb);
				firstLine = null;
			}
		}
		catch (Exception e)
		{
			throw (SAXException)new SAXException(MESSAGE).initCause(e);
		}
	}

	private void createTime(String time)
		throws ParseException
	{
		// "14:05:09:250 +0300" gives hour 14, minute 5, second 9 and 250 ms in that offset,
		// converted into the JVM's default time zone before the fields are read.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SS Z");
		Date date = sdf.parse(time);
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(date);

	    // Without an earlier date element, today's date is the base; only the time-of-day fields
	    // are replaced.
	    if (signDate == null)
	    	signDate = new Date();
	    
	    Calendar signCalendar = Calendar.getInstance();
	    signCalendar.setTime(signDate);
	    signCalendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
	    signCalendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
	    signCalendar.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
	    signCalendar.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
	    
	    signDate = signCalendar.getTime();
	}

	private void createDate(String date)
		throws ParseException
	{
		// Only year, month and day are taken from the parsed value; the time already in signDate
		// is kept.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date inputSignDate = sdf.parse(date);
		
		Calendar calendar = Calendar.getInstance();
	    calendar.setTime(inputSignDate);

	    if (signDate == null)
	    	signDate = new Date();
	    
	    Calendar signCalendar = Calendar.getInstance();
	    signCalendar.setTime(signDate);
	    signCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
	    signCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
	    signCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
	    
	    signDate = signCalendar.getTime();
	}

	public void endDocument()
		throws SAXException
	{
		// Closes a temp-file writer left open when the document ends inside attdata.
		if (textDecoder != null)
		{
			try
			{
				textDecoder.close();
			}
			catch (IOException ex)
			{
				throw new SAXException(ex);
			}
			textDecoder = null;
		}
	}
	
	public void characters(char[] buf, int offset, int len)
		throws SAXException
	{
		// Inside attdata, character data is decoded into the attachment file; everywhere else it
		// is appended to text.
		if (textDecoder != null)
		{
			try
			{
				textDecoder.write(buf, offset, len);
			}
			catch (IOException ex)
			{
				throw new SAXException(ex);
			}
		}
		else
			text.append(buf, offset, len);
	}

	protected void createDoc(Attributes attrs)
		throws Exception
	{
		DocType type = DocType.getTypeForSystem(attrs.getValue("type"));
		doc = new Doc(type);
		String value = attrs.getValue("id");
		try
		{
			doc.setDBCreatorID(Integer.parseInt(value));
		}
		catch (NumberFormatException ex)
		{
			// идентификатор не задан или не число
		}
		value = attrs.getValue("creator");
		// The creator organisation is looked up by the system name in the "creator" attribute.
		doc.setOrg(Org.getOrgBySystemName(value));
		value = attrs.getValue("created");
		// "created" is optional; a missing or empty value leaves the create date unset.
		if (value != null && value.length() != 0)
			doc.setCreateDate(df.parse(value));
	}

	/**
	 * Each row attribute is a column whose values form a list, keyed by the unlowercased attribute
	 * name. Before appending, the list is padded with "" up to the rows already seen. Example: a
	 * row with a="1" and then a row with b="2" gives a=["1"] and b=["","2"].
	 */
	private void addRecord(Map tableMap, Attributes attrs)
	{
		for(int i = 0; i < attrs.getLength(); i++)
		{
			String name = attrs.getQName(i);
			String val = attrs.getValue(i);
			List list = (List)tableMap.get(name);
			if(list == null)
			{
				list = new ArrayList();
				tableMap.put(name, list);
			}
			appendEmptyValues(list);
			list.add(val);
		}
		++tableLen;
	}

	private void appendEmptyValues(List list)
	{
		// Pads only up to the rows before the current one, so a column missing from the last rows
		// stays shorter than tableLen.
		for(int j = list.size(); j < tableLen; j++)
			list.add("");
	}

	private void fillTable(IDocTable docTable)
	{
		// Columns are written in map iteration order, each over its own list length.
		for(Iterator it = table.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry entry = (Map.Entry)it.next();
			String colName = (String)entry.getKey();
			List rows = (List)entry.getValue();
			fillTableRows(rows, docTable, colName);
		}
	}

	private void fillTableRows(List rows, IDocTable docTable, String colName)
	{
		if(rows != null)
		{
			for(int i = 0; i < rows.size(); i++)
			{
				Object result = rows.get(i);
				// A shorter column list leaves the later rows of that column untouched.
				docTable.addRowsTo(i);
				docTable.setValue(result, i, colName);
			}
		}
	}
}
