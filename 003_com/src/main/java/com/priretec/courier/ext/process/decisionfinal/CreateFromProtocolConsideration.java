/*
 * Builds or refreshes a final decision document from a consideration protocol and its parent
 * demand. execute first rejects the protocol unless some lot has a single admitted supplier, or
 * has suppliers of whom none is admitted. It then reuses an existing decision or makes a new one,
 * fills it, numbers and links a new one, and shows it. Filling walks the demand lots and asks
 * findLeader and isLotWithotSupplier about the protocol's CONS_SUPPLIER rows for each lot. clear
 * resets the lazily built mapProtocol and the base class state after every run.
 */
package com.priretec.courier.ext.process.decisionfinal;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.ext.oapi.ToolsOAPI;
import com.priretec.courier.proc.check.ECheckFailed;

import java.util.HashMap;
import java.util.Map;

public class CreateFromProtocolConsideration extends AbstractCreator {

	/**
	 * Cached column mapping for supplier data, built on first use by getMapProtocol and dropped by
	 * clear so each run starts fresh.
	 */
	private Map<String, String> mapProtocol;

	public void execute(final Document protocol) throws Exception {
		try {
			setProtocol(protocol);
			verifyParentDocument();

			final boolean haveLeader = this.isHaveLeader(this.getProtocol());
			final boolean haveLotWithoutSupplier = this.isHaveLotWithoutSupplier(this.getProtocol());
			// Both checks scan every CONS_LOT row. Failing both means no lot could yield a
			// decision row, so the run stops with a check failure before any decision is found or
			// made.
			if (!haveLeader && !haveLotWithoutSupplier)
				throw new ECheckFailed(
						"Итоговое решение может быть создано при наличии единственного лидера в одном из лотов, или нет допущенных участников в одном из лотов.");

			Document decision = this.findDecision();
			// A decision found for the protocol is reused; only a new one gets a number and links,
			// so numbering happens once per decision.
			final boolean created = (decision == null);
			if (created) {
				decision = this.makeDecision();
				this.fillDecision(decision, this.getDemand(), this.getProtocol());
				this.createNumber(decision);
				this.makeLinks(decision);
			} else {
				// An existing decision is refilled only when it is editable and isModify allows
				// it; otherwise it is shown unchanged.
				if (!decision.getAttributes().isReadOnly() && this.isModify())
					this.fillDecision(decision, this.getDemand(), this.getProtocol());
			}
			decision.show();
		} finally {
			// Runs even when a check fails, so cached maps and base state never carry into the
			// next call.
			this.clear();
		}
	}

	@Override
	protected void clear() {
		super.clear();
		this.mapProtocol = null;
	}

	/**
	 * Keys are decision-row columns and values are the protocol supplier columns they take data
	 * from; applied to a leader's decision row after the lot columns.
	 */
	Map<String, String> getMapProtocol() {
		if (this.mapProtocol == null) {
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

			this.mapProtocol = map;
		}
		return this.mapProtocol;
	}

	void fillDecision(final Document decision, final Document demand, final Document protocol) throws Exception {
		this.changeYear(decision.field("Year"), demand.field("DateDoc"));
		ToolsOAPI.copyFields(decision, demand, this.getMapFields());
		ToolsOAPI.copyFields(decision, protocol, this.getMapProtocolFields());
		decision.field("DocTp").setStringValue(protocol.getAttributes().getTypeName());
		ToolsOAPI.copyTable(decision.table("DF_GENERAL"), demand.table("DA_GENERAL"));

		final Table decisions = decision.table("DecisionFinal");
		final Table demands = demand.table("DemandAgreement");
		// The lot table is emptied first so refilling an existing decision rebuilds its rows
		// instead of appending duplicates.
		decisions.setCountRows(0);
		for (int i = 0; i < demands.getCountRows(); i++) {
			final TableRow requestRow = demands.row(i);
			final String lot = requestRow.cell("T_DA_NumberLot").getStringValue();
			final TableRow proposedRow = this.findLeader(protocol, lot);
			// A lot with one admitted supplier gets a row with lot and supplier data. A lot with
			// suppliers but none admitted gets lot data only. A lot with several admitted
			// suppliers, or with no supplier rows, gets no row.
			if (proposedRow != null) {
				this.createLot(decisions, requestRow, proposedRow);
			} else if (this.isLotWithotSupplier(protocol, lot)) {
				this.createLotWithoutSupplier(decisions, requestRow, proposedRow);
			}
		}
		this.fillAfteCreateLots(decision, "(конкурс не состоялся) у единственного источника");
	}

	private boolean checkAdmitted(final TableRow row, final String lot) throws Exception {
		// Admitted means the row's FILTER equals the lot, ADMITTED is "1", and INN is present and
		// non-empty; a row marked admitted but lacking an INN does not count.
		return this.checkSupplierByLot(row, lot) && (!row.cell("ADMITTED").isNull()) && ("1".equals(row.cell("ADMITTED").getStringValue())) && (!row.cell("INN").isNull()) && (row.cell("INN").getStringValue().length() > 0);
	}

	private boolean checkSupplierByLot(final TableRow row, final String lot) throws Exception {
		return row.cell("FILTER").getStringValue().equals(lot);
	}

	// Returns the only admitted supplier of the lot, or null if there is none or more than one
	TableRow findLeader(final Document protocol, final String lot) throws Exception {
		TableRow leader = null;

		final Table suppliers = protocol.table("CONS_SUPPLIER");
		for (int iSupplier = 0; iSupplier < suppliers.getCountRows(); iSupplier++) {
			final TableRow supplier = suppliers.row(iSupplier);
			final boolean admitted = this.checkAdmitted(supplier, lot);
			if (admitted) {
				// A second admitted row for the same lot ends the scan with null; for example, two
				// admitted rows for lot "3" mean lot "3" has no leader.
				if (leader != null)
					return null;
				else
					leader = supplier;

			}
		}

		return leader;
	}

	/**
	 * True only when the lot has at least one supplier row and none of them is admitted. A lot
	 * with no rows at all returns false, and any admitted row returns false at once.
	 */
	private boolean isLotWithotSupplier(final Document protocol, final String lot) throws Exception {
		final Table suppliers = protocol.table("CONS_SUPPLIER");
		int countSuppliers = suppliers.getCountRows();
		boolean presentSupplier = false;
		for (int iSupplier = 0; iSupplier < countSuppliers; iSupplier++) {
			final TableRow supplier = suppliers.row(iSupplier);
			if (this.checkSupplierByLot(supplier, lot)) {
				final boolean admitted = this.checkAdmitted(supplier, lot);
				if (admitted)
					return false;
				else
					presentSupplier = true;
			}
		}
		return presentSupplier;
	}

	int createLot(final Table decisions, final TableRow requestRow, final TableRow proposedRow) throws Exception {
		// The new row goes at the end: with 2 rows the index is 2 and the count becomes 3.
		final int index = decisions.getCountRows();
		decisions.setCountRows(index + 1);
		final TableRow decisionRow = decisions.row(index);

		ToolsOAPI.copyFields(decisionRow, requestRow, this.getMapLots());
		// Supplier columns are copied after lot columns, so where both maps name the same decision
		// column the supplier value stays.
		ToolsOAPI.copyFields(decisionRow, proposedRow, this.getMapProtocol());
		return index;
	}

	protected int createLotWithoutSupplier(final Table decisions, final TableRow requestRow, final TableRow proposedRow)
			throws Exception {
		final int index = decisions.getCountRows();
		decisions.setCountRows(index + 1);
		final TableRow decisionRow = decisions.row(index);

		ToolsOAPI.copyFields(decisionRow, requestRow, this.getMapLots());
		return index;
	}

	boolean isHaveLeader(final Document protocol) throws Exception {
		final Table lots = protocol.table("CONS_LOT");
		for (int iLot = 0; iLot < lots.getCountRows(); iLot++) {
			final String lot = lots.cell("NUMBERLOT", iLot).getStringValue();
			if (this.findLeader(protocol, lot) != null)
				return true;
		}
		return false;
	}

	boolean isHaveLotWithoutSupplier(final Document protocol) throws Exception {
		final Table lots = protocol.table("CONS_LOT");
		for (int iLot = 0; iLot < lots.getCountRows(); iLot++) {
			final String lot = lots.cell("NUMBERLOT", iLot).getStringValue();
			if (this.isLotWithotSupplier(protocol, lot))
				return true;
		}
		return false;
	}

}
