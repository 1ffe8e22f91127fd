/*
 * Builds or refreshes a final decision from a rating protocol, giving each source lot a row for
 * its first-ranked supplier. The source is the demand or the purchase, chosen by isFillFromDemand,
 * and RATING rows are matched to a lot by FILTER. Unlike the other protocol creators, no lot check
 * runs before the decision is reused or created. A new decision is numbered, linked and shown, and
 * clear resets cached state afterwards.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;

import java.util.HashMap;
import java.util.Map;

public class CreateFromProtocolRaiting extends AbstractCreator {

	/**
	 * Supplier column mapping, built on first use by getMapRating and dropped by clear so each run
	 * rebuilds it.
	 */
	private Map<String, String> mapRating;

	public void execute(final Document protocol) throws Exception {
		try {
			this.setProtocol(protocol);
			this.verifyParentDocument();

			Document decision = this.findDecision();

			final boolean created = (decision == null);
			if (created) {
				decision = this.makeDecision();
				this.fillDecision(decision);
				this.createNumber(decision);
				this.makeLinks(decision);
			} else {
				// An existing decision is refilled only when it is editable and isModify allows
				// it; otherwise it is shown as it is.
				if (!decision.getAttributes().isReadOnly() && this.isModify())
					this.fillDecision(decision);
			}
			decision.show();
			if (decision.getId() != 0)
				return;
		} finally {
			this.clear();
		}
	}

	@Override
	protected void clear() {
		super.clear();
		this.mapRating = null;
	}

	private Map<String, String> getMapRating() {
		if (this.mapRating == null) {
			final Map<String, String> map = new HashMap<String, String>();

			map.put("T_DF_PriceProvider", "PRICEOFFER");
			map.put("T_DF_Property_Kind", "PROPERTY_KIND");
			map.put("T_DF_Provider", "SUPPLIER");
			map.put("T_DF_INN", "INN");
			map.put("KPP", "KPP");
			map.put("REALADDRESS", "REALADDRESS");
			map.put("PHONE", "PHONE");
			map.put("PREFERENCE", "PREFERENCE");
			map.put("T_DF_Volume", "VOLUME");
			map.put("T_DF_CodeMeas", "CODEMEAS");

			this.mapRating = map;
		}
		return this.mapRating;
	}

	private void fillDecision(final Document decision) throws Exception {
		final Document protocol = this.getProtocol();
		final Table decisions = decision.table("DecisionFinal");
		final Table decisionGenerals = decision.table("DF_GENERAL");
		final Table protocolSuppliers = protocol.table("RATING");

		Document source;

		Table sourceLots;
		Table sourceGenerals;

		String lotColumnName;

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

		// Cleared before refilling so rows are rebuilt, not appended.
		decisions.setCountRows(0);
		for (int i = 0; i < sourceLots.getCountRows(); i++) {
			final TableRow sourceRow = sourceLots.row(i);
			final String lot = sourceRow.cell(lotColumnName).getStringValue();

			// Every RATING row is checked against every lot, so a lot with no first-ranked row
			// gets no decision row, and a lot with two such rows gets two.
			for (int j = 0; j < protocolSuppliers.getCountRows(); j++) {
				final TableRow sourceRowSupplier = protocolSuppliers.row(j);
				if (this.isFilterLeader(sourceRowSupplier, lot))
					this.createLot(decisions, sourceRow, sourceRowSupplier);
			}
		}
		this.fillAfteCreateLots(decision, this.getDefaultModePlacing());
	}

	// The leader of a lot is the rating row numbered 1 for that lot
	private boolean isFilterLeader(final TableRow sourceRowSupplier, final String lot) throws Exception {
		final String filter = sourceRowSupplier.cell("FILTER").getStringValue();
		// NUMBER_ROW is compared as the text "1", so a value such as "01" does not count as the
		// leader.
		final boolean leader = "1".equals(sourceRowSupplier.cell("NUMBER_ROW").getStringValue());
		return leader && filter.equals(lot);
	}

	private int createLot(final Table decisions, final TableRow sourceRow, final TableRow sourceRowSupplier)
			throws Exception {
		final int index = decisions.getCountRows();
		decisions.setCountRows(index + 1);
		final TableRow decisionRow = decisions.row(index);

		ToolsOAPI.copyFields(decisionRow, sourceRow, this.getMapLots());
		// Rating columns are copied after lot columns, so they win where both maps write the same
		// decision column.
		ToolsOAPI.copyFields(decisionRow, sourceRowSupplier, this.getMapRating());
		return index;
	}

}
