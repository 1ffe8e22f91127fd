/*
 * Supplies the root XML element for the grouping of checks and reuses all of DocGroupParser's
 * parsing. Only the config key and the default file name differ from the document-type grouping.
 */
package com.priretec.courier.app.config;

import com.priretec.courier.app.IOrgDataManageService;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.util.xml.DOMTools;

import java.io.File;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXParseException;

/**
 * Парсер файла с описанием группировок проверок.
 */
public class ChecksDocGroupParser extends DocGroupParser
{
    /**
     * Конструктор
     * @param currentOrg - собственная организация
     * @param orgDataManageService - сервис для работы с данными организаций; может быть <code>null</code>
     */
    public ChecksDocGroupParser(LocalOrg currentOrg, IOrgDataManageService orgDataManageService)
    {
        super(currentOrg, orgDataManageService);
    }

    @Override
    protected Element getElement() throws Exception
    {
        Element result = null;
        // If the file is missing, result stays null, and parseDocGroups then returns the input
        // types ungrouped.
        File file = ConfigHelper.getInstance().getConfigFile("ChecksDocGroupDesc", "checksdocgrouping.xml");
        if (file.exists())
        {
            try
            {
                Document xdoc = DOMTools.createDocument(false, file);
                result = xdoc.getDocumentElement();
            }
            catch (SAXParseException e)
            {
                // Only malformed XML is logged and swallowed here. Any other exception from
                // createDocument reaches the caller of parseDocGroups.
                Session.getSession().getLogger().severe("Ошибка создания группировок проверок", e);
            }
        }
        return result;
    }
}
