package com.priretec.courier.ext.tools;

import com.priretec.courier.action.rule.IRule;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.doc.Folder;
import com.priretec.util.Msg;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Поиск инструкций правила в XML-файле правил по типу документа, папке и состоянию
 */
public class RuleXML {

	/**
	 * Element and attribute names read from the rules file.
	 */
	private static String TAG_RULE = "rule";
	private static String TAG_DOCUMENT = "document";
	private static String ATTR_NAME = "name";
	private static String ATTR_TYPE = "type";
	private static String ATTR_STATE = "state";
	private static String ATTR_FOLDER = "folder";

//XML document rules
	private static SoftReference softXml;
	IRule rule;

	/**
	 * Rules are tried in document order, and the first rule holding a matching document element
	 * wins; null means nothing matched, which the getRuleNode methods turn into an exception.
	 */
	public Element getInstructions(IRule rule, DocType docType, Folder rootFolder) throws Exception {
		Document xDoc = getDocument();
		Iterator it = getRule(rule, xDoc.getDocumentElement()).iterator();
		while (it.hasNext()) {
			Element xRule = (Element) it.next();
			Element xDocument = getDocument(rule, docType, xRule, rootFolder);
			if (xDocument != null)
				return xDocument;
		}
		return null;
	}


	public Element getRuleNode(IRule rule, Doc doc) throws Exception {
		// The folder tree comes from the document's owning organisation, so folder attributes are
		// resolved in that tree.
		Element xRootNode = getInstructions(rule, doc.getType(), doc.getOrgOwned().getRootFolder());
		if (xRootNode == null) throw new Exception("Нет правил обработки документа для текущей операции.");
		return xRootNode;
	}


	public Element getRuleNode(IRule rule, String docType) throws Exception {
		// Here the type is resolved by its system name, and folders are looked up in the default
		// organisation's tree.
		DocType type = DocType.getTypeForSystem(docType);
		Element xRootNode = getInstructions(rule, type, Util.getDefaultOrg().getRootFolder());
		if (xRootNode == null) throw new Exception("Нет правил обработки документа для текущей операции.");
		return xRootNode;
	}


	private Document getDocument() throws Exception {
		// The soft reference may be cleared at any time, so a null here means the file must be
		// parsed again.
		Document xDoc = (softXml != null)? (Document)softXml.get(): null;
		try {
			if (xDoc == null) {
				// The path comes from the RuleXML configuration property and defaults to
				// config/rule.xml; a relative path resolves against the working directory.
				String fileName = Session.getSession().getConfig().getProperty("RuleXML", "config/rule.xml");
				File file = new File(fileName);
				if (!file.exists()) throw new FileNotFoundException(file.getPath());
				xDoc = DOMTools.createDocument(false, file);
				softXml = new SoftReference(xDoc);
			}
			return xDoc;
		}
		catch(SAXParseException ex) {
			Msg.logStackTrace(ex);
			// Parse errors are logged and rethrown with the line and system id, so a broken rules
			// file can be located.
			throw new Exception("** Parsing error, line "+ex.getLineNumber()+", uri "+ex.getSystemId() + "   "+ ex.getMessage());
		}
	}


	private List getRule(IRule rule, Element xNode) {
		NodeList xList = xNode.getElementsByTagName(TAG_RULE);
		int len = xList.getLength();
		List list = new ArrayList();
		for (int i = 0; i < len; i++) {
			Element xRule = (Element) xList.item(i);
			// getElementsByTagName searches all descendants, so rule elements at any depth count;
			// names are compared ignoring case.
			String name = xRule.getAttribute(ATTR_NAME);
			if (rule.getName().equalsIgnoreCase(name))
				list.add(xRule);
		}
		return list;
	}


	private Element getDocument(IRule rule, DocType docType, Element xRule, Folder rootFolder) throws Exception {
		NodeList xList = xRule.getElementsByTagName(TAG_DOCUMENT);
		int len = xList.getLength();
		for (int i = 0; i < len; i++) {
			Element xDoc = (Element) xList.item(i);
			String typeName = xDoc.getAttribute(ATTR_TYPE);
			String stateCode = xDoc.getAttribute(ATTR_STATE);
			String folderPath = xDoc.getAttribute(ATTR_FOLDER);

			DocType type = null;
			Folder folder = null;
			DocState state = null;

			// A missing type attribute comes back as an empty string and leaves type null; an
			// unknown type name skips this element entirely.
			if (typeName != null && typeName.length() > 0)
				try {
					type = DocType.getType(typeName);
				}
				catch(EUnknownDocType exc) {
					continue;
				}

			folder = getFolderFromPath(folderPath, rootFolder);

			// A state code that is not an integer is silently ignored, so the element behaves as
			// if it had no state.
			if (stateCode != null && stateCode.length() > 0)
				try {
					int code = Integer.parseInt(stateCode);
					state = Session.getCoreManager().getStateManager().getDocStateByID(code);
				}
				catch(NumberFormatException exc) {
				}

			// Each criterion matches only when both sides are null or both are equal. An element
			// without a type attribute therefore fits only a null document type, and one without a
			// state fits only a rule whose prior state is null.
			boolean equalsType = (type == null && docType == null) || (type != null && type.equals(docType));
			boolean equalsFolder = (folder == null && rule.getFolderBefore() == null) || (folder != null && folder.equals(rule.getFolderBefore()));
			boolean equalsState = (state == null && rule.getStateBefore() == null) || (state != null && state.equals(rule.getStateBefore()));

			if (equalsType && equalsFolder && equalsState)
				return xDoc;
		}
		return null;
	}


	private Folder getFolderFromPath(String folderPath, Folder rootFolder) {
		Folder folder = null;
		if (folderPath != null && folderPath.length() > 0) {
			if (rootFolder != null) {
				// The root folder is first climbed to the top of its tree, so the path is taken
				// from the very top.
				while (rootFolder.getParentFolder() != null)
					rootFolder = (Folder) rootFolder.getParentFolder();
				folder = rootFolder.getSubFolder(folderPath);
			}
			if (folder == null) {
				// When the tree lookup fails, a path with no platform separator has the other
				// slash swapped in before FolderTools resolves it; on Windows, Inbox/Orders
				// becomes Inbox\Orders.
				if (folderPath.indexOf(File.separatorChar) == -1) {
					char separator = (File.separatorChar == '/')?'\\':'/';
					folderPath = folderPath.replace(separator, File.separatorChar);
				}
				folder = new FolderTools().getFolderFromPath(folderPath);
			}
		}
		return folder;
	}


	/**
	 * Resolves an include element by delegating to a fresh XMLInclude, which searches the
	 * element's own document or the file named by its file attribute.
	 */
	public Element loadInclude(Element xInclude, String nameTag)throws Exception {
		XMLInclude tools = new XMLInclude();
		return tools.loadInclude(xInclude, nameTag);
	}

}
