package ru.priretec.gz.tools.exchange.bss.xml;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import ru.priretec.gz.tools.exchange.bss.BSSConfig;
import ru.priretec.gz.tools.exchange.bss.data.DBUtil;
import ru.priretec.gz.tools.exchange.bss.data.Message;

/**
 * Handler class for parsing message body of type 'transports.TRANSPORT'
 */
class TransportHandler extends AbstractHandler {
	
	/** elements stack */
	private Stack<String> elementStack = new Stack<String>();
	
	/**
	 * Instantiates a new transport handler.
	 *
	 * @param pakage the pakage
	 * @param message the message
	 */
	TransportHandler(ru.priretec.gz.tools.exchange.bss.data.Package pakage, Message message) {
		super(pakage, message);
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startDocument()
	 */
	@Override
	public void startDocument() throws SAXException {
		createStatement();
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endDocument()
	 */
	@Override
	public void endDocument() throws SAXException {
		try {
			// The batch gathered over the whole document is executed only here, at its end. The
			// statement is closed even when execution fails.
			executeStatement();
		} finally {
			closeStatement();
		}
	}

	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#startElement(java.lang.String, java.lang.String, java.lang.String, org.xml.sax.Attributes)
	 */
	@Override
	public void startElement(
			String uri, String localName, String qName, Attributes attributes)
					throws SAXException {
		// Names are upper-cased so they match the upper-case tag constants, and so the table name
		// built from this element is upper-case whatever case the document uses.
		qName = qName.toUpperCase();
		elementStack.push(qName);

		// The control element is the parent of the current element. Only elements directly inside
		// CHANGED or DELETED become rows; all others are still pushed so the stack stays balanced.
		String controlElement = getControlElement();
		
		if (controlElement == null) {
			return;
		}
		
		Map<String, String> fields = getFields(attributes);

		if (XMLUtil.CHANGED_TAG.equals(controlElement)) {
			saveTransport(qName, fields, BSSConfig.getChangedTransportModifyType());
		} else if (XMLUtil.DELETED_TAG.equals(controlElement)) {
			saveTransport(qName, fields, BSSConfig.getDeletedTransportModifyType());
		}
	}
	
	/* (non-Javadoc)
	 * @see org.xml.sax.helpers.DefaultHandler#endElement(java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Each start pushes exactly one name, so each end pops one and the stack mirrors the
		// current nesting.
		elementStack.pop();
	}
	
	/**
	 * Save transport.
	 *
	 * @param name the name of table
	 * @param fields the fields to insert
	 * @param modifyType the modify type to insert
	 */
	private void saveTransport(String name, Map<String, String> fields, int modifyType) {
		try {
			if (fields == null) {
				throw new IllegalArgumentException("'" + name + "' doesn\'t have fields");
			}
			
			DBUtil dbutil = DBUtil.getInstance();
			String prefix = BSSConfig.getImportDatabaseTablenamePrefix();
			// Example: prefix "IMP_" and element "TRANSPORT" give table "IMP_TRANSPORT". With no
			// prefix the element name is used as it is.
			String tableName = (prefix == null) ? name : prefix + name; 
			boolean exist = dbutil.containsTable(tableName);
			
			if (!exist) {
				throw new Exception("table does not exist: '" + tableName + '\'');
			}
			
			message.addTable(tableName);
			
			int messageID = message.getID();
			String query = getQuery(tableName, messageID, modifyType, fields);
			
			addStatementBatch(query);
		} catch (Exception e) {
			// The statement is closed before rethrowing. The cause is wrapped unchecked so it can
			// leave the SAX callback; XMLUtil unwraps it again.
			closeStatement();
			LOG.severe("error at: '" + name + '\'');
			throw new WrapperException(e);
		}
	}

	/**
	 * Gets the control element.
	 *
	 * @return the control element ('CHANGED' or 'DELETED') if exist, otherwise <code>null</code>
	 */
	private String getControlElement() {
		// At the root there is no parent, so there is no control element.
		if (elementStack.size() < 2) {
			return null;
		}
		
		return elementStack.get(elementStack.size() - 2);
	}
	
	/**
	 * Gets the query for insert.
	 *
	 * @param tableName to insert
	 * @param messageID to insert
	 * @param modifyType to insert
	 * @param fields to insert
	 * @throws SQLException the sQL exception
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	private String getQuery(
			String tableName, 
			int messageID, 
			int modifyType, 
			Map<String, String> fields
	) throws SQLException, IOException {
		DBUtil dbutil = DBUtil.getInstance();

		// Example: table T, message 5, modify type 1 and a column A resolved to x give INSERT INTO
		// T (MESSAGE_ID,MODIFY_TYPE,A) VALUES (5,1,'x').
		StringBuffer queryBuffer = new StringBuffer(
				"INSERT INTO "
		);
		
		StringBuffer valuesBuffer = new StringBuffer(
				") VALUES ("
		);
		
		queryBuffer.append(tableName)
			.append(" (MESSAGE_ID,MODIFY_TYPE");

		valuesBuffer.append(messageID)
			.append(",")
			.append(modifyType);
		
		// Attributes with no matching column are logged and left out, so the statement names only
		// existing columns.
		for (String fieldName : fields.keySet()) {
			// проверка на наличие атрибута в таблице

			boolean exist = dbutil.containsColumn(tableName, fieldName);
			
			if (!exist) {
				LOG.warning(
						"field does not exist: '" 
						+ tableName + '.' + fieldName 
						+ '\''
				);

				continue;
			}
			
			String attributeValue = fields.get(fieldName);
			attributeValue = resolveAttributeValue(attributeValue);
			
			if (attributeValue != null) {
				// Quotes are doubled because every non-null value is written inside single quotes
				// in the SQL text.
				attributeValue = attributeValue.replace("'", "''");
			}
			
			queryBuffer.append(",")
				.append(fieldName);
			valuesBuffer.append(",")
				.append(attributeValue == null ? "NULL" : "'" + attributeValue + "'");
		}

		queryBuffer.append(valuesBuffer)
			.append(")");
		
		return queryBuffer.toString();
	}
	
	
}
