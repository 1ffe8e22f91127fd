/*
 * Exports the selected rows of a document tree table as one array of documents for transfer inside
 * the same JVM, and refuses all imports. Each selected row's DocHolder in model column 0 adds its
 * document followed by that document's linked documents.
 */
package com.priretec.courier.view.docview.treetable;

import com.priretec.courier.action.multiaction.IPacketActionAccess;
import com.priretec.courier.doc.Doc;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.List;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataHandler;
import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.TableModel;

public class TreeTableRowTransferHandler extends TransferHandler {

	private static final long serialVersionUID = -545439252933419381L;
	private final DataFlavor localObjectFlavor;
	final IPacketActionAccess acc;
	private final DocTreeTable docTreeTable;
	private final TableModel tableModel;

	public TreeTableRowTransferHandler(IPacketActionAccess acc, DocTreeTable table, TableModel tableModel) {
		super();
		this.acc = acc;
		this.docTreeTable = table;
		this.tableModel = tableModel;
		// A JVM-local Object[] flavor, so the documents are passed by reference.
		localObjectFlavor = new ActivationDataFlavor(Object[].class, DataFlavor.javaJVMLocalObjectMimeType, "Array of documents");

	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		int[] rows = docTreeTable.getSelectedRows();
		List<Doc> list = new ArrayList<Doc>(rows.length);

		for (int r : rows) {
				Object obj = tableModel.getValueAt(r, 0);
				// A row with a null first cell adds nothing; any other value must be a DocHolder,
				// or the cast throws.
				if (obj != null) {
						 DocHolder docHolder = (DocHolder) obj;
						 list.add(docHolder.getDoc());
						 list.addAll(docHolder.getLinkedDocs());
				}
		}

		return new DataHandler(list.toArray(), localObjectFlavor.getMimeType());

	}

	@Override
	public boolean canImport(TransferSupport info) {	
		// Since no import is accepted, this handler only acts as a drag source offering MOVE.
		return false;
	};
	
	public int getSourceActions(JComponent c) {
		return MOVE;
	}
	
	@Override
	public boolean importData(TransferSupport info) {
		return true;
	}


}
