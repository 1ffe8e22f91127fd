package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Описание:
 * Класс создает протокол аукциона
 * Из протокола допуска копируются поля шапки
 * Лоты с информацией "1" переносятся в протокол вместе с их поставщиками
 *  Шаг = 5 
 *  Цена = Начальная цена * (1 - Шаг/100) 
 *  Снижение начальной цены: (1 - Цена/Начальная цена)х100 
*/
public class CreateProtocolAuction extends ProtocolProcess {

    private Map<String, String> mapLot;

    private Map<String, String> mapSuppliers;

    private Map<String, String> mapFields;

    /**
     * Точка входа в процесс
     * 
     * @param document
     *            документ-источник
     * @throws Exception
     */
    public void execute(Document document) throws Exception {
        // Both protocols are looked up before filling, because every fill step reads the
        // admittance protocol.
        doBefore(document);
        findProtocolAdmittance(true);
        findProtocolAuction(false);
        findIssue();
        if (protocolAuction == null) {
            createProtocol();
        }
        fill();
        // Links only for a protocol whose id is still 0, so filling again does not duplicate them.
        if (protocolAuction.getId() == 0) {
            makeLinks();
        }
        doAfter(protocolAuction, "Протокол оценки и согласования для аукциона не создан.");
    }

    /**
     * 
     * Проверяет способ размещения в документе На покупку при создании протокола. Допустимые значения
     * MODEPLACING: Аукцион, Аукцион СМП
     */
    @Override
    protected void validateModePlacing() throws Exception {
        Map<String, String> mapMode = new HashMap<String, String>();
        mapMode.put("Аукцион", "аукциона");
        mapMode.put("Аукцион СМП", "аукциона СМП");
        // Only the two auction modes pass; quotations accepted for admittance are rejected here.
        defaultValidateModePlacing(mapMode);
    }

    /**
     * Функция создает связи к заявке и к Документу На покупку
     */
    protected void makeLinks() throws Exception {
        ContainerLinks links = protocolAuction.getContent().getLinks();
        if (isFromDemand()) {
            links.makeLink(demand, "PR_AUCTION");
        }
        links.makeLink(purchase, "PR_AUCTION");
    }

    /**
     * Функция создания документа "Протокола аукциона"
     */
    protected void createProtocol() throws Exception {
        protocolAuction = getRepository().getDocs().makeNewDocument("PR_AUCTION");
    }

    /**
     * Получение доступа к исходной таблице лотов (в протоколе допуска)
     * 
     * @return - исходная таблица лотов
     */
    private Table getSourceTableLot() {
        return protocolAdmittance.getTable("ADMIT_LOT");
    }

    /**
     * Функция получения доступа к таблице лотов
     * 
     * @return - таблица лотов
     */
    protected Table getTargetTableLot() {
        return protocolAuction.getTable("AUCTION_LOT");
    }

    /**
     * Получение доступа к исходной таблице поставщиков (в протоколе допуска)
     * 
     * @return - таблица поставщикв
     */
    private Table getSourceTableSupl() {
        return protocolAdmittance.getTable("ADMIT_SUPPLIER");
    }

    /**
     * Получение доступа к таблице поставщиков (в протоколе аукцион)
     * 
     * @return - таблица поставщикв
     */
    protected Table getTargetTableSupl() {
        return protocolAuction.getTable("AUCTION_SUP");
    }

    protected Table getSourceTableGeneral() {
        return protocolAdmittance.getTable("ADMIT_GENERAL");
    }

    /**
     * Получение доступа к таблице общей информации
     * 
     * @return - таблица общая информация
     */
    private Table getTargetTableGeneral() {
        return protocolAuction.getTable("AUCTION_GENERAL");
    }

    /**
     * Функция заполнения протокола аукциона
     * Описание: 
     * 		Заполняем поля Протокола аукциона 
     * 		Заполняем поля Дата, Адрес, № и Дата публикации, страница из PR_ADMITTANCE 
     * 		Генерация номера для Протокола Аукциона 
     * 		Заполнение таблицы "Лоты" 
     * 		Заполнение таблицы "Поставщики" 
     * 		Заполнение полей "Шаг", "Цена"(Цена = Начальная цена * (1 - Шаг/100)), "Снижение %" 
     * 		Заполнение таблицы Общих критериев из документа Протокола допуска. 
     * 		Заполнение полей из справочника для AUCTION_Protocol 
     */
    protected void fill() throws Exception {
        fillFields(protocolAuction);
        fillFieldsFromAdmittance();
        generateNumber(protocolAuction);
        // Order matters. fillSuppliers may append flagged lots missing after fillLots.
        // fillConstantToLots runs after both, so every lot row, appended ones included, gets STEP
        // and PRICE.
        fillLots();
        fillSuppliers();
        fillConstantToLots();
        fillGeneral();
        fillFromDict(protocolAuction, "AUCTION_Protocol");
    }

    /**
     * Функция заполнения полей на основной закладке
     */
    private void fillFieldsFromAdmittance() throws Exception {
        Map<String, String> mapFields = getMapFields();
        ToolsOAPI.copyFields(protocolAuction, protocolAdmittance, mapFields);
        ToolsOAPI.copyFields(protocolAuction, protocolAdmittance, createMapFieldsOrganizer());
    }

    /**
     * Заполняет таблицу лотов протокола аукциона из основной таблицы лотов
     * 
     * @throws Exception
     */
    protected void fillLots() throws Exception {
        Table primaryTable = getPrimaryTableLot();
        Table protocolTable = getTargetTableLot();
        FillTableLots filler = new FillTableLots();
        filler.fillLots(primaryTable, protocolTable);
    }

    /**
     * Заполняет несколько полей, значение которых В случае аукциона не требует разбора вариантов. Таблица:
     * Лоты Поля: Шаг, Цена, Снижение
     */
    private void fillConstantToLots() throws Exception {
        Table tableLots = getTargetTableLot();
        for (int i = 0; i < tableLots.getCountRows(); i++) {
            // STEP is always overwritten with 5 and must be set first, since changePrice reads it
            // back from the cell.
            tableLots.cell("STEP", i).setIntValue(5);
            changePrice(tableLots.row(i));
        }
    }

    /**
     * Функция заполнения таблицы поставшиков разложенной по лотам
     * 
     * @throws Exception
     */
    private void fillSuppliers() throws Exception {
        // Groups admittance suppliers by NUMBERLOT, only for lots with INFORMATION "1"; a missing
        // NUMBERLOT reads as 0. Flagged lots missing from the auction table are appended.
        Table sourceTableLots = getSourceTableLot();
        Table sourceTableSupl = getSourceTableSupl();
        Table targetTableLots = getTargetTableLot();
        Map<Integer, Collection<TableRow>> mapSuppliersByLot = new HashMap<Integer, Collection<TableRow>>();
        for (int lotIndex = 0; lotIndex < sourceTableLots.getCountRows(); lotIndex++) {
            TableRow lotRow = sourceTableLots.getRow(lotIndex);
            int numberLot = lotRow.getCell("NUMBERLOT").getIntValue(0);
            if (isFilteredLot(lotRow)) {
                int targetIndex = findLotByNumber(targetTableLots, numberLot);
                if (targetIndex < 0) {
                    targetIndex = addLot(targetTableLots, lotRow);
                }
                // Source lot rows with the same NUMBERLOT share one collection.
                Collection<TableRow> suppliers = mapSuppliersByLot.get(numberLot);
                if (suppliers == null) {
                    mapSuppliersByLot.put(numberLot, suppliers = new ArrayList<TableRow>());
                }
                // Only the one index returned is collected. A negative result adds nothing, but
                // the lot still has an entry.
                int indexSupplier = sourceTableLots.findMasterTableRow(sourceTableSupl, lotIndex);
                if (indexSupplier >= 0) {
                    suppliers.add(sourceTableSupl.getRow(indexSupplier));
                }
            }
        }
        // заполняем таблицу поставшиков только для лотов, где
        // кол-во поставшиков в лоте больше 1
        for (Map.Entry<Integer, Collection<TableRow>> entry : mapSuppliersByLot.entrySet()) {
            int numberLot = entry.getKey();
            Collection<TableRow> suppliers = entry.getValue();
            // Lots with one or no supplier get no supplier rows; the lot row itself stays.
            if (suppliers.size() > 1) {
                // Indexes are not kept from the first loop; the lot is present because the first
                // loop appended it if missing.
                int targetIndex = findLotByNumber(targetTableLots, numberLot);
                copySuppliers(suppliers, targetIndex);
            }
        }

    }

    /**
     * Функция предназначена для проверки записи таблицы лотов на признак INFORMATION = "1". 
     * @param sourceRowLot - запись в таблице
     * @return - результат проверки
     */
    private boolean isFilteredLot(TableRow sourceRowLot) throws Exception {
        String value = sourceRowLot.getCell("INFORMATION").getStringValue();
        return ("1".equals(value));
    }

    /**
     * Копируем указанную таблицу поставщиков в заданный лот документа-получателя
     * @param suppliers - таблица поставщиков
     * @param targetIndex - номер строки лота в документе-получателе
     * @throws Exception
     */
    private void copySuppliers(Collection<TableRow> suppliers, int targetIndex) throws Exception {
        Iterator<TableRow> it = suppliers.iterator();
        while (it.hasNext()) {
            TableRow suplRow = it.next();
            copySuppliers(targetIndex, suplRow);
        }
    }

    /**
     * Процедура копирования записи из таблицы поставщиков исходного документа
     * в таблицу поставщиков протокола-получателя
     * @param targetLotIndex - номер лота в таблице лотов
     * @param sourceRow - запись поставщика для копирования
     * @throws Exception
     */
    private void copySuppliers(int targetLotIndex, TableRow sourceRow) throws Exception {
        Table targetTableLots = getTargetTableLot();
        Table targetTableSupl = getTargetTableSupl();
        Table subTableSupl = targetTableSupl.getSubTable(targetTableLots, targetLotIndex);
        String sourceINN = sourceRow.getCell("INN").getStringValue();
        // Suppliers are matched by INN within the lot, so a rerun updates rows instead of adding
        // them, and two source rows with one INN share a target row.
        int index = findSupplierByINN(subTableSupl, sourceINN);
        if (index < 0) {
            index = addSupplier(subTableSupl);
        }
        updateSupplier(subTableSupl.getRow(index), sourceRow);
    }

    /**
     * Добавляет новую запись в таблицу поставщиков.
     * @param table - таблица поставщиков
     * @return - НОМЕР добавественной записи
     */
    private int addSupplier(Table table) throws Exception {
        // Appends at the end; the row count before adding is the new row's index.
        int index = table.getCountRows();
        table.addRow(index);
        return index;
    }

    /**
     * Заполняет записи таблицы поставщиков значениями полей исходной таблицы
     * @param targetRow - запись таблицы-получателя
     * @param sourceRow - запись таблицы-источника
     * @throws Exception
     */
    private void updateSupplier(TableRow targetRow, TableRow sourceRow) throws Exception {
        ToolsOAPI.copyFields(targetRow, sourceRow, getMapSuppliers());
    }

    /**
     * Добавлет новую запись в таблицу Лотов.
     * 
     * @param tableLot
     *            - таблица лотов
     * @param rowLot
     *            - строка с лотом
     * @return - номер добавленной записи
     */
    private int addLot(Table tableLot, TableRow rowLot) throws Exception {
        // Same append rule as addSupplier; NUMBERLOT, NAMELOT and LIMIT are copied into the new
        // row.
        int index = tableLot.getCountRows();
        tableLot.addRow(index);
        ToolsOAPI.copyFields(tableLot.getRow(index), rowLot, getMapLot());
        return index;
    }

    /**
     * Функция копирования строк таблицы Общие из документа Протокола допуска
     * 
     * @throws Exception
     */
    protected void fillGeneral() throws Exception {
        // Copied only when isHaveGeneral is true; otherwise AUCTION_GENERAL is left untouched.
        if (isHaveGeneral()) {
            ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
        }
    }

    /**
     * Функция создания списка полей из протокола допуска
     * 
     * @return - Список идентификаторов
     */
    private Map<String, String> getMapFields() {
        // Built once and reused for the instance's lifetime.
        if (mapFields == null) {
            mapFields = new HashMap<String, String>();
            mapFields.put("DatePr", "DateRating");
            mapFields.put("Address", "AddressRating");
            mapFields.put("NumberPublic", "NumberPublic");
            mapFields.put("DatePublic", "DatePublic");
            mapFields.put("PagePublic", "PagePublic");
        }
        return mapFields;
    }

    /**
     * Функция создания списка полей таблицы Лоты из протокола допуска
     * 
     * @return - Список идентификаторов
     */
    private Map<String, String> getMapLot() {
        if (mapLot == null) {
            mapLot = new HashMap<String, String>();
            mapLot.put("NUMBERLOT", "NUMBERLOT");
            mapLot.put("NAMELOT", "NAMELOT");
            mapLot.put("LIMIT", "LIMIT");
        }
        return mapLot;
    }

    /**
     * Функция создания списка полей таблицы Поставщики из протокола допуска
     * 
     * @return - Список идентификаторов
     */
    private Map<String, String> getMapSuppliers() {
        if (mapSuppliers == null) {
            mapSuppliers = new HashMap<String, String>();
            mapSuppliers.put("INN", "INN");
            mapSuppliers.put("KPP", "KPP");
            mapSuppliers.put("PROPERTY_KIND", "PROPERTY_KIND");
            mapSuppliers.put("SUPPLIER", "SUPPLIER");
            mapSuppliers.put("REALADDRESS", "REALADDRESS");
            mapSuppliers.put("POSTADDRESS", "POSTADDRESS");
            mapSuppliers.put("PASSPORT", "PASSPORT");
            mapSuppliers.put("PHONE", "PHONE");
            mapSuppliers.put("EMAIL", "EMAIL");
            mapSuppliers.put("PREFERENCE", "PREFERENCE");
            // NUMBER_SUP pairs with NUMBER_ROW, the rank column CalcScore writes.
            mapSuppliers.put("NUMBER_SUP", "NUMBER_ROW");
        }
        return mapSuppliers;
    }

    /**
     * Функция расчета поля цен
     * Описание:
     * 	Находим значение шага
     * 	Находим значение начальной цены
     * 	Если найденные значения больше нуля, заполняем значение цены и значение процента снижения
     */
    private void changePrice(TableRow rowLot) throws Exception {
        // A missing STEP or LIMIT reads as 0. Unless both are positive, PRICE and REDUCTION are
        // left unchanged.
        BigDecimal percent = rowLot.cell("STEP").getNumValue(0.0);
        BigDecimal price = rowLot.cell("LIMIT").getNumValue(0.0);
        BigDecimal zero = new BigDecimal(0);
        if (percent.compareTo(zero) > 0 && price.compareTo(zero) > 0) {
            BigDecimal costs = calcCosts(price, percent);
            BigDecimal reduction = calcCuttingOfProductionCosts(costs, price);
            rowLot.cell("PRICE").setNumValue(costs);
            rowLot.cell("REDUCTION").setNumValue(reduction);
        }
    }

    /**
     * Функция расчета Цены
     * Цена = Начальная цена * (1 - Шаг/100) 
     * @param price - начальная цена
     * @param percent - шаг в процентах
     */
    private BigDecimal calcCosts(BigDecimal price, BigDecimal percent) {
        BigDecimal hundred = new BigDecimal(100);
        // Multiplies before dividing, keeping 2 decimals with half-even rounding. Example: 1234.56
        // at step 5 gives 117283.20 / 100 = 1172.832, stored as 1172.83.
        return price.multiply(hundred.subtract(percent)).divide(hundred, 2, BigDecimal.ROUND_HALF_EVEN);
    }

    /**
     * Функция расчета процента снижения
     * Снижение начальной цены: (1 - Цена/Начальная цена)х100
     * @param newCosts - Новая цена
     * @param startCosts - Начальная цена
     * @return - процент снижения
     */
    private BigDecimal calcCuttingOfProductionCosts(BigDecimal newCosts, BigDecimal startCosts) {
        BigDecimal zero = new BigDecimal(0);
        BigDecimal hundred = new BigDecimal(100);
        BigDecimal percent = null;
        if (startCosts.compareTo(zero) != 0) {
            // The ratio is rounded to 2 decimals before subtracting. Example: 1172.83 * 100 /
            // 1234.56 = 94.9998, rounded to 95.00, giving a reduction of 5.00. A zero start price
            // yields 0 rather than a division error.
            percent = hundred.subtract(newCosts.multiply(hundred).divide(startCosts, 2, BigDecimal.ROUND_HALF_EVEN));
        }else{
            percent = zero;
        }
        return percent;
    }

}
