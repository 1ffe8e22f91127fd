package com.priretec.courier.doc;

import com.priretec.courier.action.docedit.DocFrameConfig;
import com.priretec.ui.MsgBox;
import com.priretec.util.ConfigProp;
import com.priretec.util.NamedGroup;
import com.priretec.util.xml.DOMTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Парсер файла конфигурации группировки типов документов.
 */
public class DocGroupParser
{
	protected Element xroot;
	
	private static final String WINDOW_TYPE_ATTRIBUTE = "windowType";		 
	private static final String DOCTYPE_GROUPING_XMLFILE = "doctypegrouping.xml"; 
	
	public DocGroupParser() throws Exception
	{
		initComponents();
	}

	protected void initComponents() throws Exception
	{
		ConfigProp prop = ConfigProp.getDefaultConfig();
			
		String defaultPathName = new StringBuffer().append("Config").append
		(File.separatorChar).append(DOCTYPE_GROUPING_XMLFILE).toString();
		
		String pathName = prop.getProperty("DocGroupDesc", defaultPathName);
		File file = new File(pathName);
		// Without a file, xroot stays null and parseDocGroups returns its input unchanged. A
		// syntax error shows a message and leaves the same state; other parse failures propagate
		// out of the constructor.
		if (!file.exists()) {
			return;
		}
		
		Document xdoc;
		try
		{
			xdoc = DOMTools.createDocument(false, file);
			xroot = xdoc.getDocumentElement();
		} catch (SAXParseException e) {
			final String msgText = "Проверьте файл \"doctypegrouping.xml\" на синтаксическую корректность.";
			Exception wrappingException = new Exception(msgText, e);
			MsgBox.showErrorMessage("Не удалось прочитать конфигурацию типов документов", wrappingException);
		}					
	}
	
/**
 * Основной метод парсера
 * @param typeList - лист типов документов для парсинга
 * @return List - лист типов документов, в котором в качестве элементов массива этот лист содержит типы документов и NamedGroup, 
 * который в свою очередь также содержит лист типов документов и NamedGroup 
 */
	public List parseDocGroups(List typeList)
	{
		return parseDocGroups(typeList, true);
	}

/**
 * Основной метод парсера
 * @param typeList       - лист типов документов для парсинга
 * @param isTypesLeft    - нужно ли присоединить ко всем группам оставшиеся типы документов, не вошедшие в группы 
 * @return List          - лист типов документов, в котором в качестве элементов массива этот лист содержит типы документов
 * и NamedGroup, который в свою очередь также содержит лист типов документов и NamedGroup 
 */
	public List parseDocGroups(List typeList, boolean isTypesLeft)
	{
		// Returns the same list object, not a copy.
		if (xroot == null) return typeList;

		Map typeHash = new HashMap();
		Iterator it = typeList.iterator();
		while (it.hasNext())
		{
			DocType type = (DocType)it.next();
			typeHash.put(type.getID(), type);
		}

		// getChilds removes every matched type from typeHash, so afterwards typeHash holds only
		// the ungrouped types. These are appended in HashMap order.
		List groups = getChilds(xroot, typeHash);
		if (!isTypesLeft)
			return groups;
		
		groups.addAll(typeHash.values());
		return groups;
	}

	private List getChilds(Element el, Map typeHash)
	{
		List mainGroup = new ArrayList();
		NodeList childs = el.getChildNodes();
		String typeID = null;
		Node node = null;
		for (int j = 0; j < childs.getLength(); j++)
		{ 
			node = childs.item(j);
			
			if (node.getNodeType() != Node.ELEMENT_NODE)
				continue;
			
			if (node.getNodeName().equalsIgnoreCase("GroupSet"))
			{
				List vChilds = getChilds((Element)node, typeHash);
				// Groups left empty are dropped, and this includes nested groups.
				if (vChilds.size() > 0)
					mainGroup.add(new NamedGroup(((Element)node).getAttribute("name"), vChilds));
			}
			else if (node.getNodeName().equalsIgnoreCase("DocType")) 
			{
				// The id is upper-cased before the lookup, so a type matches only when its key
				// equals the upper-cased attribute. A type listed twice appears only in its first
				// place, because the second remove returns null.
				typeID = ((Element)node).getAttribute("id").toUpperCase();
				// The window type is registered even when the id matches no type in the list.
				parseWindowType(node, typeID);
				DocType type = (DocType)typeHash.remove(typeID);
				if (type!=null)
					mainGroup.add(type);
			}
		}
		return mainGroup;
	}
	
	//парсинг параметра "windowType" для типа документов
	private void parseWindowType(Node node, String typeID) 
	{
		// A missing attribute gives an empty string, which matches neither value, so nothing is
		// registered. Matching ignores case, but the canonical spelling is what gets stored.
		final String windowType = ((Element)node).getAttribute(WINDOW_TYPE_ATTRIBUTE);
		String FRAME =  "Frame";
		String DIALOG = "Dialog";
		DocFrameConfig config = DocFrameConfig.getInstance();
		if (FRAME.equalsIgnoreCase(windowType)) {
		    config.registerDocType(typeID, FRAME);
		} else if (DIALOG.equalsIgnoreCase(windowType)) {
		    config.registerDocType(typeID, DIALOG);
		}
	}
}
