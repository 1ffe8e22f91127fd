package com.priretec.courier.rule;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.Folder;
import com.priretec.util.DBMS;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Умеет искать правила для списка документов.
 * Также может разбивать список по правилам на списки документов.
 * Не имеет ничего от RuleInfo.
 */
public class Explorer {

    /**
     * Список документов.
     * Задается с помощью setDocs.
     */
    private List docs;

    //================================================================
    //    Map наборов правил для списка документов по идентификаторам заголовков правил
    //================================================================
    private Map     mapRules;

    /**
     * A new document list drops the cached rule map, so the next getRules reloads it.
     */
    public void setDocs(List newDocs) {
        docs = newDocs;
        clear();
    }

    /**
     * Возвращает список документов
     */
    public List getDocs() {
        return docs;
    }

    private Folder folderAfter;

    /**
     * Устанавливает принудительно папку дальнейшего размещения документов при обработке.
     * @param newFolderAfter папка, куда должны отправиться документы
     */
    public void setFolderAfter(Folder newFolderAfter) {
        folderAfter = newFolderAfter;
    }

    /**
     * состояние для последующего устанавливаения всем вынимаемым под правило текущим
     * документам.
     */
    private DocState stateAfter;

    public void setStateAfter(DocState newState) {
        stateAfter = newState;
    }

    /**
     * Возвращает список заголовков правил, которые подходят к данной группе документов.
     * @return список экземпляров RuleTitle
     * @see com.priretec.courier.rule.RuleTitle
     * @throws Exception при ошибке в работе с базой данных
     */
    public List getTitles() throws Exception {
        // TreeSet sorts the titles and drops duplicates.
        Collection l = new TreeSet();
        Map map = getRules();
        if(map!=null) {
            for(Iterator it = map.keySet().iterator(); it.hasNext(); ) {
                Integer id = (Integer)it.next();
                RuleTitle title = RuleTitle.getRuleTitle(id);
                l.add(title);
            }
        }
        // преобразовываем набор заголовков в список заголовков
        return new ArrayList(l);
    }

    /**
     * Returns an empty list when there are no documents or when the title is not common to all
     * documents.
     */
    public List getRulesByName(String titleName) throws Exception {
        List l = new ArrayList(1);
        Map map = getRules();
        if(map!=null) {
            RuleTitle title = RuleTitle.getRuleTitleByName(titleName);
            Integer titleId = new Integer(title.getDBID());
            Collection types = (Set)map.get(titleId);
            if(types!=null) {
                for(Iterator itType = types.iterator(); itType.hasNext(); ) {
                    IRuleInfo ruleInfo = (IRuleInfo)itType.next();
                    l.add(ruleInfo);
                }
            }
        }
        return l;
    }

    /**
     * Вырезает документы, обрабатываемые правилом rule.
     * @param rule правило, под которое экстанругуются документы
     */
    @SuppressWarnings("unchecked")
    public List cutDocs(RuleInfo rule) {
        // Documents are matched with the forced folder and state after processing. Null entries
        // are skipped.
        List docsRule = new ArrayList();
        if(this.docs != null && !this.docs.isEmpty()) {
            for(Iterator it = this.docs.iterator(); it.hasNext(); ) {
                Doc doc = (Doc)it.next();
                if(doc!=null) {
                    //Определяем, подходит ли документ всем параметрам найденого правила
                    Filter filter = getFilterByDoc(doc);
                    if(filter.intersection(rule)) {
                        docsRule.add(doc);
                    }
                }
            }
        }
        return docsRule;
    }

    /**
     * Выполняет разбор документов по правилам.
     * Каждый документ попадает к тому правилу, которое максимально подходит под его фильтр.
     * @param rules правила, по которым производится разбор.
     * @return multimap документов по правилам. Ключ -- правило. Значение -- список документов,
     * которые попали в ключ.
     */
    @SuppressWarnings("unchecked")
    Map filterDocByRules(List rules) {
        // Each document goes to exactly one rule, its best match. With an empty rule list, every
        // document lands under a null key. docs must not be null here.
        Map res = new HashMap(rules.size(), 1);
        for(Iterator itDoc = docs.iterator(); itDoc.hasNext(); ) {
            Doc doc = (Doc)itDoc.next();
            Filter filter = new Filter(doc);
            IRuleInfo ruleInfo = filter.findMaxAvailableToFilter(rules);
            //Ищем список документов для переданного правила
            List docList = (List)res.get(ruleInfo);
            //Если не найден, то создаем
            if(docList==null) {
                res.put(ruleInfo, docList = new ArrayList());
            }
            docList.add(doc);
        }
        return res;
    }

    //Создает Filter по документу с учетом заданных папки и состояния после обработки.
    private Filter getFilterByDoc(Doc doc) {
        Filter filter = new Filter(doc);
        if(folderAfter!=null) {
            filter.setFolderAfter(folderAfter);
        }
        if(stateAfter!=null) {
            filter.setStateAfter(stateAfter);
        }
        return filter;
    }

    /**
     * Возвращает карту правил для документов.
     * Работает lazy.
     * @throws Exception ошибка базы данных
     */
    Map getRules() throws Exception {
        // Stays null for a null or empty document list, so each call tries again. An empty loaded
        // map is cached and not reloaded.
        if(mapRules==null && docs != null && !docs.isEmpty()) {
            initMapRulesByDoc();
        }
        return mapRules;
    }

    /**
     * Заполнение карты "заголовок -> набор правил" по указанным документам. Работает только с базой данных.
     */
    private void initMapRulesByDoc() throws Exception {
        Hashtable table = new Hashtable();

        DBMS dbms = DBMS.getSystemDBMS();
        // The connection stays locked for all per-document queries and is released in finally,
        // even on error.
        dbms.lockConnection();
        try {
            PreparedStatement st = dbms.getStatement("Rule.getListByFilter");
            // используем один statement для всех документов
            try {
                boolean firstDoc = true;
                for(Iterator it = docs.iterator(); it.hasNext(); ) {
                    // создаем фильтр на основе документа
                    Filter filter = getFilterByDoc((Doc)it.next());
                    // правила, подходящие документу
                    Map ma = filter.loadRule(st);
                    // The first document seeds the set of titles; every later one can only narrow
                    // it.
                    if(firstDoc) {
                        //Первый документ задает исходный набор
                        firstDoc = false;
                        table.putAll(ma);
                    } else {
                        //Все последующие будут ограничивать результирующий набор
                        intersect(table, ma);
                    }
                    // An empty intersection cannot grow again, so the remaining documents are not
                    // queried.
                    if(table.isEmpty()) {
                        break;
                    }
                }
            } finally {
                dbms.recycle(st);
            }
        } finally {
            dbms.releaseConnection();
        }
        // Assigned only after every query succeeds. After an exception mapRules stays null and the
        // next call retries.
        mapRules = table;
    }

    /**
     * перекрытие result на source.
     * Из result удаляются записи, ключей которых нет в source; для общих ключей
     * наборы правил из source добавляются к наборам result.
     * @param result заполняется при пересечении
     * @param source карта, с которой пересекается result
     */
    private void intersect(Map result, Map source) {
        // A title survives only if every document has it. Its rule set becomes the union over the
        // documents, and the sets are changed in place.
        for(Iterator it = result.entrySet().iterator(); it.hasNext();) {
            Map.Entry oEntry = (Map.Entry)it.next();
            // ищем аналогичный ему в другой таблице
            Collection aSet = (Set)source.get(oEntry.getKey());
            if(aSet!=null) {
                ((Set)oEntry.getValue()).addAll(aSet);
            } else {
                it.remove();
            }
        }
    }

    /**
     * Очистить кешируемые списки правил
     */
    private void clear() {
        mapRules = null;
    }
}
