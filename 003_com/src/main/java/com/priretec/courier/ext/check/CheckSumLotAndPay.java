/*
 * Checks that, for each year, the sums in a document's lot table agree with the sums in its
 * payment table, and fails with a per-year message when they do not. init reads both table
 * descriptions from the configuration element and the regional-budget setting, and checkDoc must
 * run after it, since it rejects a check with either description missing. Each TableInfo walks its
 * table's rows and adds each row's sum into a shared map from year to Data, under a key taken from
 * the row's flag column. Data then compares lot and payment totals key by key and builds the
 * mismatch text.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.impl.ManagerFactory;
import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Проверка соответствия сумм лотов и графиков платежей
 */
public class CheckSumLotAndPay extends AbstractCheckProc {

    /**
     * Tag and attribute names read from the configuration element; TableInfo uses the attributes
     * as the table name and the names of its sum, flag and year columns.
     */
    private static final String TAG_LOT = "lot";
    private static final String TAG_PAY = "pay";
    private static final String ATTR_NAME = "name";
    private static final String ATTR_COLUMN_SUM = "sum";
    private static final String ATTR_COLUMN_FLAG = "flag";
    private static final String ATTR_COLUMN_YEAR = "year";

    /**
     * Either stays null when its tag is absent from the configuration, which makes checkDoc fail
     * before reading any table.
     */
    private TableInfo infoLot;
    private TableInfo infoPay;
    /**
     * Set once in init; it decides both how TableInfo.addSum keys a row and which message form
     * Data.getMessage builds.
     */
    private boolean regionalBudget;


    /**
     * Конструктор
     */
    public CheckSumLotAndPay() {
        super("Проверка сходимости сумм по контрактам и по графикам платежей");
    }

    /**
     * Инициализация
     */
    @Override
    public void init(Element xNode) {
        super.init(xNode);
        // Only the first matching element is used, and getElementsByTagName matches descendants at
        // any depth, not just direct children.
        NodeList xList = xNode.getElementsByTagName(TAG_LOT);
        if(xList.getLength() > 0) {
            Element xChild = (Element) xList.item(0);
            infoLot = new TableInfo(xChild);
            // Routes this table's sums to the lot side of Data and enables failure-act filtering
            // in filterSumLot.
            infoLot.isLot = true;
        }
        xList = xNode.getElementsByTagName(TAG_PAY);
        if(xList.getLength() > 0) {
            Element xChild = (Element) xList.item(0);
            infoPay = new TableInfo(xChild);
            infoPay.isLot = false;
        }

        // Regional mode is on only when the setting is exactly "1"; any other value, including
        // null, leaves it off.
        this.regionalBudget = "1".equals(ModelSetting.getValue("IS_REGBUDGET"));
    }

    /**
     * Проверка
     * @param doc Содержимое проверяемого документа
     * @throws ECheckFailed Ошибка проверки
     */
    @Override
    public void checkDoc(DocContent doc) throws ECheckFailed {
        if(infoLot == null || infoPay == null) {
            throw new ECheckFailed("Ошибка инициализации проверки");
        }
        ManagerFactory factory = new ManagerFactory();
        Document document = factory.makeDocument(doc);
        // One map serves both tables, so lot and payment totals for the same year meet in one Data
        // entry; a year found in only one table is compared against zero.
        Map<String, Data> mapYear = new HashMap<>();
        StringBuffer msg = new StringBuffer();
        try {
            infoLot.fillYear(mapYear, document);
            infoPay.fillYear(mapYear, document);
            // HashMap order, so the years in the failure text are not sorted.
            for(Map.Entry<String, Data> entry : mapYear.entrySet()) {
                String year = entry.getKey();
                Data data = entry.getValue();
                if(!data.isGood()) {
                    if(msg.length() > 0) {
                        msg.append('\n');
                    }
                    msg
                        .append(year)
                        .append(": ")
                        .append(data.getMessage())
                    ;
                }
            }
        } catch (Exception e) {
            throw new ECheckFailed("Ошибка обработки таблиц", e);
        }
        // All mismatched years are reported together in a single failure, one line per year.
        if(msg.length() > 0) {
            throw new ECheckFailed(msg.toString());
        }
    }


    //Данные по году - суммы лотов и платежей
    class Data {

        /**
         * Totals for one year, keyed by "true"/"false" outside regional mode or by the flag
         * column's text in regional mode.
         */
        Map<String, BigDecimal> mapSumLot = new HashMap<>();
        Map<String, BigDecimal> mapSumPay = new HashMap<>();

        /**
         * Вернуть признак успеха - суммы равны
         */
        boolean isGood() {
            // Stops at the first key whose totals differ; compareTo ignores scale, so 100.0 and
            // 100 count as equal.
            boolean result = true;
            Iterator<String> it = getKeysIterator();
            while(result && it.hasNext()) {
                String key = it.next();
                result = compareSum(key) == 0;
            }
            return result;
        }

        /**
         * Union of both key sets, so a key with only lots or only payments is still compared, with
         * zero on the missing side.
         */
        private Iterator<String> getKeysIterator() {
            Set<String> keys = new HashSet<>();
            keys.addAll(mapSumLot.keySet());
            keys.addAll(mapSumPay.keySet());
            return keys.iterator();
        }

        private int compareSum(String key) {
            BigDecimal sumLot = getSum(mapSumLot, key);
            BigDecimal sumPay = getSum(mapSumPay, key);
            return sumLot.compareTo(sumPay);
        }

        /**
         * A missing key reads as zero, which keeps sums and comparisons free of null checks.
         */
        private BigDecimal getSum(Map<String, BigDecimal> map, String key) {
            BigDecimal sum = map.get(key);
            if(sum == null) {
                sum = BigDecimal.ZERO;
            }
            return sum;
        }

        /**
         * Вернуть сообщение об ошибке проверки
         */
        String getMessage() {
            return regionalBudget
                ? getMessageRegion()
                : getMessageNoRegion()
            ;
        }

        /**
         * Сообщение для нерегионального бюджета
         */
        private String getMessageNoRegion() {
            // Reports only the keys "false" and "true" produced outside regional mode; {0} is
            // prefixed straight onto the budget word, empty for "false" and "вне" for "true".
            // Equal totals give empty lines, which are left out.
            StringBuffer text = new StringBuffer();
            String formatText = "платежи по {0}бюджету {1} {2} суммы закупки {3}";
            String lineBudget = createMessage(Boolean.FALSE.toString(), formatText, "");
            String lineOffBudget = createMessage(Boolean.TRUE.toString(), formatText, "вне");
            text.append(lineBudget);
            if(lineOffBudget.length() > 0) {
                if(text.length() > 0) {
                    text.append(",  ");
                }
                text.append(lineOffBudget);
            }
            return text.toString();
        }

        /**
         * Сообщение для регионального бюджета
         */
        private String getMessageRegion() {
            // One line per differing key; a key that is empty, from a row whose flag cell was
            // empty or null, is shown as "Бюджет".
            StringBuffer text = new StringBuffer();
            String formatText = "платежи по {0} {1} {2} суммы закупки {3}";
            Iterator<String> it = getKeysIterator();
            while(it.hasNext()) {
                String key = it.next();
                String name = key.toString();
                if(name.length() == 0) {
                    name = "Бюджет";
                }
                String line = createMessage(key, formatText, name);
                if(line.length() > 0) {
                    if(text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line);
                }
            }
            return text.toString();
        }

        /**
         * Создать сообщение
         * @param key Ключ (имя)
         * @param formatText Шаблон сообщения
         * @param text Текст для вставки в выходной
         */
        private String createMessage(String key, String formatText, String text) {
            String result;
            // Example: lot total 100 and payments 90 give cmp 1, so the text says payments 90 are
            // "меньше" than the lot sum 100; payments 120 would give "больше".
            int cmp = compareSum(key);
            if(cmp == 0) {
                result = "";
            } else {
                BigDecimal sumLot = getSum(mapSumLot, key);
                BigDecimal sumPay = getSum(mapSumPay, key);
                MessageFormat format = new MessageFormat(formatText);
                result = format.format(new Object[] { text, sumPay, cmp > 0 ? "меньше" : "больше", sumLot });
            }
            return result;
        }

        /**
         * Добавить данные по суммам
         * @param key Ключ (имя)
         * @param sum Сумма
         */
        void addSumLot(String key, BigDecimal sum) {
            addSum(key, sum, mapSumLot);
        }

        /**
         * Добавить данные по суммам
         * @param key Ключ (имя)
         * @param sum Сумма
         */
        void addSumPay(String key, BigDecimal sum) {
            addSum(key, sum, mapSumPay);
        }

        /**
         * A null sum is skipped; otherwise it is added to the key's running total, which starts
         * from zero.
         */
        private void addSum(String key, BigDecimal sum, Map<String, BigDecimal> mapSum) {
            if(sum != null) {
                BigDecimal 	old = getSum(mapSum, key);
                mapSum.put(key, sum.add(old));
            }
        }

    }

    //Описание таблицы
    class TableInfo {

        String nameTable;
        String nameColumnSum;
        String nameColumnFlag;
        String nameColumnYear;
        boolean isLot;

        /**
         * Конструктор
         */
        TableInfo(Element xNode) {
            // getAttribute returns an empty string for a missing attribute, so an absent setting
            // names an empty table or column.
            nameTable = xNode.getAttribute(ATTR_NAME);
            nameColumnSum = xNode.getAttribute(ATTR_COLUMN_SUM);
            nameColumnFlag = xNode.getAttribute(ATTR_COLUMN_FLAG);
            nameColumnYear = xNode.getAttribute(ATTR_COLUMN_YEAR);
        }

        /**
         * Заполнить данные по суммам в разрезе лет
         */
        void fillYear(Map<String, Data> mapYear, Document document) throws Exception {
            Table table = document.getTable(nameTable);
            int count = table.getCountRows();
            for (int index = 0; index < count; index++) {
                TableRow row = table.getRow(index);
                // Only rows that pass filterSumLot contribute to the totals.
                if(filterSumLot(document, row)) {
                    addSum(mapYear, row);
                }
            }
        }

        private void addSum(Map<String, Data> mapYear, TableRow row) throws Exception {
            String year = row.getCell(nameColumnYear).getStringValue();
            String sum = row.getCell(nameColumnSum).getStringValue();
            BigDecimal s;
            try {
                // Sum text that does not parse as a number counts as zero instead of failing the
                // check.
                s = new BigDecimal(sum);
            } catch(NumberFormatException ignore) {
                s = BigDecimal.ZERO;
            }
            Data data = mapYear.get(year);
            // The first row seen for a year creates that year's Data entry, shared afterwards by
            // both tables.
            if(data == null) {
                mapYear.put(year, data = new Data());
            }
            String key;
            // In regional mode the key is the flag column's text with null mapped to ""; otherwise
            // the flag is read as a boolean and turned into "true" or "false".
            if(regionalBudget) {
                String budget = row.getCell(nameColumnFlag).getStringValue();
                if(budget == null) {
                    budget = "";
                }
                key = budget;
            } else {
                boolean offBudget = row.getCell(nameColumnFlag).getBoolValue();
                key = Boolean.valueOf(offBudget).toString();
            }
            if(isLot) {
                data.addSumLot(key, s);
            } else {
                data.addSumPay(key, s);
            }
        }

        /**
         * Отфильтровать строку, возвратив признак включения в анализ
         * Если есть акт непроведения, и в нём данный лот - не включать
         */
        boolean filterSumLot(Document document, TableRow row) throws Exception {
            // Payment rows are always included; a lot row is excluded only for a DECISIONFINAL
            // document with a linked FAILURE_ACT document.
            boolean result = true;
            if(isLot) {
                if("DECISIONFINAL".equals(document.getType())) {
                    Document failureAct = ToolsOAPI.getLinkDocument(document, "FAILURE_ACT", "FAILURE_ACT");
                    if(failureAct != null) {
                        result = filterFailureAct(document, row, failureAct);
                    }
                }
            }
            return result;
        }

        private boolean filterFailureAct(Document document, TableRow row, Document failureAct) throws Exception {
            // Scans the act's Failure_A table again for every lot row and drops the row on the
            // first matching LOTNUMBERSYSTEM.
            String lot = row.cell("LOTNUMBERSYSTEM").getStringValue();
            Table tableLot = failureAct.table("Failure_A");
            for(int i = 0; i < tableLot.getCountRows(); i++) {
                String failureLot = tableLot.cell("LOTNUMBERSYSTEM", i).getStringValue();
                if(lot.equals(failureLot)) {
                    return false;
                }
            }
            return true;
        }

    }

}
