package com.priretec.courier.app.config;

import com.priretec.courier.app.IOrgDataManageService;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.config.DocFrameConfig.DocFrameTypes;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.util.ConfigHelper;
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
 * Парсер файла с описанием группировок типов документов.
 */
public class DocGroupParser
{
    /** Заголовок для полученя расположения файла с описанием группировок. */
    public static final String DOC_GROUP_DESC = "DocGroupDesc";

    /** Имя файла с описанием группировок по умолчанию. */
    public static final String DEFAULT_GROUPING_XML_FILE = "doctypegrouping.xml";

    /** Тэг типа документа */
    private static final String DOC_TYPE_TAG = "DocType";
    /** Тэг группы типов документов */
    private static final String GROUP_SET_TAG = "GroupSet";

    /** Атрибут, описывающий тип фрейма, отображающего документ */
    private static final String WINDOW_TYPE_ATTRIBUTE = "windowType";
    private static final String ID_ATTRIBUTE = "id";
    private static final String NAME_ATTRIBUTE = "name";

    private final LocalOrg currentOrg;
    private final IOrgDataManageService orgDataManageService;

    public DocGroupParser(LocalOrg currentOrg, IOrgDataManageService orgDataManageService)
    {
        this.currentOrg = currentOrg;
        this.orgDataManageService = orgDataManageService;
    }

    /**
     * Returns the root of the grouping XML, or null when the file is absent or not well-formed.
     * Subclasses override this to read a different file.
     */
    protected Element getElement() throws Exception
    {
        Element result = null;
        File configFile = ConfigHelper.getInstance().getConfigFile(DOC_GROUP_DESC, DEFAULT_GROUPING_XML_FILE);
        if (configFile.exists())
        {
            try
            {
                Document xdoc = DOMTools.createDocument(false, configFile);
                result = xdoc.getDocumentElement();
            }
            catch (SAXParseException e)
            {
                Session.getSession().getLogger().severe("Ошибка создания группировок типов документов", e);
            }
        }
        return result;
    }

    /**
     * Параметры группировки документов.
     *
     * @param typeList
     *            -список типов документов для группировки
     * @return иерархически упорядоченные типы документов для группировки
     * @throws Exception
     */
    public List<Object> parseDocGroups(List<DocType> typeList) throws Exception
    {
    	return parseDocGroups(typeList, true);
    }

    /**
     * Параметры группировки документов.
     *
     * @param typeList
     *            -список типов документов для группировки
     * @param showNotDescribedTypes
     *            - присутствовать в выходном списке документам, не описанным в группировке
     * @return иерархически упорядоченные типы документов для группировки
     * @throws Exception
     */
    public List<Object> parseDocGroups(List<DocType> typeList, boolean showNotDescribedTypes) throws Exception
    {
        // The result mixes DocType and NamedGroup entries, and each NamedGroup holds the same mix
        // recursively.
        List<Object> result = new ArrayList<>(typeList.size());
        Element xroot = getElement();
        // Without a grouping description, every type is returned flat, in input order, without the
        // organisation check and regardless of showNotDescribedTypes.
        if (xroot == null)
        {
            result.addAll(typeList);
        }
        else
        {
            // Keys are system names exactly as given. getChilds looks up the upper-cased id
            // attribute, so only entries whose key equals that form are matched. With duplicate
            // system names the later type wins.
            Map<String, DocType> typeHash = new HashMap<>();

            // Соберем все типы документов в map для последующего поиска по
            // системному имени
            for (Iterator<DocType> itr = typeList.iterator(); itr.hasNext();)
            {
                DocType type = itr.next();
                typeHash.put(type.getSystemName(), type);
            }

            // Пройдемся по группировкам, уберем из map типы документов, для
            // которых
            // установлена группировка
            result.addAll(getChilds(xroot, typeHash));

            // typeHash now holds only types not named by any DocType element. They follow the
            // groups in HashMap order, not input order.
            if (showNotDescribedTypes)
            {
	            // Добавим типы документов, которые не входят в группировки
	            result.addAll(typeHash.values());
            }
        }
        return result;
    }

    private List<Object> getChilds(Element el, Map<String, DocType> typeHash)
    {
        List<Object> result = new ArrayList<>();
        NodeList childs = el.getChildNodes();
        // XML order is kept. Non-element nodes such as text and comments are skipped, and tag
        // names match regardless of case.
        for (int j = 0; j < childs.getLength(); j++)
        {
            Node node = childs.item(j);
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                if (node.getNodeName().compareToIgnoreCase(GROUP_SET_TAG) == 0)
                {
                    // Добавляем в список группировку с именем
                    List<Object> vChilds = getChilds((Element) node, typeHash);
                    // A group whose children were all unknown or filtered out is dropped rather
                    // than shown empty.
                    if (!vChilds.isEmpty())
                    {
                        result.add(new NamedGroup(((Element) node).getAttribute(NAME_ATTRIBUTE), vChilds));
                    }
                }
                else if (node.getNodeName().compareToIgnoreCase(DOC_TYPE_TAG) == 0)
                {
                    // The window type is registered even when this type is absent from typeList or
                    // not applicable to the current organisation.
                    String typeID = ((Element) node).getAttribute(ID_ATTRIBUTE).toUpperCase();
                    parseWindowType(node, typeID);
                    // remove, not get: a type listed twice appears only at its first position. A
                    // type rejected by checkExternalManager is also gone, so it does not return
                    // among the undescribed types.
                    DocType type = typeHash.remove(typeID);
                    if (type != null && checkExternalManager(type))
                    {
                        // Тип документа не добавляется, если он не применим к текущей организации
                        result.add(type);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Обработка типа фрейма (<code>windowType</code>) для конкретного типа документа.
     *
     * @param node - узел из XML, описывающий тип документа
     * @param typeID - системное имя типа документа
     */
    private void parseWindowType(Node node, String typeID)
    {
        String windowType = ((Element) node).getAttribute(WINDOW_TYPE_ATTRIBUTE);

        DocFrameConfig config = DocFrameConfig.getInstance();

        // Case is ignored. An empty or unknown windowType registers nothing, so the type keeps any
        // earlier registration or the default frame.
        if (DocFrameTypes.Frame.name().compareToIgnoreCase(windowType) == 0)
        {
            config.registerDocType(typeID, DocFrameTypes.Frame);
        }
        else if (DocFrameTypes.Dialog.name().compareToIgnoreCase(windowType) == 0)
        {
            config.registerDocType(typeID, DocFrameTypes.Dialog);
        }
    }

    /**
     * Метод служит для проверки, что документ связан с организацией
     * только если есть сервис для проверки этого
     *
     * @param docType - тип документа, который необходимо проверить
     * @return <code>true</code> в том случае, если сервис доступа к данным по разным организациям не задан или
     * документ связан с текущей локальной организацией
     */
    private boolean checkExternalManager(DocType docType)
    {
        // Without the service, every type counts as applicable to the current organisation.
        boolean result = true;
        if (orgDataManageService != null)
        {
            result = orgDataManageService.isAplicableFor(currentOrg, docType);
        }
        return result;
    }
}
