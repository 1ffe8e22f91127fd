/*
 * Undoes the latest bidding action on the one lot selected in AUCTION_LOT, working on that lot's
 * rows in the AUCTION stake table and the AUCTION_SUP supplier table. It first tries to roll back
 * only the step: when the lot's STEP differs from the last stake's STEP, or the lot has no stakes,
 * the lot row is restored and no stake is removed. Otherwise every trailing stake of the last
 * motion is removed, each affected supplier row is restored from that supplier's earlier stake,
 * and ratings are recomputed. Either way the lot is then passed to show.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * Откат изменений по аукциону
 */
public class AuctionRollback extends AuctionConfirm {

    public AuctionRollback() {
        super("Откатить последнюю ставку от участников аукциона");
    }

    @Override
    protected void execute(Document doc) throws Exception {
        int[] rows = getSelectedTableRows("AUCTION_LOT");
        Table tableLot = doc.table("AUCTION_LOT");
        Table tableStake = doc.table("AUCTION");
        Table tableSupplier = doc.table("AUCTION_SUP");
        // With no selected lot or several selected lots nothing happens; the tables are fetched
        // before this check.
        if (rows.length != 1) {
            return;
        }
        int indexLot = rows[0];
        TableRow rowLot = tableLot.row(indexLot);
        Table subSupplier = tableSupplier.getSubTable(tableLot, indexLot);
        Table subStake = tableStake.getSubTable(tableLot, indexLot);
        // Откат шага
        boolean changeStep = changeStep(rowLot, subStake);
        // Stakes are removed only when no step rollback happened, so one call undoes either a step
        // change or one whole motion, never both.
        if (!changeStep) {
            // Удаление последнего хода
            removeLastMotion(rowLot, subSupplier, subStake);
        }
        show(doc, rowLot, subStake);
    }

    /**
     * Returns true when it handled the rollback itself. Example: lot STEP 2 and last stake STEP 1
     * differ, so the lot row is restored from the last stake, nextStep is applied and true is
     * returned; equal steps return false. startStep is passed to getNumValue as the fallback
     * value.
     */
    private boolean changeStep(TableRow rowLot,Table subStake) throws Exception {
        BigDecimal nextStep = rowLot.cell("STEP").getNumValue(startStep);
        boolean changeStep = false;
        int sizeStake = subStake.size();
        if (sizeStake > 0) {
            BigDecimal lastStep = subStake.cell("STEP",sizeStake - 1).getNumValue(startStep);
            if (lastStep.compareTo(nextStep) != 0) { // Следующий шаг текущего круга не совпадает с шагом последней ставки
                changeStep = true;
                rollbackStep(rowLot,subStake);
                nextStep(rowLot);
            }
        } else {
            // With no stakes at all the lot goes back to startStep and startReduction, and the
            // price is recalculated.
            changeStep = true;
            rowLot.cell("STEP").setNumValue(startStep);
            rowLot.cell("REDUCTION").setNumValue(startReduction);
            calcPrice(rowLot);
        }
        return changeStep;
    }

    private void removeLastMotion(TableRow rowLot,Table subSupplier,Table subStake) throws Exception {
        // A motion number of 0 ends the rollback before any row is changed.
        int motion = findLastMotion(subStake);
        if (motion == 0) {
            return;
        }
        // The lot row is restored from the last stake before that stake is deleted, because
        // rollbackStep reads the current last row.
        rollbackStep(rowLot,subStake);
        // Trailing stakes are removed one by one while the last remaining stake still carries the
        // same motion number.
        while (findLastMotion(subStake) == motion) {
            removeLastStake(subSupplier, subStake);
        }
        // Ratings are cleared and recomputed on the stakes first, then applied to the supplier
        // rows.
        clearRating(subStake);
        changeRating(subStake);
        changeRating(subSupplier, subStake);
    }

    /**
     * Removes the final stake row. The supplier row is then restored from that supplier's previous
     * stake through getMapStakeToSupplier, or its PRICEOFFER is set to 0 when no earlier stake
     * exists.
     */
    private void removeLastStake(Table tableSupplier, Table tableStake) throws Exception {
        int size = tableStake.getCountRows();
        if (size > 0) {
            int indexStake = size - 1;
            int numberSupplier = tableStake.cell("NUMBER_SUP", indexStake).getIntValue(0);
            // The supplier is looked up by NUMBER_SUP before the stake is removed; an empty number
            // reads as 0.
            int indexSupplier = findSupplierByNumber(tableSupplier, numberSupplier);
            TableRow rowSupplier = tableSupplier.row(indexSupplier);
            tableStake.removeRow(size - 1);
            // Поиск предыдущей ставки остановившегося участника
            indexStake = findLastStakeBySupplier(numberSupplier,tableStake);
            if (indexStake >= 0) {
                ToolsOAPI.copyFields(rowSupplier, tableStake.row(indexStake), getMapStakeToSupplier());
            } else {
                rowSupplier.cell("PRICEOFFER").setNumValue(0.0d);
            }
        }
    }
    // перенос из Ставки в данные лота
    private void rollbackStep(TableRow rowLot,Table tableStake) throws Exception {
        // The map from getMapLotColumns is inverted, so its values become keys. copyFields then
        // gets the lot row and the last stake row with that reversed mapping. If two keys share a
        // value, the later entry wins.
        int size = tableStake.getCountRows();
        if (size > 0) {
            Map<String, String> mapFirst = getMapLotColumns();
            Map<String, String> mapLast = new HashMap<>();
            for (Map.Entry<String, String> entry : mapFirst.entrySet()) {
                mapLast.put(entry.getValue(), entry.getKey());
            }
            ToolsOAPI.copyFields(rowLot, tableStake.row(size - 1), mapLast);
        }
    }
    // Поиск индекса последней ставки текущего участника
    private int findLastStakeBySupplier(int numberSupplier,Table tableStake) {
        // Scanning from the end returns the most recent stake of the supplier, or -1 when it has
        // none.
        for(int i = tableStake.size()-1;i >= 0;i--) {
            int supplier = tableStake.cell("NUMBER_SUP", i).getIntValue(0);
            if (numberSupplier == supplier) {
                return i;
            }
        }
        return -1;
    }
}
