/*
 * Reassigns the participant of a selected auction stake. When exactly one lot and one stake are
 * selected, it finds the stake's participant number among that lot's suppliers, copies the
 * supplier's data into the stake, recomputes ratings for the lot's stakes and suppliers, and then
 * refills supplier rows from the stakes. If the number is not found, it tries a match by INN and
 * then raises an error.
 */
package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

/**
 * Если в таблице заполнен лот, заполнена таблица поставщиков и заполнена таблица
 * аукциона, то можно редактировать номер участника в таблице аукциона с тем, чтобы
 * подставлять актуальные данные участника.
 * 
 */
public class AuctionChangeStakeSupplier extends AbstractAuctionLink {

	public AuctionChangeStakeSupplier() {
		super("Изменение номера участника в таблице хода аукциона");
	}

	@Override
	protected void execute(Document document) throws Exception {
		int[] rowsLot = getSelectedTableRows("AUCTION_LOT");
		int[] rowsStake = getSelectedTableRows("AUCTION");
		Table tableLot = document.table("AUCTION_LOT");
		Table tableStake = document.table("AUCTION");
		Table tableSupplier = document.table("AUCTION_SUP");
		// If either selection is not exactly one row, the action does nothing and reports no
		// error.
		if (rowsLot.length == 1 && rowsStake.length == 1) {
			int indexLot = rowsLot[0];
			Table subSupplier = tableSupplier.getSubTable(tableLot, indexLot);
			Table subStake = tableStake.getSubTable(tableLot, indexLot);
			TableRow rowStake = tableStake.getRow(rowsStake[0]);
			int numberSupplier = rowStake.cell("NUMBER_SUP").getIntValue();
			String supplierInn = rowStake.cell("INN").getStringValue();
			int indexSupplier = findSupplierByNumber(subSupplier, numberSupplier);
			if (indexSupplier >= 0) {
				TableRow rowSupplier = subSupplier.row(indexSupplier);
				ToolsOAPI.copyFields(rowStake, rowSupplier, getMapSupplierColumns());
				// пересчитать рейтинг и все что связано с рейтингом для таблицы ходов
				clearRating(subStake);
				// Stake ratings are cleared and recomputed before supplier ratings, since
				// changeRating(subSupplier, subStake) works from the stake table.
				changeRating(subStake);
				changeRating(subSupplier, subStake);
				// заполнить параметры в таблице аукциона
				changeStakeFromSupplier(subSupplier, subStake);
			} else {
				// поиск участника с таким же ИНН
				int lastSupplier = findSupplierByInn(subSupplier, supplierInn);
				if (lastSupplier >= 0) {
					// This value is written to the stake row before the error below is raised, so
					// the row keeps it.
					rowStake.cell("NUMBER_SUP").setIntValue(lastSupplier);
				}
				throw new ECheckFailed("Поставщик с номером " + numberSupplier + " не допущен к участию в аукционе.");
			}
		}
	}

	/**
	 * Every supplier's PRICEOFFER is emptied first, so a supplier with no stakes ends up with an
	 * empty price. Stakes are then copied in table order, so for stakes 0 and 2 of supplier 5,
	 * stake 2's data is what remains.
	 */
	private void changeStakeFromSupplier(Table subSupplier, Table subStake) throws Exception {
		// очистка цен поставщика
		for (int i = 0; i < subSupplier.getCountRows(); i++) {
			TableRow rowSuppier = subSupplier.row(i);
			rowSuppier.cell("PRICEOFFER").setStringValue("");
		}
		for (int indexStake = 0; indexStake < subStake.getCountRows(); indexStake++) {
			TableRow rowStake = subStake.row(indexStake);
			int numberSupplier = rowStake.cell("NUMBER_SUP").getIntValue();
			int indexSupplier = findSupplierByNumber(subSupplier, numberSupplier);
			if (indexSupplier >= 0) {
				TableRow rowSupplier = subSupplier.row(indexSupplier);
				ToolsOAPI.copyFields(rowSupplier, rowStake, getMapStakeToSupplier());
			}
		}
	}

}
