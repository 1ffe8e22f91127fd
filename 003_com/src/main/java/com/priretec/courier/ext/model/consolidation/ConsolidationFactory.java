package com.priretec.courier.ext.model.consolidation;

import com.priretec.courier.app.Session;
import com.priretec.courier.ext.model.DefaultDialog;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.util.DBMS;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * The factory of consolidating procedures. In the database,
 * finds the consolidation procedures without approval
 */
public class ConsolidationFactory {
	private static final String QUERY_NAME = "Search.getConsiderationWithoutAgreement";

	/**
	 * An auxiliary method. Retrieves consolidated procedures
	 * that are not approved
	 * @return the list of found identifiers
	 */
	private List<Integer> findConsolidations() throws SQLException {
		List<Integer> result = new ArrayList<Integer>();
		DBMS db = Session.getCoreManager().getDBMS();
		db.lockConnection();
		try {
			PreparedStatement stmt = db.getStatement(QUERY_NAME);
			try {
				ResultSet rs = stmt.executeQuery();
				try {
					while (rs.next()) {
						int docId = rs.getInt(1);
						result.add(new Integer(docId));
					}
				} finally {
					rs.close();
				}
			} finally {
				stmt.close();
			}
		} finally {
			db.releaseConnection();
		}
		return result;
	}

	/**
	 * Displays the found procedures in a modal dialog.
	 * @param acc actionAccess
	 * @return identifier of the selected procedure, or 0 if none was chosen
	 */
	public int showConsolidations(IActionAccess acc) throws Exception {
		// Any owner that is not a Dialog is cast to Frame, so another window type fails with
		// ClassCastException.
		Component window = UITools.getComponentOwner(acc.getParentComponent());
		String title = "Список консолидированных процедур";
		Dlg dlg = (window instanceof Dialog)?
			new Dlg((Dialog) window, title):
			new Dlg((Frame)  window, title);
		// The table must be added before changePositionAndSize, because its pack sizes the dialog
		// to fit the table.
		dlg.setModel(findConsolidations());
		dlg.setModal(true);
		dlg.changePositionAndSize();
		dlg.setVisible(true);
		// setVisible blocks because the dialog is modal. Status RET_OK counts as confirmation;
		// cancelling, or confirming with no row selected, both give 0.
		return (dlg.getReturnStatus() == OKCancelDlg.RET_OK)?
			dlg.getSelectedDocId(): 0;
	}

	class Dlg extends DefaultDialog {
		private static final long
		serialVersionUID = 3316664962362321873L;

		private ConsolidationTableModel model;
		private JTable table;

		public Dlg(Dialog parent, String title) {
			super(parent, title);
		}

		public Dlg(Frame parent, String title) {
			super(parent, title);
		}

		void setModel(List<Integer> docIdList) throws Exception {
			model = new ConsolidationTableModel();
			model.setDocIdList(docIdList);
			table = new JTable(model);
			table.getSelectionModel().
				setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			getContentPane().add(
				new JScrollPane(table),
				BorderLayout.CENTER
			);
		}

		/**
		 * The selected view row is used directly as the model index, which holds while the table
		 * has no sorter.
		 */
		int getSelectedDocId() {
			if ((table == null) || (model == null)) return 0;
			int row = table.getSelectedRow();
			return (row < 0)? 0: model.getDocId(row);
		}

	}

}
