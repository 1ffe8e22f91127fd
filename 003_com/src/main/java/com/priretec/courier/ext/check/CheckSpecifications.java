/*
 * Fails a document when a lot in its lots table has no linked specification, or when an unchecked
 * linked specification fails its own check. Lots go into a map from the system lot column to the
 * lot number column. Each linked document returned by ToolsOAPI.getLinks for SPECIFICATION then
 * removes the entry for its LOTNUMBERSYSTEM value, and the lot numbers left are listed in the
 * message. Next, every linked specification not yet marked checked is run through CheckDoc, and
 * each failure appends that specification's title and error text. All problems are reported
 * together in one ECheckFailed.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.ext.impl.RepositoryDocImpl;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.process.CheckDoc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

import ru.priretec.clf.Log;

/**
* Проверка наличия спецификаций для лотов документа.
*/
public class CheckSpecifications extends AbstractCheckDocument {
    private static final String TYPE = "SPECIFICATION";

    /** Журнал сообщений */
    protected Log logger;
    /**
     * The names of the lots table and of its two columns, read from the table, numberLot and
     * systemLot attributes.
     */
    private String tableName;
    private String columnLot;
    private String columnSystemLot;

    public CheckSpecifications() {
        super("Проверка наличия спецификаций для текущего документа");
        logger = Log.getLogger(getClass().getName());
    }

    public void init(Element xnode) {
        super.init(xnode);

        tableName = xnode.getAttribute("table");
        columnLot = xnode.getAttribute("numberLot");
        columnSystemLot = xnode.getAttribute("systemLot");
    }

    public void checkDocument(Document document) throws ECheckFailed {
        Map<String, String> mapLots=new HashMap<String, String>();
        try {
            Table table = document.getTable(tableName);
            int size = table.getCountRows();
            for (int i=0;i<size;i++) {
                String value = table.getCell(columnLot, i).getStringValue();
                String key = table.getCell(columnSystemLot, i).getStringValue();
                // The map is keyed by system lot, so rows sharing a system lot keep only the last
                // lot number: rows (A,1) then (A,2) leave A mapped to 2.
                mapLots.put(key, value);
            }
        } catch (Exception e) {
            String msg="Ошибка получения списка лотов";
            logger.severe(msg, e);
            throw new ECheckFailed(msg, e);
        }
        List<Document> links;
        try {
            links = ToolsOAPI.getLinks(document, TYPE, TYPE);
        } catch (InternalErrorException e) {
            String msg="Ошибка получения спецификаций для документа "+document.getTypeName();
            logger.severe(msg, e);
            throw new ECheckFailed(msg, e);
        }
        
        try {
            for (Document specification : links) {
                String key=specification.getField("LOTNUMBERSYSTEM").getStringValue();
                mapLots.remove(key);        
            }
        } catch (Exception e) {
            String msg="Ошибка получения номера лота из спецификации";
            logger.severe(msg, e);
            throw new ECheckFailed(msg, e);
        }

        StringBuffer msg = new StringBuffer();
        boolean start=false;
        if (!mapLots.isEmpty()) {
            msg.append("Для лотов ");
            // HashMap iteration order is unspecified, so the lot numbers can appear in any order.
            for(String value : mapLots.values()) {
                if (!start) {
                    start=true;
                } else {
                    msg.append(", ");
                }
                msg.append(value);
            }
            msg.append(" нет спецификаций.");
        }

        //Проверяем спецификации, которые еще не проверены.
        CheckDoc checker=new CheckDoc();

        for (Document specification : links) {
            boolean checked = specification.getAttributes().isChecked();
            if (checked) continue;
            // name starts empty, so a failure while reading the specification's fields still adds
            // an entry, only without a title.
            String name = "";
            try {
                String specNumber = specification.getField("Number").getStringValue();
                String lotNumber = specification.getField("NUMBERPURCH").getStringValue();
                String lotName = specification.getField("NAMEPURCH").getStringValue();
                name = "Спецификация № "+specNumber+" по лоту № "+lotNumber+" "+lotName;
                // CheckDoc works on the internal Doc, so the specification is unwrapped through
                // the repository, with the cast to RepositoryDocImpl giving access to getWrapped.
                Doc doc = ((RepositoryDocImpl)getRepository().getDocs()).getWrapped(specification);
                // Any exception from execute counts as the specification failing, and its message
                // is added under the specification's title.
                checker.execute(doc);
            } catch (Exception e) {
                if (msg.length()>0) {
                    msg.append('\n');
                }
                msg.append(name).append('\n').append(e.getMessage());
            }

        }
        // msg can hold the missing-lots sentence and all specification failures, separated by
        // newlines.
        if (msg.length()>0) {
            throw new ECheckFailed(msg.toString());
        }
    }

}
