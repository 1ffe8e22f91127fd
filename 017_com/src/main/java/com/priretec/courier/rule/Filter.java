package com.priretec.courier.rule;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.User;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * фильтрует правила.
 * Применяется для нахождения правила, которое подходит под документ
 * человечье имя фильтра ""
 */
class Filter extends RuleInfo {

    /**
     * <b>Фильтруемый документ</b>
     * Фильтруется по характеристикам указанного документа.
     */
    private Doc doc;

    /** создаем фильтр по документу */
    Filter(Doc doc) {
        // doc must not be null. Type, folder and state before processing are taken from it.
        this.doc = doc;
        this.setDocType(doc.getType());
        this.setFolderBefore(doc.getFolder());
        this.setStateBefore(doc.getState());
    }

    /**
     * Создаем фильтр по правилу
     * @param ruleInfo на основе какого правила нужно сделать фильтр
     */
    Filter(IRuleInfo ruleInfo) throws Exception {
        // A filter built from a rule has no document, so getDoc returns null.
        copy(this, ruleInfo);
    }

    /**
     * @return пустое имя фильтра
     */
    public String getName() {
        return "";
    }

    /**
     * Возвращает тот же самый документ, по которому строится filter.
     */
    Doc getDoc() {
        return doc;
    }

    /**
     * Загрузка правил-кандидатов для фильтра с учетом текущего пользователя.
     * @param canSt подготовленный запрос Rule.getListByFilter
     * @return карта: идентификатор заголовка правила -> набор правил.
     * @see com.priretec.courier.doc.User
     * @see com.priretec.courier.rule.RuleInfo
     */
    @SuppressWarnings("unchecked")
    Map loadRule(PreparedStatement canSt) throws SQLException {
        // заполняем параметры запроса
        int current = putParametersCheck(canSt, 1);
        // Пользователь
        putParameter(canSt, current, User.getCurrentUser());

        // выполняем
        ResultSet res = canSt.executeQuery();
        Map map = new HashMap();
        try {
            // считываем
            while(res.next()) {
                Integer ruleTitle = new Integer(res.getInt(1));
                // первым столбцом заголовки
                // вторым столбцом идентификаторы
                int ruleId = res.getInt(2);
                // преобразуем в экземпляры RuleType
                try {
                    // A rule that fails to load is skipped. A title whose rules all fail does not
                    // appear in the map.
                    RuleInfo ruleInfo = RuleType.getRule(ruleId);
                    Collection ruleSet = (Collection)map.get(ruleTitle);
                    if(ruleSet==null) {
                        map.put(ruleTitle, ruleSet = new HashSet());
                    }
                    ruleSet.add(ruleInfo);
                } catch (Exception ex) {
                    // правило, которое не удалось загрузить, пропускается
                }
            }
        } finally {
            res.close();
        }
        // Each title keeps only its best-matching rule.
        removeMinAvailable(map);
        return map;
    }

    /**
     * В каждом множестве из нескольких правил оставляет только правило,
     * максимально подходящее под фильтр.
     * @param multimap значения содержатся в Collection
     */
    @SuppressWarnings("unchecked")
    private void removeMinAvailable(Map multimap) {
        for(Iterator it = multimap.values().iterator(); it.hasNext();) {
            Set listRt = (Set)it.next();
            // A set with zero or one rule is already final.
            if(listRt.size()<2) {
                continue;
            }
            IRuleInfo ruleInfo = findMaxAvailableToFilter(listRt);
            if(ruleInfo!=null) {
                listRt.clear();
                listRt.add(ruleInfo);
            }
        }
    }

    /**
     * Среди списка правил, находит максимально подходящее правило под данный фильтр
     * @param ruleInfoCollection коллекция интерфейсов правил
     * @return максимально подходящее правило под указанный фильтр.
     */
    @SuppressWarnings("unchecked")
    IRuleInfo findMaxAvailableToFilter(Collection ruleInfoCollection) {
        // Returns null for an empty collection. A later rule replaces the current best only when
        // its maxAvailableToFilter returns true. Elements must be RuleInfo instances.
        IRuleInfo maxRuleInfo = null;
        for(Iterator it = ruleInfoCollection.iterator(); it.hasNext();) {
            RuleInfo ruleInfo = (RuleInfo)it.next();
            if(maxRuleInfo==null || ruleInfo.maxAvailableToFilter(maxRuleInfo, this)) {
                maxRuleInfo = ruleInfo;
            }
        }
        return maxRuleInfo;
    }
}
