/*
 * Loads named SQL text from XML into a map keyed by a dotted path. The SAX callbacks track a
 * current prefix: group elements append their name, environment prepends Setup, and query elements
 * collect their text until the end tag stores it. Include elements parse another file with a child
 * reader that shares the map and the stack of open files, so included queries land in the same
 * table under the current prefix. Redefining a name fails unless that query has replace="true".
 */
package com.priretec.util;

import com.priretec.util.xml.SAXTools;

import java.io.File;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SQL statements are created from external XML-file.
 */
public class QueryReader extends DefaultHandler {
	private static final String LINE_SPACE = " "; //$NON-NLS-1$
	private static final String LINE_EMPTY = ""; //$NON-NLS-1$
	private static final String LINE_POINT = "."; //$NON-NLS-1$

	/**
	 * Example: inside environment, then group A, then group B, the prefix reads Setup.A.B.
	 */
	private String pathQuery; // Current path to optional query Setup.Module.SubModule
	private Map<String, String> sqlTable; // table of query
	private String nameQuery; // current name of operator
	private StringBuffer text = new StringBuffer();
	/**
	 * Names of the files being parsed, innermost on top; the top names the file in duplicate-name
	 * errors.
	 */
	private Stack<String> stackFiles;	// for check duplicates in files: dupes of all levels
	private Locator locator;
	private ClassLoader resourceLoader;

	public QueryReader(ClassLoader _resourceLoader) {
		pathQuery = LINE_EMPTY;
		stackFiles = new Stack<String>();
		sqlTable = new HashMap<String, String>();
		resourceLoader = _resourceLoader;
	}

	/**
	 * Copies the current prefix and shares the map and file stack; the text buffer and locator
	 * stay per reader.
	 */
	private QueryReader(QueryReader parent) {
		pathQuery = parent.pathQuery;
		stackFiles = parent.stackFiles;
		sqlTable = parent.sqlTable;
		resourceLoader = parent.resourceLoader;
	}
	
	public Map<String, String> getSqlTable() {
		return sqlTable;
	}
	
	/**
	 * Looks for the file through the class loader first, then as a file system path; if neither
	 * exists, only a diagnostic message is written. The pop in finally keeps the file stack
	 * balanced on every exit.
	 */
	public void runParse(String fileName) 
		throws Exception {
		stackFiles.push(fileName);
		
		try {
			XMLReader reader = SAXTools.createReader();
			reader.setContentHandler(this);
			InputStream is = resourceLoader.getResourceAsStream(fileName);
			if (is != null) {
				try {
					SAXTools.parse(reader, is);
				} finally {
					is.close();
				}
			} else {
				Msg.message(Msg.DIAGNOSTIC, Messages.getString("QueryReader.resourceNotFound")+fileName);  //$NON-NLS-1$
				if (new File(fileName).exists()) {
					reader.parse(fileName);
				}
			}
		} catch (SAXParseException ex) {
			Msg.logStackTrace(ex);
			// SAX parse errors are rethrown as a plain Exception carrying the line, system id and
			// message.
			throw new Exception(MessageFormat.format(Messages.getString("QueryReader.parsingError"), String.valueOf(ex.getLineNumber()), ex.getSystemId(), ex.getMessage())); //$NON-NLS-1$
		} finally {
			stackFiles.pop();
		}
	}
	
	public void startElement(String uri,
			String localName,
			String name,
			Attributes attrs)
		throws SAXException {
	    String lName = name.toLowerCase();
	    if (lName.equals("query")) { //$NON-NLS-1$
	    	// Text is gathered for the whole document but cleared at each query start, so only the
	    	// query's own body is kept.
	    	text.setLength(0);
	    	
	        nameQuery = attrs.getValue("name"); //$NON-NLS-1$
	        if (pathQuery.length() > 0) {
	        	nameQuery = pathQuery+'.'+nameQuery;
	        }
	        // The replace attribute is consulted only when the name is already taken.
	        if (sqlTable.get(nameQuery) != null && !getRedifinition(attrs)) {
	        	throw new SAXException(MessageFormat.format(Messages.getString("QueryReader.illegalOperatorOverriding"), nameQuery, stackFiles.peek(), String.valueOf(locator.getLineNumber())));  //$NON-NLS-1$
	        }
	    } else if (lName.equals("group")) { //$NON-NLS-1$
	    	pathQuery += (pathQuery.length() > 0 ? LINE_POINT : LINE_EMPTY) + attrs.getValue("name"); //$NON-NLS-1$
	    } else if (lName.equals("environment")) { //$NON-NLS-1$
	    	pathQuery = "Setup" + (pathQuery.length() > 0 ? LINE_POINT + pathQuery : LINE_EMPTY); //$NON-NLS-1$
	    } else if (lName.equals("include")) { //$NON-NLS-1$
	    	try {
	    		String fileName = attrs.getValue("file"); //$NON-NLS-1$
	    		// files already being parsed are skipped to avoid recursive includes
	    		if (fileName != null && fileName.length() != 0 && !stackFiles.contains(fileName)) {
	    			QueryReader subFile = new QueryReader(this);
	    			subFile.runParse(fileName);
	    		}
	    	} catch (Exception exc) {
	    		// errors in included files are ignored
	    	}
	    }
	}

	public void endElement(String uri,
			String localName,
			String name) 
		throws SAXException {
	    String lName = name.toLowerCase();
	    if (lName.equals("group")) { //$NON-NLS-1$
	    	// Drops the last segment: A.B becomes A, and A becomes empty.
	    	int i = pathQuery.lastIndexOf('.');
	    	pathQuery =  i > 0 ? pathQuery.substring(0, i) : LINE_EMPTY;
	    } else if (lName.equals("environment")) { //$NON-NLS-1$
	    	// Drops the leading Setup: Setup.A becomes A, and Setup becomes empty.
	    	int i = pathQuery.indexOf('.');
	    	pathQuery = i > 0 ? pathQuery.substring(i+1) : LINE_EMPTY;			
	    } else if (lName.equals("query")) { //$NON-NLS-1$
			String line = text.toString().trim();
			// Whitespace-only bodies are not stored, so an empty replacing query leaves the
			// earlier text in place.
			if (line.length() > 0) {
				sqlTable.put(new String(nameQuery), new String(line));
			}
	    }
	}

	/**
	 * Each chunk is trimmed, and leading or trailing whitespace becomes one space: "\n  FROM t\n"
	 * adds " FROM t ". Line breaks inside a chunk stay.
	 */
	public void characters(char[] buf, int offset, int len)
		throws SAXException {
		String line = new String(buf, offset, len);
		String str = LINE_EMPTY;
		String end = LINE_EMPTY;
		if (line.length() > 0) {
			if (line.charAt(0) <= ' ') {
				str = LINE_SPACE;
			}
			if (line.charAt(line.length() - 1) <= ' ') {
				end = LINE_SPACE;
			}
		}
		text.append(str + line.trim() + end);
	}

	public void setDocumentLocator(Locator locator) {
		this.locator = locator;
	}

	/**
	 * A missing replace attribute makes getValue return null; the call then ends in the catch and
	 * gives false.
	 */
	private boolean getRedifinition(Attributes attrs) {
		try {
			return attrs.getValue("replace").equalsIgnoreCase("true"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (Exception e) {
			return false;
		}
	}
}
