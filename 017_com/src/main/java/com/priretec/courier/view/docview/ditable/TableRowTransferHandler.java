/*
 * Builds a drag-and-drop payload from the documents in the table's selected rows, wrapped as a
 * JVM-local object array. Drags are offered as moves only. Drops on this table are refused by
 * canImport, so importData is not reached through a normal drop.
 */
package com.priretec.courier.view.docview.ditable;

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

public class TableRowTransferHandler extends TransferHandler {

	private static final long serialVersionUID = -545439252933419381L;

	private final DataFlavor localObjectFlavor;

	final IPacketActionAccess acc; // контроллер

	private final DocInfoTable docInfoTable;
	private final DocInfoTableModel docInfoTableModel;

	public TableRowTransferHandler(final IPacketActionAccess acc,  final DocInfoTable docInfoTable, final DocInfoTableModel dtm) {
		this.acc = acc;
		this.docInfoTable = docInfoTable;
		this.docInfoTableModel = dtm;
		// The JVM-local MIME type keeps the payload usable only within this JVM.
		// createTransferable reuses this flavor's MIME type for its DataHandler.
		this.localObjectFlavor = new ActivationDataFlavor(Object[].class, DataFlavor.javaJVMLocalObjectMimeType, "Array of documents");
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Uses model indices, so a sorted view still picks the right documents. Null entries are
		// skipped, so the array can be shorter than the selection, and it is empty when nothing is
		// selected.
		final int[] rows = docInfoTable.getSelectedModelRows();
		final List<Doc> list = new ArrayList<>(rows.length);
		for( int row : rows ) {
			final Object obj = docInfoTableModel.getDocInfo(row);
			if( obj != null ) {
				list.add((Doc) obj);
			}
		}
		return new DataHandler(list.toArray(), localObjectFlavor.getMimeType());
	}

	@Override
	public int getSourceActions(JComponent c) {
		return TransferHandler.MOVE;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport info) {
		// Не подключаем
		return false;
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport info) {
		// Подключаем, но не выполняем
		return true;
	}
}
