package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Процесс <i>Создание протокола рассмотрения</i>. 
 */
public class CreateProtocolConsideration extends ProtocolProcess {

    /**
     * Отображение колонок лота поставщика на позицию лота.
     */
    private Map<String, String> mapLotSupplier;
    /**
     * Отображение колонок поставщика на поставщика лота.
     */
    private Map<String, String> mapSupplier;
    /**
     * Отображение колонок позиции лота на лот.
     */
    private Map<String, String> mapLot;
    /**
     * Перечень колонок табоицы с результатми рассмотрения.
     */
    private Collection<String> scopeColumns;

    /**
     * Выполнить создание протокола на документе <code>document</code>.
     *
     * @param document документ, на котором выполняется протолол.
     */
    public void execute(Document document) throws Exception {
        // Order matters: the opening protocol must be found before fill() runs, because every
        // source table and the opening fields are read from it.
        doBefore(document);
        findProtocolOpening(true);
        // The session protocols are looked up once here; findProtocolSession() later prefers the
        // third one over the second.
        protocolSession2 = ToolsOAPI.getLinkDocument(purchase, "PR_SESSION2", "PR_SESSION");
        protocolSession3 = ToolsOAPI.getLinkDocument(purchase, "PR_SESSION3", "PR_SESSION");
        // A protocol found here is refilled rather than replaced; createProtocol() runs only when
        // none exists.
        findProtocolConsideration(false);
        findIssue();
        if (protocolConsideration == null) {
            createProtocol();
        }
        fill();
        // An id of 0 marks a document created in this run and not yet stored. Links are made only
        // then, so rerunning on an existing protocol adds no second set of links.
        if (protocolConsideration.getId() == 0) {
            makeLinks();
        }
        doAfter(protocolConsideration, "Протокол рассмотрения не создан.");
    }

    /**
     * Создать протокол рассмотрения.
     */
    private void createProtocol() throws Exception {
        protocolConsideration = getRepository().getDocs().makeNewDocument("PR_CONSIDERATION");
    }

    /**
     * Заполнить реквизиты, таблицы и копии из справочников..
     */
    private void fill() throws Exception {
        // Steps run in order. Lots are filled before suppliers because supplier rows are sub-rows
        // of lot rows. Scores come after suppliers because they are sub-rows of supplier rows.
        // Dictionary values are applied last.
        fillFields(protocolConsideration);
        generateNumber(protocolConsideration);
        fillFieldsFromOpening(protocolConsideration);
        fillLots();
        fillSuppliers();
        fillScore();
        fillGeneral();
        fillFromDict(protocolConsideration, "Protocol2");
    }

    /**
     * Создать связи с документами, от которых зависит протокол.
     */
    private void makeLinks() throws Exception {
        ContainerLinks links = protocolConsideration.getContent().getLinks();
        if (isFromDemand()) {
            links.makeLink(demand, "PR_CONSIDERATION");
        }
        links.makeLink(purchase, "PR_CONSIDERATION");
    }

    /**
     * Получить таблицу лотов выходного протокола.
     *
     * @return таблица лотов выходного протокола.
     */
    private Table getTargetTableLot() {
        return protocolConsideration.getTable("CONS_LOT");
    }

    /**
     * Получить таблицу лотов входного протокола.
     *
     * @return таблица лотов входного протокола.
     */
    private Table getSourceTableLot() {
        return protocolOpening.getTable("OPENING_LOT");
    }

    /**
     * Получить таблицу поставщиков выходного протокола.
     *
     * @return таблица поставщиков выходного протокола.
     */
    private Table getTargetTableSupl() {
        return protocolConsideration.getTable("CONS_SUPPLIER");
    }

    /**
     * Получить таблицу поставщиков входного протокола.
     *
     * @return таблица поставщиков входного протокола.
     */
    private Table getSourceTableSupl() {
        return protocolOpening.getTable("OPENING_SUPPLIER");
    }

    /**
     * Получить таблицу прочей информации входного протокола.
     *
     * @return таблица прочей информации входного протокола.
     */
    private Table getSourceTableGeneral() {
        // "OPENING_GENERAL" - таблица прочей инфы входного протокола. 
        return protocolOpening.getTable("OPENING_GENERAL");
    }

    /**
     * Получить таблицу прочей информации выходного протокола.
     *
     * @return таблица прочей информации выходного протокола.
     */
    private Table getTargetTableGeneral() {
        // "CONS_GENERAL" - таблица прочей информации выходного протокола.
        return protocolConsideration.getTable("CONS_GENERAL");
    }

    /**
     * Получить таблицу составляющих оценки поставщика для лота выходного
     * протокола.
     *
     * @return таблица составляющих оценки поставщика для лота выходного
     * протокола.
     */
    private Table getTargetTableScore() {
        return protocolConsideration.getTable("CONS_SCORE");
    }

    /**
     * Получить таблицу составляющих оценки поставщика для лота входного
     * протокола.
     *
     * @return таблица составляющих оценки поставщика для лота входного
     * протокола.
     */
    private Table getSourceTableScore() {
        return protocolOpening.getTable("OPENING_SCORE");
    }

    /**
     * Получить отображение колонок лота для поставщика на позицию лота для
     * поставщика.
     *
     * @return отображение колонок лота для поставщика на позицию лота для
     * поставщика.
     */
    private Map<String, String> getMapLotSupplier() {
        // Built on first use and kept for the life of this instance. Each key is a column of the
        // target row and each value is the source column it is filled from.
        if (mapLotSupplier == null) {
            mapLotSupplier = new HashMap<>();
            mapLotSupplier.put("PRICEOFFER", "PRICEOFFER");
            mapLotSupplier.put("VOLUME", "VOLUME_S");
            mapLotSupplier.put("CODEMEAS", "CODEMEAS_S");
            mapLotSupplier.put("CRITERIONVALUE", "CRITERIONVALUE");
        }
        return mapLotSupplier;
    }

    /**
     * Получить отображение колонок поставщика на поставщика лота.
     *
     * @return отображение колонок поставщика на поставщика лота.
     */
    private Map<String, String> getMapSupplier() {
        if (mapSupplier == null) {
            mapSupplier = new HashMap<>();
            mapSupplier.put("INN", "INN");
            mapSupplier.put("KPP", "KPP");
            mapSupplier.put("PROPERTY_KIND", "PROPERTY_KIND");
            mapSupplier.put("SUPPLIER", "SUPPLIER");
            mapSupplier.put("REALADDRESS", "REALADDRESS");
            mapSupplier.put("POSTADDRESS", "POSTADDRESS");
            mapSupplier.put("PASSPORT", "PASSPORT");
            mapSupplier.put("PHONE", "PHONE");
            mapSupplier.put("EMAIL", "EMAIL");
            mapSupplier.put("PREFERENCE", "PREFERENCE");
        }
        return mapSupplier;
    }

    /**
     * Получить отображение колонок позиции лота для поставщика на колонки лота.
     *
     * @return отображение колонок позиции лота для поставщика на колонки лота.
     */
    private Map<String, String> getMapLot() {
        // LIMIT of the protocol lot is taken from the supplier's PRICEOFFER. When a lot is added
        // for the first time, its limit is therefore the first offer met for that lot.
        if (mapLot == null) {
            mapLot = new HashMap<>();
            mapLot.put("NUMBERLOT", "NUMBERLOT");
            mapLot.put("NAMELOT", "NAMELOT");
            mapLot.put("LIMIT", "PRICEOFFER");
            mapLot.put("VOLUME", "VOLUME_S");
            mapLot.put("CODEMEAS", "CODEMEAS_S");
        }
        return mapLot;
    }

    /**
     * Параметры протокола открытия копируются в реквизиты протокола результатов
     * рассмотрения.
     *
     * @param protocol протокол рассмотрения.
     */
    private void fillFieldsFromOpening(Document protocol) throws Exception {
        // Each key is a field of this protocol and each value is the opening protocol field it
        // comes from. Address and AddressRating are both filled from AddressCons. DatePr takes the
        // opening's DateCons, and DateOpening takes the opening's DatePr.
        Map<String, String> map = new HashMap<>();
        map.put("DatePr", "DateCons");
        map.put("DateOpening", "DatePr");
        map.put("Address", "AddressCons");
        map.put("AddressRating", "AddressCons");
        ToolsOAPI.copyFields(protocol, protocolOpening, map);
        ToolsOAPI.copyFields(protocol, protocolOpening, createMapFieldsOrganizer());
    }

    /**
     * Скопировать таблицу прочей информации из протокола вскрытия, если она
     * есть.
     */
    private void fillGeneral() throws Exception {
        if (isHaveGeneral()) {
            ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
        }
    }

    /**
     * Заполнить лоты в таблице лотов протокола.
     */
    protected void fillLots() throws Exception {
        Table primaryTable = getPrimaryTableLot();
        Table protocolTable = getTargetTableLot();
        FillTableLots filler = new FillTableLots();
        filler.fillLots(primaryTable, protocolTable);
    }

    /**
     * Заполнить таблицу информации о поставщиках и их товарных предложениях.
     */
    private void fillSuppliers() throws Exception {
        Table sourceTableSupl = getSourceTableSupl();
        Table sourceTableLots = getSourceTableLot();
        Table targetTableLots = getTargetTableLot();
        // Walks opening suppliers, then each supplier's lot positions. Protocol lots are built on
        // the fly, so a lot appears only if some supplier that is not ignored offered on it.
        for (int supplierIndex = 0; supplierIndex < sourceTableSupl.getCountRows(); supplierIndex++) {
            TableRow supplierRow = sourceTableSupl.getRow(supplierIndex);
            if (isIgnoreSupplier(supplierRow)) {
                continue;
            }
            Table subLots = sourceTableLots.getSubTable(sourceTableSupl, supplierIndex);
            for (int lotIndex = 0; lotIndex < subLots.getCountRows(); lotIndex++) {
                TableRow lotRow = subLots.getRow(lotIndex);
                Cell cell = lotRow.getCell("NUMBERLOT");
                boolean manyDemands = lotRow.getCell("MANYDEMANDS").getBoolValue();
                // Positions with no lot number, or flagged MANYDEMANDS, are skipped for this
                // supplier.
                if (!cell.isNull() && !manyDemands) {
                    // Lots are matched by number, not by row position. A supplier offering on lot
                    // 5 joins the existing lot 5 row, or adds a new row if there is none yet.
                    int targetLotIndex = findLotByNumber(targetTableLots, cell.getIntValue());
                    if (targetLotIndex < 0) {
                        targetLotIndex = addLot(targetTableLots, lotRow);
                    }
                    Table subSupplier = getTargetTableSupl().getSubTable(targetTableLots, targetLotIndex);
                    copySupplier(subSupplier, supplierRow, lotRow);
                }
            }
        }
    }

    /**
     * Проверить стоит ли игнорировать поставщика при форировании протокола
     * рассмотрения.
     *
     * @param supplierRow строка таблицы поставщиков.
     * @return результат проверки.
     */
    private boolean isIgnoreSupplier(TableRow supplierRow) throws Exception {
        Cell cell = supplierRow.cell("STATUS");
        String status = cell.getStringValue();
        // The status must equal the literal "опоздание", ignoring case. A null status never
        // excludes a supplier.
        return !cell.isNull() && "опоздание".equalsIgnoreCase(status);
    }

    /**
     * Добавить информацию о лоте в таблицу лотов протокола.
     *
     * @param tableLot таблица лотов протокола.
     * @param rowLot строка таблицы позиций по лоту.
     * @return номер строки в таблице лотов.
     */
    private int addLot(Table tableLot, TableRow rowLot) throws Exception {
        int index = tableLot.getCountRows();
        tableLot.addRow(index);
        ToolsOAPI.copyFields(tableLot.getRow(index), rowLot, getMapLot());
        return index;
    }

    /**
     * Копировать значения реквизитов из строки таблицы поставщиков протокола
     * открытия и позиции лота по поставщику в таблицу поставщиков выходного
     * протокола. При этом определяется строка для поставщика.
     *
     * @param supplierTable таблица поставщиков по лоту выходного протокола.
     * @param supplierRow строка таблицы поставщиков входного протокола.
     * @param lotRow позиция лота по поставщику.
     */
    private void copySupplier(Table supplierTable, TableRow supplierRow, TableRow lotRow) throws Exception {
        String inn = supplierRow.getCell("INN").getStringValue();
        // Suppliers under one lot are keyed by INN. A second position with the same INN for the
        // same lot updates the existing row instead of adding one.
        int index = findSupplierByINN(supplierTable, inn);
        if (index < 0) {
            index = addSupplier(supplierTable);
        }
        updateSupplier(supplierTable.getRow(index), supplierRow, lotRow);
    }
    
    /**
     * Добавить строку поставщика в таблицу поставщиков по лоту.
     *
     * @param supplierTable таблица поставщиков по лоту.
     * @return номер строки в таблице поставщиков по лоту.
     */
    private int addSupplier(Table supplierTable) throws Exception {
        int index = supplierTable.getCountRows();
        supplierTable.addRow(index);
        TableRow targetRow = supplierTable.getRow(index);
        // Row numbers are 1-based. The third supplier row under a lot gets NUMBER_ROW 3.
        targetRow.getCell("NUMBER_ROW").setIntValue(index + 1);
        return index;
    }

    /**
     * Проверить признак допущения конкретного участника с учетом сведений об
     * ошибках протокола отборочной сессии.
     *
     * @param protocolSession протокол отборочной сессии.
     * @param filter значение FILTER участника в таблице SESSION_SUPPLIER
     * протокола сессии.
     * @return результат проверки.
     */
    boolean suplierIsGood(Document protocolSession, int filter) {
        // Таблицы ошибок.
        Table tableErrors = protocolSession.getTable("SESSION_ERRORS");
        // Any error row whose FILTER equals the participant's FILTER means the participant is not
        // admitted. With no error rows, every participant passes.
        for(int i = 0; i < tableErrors.getCountRows(); i++){
            Cell cell = tableErrors.getCell("FILTER", i);
            int errFilter = cell.getIntValue(0);
            if (errFilter == filter) {
                return false;
            }
        }
        return true;
    }

    /**
     * Обновить информацию о поставщике в таблице поставщиков по лоту. В т.ч.
     * признак допуска из протокола отборочной сессии.
     *
     * @param targetRow строка таблицы поставщиков в протоколе рассмотрения.
     * @param supplierRow строка таблицы поставщиков в протоколе вскрытия.
     * @param lotRow позиция лота по поставщику в протоколе вскрытия.
     */
    private void updateSupplier(TableRow targetRow, TableRow supplierRow, TableRow lotRow) throws Exception {
        ToolsOAPI.copyFields(targetRow, supplierRow, getMapSupplier());
        ToolsOAPI.copyFields(targetRow, lotRow, getMapLotSupplier());
        // ADMITTED is set only when a session protocol exists. Without one, the cell keeps
        // whatever value it already had.
        Document protocolSession = findProtocolSession();
        if (protocolSession != null) {
            Table supplierTable = protocolSession.getTable("SESSION_SUPPLIER");
            String inn = supplierRow.getCell("INN").getStringValue();
            int index = findSupplierByINN(supplierTable, inn);
            if (index >= 0) {
                int filter = supplierTable.getRow(index).getCell("FILTER").getIntValue();
                targetRow.cell("ADMITTED").setBoolValue(suplierIsGood(protocolSession, filter));
            }
        }
    }
    
    /**
     * Получить протокол отборочной сессии: третьей, а если его нет - второй.
     * 
     * @return протокол отборочной сессии или <code>null</code>, если 
     *  протокол не найден.
     */
    private Document findProtocolSession() {
        // The third session wins whenever present. Null is returned only when neither session
        // protocol was found.
        return protocolSession3 != null 
            ? protocolSession3 
            : protocolSession2 != null 
                ? protocolSession2 : null;
    }

    /**
     * Заполнить таблицу составляющих оценки для конкретного поставщика по
     * лоту.
     */
    private void fillScore() throws Exception {
        // Protocol layouts without a score table skip this step entirely.
        if (!isHaveTableByName(protocolConsideration, "CONS_SCORE")){
            return;
        }
        Table tableLot = getTargetTableLot();
        Table tableSupplier = getTargetTableSupl();
        Table tableScore = getTargetTableScore();
        for (int indexLot = 0; indexLot < tableLot.getCountRows(); indexLot++) {
            // Each target lot and supplier pair is matched back to the source by lot number and
            // INN, because row positions differ between the two protocols.
            int numberLot = tableLot.cell("NUMBERLOT", indexLot).getIntValue(0);
            Table subTableSupplier = tableSupplier.getSubTable(tableLot, indexLot);
            for (int indexSupplier = 0; indexSupplier < subTableSupplier.getCountRows(); indexSupplier++) {
                String inn = subTableSupplier.cell("INN", indexSupplier).getStringValue();
                copyScore(tableScore.getSubTable(subTableSupplier, indexSupplier), numberLot, inn);
            }
        }
    }

    /**
     * Копировать составляющие оценки в стрлке таблицы заивсимости оценки от
     * лота и поставщика входного протокола.
     *
     * @param targetTableScore таблица выходного протокола.
     * @param numberLot номер лота.
     * @param inn ИНН поставщика.
     */
    private void copyScore(Table targetTableScore, int numberLot, String inn) throws Exception {
        Table tableSupplier = getSourceTableSupl();
        Table tableLot = getSourceTableLot();
        Table tableScore = getSourceTableScore();
        for (int indexSupplier = 0; indexSupplier < tableSupplier.getCountRows(); indexSupplier++) {
            String sourceINN = tableSupplier.cell("INN", indexSupplier).getStringValue();
            // Source suppliers with a null INN never match.
            if (sourceINN != null && sourceINN.equals(inn)) {
                Table subTableLot = tableLot.getSubTable(tableSupplier, indexSupplier);
                for (int indexLot = 0; indexLot < subTableLot.getCountRows(); indexLot++) {
                    int sourceLot = subTableLot.cell("NUMBERLOT", indexLot).getIntValue(0);
                    if (sourceLot == numberLot) {
                        copyScore(targetTableScore, tableScore.getSubTable(subTableLot, indexLot));
                    }
                }
            }
        }
    }

    /**
     * Копировать колонки перечня, которые есть во входной таблице.
     *
     * @param targetScore выходная таблица.
     * @param sourceScore входная таблица.
     */
    private void copyScore(Table targetScore, Table sourceScore) throws Exception {
        Collection<String> scopeColumns = getScopeColumns();
        // Only listed columns that the source score table actually has are copied, so a source
        // lacking some columns still copies the rest.
        scopeColumns = ToolsOAPI.getIntersection(sourceScore.getColumns(), scopeColumns);
        ToolsOAPI.copyTable(targetScore, sourceScore, scopeColumns);
    }

    /**
     * Получить перечень копируемых колонок в виде экземпляра класса
     * <code>Collection</code>.
     *
     * @return перечень копируемых колонок в виде экземпляра класса
     * <code>Collection</code>.
     */
    private Collection<String> getScopeColumns() {
        // Built once per instance. The order of this list is the order passed to the intersection.
        if (scopeColumns == null) {
            scopeColumns = new ArrayList<>();
            scopeColumns.add("MAINNUMBER");
            scopeColumns.add("SUBNUMBER");
            scopeColumns.add("CRNAME");
            scopeColumns.add("CRMEASURE");
            scopeColumns.add("CRMINVALUE");
            scopeColumns.add("CRMAXVALUE");
            scopeColumns.add("CRWEIGHT");
            scopeColumns.add("SCOREMETHOD");
            scopeColumns.add("OFFERVALUE");
            scopeColumns.add("BORDERVALUE");
            scopeColumns.add("BESTVALUE");
            scopeColumns.add("CRNUMBER");
            scopeColumns.add("BESTOFFER");
        }
        return scopeColumns;
    }
}
