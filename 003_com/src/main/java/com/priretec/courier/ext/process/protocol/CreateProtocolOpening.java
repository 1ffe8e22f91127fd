package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Процесс <i>Создание протокола вскрытия</i>.
 */
public class CreateProtocolOpening extends ProtocolProcess {

    public void execute(Document document) throws Exception {
        initDocument(document);
        // Для аукционов вместо протокола вскрытия формируется протокол допуска.
        if (!isAuction() && !isSpecQuotation() && !isAuctionSMP()) {
            executeOpening(document);
        } else {
            executeAuction(document);
        }
    }

    /**
     * Выполнить формирование протокола вскрытия.
     */
    public void executeOpening(Document document) throws Exception {
        doBefore(document);
        findProtocolOpening(false);
        this.findIssue();
        if (protocolOpening == null) {
            createProtocol();
        }
        fill();
        // Links are made only for a newly created, not yet stored protocol, so a rerun does not
        // link again.
        if (protocolOpening.getId() == 0) {
            makeLinks();
        }
        doAfter(protocolOpening, "Протокол вскрытия не создан.");
    }

    /**
     * Выполнить формирование протокола допущения для аукциона.
     */
    public void executeAuction(Document document) throws Exception{
        // Runs with this process's repository and rule, so the admittance protocol is created in
        // the same context.
        CreateProtocolAdmittance process = new CreateProtocolAdmittance();
        process.setRepository(getRepository());
        process.setRule(getRule());
        process.execute(document);
    }

    /**
     * Создать протокол вскрытия.
     */
    protected void createProtocol() throws Exception {
        protocolOpening = getRepository().getDocs().makeNewDocument("PR_OPENING");
    }

    /**
     * Заполнить таблицы и реквизиты протокола.
     */
    private void fill() throws Exception {
        fillFields(protocolOpening);
        generateNumber(protocolOpening);
        fillGeneral();
        fillTablesFromIssues();
        fillFromDict(protocolOpening, "Protocol1");
    }

    /**
     * Заполнить основные реквизиты протокола, в том числе значениями из
     * закупки.
     *
     * @param protocol заполняемый протокол.
     */
    @Override
    protected void fillFields(Document protocol) throws Exception {
        super.fillFields(protocol);
        // Runs after the base fill, so within this method the purchase values are written last.
        ToolsOAPI.copyFields(protocol, purchase, createMapFieldsFromPurchase());
    }

    /**
     * Создать отображение полей, которые копируются из закупки в протокол
     * вскрытия.
     *
     * @return отображение полей, которые копируются из закупки в протокол
     * вскрытия.
     */
    protected Map<String, String> createMapFieldsFromPurchase() {
        // Each key is a protocol field and each value is the purchase field it comes from. Address
        // and AddressCons both take AddressOpening.
        Map<String, String> fields = new HashMap<>(1, 1);
        fields.put("DateCons", "DateCons");
        fields.put("DatePr", "DateOpening");
        fields.put("Address", "AddressOpening");
        fields.put("AddressCons", "AddressOpening");
        return fields;
    }

    /**
     * Заполнить реквизиты значениями, которые можно скопировать из
     * потребности, в том числе сведениями об организаторе.
     *
     * @param protocol заполняемый протокол.
     */
    @Override
    protected void fillFieldsFromDemand(Document protocol) throws Exception {
        super.fillFieldsFromDemand(protocol);
        ToolsOAPI.copyFields(protocol, demand, createMapFieldsOrganizer());
    }

    /**
     * Заполнить реквизиты значениями, которые можно скопировать из закупки.
     *
     * @param protocol заполняемый протокол.
     */
    @Override
    protected void fillFieldsFromPurchase(Document protocol) throws Exception {
        super.fillFieldsFromPurchase(protocol);
        ToolsOAPI.copyFields(protocol, purchase, createMapFieldsOrganizer());
    }

    /**
     * Создать связи с документами, от которых зависит протокол.
     */
    protected void makeLinks() throws Exception {
        ContainerLinks links = protocolOpening.getContent().getLinks();
        if (isFromDemand()) {
            links.makeLink(demand, "PR_OPENING");
        }
        links.makeLink(purchase, "PR_OPENING");
    }

    /**
     * Получить таблицу участников протокола открисия.
     *
     * @return таблица участников протокола открисия.
     */
    protected Table getTableSupl() {
        return protocolOpening.getTable("OPENING_SUPPLIER");
    }

    /**
     * Получить таблицу заявок участников.
     *
     * @return таблица заявок участников.
     */
    private Table getTableIssue() {
        return docissue.table("DOCISSUE");
    }

    /**
     * Получить таблицу прочей инофрмации источника протокола.
     *
     * @return таблица прочей инофрмации источника протокола.
     */
    private Table getSourceTableGeneral() {
        // The general table is copied from the demand when the purchase came from one, otherwise
        // from the purchase.
        return (isFromDemand())
                ? demand.getTable("DA_GENERAL")
                : purchase.getTable("PC_GENERAL");
    }

    /**
     * Получить таблицу прочей информации протокола.
     *
     * @return таблица прочей информации протокола.
     */
    protected Table getTargetTableGeneral() {
        return protocolOpening.getTable("OPENING_GENERAL");
    }

    /**
     * Заполнение таблицы поставщиков по заявкам.
     */
    protected void fillTablesFromIssues() throws Exception {
        // Without an issue document, the supplier table is left as it is.
        if (docissue == null) {
            return;
        }
        Table tableSupl = getTableSupl();
        Table tableIssue = getTableIssue();
        // An already filled supplier table is never rebuilt, so rows from an earlier run are kept.
        if (tableSupl.getCountRows() > 0) {
            return;
        }
        Set<String> setSuppliers = new HashSet<>();
        Map<String, String> mapIssueToSupplier = new HashMap<>();
        mapIssueToSupplier.put("INN", "INN");
        mapIssueToSupplier.put("PROPERTY_KIND", "PROPERTY_KIND");
        mapIssueToSupplier.put("SUPPLIER", "SUPPLIER");
        mapIssueToSupplier.put("REALADDRESS", "REALADDRESS");
        mapIssueToSupplier.put("POSTADDRESS", "POSTADDRESS");
        mapIssueToSupplier.put("PASSPORT", "PASSPORT");
        mapIssueToSupplier.put("PHONE", "PHONE");
        mapIssueToSupplier.put("PREFERENCE", "PREFERENCE");
        for (int indexIssue = 0; indexIssue < tableIssue.getCountRows(); indexIssue++) {
            TableRow rowIssue = tableIssue.getRow(indexIssue);
            String supplier = rowIssue.getCell("SUPPLIER").getStringValue();
            // Suppliers are deduplicated by the SUPPLIER value, not by INN. Only the first issue
            // of each supplier is copied. Issues with an empty supplier value collapse into one
            // row.
            if (!setSuppliers.contains(supplier)) {
                setSuppliers.add(supplier);
                // FILTER and NUMBER_ROW both get the 1-based position. The second distinct
                // supplier gets 2 in each.
                int indexSupplier = tableSupl.getCountRows() + 1;
                tableSupl.setCountRows(indexSupplier);
                TableRow rowSupplier = tableSupl.getRow(indexSupplier-1);
                rowSupplier.getCell("FILTER").setIntValue(indexSupplier); 
                rowSupplier.getCell("NUMBER_ROW").setIntValue(indexSupplier); 
                ToolsOAPI.copyFields(rowSupplier, rowIssue, mapIssueToSupplier);
            }
        }
    }

    /**
     * Заполнить общую таблицу.
     */
    protected void fillGeneral() throws Exception {
        if (isHaveGeneral()) {
            ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
        }
    }
}
