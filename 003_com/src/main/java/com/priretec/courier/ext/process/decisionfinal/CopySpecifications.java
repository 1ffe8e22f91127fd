/*
 * Copies specification documents onto a final decision, keeping only the system lot numbers that
 * the decision's supplier rows select in the purchase's source protocol. execute builds a parent
 * link from the decision's creator id and organisation, indexes the purchase's linked
 * specifications by LOTNUMBERSYSTEM, and asks getSourcePrAndLots for the selected lots and the
 * protocol. For each selected protocol specification, it copies the purchase specification of
 * every distinct lot in its positions, rebuilds the position and property rows from the protocol,
 * recomputes the total and saves the copy linked to the decision. When the protocol has no linked
 * specifications, an ICreator found for the decision does the work instead.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Repository;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRange;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.ext.specification.CreatorFactory;
import com.priretec.courier.ext.specification.ICreator;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class CopySpecifications
{
    /**
     * Must be set through setRepository before execute; it makes the document copies and is passed
     * on to the fallback creator.
     */
    Repository repository;

    Repository getRepository() {
        return repository;
    }

    void setRepository(Repository repository) {
        this.repository = repository;
    }

    void execute(Document decision, Document purchase) throws Exception {

        // The creator id is left-padded with zeros to at least ten characters, then the
        // organisation is appended after a colon; id 4521 and organisation ORG give
        // "0000004521:ORG".
        String parentdoclink = Integer.toString(decision.getAttributes().getCreatorId());
        while (parentdoclink.length() < 10) {
            parentdoclink = "0" + parentdoclink;
        }
        parentdoclink = parentdoclink + ":" + decision.getAttributes().getOrg();

        // Purchase specifications keyed by system lot number; if two share a lot number, the one
        // met later in link order wins.
        Map<String, Document> specsPurchase = new HashMap<String, Document>();

        List<Document> specsPU = ToolsOAPI.getLinks(purchase, "SPECIFICATION", "SPECIFICATION");
        for (Document spc : specsPU) {
            specsPurchase.put(spc.getField("LOTNUMBERSYSTEM").getStringValue(), spc);
        }

        if (purchase == null) return;

        List<Object> params = getSourcePrAndLots(purchase, decision);
        // With no matching source protocol linked to the purchase, the decision document itself is
        // deleted.
        if (params == null) {
            decision.delete();
            return;
        }

        // Index 0 holds the selected system lot numbers and index 1 the protocol, the order in
        // which getSourcePrAndLots adds them.
        Set<String> syslotsOP = (Set<String>)params.get(0);
        Document sourceProtocol = (Document)params.get(1);
        List<Document> specsOP = ToolsOAPI.getLinks(sourceProtocol, "SPECIFICATION", "SPECIFICATION");

        if (specsOP.size() > 0) {

            for (Document d : specsOP) {

                // Protocol specifications whose lot the decision did not select are skipped.
                if (syslotsOP.contains(d.getField("LOTNUMBERSYSTEM").getStringValue())) {

                    Table specPos = d.getTable("SP_LOTPOS");
                    Table specPrp = d.getTable("SP_POSPROP");
                    // distinct lots of the specification positions
                    Set lotsSP = ToolsOAPI.loadUniqueValue(specPos, "LOTNUMBERSYSTEM");
                    // Each distinct lot found in the positions yields one new specification.
                    String specLots[] = (String[]) lotsSP.toArray(new String[0]);

                    for (int i = 0; i < specLots.length; i++) {

                        Map<String, String> hash = new HashMap<String, String>();
                        Map<String, Object> mapFilter = new HashMap<String, Object>();
                        mapFilter.put("LOTNUMBERSYSTEM", specLots[i]);
                        // Indexes of the SP_LOTPOS rows that belong to this lot.
                        int fillrows[] = specPos.getTools().filterRows(mapFilter);
                        // The purchase specification for the lot serves as the template, so header
                        // fields come from the purchase while the rows are rebuilt from the
                        // protocol.
                        Document specification = getRepository().getDocs().makeCopy(specsPurchase.get(specLots[i]));
                        specification.getContent().getLinks().makeLink(decision, "SPECIFICATION");
                        specification.getField("PARENTDOCLINK").setStringValue(parentdoclink);
                        // Both tables of the copy are emptied so that only rows copied from the
                        // protocol remain.
                        specification.getTable("SP_LOTPOS").setCountRows(0);
                        specification.getTable("SP_POSPROP").setCountRows(0);
                        int insertRowIndex = 0;
                        BigDecimal posSumm = new BigDecimal(0);
                        for (int j = 0; j < fillrows.length; j++) {
                            TableRow sourceRow = specPos.getRow(fillrows[j]);
                            // The row count grows by one before each write so that row j exists.
                            specification.getTable("SP_LOTPOS").setCountRows(j+1);
                            // Running total of the copied positions' LIMITSUM, written to the
                            // header after the loop; positions of 100.50 and 200 give 300.50.
                            posSumm = posSumm.add(sourceRow.cell("LIMITSUM").getNumValue("0"));
                            TableRow targetRow = specification.getTable("SP_LOTPOS").getRow(j);
                            hash.clear();
                            // Same-name column mapping; only these fifteen columns are copied into
                            // the new position row.
                            hash.put("LOTNUMBERSYSTEM", "LOTNUMBERSYSTEM");
                            hash.put("POSNUMBERSYSTEM", "POSNUMBERSYSTEM");
                            hash.put("NUMBERPOS", "NUMBERPOS");
                            hash.put("RSVDP1", "RSVDP1");
                            hash.put("NOMENCODE", "NOMENCODE");
                            hash.put("NOMENNAME", "NOMENNAME");
                            hash.put("ISEQUIVALENT", "ISEQUIVALENT");
                            hash.put("NAMEEQUIVALENT", "NAMEEQUIVALENT");
                            hash.put("RSVDP2", "RSVDP2");
                            hash.put("VOLUME", "VOLUME");
                            hash.put("LIMITSUM", "LIMITSUM");
                            hash.put("UNITPRICE", "UNITPRICE");
                            hash.put("DELIVERYDATE", "DELIVERYDATE");
                            hash.put("DELIVERYADDRESS", "DELIVERYADDRESS");
                            hash.put("CODEMEAS", "CODEMEAS");
                            ToolsOAPI.copyFields(targetRow, sourceRow, hash);

                            // The properties of one source position are its subtable of SP_POSPROP
                            // and are appended as one contiguous block. With 3 properties on the
                            // first position and 2 on the second, the blocks run 0 to 3 and 3 to
                            // 5, insertRowIndex keeping the running end.
                            Table sourcePrp = specPrp.getSubTable(specPos, fillrows[j]);
                            TableRange source = sourcePrp.getRange();
                            int sourceSize = sourcePrp.getCountRows();
                            insertRowIndex = insertRowIndex + sourceSize;
                            specification.getTable("SP_POSPROP").setCountRows(insertRowIndex);
                            TableRange target = specification.getTable("SP_POSPROP").getRange(insertRowIndex - sourceSize, insertRowIndex);
                            target.copy(source);
                        }

                        specification.getField("LIMITSUM").setNumValue(posSumm);
                        // Every position row of the copy receives the same parent link as the
                        // header.
                        specification.getTable("SP_LOTPOS").getRange("PARENTDOCLINK").setStringValue(parentdoclink);
                        specification.save();
                    }
                }
            }
        } else {
            // No specifications on the protocol, so the creator chosen for the decision builds
            // them from the decision itself.
            ICreator screator = new CreatorFactory().findCreatorByDocument(decision);
            screator.setRepository(repository);
            screator.makeAll(decision);
        }
    }


    /**
     * Returns the selected system lot numbers and the protocol, or null when the protocol is not
     * linked. One ModePlacing value reads the PR_RATING protocol and any other value reads
     * PR_OPENING. A lot is selected when a decision row's lot number and INN both match a supplier
     * row and its related lot row; the set drops duplicates.
     */
    private List<Object> getSourcePrAndLots(Document purch, Document decis) throws Exception {

        List<Object> results = new ArrayList<Object>();
        Table lotsDF = decis.getTable("DecisionFinal");
        String purchMP = purch.getField("ModePlacing").getStringValue();

        Set<String> syslots = new HashSet<String>();


        if ("Запрос котировок".equals(purchMP)) {
            //проверяем рейтинг с запросом котировок
            Document sourcePr = ToolsOAPI.getLinkDocument(purch, "PR_RATING", "PR_RATING");
            if (sourcePr == null) return null;
            Table lotsOP = sourcePr.getTable("RATING_LOT");
            Table suppOP = sourcePr.getTable("RATING");
            for (int i = 0; i<lotsDF.getCountRows(); i++) {
                String lotDF = lotsDF.cell("T_DF_NumberLot", i).getStringValue();
                String innDF = lotsDF.cell("T_DF_INN", i).getStringValue();
                for (int j = 0; j<suppOP.getCountRows(); j++) {
                    if (innDF.equals(suppOP.cell("INN", j).getStringValue())) {
                        // findMasterTableRow gives the lot row that owns supplier row j; its
                        // NUMBERLOT must equal the decision's lot, and the system number is read
                        // from the supplier row.
                        if (lotDF.equals(lotsOP.cell("NUMBERLOT", suppOP.findMasterTableRow(lotsOP, j)).getStringValue())) {
                            syslots.add(suppOP.cell("LOTNUMBERSYSTEM", j).getStringValue());
                        }
                    }
                }
            }
            results.add(syslots);
            results.add(sourcePr);
        } else {
            //проверяем протоколы вскрытия
            Document sourcePr = ToolsOAPI.getLinkDocument(purch, "PR_OPENING", "PR_OPENING");
            if (sourcePr == null) return null;
            Table lotsOP = sourcePr.getTable("OPENING_LOT");
            Table suppOP = sourcePr.getTable("OPENING_SUPPLIER");
            for (int i = 0; i<lotsDF.getCountRows(); i++) {
                String lotDF = lotsDF.cell("T_DF_NumberLot", i).getStringValue();
                String innDF = lotsDF.cell("T_DF_INN", i).getStringValue();
                for (int j = 0; j<lotsOP.getCountRows(); j++) {
                    if (lotDF.equals(lotsOP.cell("NUMBERLOT", j).getStringValue())) {
                        // Here the walk goes from lot row j to its owning supplier row, whose INN
                        // must match, and the system number is read from the lot row.
                        if (innDF.equals(suppOP.cell("INN", lotsOP.findMasterTableRow(suppOP, j)).getStringValue())) {
                            syslots.add(lotsOP.cell("LOTNUMBERSYSTEM", j).getStringValue());
                        }
                    }
                }
            }
            results.add(syslots);
            results.add(sourcePr);
        }

        return results;
    }

}
