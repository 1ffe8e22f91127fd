/*
 * Builds the rating protocol for quotation requests by running the parent's default sequence with
 * its own steps. No opening or consideration protocol is looked up. Supplier rows come from the
 * purchase's CONTEST child documents. Header fields and general rows come from the purchase or
 * demand. Each contest claim is merged into the lot with the same number, adding missing lots and
 * one supplier row per INN under that lot's sub-table.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Создает заполняет протокол запроса котировок.
 */

class CreateProtocolQuotation extends CreateProtocolRaiting {

    /**
     * Calls executeDefault directly and skips the parent's mode dispatch in execute. That
     * dispatch, in quotation mode, would create another instance of this class and call execute on
     * it again.
     */
    @Override
    public void execute(Document document) throws Exception {
        executeDefault(document);
    }

    /**
     * Only an existing rating protocol is searched for. The consideration protocol that the
     * parent's supplier and score steps read is never found here, so fill below leaves those steps
     * out.
     */
    @Override
    protected void findProtocols() throws Exception {
        findProtocolRaiting(false);
    }

    @Override
    protected void validateModePlacing() throws Exception {
        validateModePlacing("Запрос котировок", "запроса котировок");
    }

    /**
     * Lots are filled before fillTablesFromContest. Claims whose lot number already has a row then
     * attach to that row instead of adding a second lot.
     */
    @Override
    protected void fill() throws Exception {
        fillFields(protocolRaiting);
        generateNumber(protocolRaiting);
        fillLots();
        fillGeneral();
        fillTablesFromContest();

        fillFromDict(protocolRaiting, "Protocol3");
    }

    /**
     * Adds DatePr from the purchase's DateOpening and Address from its AddressOpening. In these
     * maps the key names the target field and the value names the source field.
     */
    @Override
    protected void fillFields(Document protocol) throws Exception {
        super.fillFields(protocol);
        
        Map <String,String> fields = new HashMap<String,String>(1, 1.0f);
        fields.put("DatePr", "DateOpening");
        fields.put("Address", "AddressOpening");
        
        ToolsOAPI.copyFields(protocol, purchase, fields);
    }

    @Override
    protected void fillFieldsFromDemand(Document protocol) throws Exception {
        super.fillFieldsFromDemand(protocol);
        ToolsOAPI.copyFields(protocol, demand, createMapFieldsOrganizer());
    }

    @Override
    protected void fillFieldsFromPurchase(Document protocol) throws Exception {
        super.fillFieldsFromPurchase(protocol);
        ToolsOAPI.copyFields(protocol, purchase, createMapFieldsOrganizer());
    }

    /**
     * General rows come from the demand's DA_GENERAL when built from a demand, otherwise from the
     * purchase's PC_GENERAL.
     */
    @Override
    protected Table getSourceTableGeneral() {
        if (isFromDemand())
            return demand.getTable("DA_GENERAL");
        
        return purchase.getTable("PC_GENERAL");
    }
    
    /**
     * Заполняет лоты и поставщиков протокола по документам CONTEST закупки.
     */
    private void fillTablesFromContest() throws Exception {
        // Supplier identity comes from the contest document, while price and volume come from each
        // claim row. For a contest with INN 7700 claiming lots 1 and 2, one supplier row appears
        // under each lot. A second claim row for lot 1 is skipped, so only the first row's price
        // is kept.
        List<Document> contests = ToolsOAPI.getChilds(purchase, "CONTEST", "CONTEST");
        if (contests.isEmpty()) return;
        
        Table tableSupplier = getTargetTableSupl();
        Table tableLot = getTargetTableLot();
        
        Map <String,String> mapSupplier = new HashMap<String,String>();
        mapSupplier.put("INN", "INN");
        mapSupplier.put("PROPERTY_KIND", "Property_Kind");
        mapSupplier.put("SUPPLIER", "Provider");
        mapSupplier.put("PHONE", "Phone");
        mapSupplier.put("EMAIL", "SupplierEmail");
        
        Map <String,String> mapSupplierRow = new HashMap<String,String>();
        mapSupplierRow.put("PRICEOFFER", "T_PriceOffer");
        mapSupplierRow.put("VOLUME", "T_OfferVolume");
        mapSupplierRow.put("CODEMEAS", "T_UnitVolume");
        
        Map <String,String> mapLot = new HashMap<String,String>();
        mapLot.put("NUMBERLOT", "T_NumberLot");
        mapLot.put("NAMELOT", "T_NameLot");
        
        Iterator<Document> itContest = contests.iterator();
        while (itContest.hasNext()) {
            Document contest = itContest.next();
            
            // A contest whose Provider matches the fixed no-offers phrase, ignoring case, adds
            // neither lots nor suppliers.
            if (isEmptyContest(contest))
                continue;
            
            Table tableContest = contest.getTable("ContestClaim");
            for (int indexContest = 0; indexContest < tableContest.getCountRows(); indexContest++) {
                TableRow rowContest = tableContest.getRow(indexContest);

                // Ищем лот предложения в списке лотов.
                int indexLot = findLot(tableLot, rowContest);
                
                // Если лота еще нет, то добавляем его.
                if (indexLot < 0)
                    indexLot = addLot(tableLot, rowContest, mapLot);                
                
                // Табличная часть поставщиков по данному лоту.
                Table subTableSupplier = tableSupplier.getSubTable(tableLot, indexLot);
                
                // Поставщик с таким ИНН уже есть в лоте.
                if (findSupplier(subTableSupplier, contest))
                    continue;
                
                // Добавляем строку и заполняем строку поставщика.
                addSupplier(subTableSupplier, contest, mapSupplier, rowContest, mapSupplierRow);
            }
        }
    }
    
    /**
     * Returns the first lot row whose NUMBERLOT equals the claim's T_NumberLot, or -1. Both sides
     * are read with getIntValue(0).
     */
    private int findLot(Table tableLot, TableRow rowContest) throws Exception {
        int count = tableLot.getCountRows();
        int lotContest = rowContest.getCell("T_NumberLot").getIntValue(0);

        for (int i = 0; i < count; i++) { 
            TableRow rowLot = tableLot.getRow(i);
            int lot = rowLot.getCell("NUMBERLOT").getIntValue(0);
            if (lot == lotContest) 
                return i;
        }
        return -1;
    }
    
    private int addLot(Table tableLot, TableRow rowContest, Map <String,String> mapLot) throws Exception {
        int indexLot = tableLot.getCountRows();
        tableLot.addRow(indexLot);
        
        TableRow rowLot = tableLot.getRow(indexLot);
        ToolsOAPI.copyFields(rowLot, rowContest, mapLot);
    
        return indexLot;
    }
    
    /**
     * A null or blank INN never matches. A contest without an INN therefore adds a new supplier
     * row for every claim row, even under the same lot.
     */
    private boolean findSupplier(Table subTableSupplier, Document contest) throws Exception {
        String thisInn = contest.getField("INN").getStringValue();
        if (thisInn == null || thisInn.trim().length() == 0)
            return false;
        
        int count = subTableSupplier.getCountRows();
        
        for (int i = 0; i < count; i++) {
            String otherInn = subTableSupplier.getCell("INN", i).getStringValue();
            if (thisInn.equals(otherInn))
                return true;
        }
        return false;
    }
    
    private int addSupplier(Table tableSupplier, Document contest, Map <String,String> mapSupplier, TableRow rowContest, 
                            Map <String,String> mapSupplierRow) throws Exception {
        int rowIndex = tableSupplier.getCountRows();
         
        tableSupplier.addRow(rowIndex);
        TableRow row = tableSupplier.getRow(rowIndex);
        
        ToolsOAPI.copyFields(row, contest, mapSupplier);
        ToolsOAPI.copyFields(row, rowContest, mapSupplierRow);
        
        // RealAddress goes to REALADDRESS and LegalAddress goes to POSTADDRESS. DEMANDE is set
        // true on every row added here.
        String realAddress = contest.getField("RealAddress").getStringValue();
        String legalAddress = contest.getField("LegalAddress").getStringValue();
        row.cell("REALADDRESS").setStringValue(realAddress);
        row.cell("POSTADDRESS").setStringValue(legalAddress);
        row.cell("DEMANDE").setBoolValue(true);
        
        return rowIndex;
    }
    
    private boolean isEmptyContest(Document contest) throws Exception {
        String providerName = contest.getField("Provider").getStringValue();
        return "На данную заявку оферт не поступало".equalsIgnoreCase(providerName);
    }
}
