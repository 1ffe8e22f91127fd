package ru.priretec.gz.tools.exchange.bss.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.text.DateFormat;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * XMLUtil for parsing and storing message.
 */
public class XMLUtil {

	/** The Constant BODY_TAG. */
	public static final String BODY_TAG = "BODY";
	
	/** The Constant CHANGED_TAG. */
	public static final String CHANGED_TAG = "CHANGED";

	/** The Constant CONBUDGET_TAG. */
	public static final String CONBUDGET_TAG = "CONBUDGET";
	
	/** The Constant CONSTAGE_TAG. */
	public static final String CONSTAGE_TAG = "CONSTAGE";

	/** The Constant CONTRACTS_TAG. */
	public static final String CONTRACTS_TAG = "CONTRACTS";
	
	public static final String CONTRACT_TAG = "CONTRACT";

	/** The Constant DELETED_TAG. */
	public static final String DELETED_TAG = "DELETED";

	/** The Constant DOCUMENT_TAG. */
	public static final String DOCUMENT_TAG = "DOCUMENT";

	/** The Constant MSG_TAG. */
	public static final String MSG_TAG = "MSG";

	public static final String RNCTOCONTRACTIDINFO_TAG = "RNCTOCONTRACTIDINFO";
	
	/** The Constant STAGEBUDGET_TAG. */
	public static final String STAGEBUDGET_TAG = "STAGEBUDGET";
	
	/** The Constant TASK_TAG. */
	public static final String TASK_TAG = "TASK";
	
	/** The Constant CREATE_TIME_ATTRIBUTE. */
	public static final String CREATE_TIME_ATTRIBUTE = "CREATE_TIME";

	/** The Constant DISPSTATUS_ATTRIBUTE. */
	public static final String DISPSTATUS_ATTRIBUTE = "DISPSTATUS";

	/** The Constant PROCESS_TIME_ATTRIBUTE. */
	public static final String PROCESS_TIME_ATTRIBUTE = "PROCESS_TIME";

	/** The Constant QUEUE_NAME_ATTRIBUTE. */
	public static final String QUEUE_NAME_ATTRIBUTE = "QUEUE_NAME";

	/** The Constant RECEIVER_ID_ATTRIBUTE. */
	public static final String RECEIVER_ID_ATTRIBUTE = "RECEIVER_ID";

	/** The Constant RECEIVE_TIME_ATTRIBUTE. */
	public static final String RECEIVE_TIME_ATTRIBUTE = "RECEIVE_TIME";

	/** The Constant SENDER_ID_ATTRIBUTE. */
	public static final String SENDER_ID_ATTRIBUTE = "SENDER_ID";

	/** The Constant SEQ_NUMBER_ATTRIBUTE. */
	public static final String SEQ_NUMBER_ATTRIBUTE = "SEQ_NUMBER";
	
	/** The instance. */
	private static XMLUtil instance;
	
	/** sax parser factory */
	private static SAXParserFactory factory;
	
	/**
	 * Gets the single instance of XMLUtil.
	 *
	 * @return single instance of XMLUtil
	 */
	public static XMLUtil getInstance() {
		if (instance == null) {
			instance = new XMLUtil();
		}
		
		return instance;
	}
	
	/**
	 * Instantiates a new xML util.
	 */
	private XMLUtil() {
		// NOP
	}
	
	/**
	 * Parse message info from file.
	 *
	 * @param pakage to parse
	 * @param message to parse
	 * @return the message body
	 * @throws Exception the exception
	 */
	public String parseMessageInfo(ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message) throws Exception {
		File file = message.getFile();
		String encoding = BSSConfig.getFileEncoding();
		MessageHandler handler = new MessageHandler(pakage, message);
		InputStream stream;
		Reader reader;
		
		// The stream is opened before the reader so the outer finally closes it even if creating
		// the reader fails, for example on an unknown encoding.
		stream = new FileInputStream(file);
		
		try {
			reader = new InputStreamReader(stream, encoding);
			
			try {
				InputSource source = new InputSource(reader);
				SAXParser parser = getSaxParser();
				
				parser.parse(source, handler);
			} catch (SAXParseException e) {
				// When the parser reports a handler's WrapperException inside a SAXParseException,
				// the original cause is rethrown. Any other parse error is rethrown unchanged.
				Exception cause = e.getException();
				
				throw (cause instanceof WrapperException)
					? (Exception) cause.getCause()
					: e;
			} finally {
				reader.close();
			}
		} finally {
			stream.close();
		}
		
		// The body is taken only after the parse has completed.
		return handler.getBody();
	}
	
	/**
	 * Store the message.
	 *
	 * @param message the message
	 * @param messageBody the message body
	 * @param receiverID maybe <code>null</code>
	 * @param senderID maybe <code>null</code>
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void storeMessage(
			Message message, 
			String messageBody, 
			String receiverID, 
			String senderID
	) throws IOException {
		DateFormat dateFormat = BSSConfig.getMessageDateFormat();
				
		File file = message.getFile();
		// With false, any existing file is overwritten rather than appended to.
		Writer writer = new OutputStreamWriter(
				new FileOutputStream(file, false),
				BSSConfig.getFileEncoding()
		);
		
		try {
			// Writes one MSG element. Its attributes hold the header fields in fixed order, and
			// its BODY holds the body text in a CDATA section.
			writer.write("<");
			writer.write(MSG_TAG);
			writer.write(" BUDGET_ID=\"");
			writer.write(message.getBudgetID());
			writer.write("\" CREATE_TIME=\"");
			writer.write(dateFormat.format(message.getCreateTime()));
			writer.write("\" DESCRIPTION=\"");
			writer.write(escapeAttribute(message.getDescription()));
			writer.write("\" PROCESS_PRIORITY=\"");
			writer.write(message.getProcessPriority());
			writer.write("\" PROCESS_TIME=\"");
			writer.write("\" QUEUE_NAME=\"");
			writer.write(escapeAttribute(message.getType()));
			writer.write("\" RECEIVER_ID=\"");
			writer.write(escapeAttribute(receiverID));
			writer.write("\" RECEIVE_TIME=\"");
			writer.write("\" REQUEST_DATA_LEN=\"");
			writer.write(String.valueOf(message.getRequestDataLen()));
			writer.write("\" RESET_QUEUE=\"");
			writer.write(message.getResetQueue());
			writer.write("\"");
			writer.write(" SENDER_ID=\"");
			writer.write(escapeAttribute(senderID));
			writer.write("\" SEND_TIME=\"");
			writer.write("\" SEQ_NUMBER=\"");
			writer.write(String.valueOf(message.getSeqNumber()));
			writer.write("\" format=\"");
			writer.write(message.getFormat());
			writer.write("\"><");
			writer.write(BODY_TAG);
			writer.write("><![CDATA[");
			writer.write(messageBody.replace("]]>", "]]]]><![CDATA[>"));
			writer.write("]]></");
			writer.write(BODY_TAG);
			writer.write("></");
			writer.write(MSG_TAG);
			writer.write(">");
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Parses the message body and returns corresponding subtype.
	 *
	 * @param pakage the pakage
	 * @param message the message
	 * @param messageBody to parse
	 * @return the abstract message
	 * @throws Exception the exception
	 */
	public Message parseMessageBody(
			ru.priretec.gz.tools.exchange.bss.data.Package pakage,
			Message message, 
			String messageBody
	) throws Exception {
		// A null or empty body returns null before a handler is chosen, so an unknown type with no
		// body raises no error.
		if ((messageBody == null) || (messageBody.length() == 0)) {
			return null;
		}
		
		// A null handler means the message type matched no configured type.
		AbstractHandler handler = getMessageBodyHandler(pakage, message);
		
		if (handler == null) {
			throw new Exception("unknown message type: " + message.getType());
		}
		
		Reader reader = new StringReader(messageBody);

		try {
			InputSource source = new InputSource(reader);
			SAXParser parser = getSaxParser();
			
			parser.parse(source, handler);
		} catch (SAXParseException e) {
			Exception cause = e.getException();
			
			throw (cause instanceof WrapperException)
				? (Exception) cause.getCause()
				: e;
		} finally {
			reader.close();
		}
		
		return handler.getOutMessage();
	}
	
	private static String escapeAttribute(String value) {
		if (value == null) {
			return "";
		}
		
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	
	private SAXParser getSaxParser() throws Exception {
		// The factory is built once and reused, but each parse gets a new parser.
		if (factory == null) {
			SAXParserFactory newFactory = SAXParserFactory.newInstance();
			
			// external entities and DTDs are not resolved
			newFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			newFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This feature name belongs to Xerces-based parsers. If an implementation does not
			// recognise it, setFeature throws and no factory is stored.
			newFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			factory = newFactory;
		}
		
		return factory.newSAXParser();
	}
	
	/**
	 * Gets the message body handler.
	 *
	 * @param pakage the pakage
	 * @param message of package
	 * @return corresponding body handler, otherwise <code>null</code>
	 */
	private AbstractHandler getMessageBodyHandler(
			ru.priretec.gz.tools.exchange.bss.data.Package pakage, 
			Message message) {
		// The type is compared with the configured type names in this order. The first match wins.
		String type = message.getType();
		
		if (BSSConfig.getInTransferReplyMessageType().equals(type)) {
			return new TransferReplyHandler(pakage, message);
		}
		
		if (BSSConfig.getInTransportMessageType().equals(type)) {
			return new TransportHandler(pakage, message);
		}
		
		if (BSSConfig.getInTransferRequestMessageType().equals(type)) {
			return new TransferRequestHandler(pakage, message);
		}

		if (BSSConfig.getInContractMessageType().equals(type)) {
			return new ContractHandler(pakage, message);
		}

		if (BSSConfig.getInContractRNCMessageType().equals(type)) {
			return new ContractRNCHandler(pakage, message);
		}

		return null;
	}
	
}
