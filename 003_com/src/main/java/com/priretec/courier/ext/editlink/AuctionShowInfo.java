/*
 * When exactly one row of AUCTION_LOT is selected, that lot's rows in the AUCTION table are taken
 * as a sub-table and passed to showLastStake; any other selection count does nothing.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;

/**
 *
 * Отображение данных о ходе аукциона для текущего лота
 */
public class AuctionShowInfo extends AbstractAuctionLink {

    public AuctionShowInfo() {
        super("Отображение данных о ходе аукциона при выделении лота");
    }

    protected void execute(Document doc) throws Exception {
        int[] rows = getSelectedTableRows("AUCTION_LOT");
        Table tableLot = doc.table("AUCTION_LOT");
        Table tableStake = doc.table("AUCTION");
        if (rows.length != 1) {
            return;
        }
        int indexLot = rows[0];
        Table subStake = tableStake.getSubTable(tableLot, indexLot);
        showLastStake(doc, subStake);
    }
}
