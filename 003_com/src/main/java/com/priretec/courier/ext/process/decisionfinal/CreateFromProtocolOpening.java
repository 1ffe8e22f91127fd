/*
 * Builds or refreshes a final decision from an opening protocol for lots that received no bids.
 * The lot set is the source lots minus the protocol's OPENING_LOT lots, where the source is the
 * demand or the purchase depending on isFillFromDemand. execute refuses to continue when that set
 * is empty. Otherwise it reuses or creates the decision, fills one row per bid-less lot, numbers
 * and links a new decision, and shows it, with clear running afterwards in every case.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashSet;
import java.util.Set;

public class CreateFromProtocolOpening extends AbstractCreator {

	public void execute(Document protocol) throws Exception {
		try {
			setProtocol(protocol);
			verifyParentDocument();

			Document decision = this.findDecision();

			// Checked before any new decision is made, using the same source choice as
			// fillDecision so the check and the rows it fills agree.
			if (!this.haveLotWithoutSupplier(this.getProtocol(), this.getDemand()))
				throw new ECheckFailed(
						"Итоговое решение можно создать из протокола вскрытия только в том случае, когда по одному из лотов не было заявок от участников.");

			final boolean created = (decision == null);
			if (created) {
				decision = this.makeDecision();
				this.fillDecision(decision);
				this.createNumber(decision);
				this.makeLinks(decision);
			} else {
				if (!decision.getAttributes().isReadOnly() && this.isModify())
					this.fillDecision(decision);
			}
			decision.show();
		} finally {
			this.clear();
		}
	}

	void fillDecision(Document decision) throws Exception {
		final Document protocol = this.getProtocol();
		final Table decisions = decision.table("DecisionFinal");
		final Table decisionGenerals = decision.table("DF_GENERAL");
		final Table protocolLots = protocol.table("OPENING_LOT");

		Document source;

		Table sourceLots;
		Table sourceGenerals;
		String lotColumnName;

		// Demand and purchase keep lots and general rows in differently named tables and columns;
		// only the demand path adjusts Year, taking it from the demand's DateDoc.
		if (this.isFillFromDemand()) {
			source = this.getDemand();
			sourceLots = source.table("DemandAgreement");
			sourceGenerals = source.table("DA_GENERAL");
			lotColumnName = "T_DA_NumberLot";
			this.changeYear(decision.field("Year"), this.getDemand().field("DateDoc"));
		} else {
			source = this.getPurchase();
			sourceLots = source.table("PurchaseCard");
			sourceGenerals = source.table("PurchasePS");
			lotColumnName = "T_NumberLot";
		}

		decision.field("DocTp").setStringValue(protocol.getAttributes().getTypeName());
		ToolsOAPI.copyFields(decision, source, this.getMapFields());
		ToolsOAPI.copyFields(decision, protocol, this.getMapProtocolFields());

		ToolsOAPI.copyTable(decisionGenerals, sourceGenerals);

		final Set<String> lotsWithoutSupplier = this.findLotsWithoutSupplier(protocolLots, "NUMBERLOT", sourceLots,
				lotColumnName);

		// Emptied first so refilling an existing decision does not duplicate rows.
		decisions.setCountRows(0);
		for (int i = 0; i < sourceLots.getCountRows(); i++) {
			final TableRow sourceRow = sourceLots.row(i);
			final String lot = sourceRow.cell(lotColumnName).getStringValue();
			// Rows follow source order, and a lot listed twice in the source yields a row for each
			// listing.
			if (lotsWithoutSupplier.contains(lot))
				this.createLotWithoutSupplier(decisions, sourceRow);
		}
		this.fillAfteCreateLots(decision, this.getDefaultModePlacing());
	}

	// Lots of the source table that have no row in the protocol table
	private Set<String> findLotsWithoutSupplier(final Table protocolLots, final String nameTProtocolLot,
			final Table tLot, final String nameLot) throws Exception {
		final Set<String> others = new HashSet<String>();
		final Set<String> result = new HashSet<String>();
		for (int i = 0; i < tLot.getCountRows(); i++)
			result.add(tLot.cell(nameLot, i).getStringValue());

		for (int i = 0; i < protocolLots.getCountRows(); i++)
			others.add(protocolLots.cell(nameTProtocolLot, i).getStringValue());
		result.removeAll(others);
		return result;
	}

	protected int createLotWithoutSupplier(final Table decisions, final TableRow sourceRow) throws Exception {
		final int index = decisions.getCountRows();
		decisions.setCountRows(index + 1);
		final TableRow decisionRow = decisions.row(index);

		ToolsOAPI.copyFields(decisionRow, sourceRow, this.getMapLots());
		return index;
	}

	private boolean haveLotWithoutSupplier(final Document protocol, final Document demand) throws Exception {
		Table tLot;
		final Table protocolLots = protocol.table("OPENING_LOT");
		String lotColumnName;
		if (this.isFillFromDemand()) {
			tLot = this.getDemand().table("DemandAgreement");
			lotColumnName = "T_DA_NumberLot";
		} else {
			tLot = this.getPurchase().table("PurchaseCard");
			lotColumnName = "T_NumberLot";
		}
		final Set<String> set = this.findLotsWithoutSupplier(protocolLots, "NUMBERLOT", tLot, lotColumnName);
		return (!set.isEmpty());
	}

}
