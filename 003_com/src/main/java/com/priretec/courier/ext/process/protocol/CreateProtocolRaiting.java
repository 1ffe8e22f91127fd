/*
 * Builds or updates the PR_RATING protocol of a purchase. execute picks a path from the placing
 * mode: quotation and auction modes go to CreateProtocolQuotation and CreateProtocolAuction,
 * isSpecQuotation or isEAuction does nothing, isQuerySpecQuotation runs a route script, and
 * anything else runs executeDefault. The default path finds related protocols, creates the rating
 * protocol if none exists, fills it, links it and scores it with CalcScore. fill copies header
 * fields, lots, admitted suppliers with their score tables and general rows from the consideration
 * protocol, matching lots by NUMBERLOT and suppliers by INN. Subclasses reuse the sequence by
 * overriding findProtocols, fill and the table getters.
 */
package com.priretec.courier.ext.process.protocol;

import com.priretec.courier.ext.model.ModelSetting;
import com.priretec.courier.ext.oapi.Cell;
import com.priretec.courier.ext.oapi.ContainerLinks;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.process.ScriptInvoker;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Создает заполняет протокол оценки.
 * Исходный документ: ПРОТОКОЛ РАССМОТРЕНИЯ ЗАЯВОК УЧАСТНИКОВ.
 */

public class CreateProtocolRaiting extends ProtocolProcess 
                                   implements IRuleProcess {

    /**
     * Supplier field map, built once by getMapSuppliers and reused for every copied supplier row.
     */
    private Map <String,String> mapSupplier;
    /**
     * Score column list, built once by getScopeColumns.
     */
    private Collection<String> scopeColumns;
    
    /**
     * Set only by init. executeFromBSH dereferences it, so init must run before execute on that
     * path or a NullPointerException follows.
     */
    private RouteScript routeScript;
    
    public void init(RouteScript script) throws Exception {
        routeScript = script;
    }
    
    /**
     * Checks run in this order, so a mode satisfying several conditions takes the first matching
     * branch. The isSpecQuotation/isEAuction branch returns without creating anything.
     */
    public void execute(Document document) throws Exception {
        initDocument(document);

        if (isQuotation())
            executeQuotation(document);
        else if (isSpecQuotation() || isEAuction())
            return;
        else if (isAuction() || isAuctionSMP())
            executeAuction(document);
        else if (isQuerySpecQuotation())
            executeFromBSH(document);
        else
            executeDefault(document);
    }
    
    /**
     * The delegate gets this instance's repository and rule, but not routeScript.
     */
    private void executeQuotation(Document document) throws Exception {
        CreateProtocolQuotation process = new CreateProtocolQuotation();
        process.setRepository(getRepository());
        process.setRule(getRule());
        
        process.execute(document);
    }
    
    private void executeAuction(Document document) throws Exception {
        CreateProtocolAuction process = new CreateProtocolAuction();
        process.setRepository(getRepository());
        process.setRule(getRule());
        
        process.execute(document);
    }
    
    /**
     * fill reads the protocols found by findProtocols, and CalcScore runs only after fill so it
     * sees the filled tables. doAfter gets the protocol and a failure message last.
     */
    protected void executeDefault(Document document) throws Exception {
        doBefore(document);
        
        findProtocols();
        findIssue();   
    
        if (protocolRaiting == null)
            createProtocol();
        
        fill();

        // Links are made only while the protocol's id is 0. A rating protocol that findProtocols
        // found with a nonzero id is not linked again.
        if (protocolRaiting.getId() == 0)
            makeLinks();

        new CalcScore().execute(protocolRaiting);        
        
        doAfter(protocolRaiting, "Протокол оценки не создан.");
    }
    
    protected void executeFromBSH(Document document) throws Exception {
        // If the script file is absent, nothing is built.
        if (this.routeScript.isFileExists())
        {
            ScriptInvoker process = new ScriptInvoker();
            process.setRepository(getRepository());
            process.setRule(getRule());
            process.init(routeScript);
            
            process.execute(document);
        }
    }
    
    /**
     * Opening, consideration and rating protocols are looked up in that order. A rating protocol
     * already found is refilled rather than replaced.
     */
    protected void findProtocols() throws Exception {
        findProtocolOpening(true);
        findProtocolConsideration(true);
        findProtocolRaiting(false);
    }

    protected void createProtocol() throws Exception {
        protocolRaiting = getRepository().getDocs().makeNewDocument("PR_RATING");
    }
    
    protected void fill() throws Exception {
        fillFields(protocolRaiting);
        generateNumber(protocolRaiting);
        fillFieldsFromConsideration(protocolRaiting);
        fillLots();
        fillSuppliers();
        fillScore();
        fillGeneral();

        fillFromDict(protocolRaiting, "Protocol3");
    }

    /**
     * Always links to the purchase, and also to the demand when built from one, both with link
     * type PR_RATING.
     */
    protected void makeLinks() throws Exception {
        ContainerLinks links = protocolRaiting.getContent().getLinks();
        
        if (isFromDemand()) 
            links.makeLink(demand, "PR_RATING");

        links.makeLink(purchase, "PR_RATING");
    }

    protected Table getTargetTableLot() {
        return protocolRaiting.getTable("RATING_LOT");
    }

    private Table getSourceTableLot() {
        return protocolConsideration.getTable("CONS_LOT");
    }

    protected Table getTargetTableSupl() {
        return protocolRaiting.getTable("RATING");
    }
    
    private Table getSourceTableSupl() {
        return protocolConsideration.getTable("CONS_SUPPLIER");
    }

    protected Table getSourceTableGeneral() {
        return protocolConsideration.getTable("CONS_GENERAL");
    }

    private Table getTargetTableGeneral() {
        return protocolRaiting.getTable("RATING_GENERAL");
    }
    
    private Table getTargetTableScore() {
        return protocolRaiting.getTable("RATING_SCORE");
    }

    private Table getSourceTableScore() {
        return protocolConsideration.getTable("CONS_SCORE");
    }

    /**
     * Lazily built and cached, with matching source and target names. ADMITTED is not mapped;
     * fillAdmitted sets it.
     */
    private Map<String,String> getMapSuppliers() {
        
        if (mapSupplier == null) {
            mapSupplier = new HashMap<String,String>(); 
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
            mapSupplier.put("PRICEOFFER", "PRICEOFFER");
            mapSupplier.put("VOLUME", "VOLUME");
            mapSupplier.put("CODEMEAS", "CODEMEAS");
            mapSupplier.put("CRITERIONVALUE", "CRITERIONVALUE");
        }
        return mapSupplier;
    }
    
    /**
     * The consideration's DateRating and AddressRating become this protocol's DatePr and Address.
     * The consideration's own DatePr becomes DateCons. Organizer fields are copied afterwards.
     */
    private void fillFieldsFromConsideration(Document protocol) throws Exception {
        Map <String,String> map = new HashMap<String,String>();
        map.put("DatePr", "DateRating");
        map.put("Address", "AddressRating");
        map.put("DateOpening", "DateOpening");
        map.put("DateCons", "DatePr");

        ToolsOAPI.copyFields(protocol, protocolConsideration, map);
        ToolsOAPI.copyFields(protocol, protocolConsideration, createMapFieldsOrganizer());
    }
    
    /**
     * FillTableLots builds RATING_LOT from getPrimaryTableLot. Later steps look lots up there by
     * NUMBERLOT.
     */
    protected void fillLots() throws Exception {

        Table primaryTable = getPrimaryTableLot();
        Table protocolTable = getTargetTableLot();
         
        FillTableLots filler = new FillTableLots();
        filler.fillLots(primaryTable, protocolTable);
    }
    
    protected void fillGeneral() throws Exception {
        if (isHaveGeneral())
            ToolsOAPI.copyTable(getTargetTableGeneral(), getSourceTableGeneral());
    }
    
    /**
     * For each consideration lot, the lot number is matched in RATING_LOT or a new lot row is
     * appended, then its admitted suppliers are copied. Copying happens only when more than one
     * supplier is admitted. A lot with three suppliers, one of them admitted, keeps its lot row
     * but gets no supplier rows.
     */
    private void fillSuppliers() throws Exception {
        Table sourceTableLots = getSourceTableLot();
        Table sourceTableSupl = getSourceTableSupl();
        
        Table targetTableLots = getTargetTableLot();
        
        for (int lotIndex = 0; lotIndex < sourceTableLots.getCountRows(); lotIndex++) {
            TableRow lotRow = sourceTableLots.getRow(lotIndex);
        
            int numberLot = lotRow.getCell("NUMBERLOT").getIntValue(0);
            int targetIndex = findLotByNumber(targetTableLots, numberLot);
            
            if (targetIndex < 0)
                targetIndex = addLot(targetTableLots, lotRow);
            
            Table subTableSupl = sourceTableSupl.getSubTable(sourceTableLots, lotIndex);
            Collection<TableRow> suppliers = filterSuppliers(subTableSupl);
            
            if (suppliers.size() > 1)
                copySuppliers(suppliers, targetIndex);
        }
        
        fillAdmitted();
    }
    
    /**
     * When the setting IS_ADMITTED_RATING is "1", sets ADMITTED true through the RATING table's
     * ADMITTED range.
     */
    private void fillAdmitted() throws Exception {
        if ("1".equals(ModelSetting.getValue("IS_ADMITTED_RATING")))
            getTargetTableSupl().getRange("ADMITTED").setBoolValue(true);
    }
    
    private Collection<TableRow> filterSuppliers(Table subTableSupl) throws Exception {
        Collection<TableRow> supplierList = new ArrayList<TableRow>();

        for (int suplIndex = 0; suplIndex < subTableSupl.getCountRows(); suplIndex++) {
            TableRow suplRow = subTableSupl.getRow(suplIndex);

            if (isFiltered(suplRow))
                supplierList.add(suplRow);
        }
        return supplierList;
    }
    
    private void copySuppliers(Collection<TableRow> suppliers, int targetIndex) throws Exception {
        Iterator<TableRow> it = suppliers.iterator();
        
        while (it.hasNext()) {
            TableRow suplRow = it.next();
            copySuppliers(targetIndex, suplRow);
        }
    }
    
    /**
     * Finding by INN lets a rerun overwrite an existing supplier row instead of duplicating it. A
     * new INN first gets an appended empty row.
     */
    private void copySuppliers(int targetLotIndex, TableRow sourceRow) throws Exception {
        Table targetTableLots = getTargetTableLot();
        Table targetTableSupl = getTargetTableSupl();
        
        Table subTableSupl = targetTableSupl.getSubTable(targetTableLots, targetLotIndex);

        String sourceINN = sourceRow.getCell("INN").getStringValue();
        int index = findSupplierByINN(subTableSupl, sourceINN);
        
        if (index < 0)
            index = addSupplier(subTableSupl);

        updateSupplier(subTableSupl.getRow(index), sourceRow);
    }
    
    /**
     * Appends an empty row at the old row count and returns that index. addLot reuses it for lot
     * rows.
     */
    private int addSupplier(Table table) throws Exception {
        int index = table.getCountRows();
        table.addRow(index);
        return index;
    }
    
    private void updateSupplier(TableRow targetRow, TableRow sourceRow) throws Exception {
        ToolsOAPI.copyFields(targetRow, sourceRow, getMapSuppliers());
    }
    
    /**
     * Copies the source lot row's values into the new row, limited to the new row's column list.
     */
    private int addLot(Table table, TableRow lotRow) throws Exception {
        int index = addSupplier(table);
        TableRow row = table.getRow(index);
        row.getRange().copy(lotRow.getRange(), row.getColumns());
        return index;
    }
    
    /**
     * A row counts as admitted only if its INN cell is not null and ADMITTED reads exactly "1". A
     * row marked admitted but lacking an INN is excluded.
     */
    private boolean isFiltered(TableRow sourceRowSupl) throws Exception {
        Cell cellINN = sourceRowSupl.getCell("INN");
        if (cellINN.isNull()) 
            return false;

        String value = sourceRowSupl.getCell("ADMITTED").getStringValue();
        return "1".equals(value);
    }

    /**
     * The subject check applies only when built from a demand. Either phrase is accepted ignoring
     * case, and any other subject raises ECheckFailed. Without a demand no check is made.
     */
    @Override
    protected void validateModePlacing() throws Exception {
        if (isFromDemand()) {
            
            String subject = getModePlacingSubject();
            if ("Подведение итогов конкурса".equalsIgnoreCase(subject) ||
                "Подведение итогов".equalsIgnoreCase(subject))
                return;
            
            throw new ECheckFailed("Протокол формируется только на этапе\n" +
                                   "подведения итогов конкурса.");
        }
    }
    
    /**
     * Skipped when the consideration protocol has no CONS_SCORE table. For each rating lot and
     * each of its suppliers, that supplier's score sub-table is filled from the consideration's
     * scores for the same lot number and INN.
     */
    private void fillScore() throws Exception {
        if (!isHaveTableByName(protocolConsideration, "CONS_SCORE"))
            return;
        
        Table tableLot = getTargetTableLot();
        Table tableSupplier = getTargetTableSupl();
        Table tableScore = getTargetTableScore();
        
        for (int indexLot = 0; indexLot < tableLot.getCountRows(); indexLot++) {
            int numberLot = tableLot.cell("NUMBERLOT", indexLot).getIntValue(0);
            
            Table subTableSupplier = tableSupplier.getSubTable(tableLot, indexLot);
            for (int indexSupplier = 0; indexSupplier < subTableSupplier.getCountRows(); indexSupplier++) {
            
                String inn = subTableSupplier.cell("INN", indexSupplier).getStringValue();
                copyScore(tableScore.getSubTable(subTableSupplier, indexSupplier), numberLot, inn);
            }
        }
    }
    
    /**
     * Scans every consideration lot with the given number and every supplier there with the same
     * INN. A null INN on either side never matches, so that supplier gets no scores.
     */
    private void copyScore(Table targetTableScore, int numberLot, String inn) throws Exception {
        
        Table tableSupplier = getSourceTableSupl();
        Table tableLot = getSourceTableLot();
        Table tableScore = getSourceTableScore();

        for (int indexLot = 0; indexLot < tableLot.getCountRows(); indexLot++) {
            int sourceLot = tableLot.cell("NUMBERLOT", indexLot).getIntValue(0);
            Table subTableSupplier = tableSupplier.getSubTable(tableLot, indexLot);
        
            if (sourceLot == numberLot) {
                for (int indexSupplier = 0; indexSupplier < subTableSupplier.getCountRows(); indexSupplier++) {
                    String sourceINN = subTableSupplier.cell("INN", indexSupplier).getStringValue();
                    if (sourceINN != null && sourceINN.equals(inn)) {
                        copyScore(targetTableScore, tableScore.getSubTable(subTableSupplier, indexSupplier));
                    }
                }
            }
        }
    }
    
    /**
     * Copies only those fixed score columns that the source table actually has. The reassignment
     * changes the local variable only, so the cached list stays complete for the next supplier.
     */
    private void copyScore(Table targetScore, Table sourceScore) throws Exception {
        Collection<String> scopeColumns = getScopeColumns();
        scopeColumns = ToolsOAPI.getIntersection(sourceScore.getColumns(), scopeColumns);
        ToolsOAPI.copyTable(targetScore, sourceScore, scopeColumns);
    }
    
    /**
     * Lazily built list of the score columns that copyScore may copy.
     */
    private Collection<String> getScopeColumns() {
        if (scopeColumns == null) {
            scopeColumns = new ArrayList<String>();
            
            scopeColumns.add("MAINNUMBER");
            scopeColumns.add("SUBNUMBER");
            scopeColumns.add("CRNAME");
            scopeColumns.add("CRMEASURE");
            scopeColumns.add("CRMINVALUE");
            scopeColumns.add("CRMAXVALUE");
            scopeColumns.add("CRWEIGHT");
            scopeColumns.add("SCOREMETHOD");
            scopeColumns.add("OFFERVALUE");
            scopeColumns.add("CRVALUE");
            scopeColumns.add("BORDERVALUE");
            scopeColumns.add("BESTVALUE");
            scopeColumns.add("CRNUMBER");
            scopeColumns.add("BESTOFFER");
        }
        return scopeColumns;
    }
}
