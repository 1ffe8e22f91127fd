package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.EUnknownDocType;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Field;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.ext.tools.DictionaryValueDefault;
import com.priretec.courier.ext.tools.RoundSum;
import com.priretec.courier.proc.check.ECheckFailed;

import java.awt.Component;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Базовая процедура создания итогового решения закупочной комиссии на основе заявки заказчика или карты
 * закупки
 */
abstract class AbstractCreator extends AbstractDocumentProcess {
    /**
     * Отображение полей основного документа
     */
    private Map<String, String> mapFields;

    /**
     * Отображение полей строк таблицы лотов
     */
    private Map<String, String> mapLots;

    /**
     * Отображение полей заголовка протокола
     */
    private Map<String, String> mapProtocolFields;

    /**
     * Признак выполнения привязки к заявкам заказчика
     */
    private Boolean assignDemand;

    /**
     * Признак выполнения привязки к техническим спецификациям
     */
    private Boolean assignSpecification;

    /**
     * Признак заполнения документа из заявки заказчика
     */
    private Boolean fillFromDemand;

    /**
     * Кэш протокола
     */
    private Document protocol;

    /**
     * Кэш заявки закшаика
     */
    private Document demand;

    /**
     * Кэш карты закупки
     */
    private Document purchase;

    /**
     * Сброс кеша
     */
    protected void clear() {
        // The two type-availability flags are deliberately kept. They depend only on which
        // document types are registered, not on the protocol.
        mapFields = null;
        mapLots = null;
        mapProtocolFields = null;
        fillFromDemand = null;
        protocol = null;
        demand = null;
        purchase = null;
    }

    /**
     * Заполняется документ из заявки заказчика или из карты закупки
     *
     * @return true - заполняется из заявки заказчика, false - из карты закупки
     */
    protected boolean isFillFromDemand() {
        // Cached until clear(). Any exception while reading the demand is swallowed, and the
        // document is then filled from the purchase card instead.
        if (fillFromDemand == null) {
            fillFromDemand = Boolean.FALSE;
            if (isAssignDemand()) {
                try {
                    if (getDemand() != null) {
                        fillFromDemand = Boolean.TRUE;
                    }
                } catch (Exception ignored) {
                }
            }
        }
        return fillFromDemand;
    }

    /**
     * Выполняется привязка к заявке заказчика
     *
     * @return true - выполняется привязка к заявке заказчика
     */
    protected boolean isAssignDemand() {
        if (assignDemand == null) {
            try {
                // Demand binding is on only if the DEMANDAGREEMENT document type is registered. An
                // unknown type switches it off instead of failing.
                DocType.getType("DEMANDAGREEMENT");
                assignDemand = Boolean.TRUE;
            } catch (EUnknownDocType ignored) {
                assignDemand = Boolean.FALSE;
            }
        }
        return assignDemand;
    }

    /**
     * Выполняется привязка к технической спецификации
     *
     * @return true - выполняется привязка к технической спецификации
     */
    protected boolean isAssingSpecification() {
        if (assignSpecification == null) {
            try {
                // Same check for the SPECIFICATION type, which controls the extra lot columns in
                // the purchase mapping.
                DocType.getType("SPECIFICATION");
                assignSpecification = Boolean.TRUE;
            } catch (EUnknownDocType ignored) {
                assignSpecification = Boolean.FALSE;
            }
        }
        return assignSpecification;
    }

    /**
     * Найти связанный документ итоговое решение закупочной комиссии по протоколу
     *
     * @return документ итоговое решение закупочной комиссии, возможно <b>null</b>, если связанный
     *         документ не найден
     * @exception Exception ошибка найти связанный документ по связки связи протокола
     */
    protected Document findDecision() throws Exception {
        // Returns the decision already linked to the protocol through PROTOCOLDECISION, the same
        // link type makeLinks creates.
        return ToolsOAPI.getChildDocument(getProtocol(), "PROTOCOLDECISION", "DECISIONFINAL");
    }

    /**
     * Создать новое итоговое решение закупочной комиссии
     *
     * @return документ итоговое решение закупочной комиссии
     * @exception Exception ошибка создания итогового решения закупочной комиссии
     */
    protected Document makeDecision() throws Exception {
        return getRepository().getDocs().makeNewDocument("DECISIONFINAL");
    }

    /**
     * Получить модель протокола создание итогового решения закупочной комиссии
     *
     * @return модель документа
     */
    protected Document getProtocol() {
        return protocol;
    }

    /**
     * Установить модель протокола создание итогового решения закупочной комиссии
     *
     * @param document модель документа
     */
    protected void setProtocol(Document document) {
        this.protocol = document;
    }

    /**
     * Получить модель связанной заявки
     *
     * @return модель документа
     * @exception Exception нет связи
     */
    protected Document getDemand() throws Exception {
        // setProtocol must be called first, since protocol is dereferenced here. A missing link is
        // not cached, so the lookup is repeated on each call. With demand binding off, this always
        // returns null.
        if (isAssignDemand() && demand == null) {
            demand = ToolsOAPI.getLinkDocument(protocol, protocol.getType(), "DEMANDAGREEMENT");
        }
        return demand;
    }

    /**
     * Получить модель связанной карты закупки
     *
     * @return модель документа
     * @exception Exception нет связи
     */
    protected Document getPurchase() throws Exception {
        if (purchase == null) {
            purchase = ToolsOAPI.getLinkDocument(protocol, protocol.getType(), "PURCHASECARD");
            // Unlike the demand, a missing purchase card is an error. So every caller, including
            // makeLinks in demand mode, requires the link.
            if (purchase == null) {
                throw new ECheckFailed("Документ \"" + protocol.getTypeName() + "\" не связан с картой закупки");
            }
        }
        return purchase;
    }

    /**
     * Проверка, что документ протокола связан с документом предок
     *
     * @exception Exception ошибка проверки, что протокол связан с документом предок
     */
    protected void verifyParentDocument() throws Exception {
        // With demand binding on, only the demand link is checked. Otherwise the purchase card
        // link is checked through getPurchase.
        if (isAssignDemand()) {
            if (getDemand() == null) {
                throw new ECheckFailed("Документ \"" + protocol.getTypeName() + "\" не связан с картой рассмотрения");
            }
        } else {
            getPurchase();
        }
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения заголовка итогового решения по протоколу
     *
     * @return map - отображение полей
     */
    protected Map<String, String> getMapFields() {
        // Cached until clear(). The choice between the two mappings follows isFillFromDemand, so
        // it changes only after a reset.
        if (mapFields == null) {
            // Keys are decision header field names and values are source field names. For example,
            // PriceLot is taken from LimitSum in a demand but from FinancialLim in a purchase
            // card.
            Map<String, String> map = new HashMap<>();
            if (isFillFromDemand()) {
                initMapFieldsFromDemand(map);
            } else {
                initMapFieldsFromPurchase(map);
            }
            mapFields = map;
        }
        return mapFields;
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения заголовка итогового решения по карте рассмотрения заявки заказчика
     *
     * @param map - отображение полей
     */
    private void initMapFieldsFromDemand(Map<String, String> map) {
        map.put("Number", "Number");
        map.put("Date", "Date");
        map.put("NumberDoc", "NumberDoc");
        map.put("NumberAgreement", "NumberAgreement");
        map.put("DateDoc", "DateDoc");
        map.put("KomitetCode", "KomitetCode");
        map.put("Manager", "Manager");
        map.put("ManagerCode", "ManagerCode");
        map.put("Client", "Client");
        map.put("ClientCode", "ClientCode");
        map.put("ClientLS", "ClientLS");
        map.put("ModePlacing", "ModePlacing");
        map.put("NamePurchase", "NamePurchase");
        map.put("SpecialCondition", "SpecialCondition");
        map.put("PriceLot", "LimitSum");
        map.put("LimitSumOff", "LimitSumOff");
        map.put("PricePayment", "PricePayment");
        map.put("PricePaymentOutside", "PricePaymentOutside");
        map.put("PriceProvider", "AddPriceCon");
        map.put("PriceProviderOut", "AddPriceConOutside");
        map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
        map.put("CONSPROCNUMBER", "CONSPROCNUMBER");
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения заголовка итогового решения по карте закупки
     *
     * @param map - отображение полей
     */
    private void initMapFieldsFromPurchase(Map<String, String> map) {
        map.put("Year", "Year");
        map.put("Number", "Number");
        map.put("Date", "Date");
        map.put("NumberAgreement", "NumberAgreement");
        map.put("KomitetCode", "KomitetCode");
        map.put("Manager", "Manager");
        map.put("ManagerCode", "ManagerCode");
        map.put("Client", "Client");
        map.put("ClientCode", "ClientCode");
        map.put("ClientLS", "ClientLS");
        map.put("ModePlacing", "ModePlacing");
        map.put("NamePurchase", "NamePurchase");
        map.put("SpecialCondition", "SpecialCondition");
        map.put("PriceLot", "FinancialLim");
        map.put("LimitSumOff", "LimitSumOff");
        map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
        map.put("CONSPROCNUMBER", "CONSPROCNUMBER");
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения строк таблицы лотов в итоговом решения закупочной комиссии
     *
     * @return map - отображение полей
     */
    protected Map<String, String> getMapLots() {
        // Cached like the header mapping. Keys are decision lot columns and values are source lot
        // columns.
        if (mapLots == null) {
            Map<String, String> map = new HashMap<>();
            if (isFillFromDemand()) {
                initMapLotsFromDemand(map);
            } else {
                initMapLotsFromPurchase(map);
            }
            mapLots = map;
        }
        return mapLots;
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения строк таблицы лотов в итоговом решения закупочной комиссии для заявки заказчика
     *
     * @param map - отображение полей
     */
    private void initMapLotsFromDemand(Map<String, String> map) {
        map.put("T_DF_NumberLot", "T_DA_NumberLot");
        map.put("T_DF_NameLot", "T_DA_NameLot");
        map.put("T_DF_PriceLot", "T_DA_LimitSum");
        map.put("T_DF_INN", "T_DA_INN");
        map.put("T_DF_Provider", "T_DA_Provider");
        map.put("T_DF_Property_Kind", "T_DA_Property_Kind");
        map.put("T_DF_YEAR", "T_DA_YEAR");
        map.put("T_DF_PRID", "T_DA_PRID");
        map.put("T_DF_OKDPIDNew", "T_DA_OKDPIDNew");
        map.put("T_DF_RNK", "T_DA_RNK");
        map.put("T_DF_AddAgreement", "T_DA_AddAgreement");
        map.put("T_DF_Budget", "T_DA_Budget");
        map.put("T_DF_Volume", "T_DA_Volume");
        map.put("T_DF_CodeMeas", "T_DA_CodeMeas");
        map.put("T_DF_Econ", "T_DA_Econ");
        map.put("T_DF_Receiver", "T_DA_Receiver");
        map.put("T_DF_ReceiverCode", "T_DA_ReceiverCode");
        map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
        map.put("CONSPROCNUMBER", "CONSPROCNUMBER");
        map.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения строк таблицы лотов в итоговом решения закупочной комиссии для карты закупки
     *
     * @param map - отображение полей
     */
    private void initMapLotsFromPurchase(Map<String, String> map) {
        map.put("T_DF_NumberLot", "T_NumberLot");
        map.put("T_DF_NameLot", "T_NameLot");

        map.put("T_DF_PriceLot", "T_PriceOffer");

        map.put("T_DF_YEAR", "T_YEAR_CC");

        map.put("T_DF_PRID", "T_PRID_Contest");
        map.put("T_DF_OKDPIDNew", "T_OKDPIDNew_Contest");

        map.put("T_DF_Budget", "T_Budget_CC");
        map.put("T_DF_Volume", "T_OfferVolume");
        map.put("T_DF_CodeMeas", "T_UnitVolume");
        map.put("T_DF_Econ", "T_Econ_CC");
        map.put("T_DF_Receiver", "T_Receiver_CC");
        map.put("T_DF_ReceiverCode", "T_ReceiverCode_CC");
        map.put("T_DF_FINSOURCE", "T_FINSOURCE_CC");

        map.put("PROCNUMBERSYSTEM", "PROCNUMBERSYSTEM");
        map.put("CONSPROCNUMBER", "CONSPROCNUMBER");
        // Lot system number and lot client columns are mapped only when the SPECIFICATION type
        // exists.
        if (isAssingSpecification()) {
            map.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
            map.put("Lot_Client", "Lot_Client");
            map.put("Lot_Clientcode", "Lot_Clientcode");
        }
    }

    /**
     * Собрать отображение полей по умолчанию для заполнения значения заголовка документа по заданному протоколу
     *
     * @return отображение полей
     */
    protected Map<String, String> getMapProtocolFields() {
        // This mapping does not depend on the fill mode. Keys are decision fields and values are
        // protocol header fields.
        if (mapProtocolFields == null) {
            Map<String, String> map = new HashMap<>();
            map.put("ReestrNumKZ", "ReestrNum");
            map.put("NumberPublic", "NumberPublic");
            map.put("DatePublic", "DatePublic");
            map.put("NumberBasis", "Number");
            map.put("DateBasis", "DatePr");
            mapProtocolFields = map;
        }
        return mapProtocolFields;
    }

    /**
     * Сформировать двузначное значение года из даты
     *
     * @param year - поле типа INT для пересчета полученного двухзначного значения года
     * @param date - поле заголовка протокола, содержащее дату протокола
     * @exception Exception ошибка формирования года
     */
    protected void changeYear(Field year, Field date) throws Exception {
        Date d = date.getDateValue();
        if (d == null) {
            throw new Exception("Нет даты протокола.");
        }

        Calendar calend = new GregorianCalendar();
        calend.setTime(d);
        int val = calend.get(Calendar.YEAR);
        // Only the last two digits are kept, e.g. 2005 -> 5, 2023 -> 23.
        val %= 100;
        // Years ending in 00..09 are written as text so the leading zero survives: 2005 -> "05".
        // Larger values are written as an int: 23.
        if (val < 10) {
            year.setStringValue("0" + val);
        } else {
            year.setIntValue(val);
        }
    }

    /**
     * Сформировать значение реестрового номера документа
     *
     * @param document - модель документа
     * @exception Exception ошибка формирования реестрового номера
     */
    protected void createNumber(Document document) throws Exception {
        Map<String, String> map = new HashMap<>();
        // These four values are passed as parameters to the DemandCounters counter. Year and
        // KomitetCode must already be filled before the number is taken.
        map.put("orgname", document.getAttributes().getOrgOwned());
        map.put("docname", document.getType());
        map.put("year", document.field("Year").getStringValue());
        map.put("committee", document.field("KomitetCode").getStringValue());
        DictionaryValueDefault dvd = new DictionaryValueDefault();
        dvd.setDictionary("DemandCounters");
        dvd.setField("valuedata");
        dvd.setParameters(map);

        String num = dvd.getCounterValue();
        document.field("NumberSerial").setStringValue(num);

        String clientCode = document.field("ClientCode").getStringValue();
        String year = document.field("Year").getStringValue();
        // The serial is read back from the field, so the register number is built from the value
        // as stored.
        num = document.field("NumberSerial").getStringValue();

        // The serial is left-padded with zeros to at least five characters. Longer serials are not
        // cut.
        while (num.length() < 5) {
            num = "0" + num;
        }
        // Example: ClientCode "123", Year "24", serial "42" -> "12324" + "00042" = "1232400042".
        String code = clientCode + year + num;
        document.field("ReestrNum").setStringValue(code);
    }

    /**
     * Получить отображение номеров строк по значению
     *
     * @param table - модель таблицы
     * @param columnNames - массив значений имен столбцов таблицы, по этим данным идет поиск строк
     * @return отображение набора строковых представлений (как кэш) на номера строк
     * @exception Exception ошибка построения отображения
     */
    protected Map<String, List<Integer>> createMap(Table table, String[] columnNames) throws Exception {
        Map<String, List<Integer>> map = new HashMap<>();

        // An empty table yields an empty map. Within a group, row indexes are added in ascending
        // order.
        for (int i = 0; i < table.getCountRows(); i++) {
            TableRow row = table.row(i);
            String key = createKey(row, columnNames);
            List<Integer> list = map.get(key);
            if (list == null) {
                map.put(key, list = new ArrayList<>());
            }
            list.add(i);
        }
        return map;
    }

    /**
     * Получить строковое представление заданных полей строки
     *
     * @param row - модель строки таблицы
     * @param columnNames - массив значений имен столбцов таблицы, по этим данным идет поиск строк
     * @return строковое значение
     * @exception Exception ошибка получения строкового представления
     */
    protected String createKey(TableRow row, String[] columnNames) throws Exception {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < columnNames.length; i++) {
            // Empty cells count as "", so a null cell and an empty string fall into the same
            // group.
            String val = row.cell(columnNames[i]).isNull() ? "" : row.cell(columnNames[i]).getStringValue();
            if (buffer.length() > 0) {
                buffer.append("-");
            }
            // Values are joined with "-", e.g. lot "12" and INN "7707" give "12-7707".
            buffer.append(val);
        }
        return buffer.toString();
    }

    /**
     * Автоматический перерасчет лимита по строкам таблицы
     * для столбцов T_DF_PriceProvider и T_DF_PriceLot
     *
     * @param document - молель документа
     * @exception Exception ошибка перерасчета таблицы
     */
    protected void calcLimit(Document document) throws Exception {
        Table decision = document.table("DecisionFinal");
        Map<String, List<Integer>> map = createMap(decision,
                                                   new String[] {
                                                       "T_DF_NumberLot", "T_DF_INN"});
        // First pass: rows of the same lot and INN share the provider price of the group's first
        // row, with lot prices as factors. The result is written back to the provider price.
        calcLimit(decision, map, "T_DF_PriceProvider", "T_DF_PriceLot", "T_DF_PriceProvider");

        map = createMap(decision,
                        new String[] {
                            "T_DF_NumberLot", "T_DF_YEAR", "T_DF_Budget", "T_DF_ReceiverCode", "T_DF_PRID", "T_DF_OKDPIDNew",
                            "T_DF_NameLot"});
        // Second pass: rows with the same lot attributes share the lot price of the group's first
        // row, with the provider prices from the first pass as factors. Swapping the passes
        // changes the result.
        calcLimit(decision, map, "T_DF_PriceLot", "T_DF_PriceProvider", "T_DF_PriceLot");
    }

    /**
     * Распределить сумму первой строки каждой группы (из двух и более строк) пропорционально
     * значениям столбца-множителя и записать результат в целевой столбец
     *
     * @param table - модель таблицы
     * @param map - группы строк таблицы
     * @param fieldSourceSum - столбец с распределяемой суммой
     * @param fieldSourceFactor - столбец с множителями
     * @param fieldTarget - столбец для результата
     * @exception Exception ошибка перерасчета таблицы
     */
    protected void calcLimit(Table table,
                             Map<String, List<Integer>> map,
                             String fieldSourceSum,
                             String fieldSourceFactor,
                             String fieldTarget) throws Exception {
        RoundSum sum = new RoundSum();
        for (List<Integer> list : map.values()) {
            // Single-row groups keep their values, since there is nothing to split.
            if (list.size() < 2) {
                continue;
            }
            // The first row's value is the amount to split. createMap lists row indexes in
            // ascending order, so this is the topmost row of the group.
            BigDecimal s = table.cell(fieldSourceSum, list.get(0)).getNumValue(0d);
            BigDecimal[] f = createFactor(table, fieldSourceFactor, list);
            sum.setSum(s);
            sum.setFactor(f);
            BigDecimal[] r = sum.getValue();
            // A null result from RoundSum leaves the group's cells unchanged.
            if (r != null) {
                copyItog(table, fieldTarget, list, r);
            }
        }
    }

    /**
     * Автоматический перерасчет источников оплаты по строкам лотов
     *
     * @param document - молель документа
     * @exception Exception ошибка перерасчета таблицы
     */
    protected void calcBudget(Document document) throws Exception {
        Table decision = document.table("DecisionFinal");
        Table payment = document.table("DFPS");

        Map<String, List<Integer>> sumMap = createMap(decision,
                                                      new String[] {
                                                          "T_DF_YEAR", "T_DF_Budget", "PROCNUMBERSYSTEM", "CONSPROCNUMBER"});
        Map<String, List<Integer>> factorMap = createMap(payment,
                                                         new String[] {
                                                             "T_PS_YEAR", "T_PS_Budget", "PROCNUMBERSYSTEM", "CONSPROCNUMBER"});

        RoundSum sumClass = new RoundSum();
        for (Map.Entry<String, List<Integer>> factorEntry : factorMap.entrySet()) {
            String factorKey = factorEntry.getKey();
            List<Integer> factorList = factorEntry.getValue();
            // Payment groups with no lot rows of the same year, budget and procedure keep their
            // current amounts.
            List<Integer> sumList = sumMap.get(factorKey);
            if (sumList == null) {
                continue;
            }
            // The group total of provider prices is spread over the payment rows. Their current
            // amounts act as factors.
            BigDecimal s = calcItog(decision, "T_DF_PriceProvider", sumList);
            BigDecimal[] f = createFactor(payment, "T_PS_SumPay", factorList);
            sumClass.setSum(s);
            sumClass.setFactor(f);
            BigDecimal[] r = sumClass.getValue();
            if (r != null) {
                copyItog(payment, "T_PS_SumPay", factorList, r);
            }
        }
    }

    /**
     * Посчитать в документе суммы цен по столбцам таблиц
     *
     * @param document - модель документа
     * @exception Exception ошибка расчета
     */
    protected void calcItog(Document document) throws Exception {
        Table decision = document.table("DecisionFinal");
        Table payment = document.table("DFPS");
        Map<String, List<Integer>> mapDecision = createMap(decision,
                                                           new String[] {
                                                               "T_DF_Budget"});
        Map<String, List<Integer>> mapPayment = createMap(payment,
                                                          new String[] {
                                                              "T_PS_Budget"});
        // Header totals are blanked first, so a budget code missing from the tables leaves its
        // total empty rather than stale.
        Map<String, String> constClear = new HashMap<>();
        constClear.put("PriceLot", "");
        constClear.put("PriceProvider", "");
        constClear.put("LimitSumOff", "");
        constClear.put("PriceProviderOut", "");
        constClear.put("PricePayment", "");
        constClear.put("PricePaymentOutside", "");
        ToolsOAPI.copyFields(document, constClear);

        for (Map.Entry<String, List<Integer>> ent : mapDecision.entrySet()) {
            String code = ent.getKey();
            List<Integer> list = ent.getValue();
            // Only budget code "0" goes to the budget fields. Any other code, including an empty
            // cell (key ""), writes the off-budget fields.
            boolean isBudget = "0".equals(code);
            BigDecimal s = calcItog(decision, "T_DF_PriceLot", list);
            BigDecimal p = calcItog(decision, "T_DF_PriceProvider", list);
            document.field(isBudget ? "PriceLot" : "LimitSumOff").setNumValue(s);
            document.field(isBudget ? "PriceProvider" : "PriceProviderOut").setNumValue(p);
        }
        for (Map.Entry<String, List<Integer>> ent : mapPayment.entrySet()) {
            String code = ent.getKey();
            List<Integer> list = ent.getValue();
            boolean isBudget = "0".equals(code);
            BigDecimal p = calcItog(payment, "T_PS_SumPay", list);
            document.field(isBudget ? "PricePayment" : "PricePaymentOutside").setNumValue(p);
        }
    }

    /**
     * Посчитать итоговое значение по столбцу таблицы, отобранный по заданным строкам
     *
     * @param table - модель таблицы
     * @param column - имя столбца значений
     * @param list - список строк, дающий набор значений для расчета
     * @return итог по столбцу
     */
    protected BigDecimal calcItog(Table table, String column, List<Integer> list) {
        BigDecimal itog = new BigDecimal(0);
        for (int row : list) {
            // 0 is passed as the fallback value for a cell, and the total starts at zero. An empty
            // list gives 0.
            BigDecimal val = table.cell(column, row).getNumValue(0d);
            itog = itog.add(val);
        }
        return itog;
    }

    /**
     * Выделить из таьлицы набор значений столбца
     *
     * @param table - модель таблицы
     * @param column - имя столбца значений
     * @param list - список строк, дающий набор значений для расчета
     * @return набор значений
     */
    protected BigDecimal[] createFactor(Table table, String column, List<Integer> list) {
        // Values keep the order of the list, so result[i] belongs to row list.get(i). copyItog
        // relies on this to write results back to the same rows.
        BigDecimal[] result = new BigDecimal[list.size()];
        int index = 0;
        for (int row : list) {
            BigDecimal val = table.cell(column, row).getNumValue(0d);
            result[index++] = val;
        }
        return result;
    }

    /**
     * Скопировать набор значений на столбец таблицы по заданным строкам
     *
     * @param table - модель таблицы
     * @param column - имя столбца значений
     * @param list - список строк, дающий набор значений для расчета
     * @param data - данные для копирования
     * @exception Exception ошибка сохранения данных
     */
    protected void copyItog(Table table, String column, List<Integer> list, BigDecimal[] data) throws Exception {
        // data must hold at least list.size() values, or an ArrayIndexOutOfBoundsException is
        // thrown.
        int index = 0;
        for (int row : list) {
            table.cell(column, row).setNumValue(data[index++]);
        }
    }

    /**
     * Сообщить пользователю об исправлении документа
     *
     * @return true - можно исправлять, false - запрет на исправление, потерю данных документа
     */
    protected boolean isModify() {
        // With no rule or action access, the dialog gets no parent component.
        Component parentComponent = getRule() == null || getRule().getActionAccess() == null ? null : getRule().getActionAccess()
                .getParentComponent();

        String title = "Внимание";
        String message = "Итоговое решение было создано ранее." + "Данные будут переписаны." + "Вы согласны?";
        int result = JOptionPane.showConfirmDialog(
                                                   parentComponent, message, title, JOptionPane.YES_NO_OPTION,
                                                   JOptionPane.WARNING_MESSAGE);
        // Closing the dialog without an answer counts as a refusal.
        return result == JOptionPane.YES_OPTION;
    }

    /**
     * Установить связи для нового итогового решения
     *
     * @param itog - модель документа
     * @exception InternalErrorException ошибка установления связи
     */
    protected void makeLinks(Document itog) throws InternalErrorException, Exception {
        if (isFillFromDemand()) {
            // The demand link is made only when filling from a demand. The purchase and protocol
            // links are always made.
            itog.getContent().getLinks().makeLink(getDemand(), "DECISIONFINAL");
        }
        itog.getContent().getLinks().makeLink(getPurchase(), "ISPURCHASEDECISION");
        itog.getContent().getLinks().makeLink(getProtocol(), "PROTOCOLDECISION");
    }

    /**
     * Заполнить строки и оплату в завершении процедуры создания итогового решения на основе протокола
     *
     * @param document - модель итогового решения
     * @param modePlacing - способ размещения [Типовое значение]
     * @exception Exception ошибка заполнения
     */
    protected void fillAfteCreateLots(Document document, String modePlacing) throws Exception {
        Table decisionLots = document.table("DecisionFinal");
        // Order matters. Payment rows must be copied in before calcBudget rescales them. calcLimit
        // must run before calcBudget, which reads the provider prices it writes. calcItog runs
        // last so the header totals reflect the final cell values.
        Table demandPS = isFillFromDemand() ? getDemand().table("DAPS") : getPurchase().table("PurchasePS");
        fillConstant(document, modePlacing, decisionLots);
        fillPayment(document.table("DFPS"), demandPS, decisionLots);
        calcLimit(document);
        calcBudget(document);
        calcItog(document);
    }

    /**
     * Получить из карты закупки или из заявки заказчика значение способа размещения заказа
     *
     * @return строка описания способа размещения заказа
     * @exception Exception ошибка извлечения способа
     */
    protected String getDefaultModePlacing() throws Exception {
        Document document = isFillFromDemand() ? getDemand() : getPurchase();
        return document.field("ModePlacing").getStringValue();
    }

    /**
     * Заполнить автоматически столбец Counter в лотах, ModePlacing, общий счетчик
     *
     * @param document - модель документа
     * @param modePlacing - способ размещения [Типовое значение]
     * @param decisionLots - модель таблицы DecesionFinal
     * @exception Exception ошибка заполнения столбца
     */
    private void fillConstant(Document document, String modePlacing, Table decisionLots) throws Exception {
        int countRows = decisionLots.getCountRows();

        String defaultModePlacing = getDefaultModePlacing();

        for (int i = 0; i < countRows; i++) {
            // The counter is 1-based: row 0 gets 1.
            decisionLots.cell("T_DF_Counter", i).setIntValue(i + 1);
            String code = decisionLots.cell("T_DF_INN", i).getStringValue();
            // Rows without an INN take the mode of the source demand or purchase card. Rows with
            // an INN take the mode passed in.
            String s = code == null || code.length() == 0 ? defaultModePlacing : modePlacing;
            decisionLots.cell("T_DF_ModePlacing", i).setStringValue(s);
        }
        // The header counter equals the number of lot rows.
        document.field("Counter").setIntValue(decisionLots.getCountRows());
    }

    /**
     * Заполнить источники оплаты в итоговом решении по картам
     *
     * @param decisionPayment - модель таблицы источников оплаты итогового решения DFPS
     * @param purchasePayment - модель таблицы источников оплаты заявки заказчика или карты закупки
     * @param decisionLots - модель таблицы итогового решения DecesionFinal
     */
    private void fillPayment(Table decisionPayment, Table purchasePayment, Table decisionLots) throws Exception {
        Map<String, List<Integer>> mapDecision = createMap(decisionLots,
                                                           new String[] {
                                                               "PROCNUMBERSYSTEM", "CONSPROCNUMBER"});
        Map<String, List<Integer>> mapPurchase = createMap(purchasePayment,
                                                           new String[] {
                                                               "PROCNUMBERSYSTEM", "CONSPROCNUMBER"});
        Collection<String> decisionColumns = decisionPayment.getColumns();
        Collection<String> purchaseColumns = purchasePayment.getColumns();
        // Only columns present in both payment tables are copied, each under its own name.
        Collection<String> marketColumns = ToolsOAPI.getIntersection(purchaseColumns, decisionColumns);
        Map<String, String> mapColumns = new HashMap<>();
        for (String column : marketColumns) {
            mapColumns.put(column, column);
        }

        // The payment table is emptied first, so running this again rebuilds it from the source
        // instead of appending to rows already there.
        decisionPayment.setCountRows(0);
        // Keys come from the decision lots and each key is visited once, so several lots sharing a
        // procedure number still copy that procedure's payment rows only once. Payment rows whose
        // key matches no lot are left out.
        for (String key : mapDecision.keySet()) {
            List<Integer> list = mapPurchase.get(key);
            if (list != null) {
                int index = decisionPayment.getCountRows();
                for (int i : list) {
                    decisionPayment.addRow(index);
                    ToolsOAPI.copyFields(decisionPayment.getRow(index), purchasePayment.getRow(i), mapColumns);
                }
            }
        }

    }
}
