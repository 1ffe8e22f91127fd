/*
 * Builds or refreshes a final decision from an auction protocol, taking for each lot the supplier
 * rows ranked first. createDecision follows the same steps as the admission path: store and verify
 * the protocol, look for an existing decision, fill, number and link a new one, or refill an
 * existing one only when it is editable and isModify holds, with clear always run at the end.
 * fillDecision takes the header and lot rows from the demand or from the purchase, chosen by
 * isFillFromDemand, and adds a decision row for each pair of source lot and leading AUCTION_SUP
 * row.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.InternalErrorException;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Map;

public class CreateFromProtocolAuction extends AbstractCreator {

    /**
     * Both maps are built on first use and dropped by clear, so each run builds them again.
     */
    private Map<String, String> mapRatingFields;
    private Map<String, String> mapRating;


    public void execute(Document document) throws Exception {

        // The document passed in is the auction protocol.
        Document rating = document;
        Document decision = createDecision(rating);
        decision.show();
        if (decision.getId() == 0) {
            return;
        }
    }

    public Document createDecision(Document rating) throws InternalErrorException, ECheckFailed, Exception {
        try {

            setProtocol(rating);
            verifyParentDocument();
            Document decision = findDecision();
            boolean createDecision = decision == null;
            if (createDecision) {
                decision = makeDecision();
                fillDecision(decision);
                createNumber(decision);
                makeLinks(decision);
            } else {
                if (!decision.getAttributes().isReadOnly()) {
                    if (isModify()) {
                        fillDecision(decision);
                    }
                }
            }
            return decision;
        } finally {
            clear();
        }
    }

    @Override
    protected void clear() {
        super.clear();
        mapRating = null;
        mapRatingFields = null;
    }


    Map<String, String> getMapRatingFields() {
        if (mapRatingFields == null) {
            Map<String, String> map = new HashMap<String, String>();
            // Keys are decision fields and values are protocol fields.
            map.put("ReestrNumKZ", "ReestrNum");
            map.put("NumberPublic", "NumberPublic");
            map.put("DatePublic", "DatePublic");
            map.put("NumberBasis", "Number");
            map.put("DateBasis", "DatePr");
            mapRatingFields = map;
        }
        return mapRatingFields;
    }


    Map<String, String> getMapRating() {
        if (mapRating == null) {
            Map<String, String> map = new HashMap<String, String>();
            // Unlike the admission path, the supplier price comes from the auction's PRICEOFFER.
            map.put("T_DF_PriceProvider", "PRICEOFFER");
            map.put("T_DF_Property_Kind", "PROPERTY_KIND");
            map.put("T_DF_Provider", "SUPPLIER");
            map.put("T_DF_INN", "INN");
            map.put("KPP", "KPP");
            map.put("REALADDRESS", "REALADDRESS");
            map.put("PHONE", "PHONE");
            map.put("PREFERENCE", "PREFERENCE");
            mapRating = map;
        }
        return mapRating;
    }


    void fillDecision(Document decision) throws Exception {
        Document protocol = getProtocol();
        Table decisionTableLot = decision.table("DecisionFinal");
        Table decisionTableGeneral = decision.table("DF_GENERAL");
        Table protocolTableSupplier = protocol.table("AUCTION_SUP");
        Table sourceTableLot;
        Table sourceTableGeneral;
        String sourceColumnLot;
        Document source;
        // Only the demand branch updates the decision Year from the demand date.
        if (isFillFromDemand()) {
            source = getDemand();
            sourceTableLot = source.table("DemandAgreement");
            sourceTableGeneral = source.table("DA_GENERAL");
            sourceColumnLot = "T_DA_NumberLot";
            changeYear(decision.field("Year"), getDemand().field("DateDoc"));
        } else {
            source = getPurchase();
            sourceTableLot = source.table("PurchaseCard");
            sourceTableGeneral = source.table("PC_GENERAL");
            sourceColumnLot = "T_NumberLot";
        }
        decision.field("DocTp").setStringValue(protocol.getAttributes().getTypeName());
        ToolsOAPI.copyFields(decision, source, getMapFields());
        ToolsOAPI.copyFields(decision, protocol, getMapProtocolFields());
        ToolsOAPI.copyTable(decisionTableGeneral, sourceTableGeneral);
        // Emptied first so that refilling an existing decision does not duplicate lot rows.
        decisionTableLot.setCountRows(0);
        for (int sourceIndex = 0; sourceIndex < sourceTableLot.getCountRows(); sourceIndex++) {
            TableRow sourceRow = sourceTableLot.row(sourceIndex);
            String lot = sourceRow.cell(sourceColumnLot).getStringValue();
            // Every supplier row is checked against every lot, so two leading rows for the same
            // lot give two decision rows.
            for (int ratingIndex = 0; ratingIndex < protocolTableSupplier.getCountRows(); ratingIndex++) {
                TableRow ratingRow = protocolTableSupplier.row(ratingIndex);
                if (isFilterLeader(ratingRow, lot)) {
                    createLot(decisionTableLot, sourceRow, ratingRow);
                }
            }
        }
        fillAfteCreateLots(decision, getDefaultModePlacing());
    }

    /**
     * True only when NUMBER_ROW is exactly "1" and FILTER equals the lot; NUMBER_ROW "1" with
     * FILTER "2" matches lot "2", while "01" does not count as the leader.
     */
    boolean isFilterLeader(TableRow ratingRow, String lot) throws Exception {
        String ratingLot = ratingRow.cell("FILTER").getStringValue();
        boolean leader = "1".equals(ratingRow.cell("NUMBER_ROW").getStringValue());
        return leader && ratingLot.equals(lot);
    }

    /**
     * Returns the new row's index; source lot fields are copied first and rating fields second, so
     * rating values win on a shared column.
     */
    int createLot(Table table, TableRow oldRow, TableRow ratingRow) throws Exception {
        int newIndex = table.getCountRows();
        table.setCountRows(newIndex + 1);
        TableRow newRow = table.row(newIndex);
        ToolsOAPI.copyFields(newRow, oldRow, getMapLots());
        ToolsOAPI.copyFields(newRow, ratingRow, getMapRating());
        return newIndex;
    }
}
