/*
 * Builds or refreshes a final decision from an admission protocol, using only lots that have
 * exactly one admitted supplier or none. Supplier sets per lot are gathered from the protocol's
 * supplier and lot tables, every demand lot is added with an empty set, and the map is narrowed to
 * lots with zero or one supplier; if nothing remains, ECheckFailed is thrown. A new decision is
 * filled, numbered and linked, while an existing one is refilled only when it is not read-only and
 * isModify holds. clear runs in finally, so cached state is dropped after every call, even a
 * failing one.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CreateFromProtocolAdmittance extends AbstractCreator {
    /**
     * Built on first use and reset by clear.
     */
    private Map<String, String> mapProtocol;


    public void execute(Document document) throws Exception {
        try {
            // The document passed in is treated as the protocol and is stored before verification
            // and the lookups that follow.
            setProtocol(document);
            verifyParentDocument();
            Map<String, Set<String>> mapSuppliersByLot = createMapSuppliersByLot(getProtocol());
            Map<String, String> mapSupplierByLot = filterOneSupplierByLot(mapSuppliersByLot);
            if (mapSupplierByLot.isEmpty()) {
                throw new ECheckFailed("Итоговое решение может быть создано при наличии единственного лидера в одном из лотов или нет допущенных участников в одном из лотов.");
            }
            Document decision = findDecision();
            boolean createDecision = decision == null;
            if (createDecision) {
                decision = makeDecision();
                fillDecision(decision, getDemand(), getProtocol(), mapSupplierByLot);
                createNumber(decision);
                makeLinks(decision);
            } else {
                if (!decision.getAttributes().isReadOnly()) {
                    if (isModify()) {
                        fillDecision(decision, getDemand(), getProtocol(), mapSupplierByLot);
                    }
                }
            }
            decision.show();
            if (decision.getId() != 0) {
                return;
            }
        } finally {
            clear();
        }
    }

    @Override
    protected void clear() {
        super.clear();
        mapProtocol = null;

    }

    private Map<String, String> getMapProtocol() {
        if (mapProtocol == null) {
            Map<String, String> map = new HashMap<String, String>();
            // Keys are decision lot columns and values are protocol supplier columns, the same
            // target-then-source order that copyFields gets.
            map.put("T_DF_INN", "INN");
            map.put("KPP", "KPP");
            map.put("T_DF_Property_Kind", "PROPERTY_KIND");
            map.put("T_DF_Provider", "SUPPLIER");
            map.put("REALADDRESS", "REALADDRESS");
            map.put("PHONE", "PHONE");
            map.put("PREFERENCE", "PREFERENCE");
            mapProtocol = map;
        }
        return mapProtocol;
    }


    private void fillDecision(Document decision, Document demand, Document protocol, Map<String, String> mapSupplierByLot) throws Exception {
        Map<String, String> mapCopyLots = new HashMap<String, String>();
        // The price written for the supplier is the demand lot's limit sum.
        mapCopyLots.put("T_DF_PriceProvider", "T_DA_LimitSum");

        changeYear(decision.field("Year"), demand.field("DateDoc"));

        ToolsOAPI.copyFields(decision, demand, getMapFields());
        ToolsOAPI.copyFields(decision, protocol, getMapProtocolFields());

        decision.field("DocTp").setStringValue(protocol.getAttributes().getTypeName());
        ToolsOAPI.copyTable(decision.table("DF_GENERAL"), demand.table("DA_GENERAL"));
        Table decisionTable = decision.table("DecisionFinal");
        Table sourceTable = demand.table("DemandAgreement");
        // Emptied first so that refilling an existing decision does not duplicate lot rows.
        decisionTable.setCountRows(0);
        for (int sourceIndex = 0; sourceIndex < sourceTable.getCountRows(); sourceIndex++) {
            TableRow sourceRow = sourceTable.row(sourceIndex);
            String lot = sourceRow.cell("T_DA_NumberLot").getStringValue();
            // containsKey is needed because get returns null both for a lot with no supplier and
            // for a lot left out for having several; only the first becomes a row.
            if (mapSupplierByLot.containsKey(lot)) {
                String numberSupplier = mapSupplierByLot.get(lot);
                if (numberSupplier == null) {
                    createLotWithoutSupplier(decisionTable, sourceRow);
                } else {
                    TableRow rowSupplier = findSupplier(protocol, numberSupplier);
                    // If the supplier number is no longer in ADMIT_SUPPLIER, the lot gets no row.
                    if (rowSupplier != null) {
                        TableRow row = createLot(decisionTable, sourceRow, rowSupplier);
                        ToolsOAPI.copyFields(row, sourceRow, mapCopyLots);
                    }
                }
            }
        }
        fillAfteCreateLots(decision, "(аукцион не состоялся) у единственного источника");
    }

    /**
     * Appends one row at the end; demand fields are copied first and supplier fields second, so on
     * a shared column the protocol value wins.
     */
    private TableRow createLot(Table table, TableRow sourceRow, TableRow protocolRow) throws Exception {
        int newIndex = table.getCountRows();
        table.setCountRows(newIndex + 1);
        TableRow newRow = table.row(newIndex);
        ToolsOAPI.copyFields(newRow, sourceRow, getMapLots());
        ToolsOAPI.copyFields(newRow, protocolRow, getMapProtocol());
        return newRow;
    }

    private void createLotWithoutSupplier(Table table, TableRow sourceRow) throws Exception {
        int newIndex = table.getCountRows();
        table.setCountRows(newIndex + 1);
        TableRow newRow = table.row(newIndex);
        ToolsOAPI.copyFields(newRow, sourceRow, getMapLots());
    }

    /**
     * Suppliers with an empty NUMBER_ROW and lot entries with INFORMATION false or an empty lot
     * number are ignored. For example, supplier 1 admitted to lot 1, supplier 2 admitted to lots 1
     * and 2, and demand lots 1, 2 and 3 give {1: {1, 2}, 2: {2}, 3: {}}.
     */
    private Map<String, Set<String>> createMapSuppliersByLot(Document admitance) throws Exception {
        Map<String, Set<String>> result = new HashMap<String, Set<String>>();
        Table tableSupplier = admitance.table("ADMIT_SUPPLIER");
        Table tableLot = admitance.table("ADMIT_LOT");
        for (int indexSupplier = 0; indexSupplier < tableSupplier.getCountRows(); indexSupplier++) {
            String numberSupplier = tableSupplier.cell("NUMBER_ROW", indexSupplier).getStringValue();
            if (numberSupplier == null || numberSupplier.length() == 0) {
                continue;
            }
            Table subLot = tableLot.getSubTable(tableSupplier, indexSupplier);
            for (int indexLot = 0; indexLot < subLot.getCountRows(); indexLot++) {
                String numberLot = subLot.cell("NUMBERLOT", indexLot).getStringValue();
                boolean enable = subLot.cell("INFORMATION", indexLot).getBoolValue();
                if (enable && numberLot != null && numberLot.length() > 0) {
                    Set<String> listSuppliers = result.get(numberLot);
                    if (listSuppliers == null) {
                        result.put(numberLot, listSuppliers = new HashSet<String>());
                    }
                    listSuppliers.add(numberSupplier);
                }
            }
        }
        Table sourceTableLot = getDemand().table("DemandAgreement");
        String columnSourceTable = "T_DA_NumberLot";
        // One empty set instance is shared by every lot without suppliers; afterwards it is only
        // read, through its size.
        Set<String> emptySet = new HashSet<String>(0);
        for (int i = 0; i < sourceTableLot.getCountRows(); i++) {
            String lot = sourceTableLot.cell(columnSourceTable, i).getStringValue();
            if (!result.containsKey(lot)) {
                result.put(lot, emptySet);
            }
        }
        return result;
    }

    /**
     * A lot with one supplier maps to that supplier, a lot with none maps to null, and a lot with
     * two or more is dropped; the example above becomes {2: "2", 3: null}.
     */
    private Map<String, String> filterOneSupplierByLot(Map<String, Set<String>> mapSuppliersByLot) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, Set<String>> entry : mapSuppliersByLot.entrySet()) {
            Set<String> setSuppliers = entry.getValue();
            int size = setSuppliers.size();
            String numberLot = entry.getKey();
            if (size == 1) {
                String numerSupplier = setSuppliers.iterator().next();
                result.put(numberLot, numerSupplier);
                continue;
            }
            if (size == 0) {
                result.put(numberLot, null);
            }
        }
        return result;
    }

    /**
     * Returns the first ADMIT_SUPPLIER row with that NUMBER_ROW, or null if none matches.
     */
    private TableRow findSupplier(Document protocol, String numberSupplier) throws Exception {
        Table tableSupplier = protocol.table("ADMIT_SUPPLIER");
        for (int indexSupplier = 0; indexSupplier < tableSupplier.getCountRows(); indexSupplier++) {
            String findNumberSupplier = tableSupplier.cell("NUMBER_ROW", indexSupplier).getStringValue();
            if (numberSupplier.equals(findNumberSupplier)) {
                return tableSupplier.row(indexSupplier);
            }
        }
        return null;
    }
}
