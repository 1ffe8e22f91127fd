package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;

import java.math.BigDecimal;

/**
 * Понижение шага аукциона для выбранного лота. Если цена лота равна 0, то она
 * предварительно приравнивается к стартовой цене.
 */
public class AuctionChangeStep extends AbstractAuctionLink {

	public AuctionChangeStep() {
		super("Понижение шага аукциона");
	}

	@Override
	protected void execute(Document document) throws Exception {
		int[] rows = getSelectedTableRows("AUCTION_LOT");
		Table tableLot = document.table("AUCTION_LOT");
		// Without exactly one selected lot, the action silently does nothing.
		if (rows.length != 1) {
			return;
		}
		int indexLot = rows[0];
		TableRow rowLot = tableLot.row(indexLot);
		// проверка на нулевую цену
		verifyLot(rowLot);
		// понижение данных ценовых колонок
		reduceStep(rowLot);
		// показать следующую цену
		showNextPrice(document, rowLot);
	}

	/**
	 * Если цена лота равна 0, то цена приравнивается к стартовой цене.
	 * @param rowLot
	 * @throws Exception
	 */
	private void verifyLot(TableRow rowLot) throws Exception {
		// compareTo ignores scale, so both 0 and 0.00 count as a zero price; equals would treat
		// them as different.
		if (rowLot.cell("PRICE").getNumValue(0.0).compareTo(zero) == 0) {
			BigDecimal price = rowLot.cell("LIMIT").getNumValue(0.0);
			rowLot.cell("PRICE").setNumValue(price);
			calcPrice(rowLot);
		}
	}

}
