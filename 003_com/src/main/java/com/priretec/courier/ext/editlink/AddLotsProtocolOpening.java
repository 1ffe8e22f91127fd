package com.priretec.courier.ext.editlink;

import com.priretec.courier.ext.MessagesExtUtil;
import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.oapi.Table;
import com.priretec.courier.ext.oapi.TableRow;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.dictionary.model.DictRegistry;
import com.priretec.dictionary.model.TableCell;
import com.priretec.dictionary.model.TableColumn;
import com.priretec.dictionary.model.TableRecord;
import com.priretec.dictionary.view.DictSelectDlg;
import com.priretec.dictionary.view.SelectPath;
import com.priretec.dictionary.view.Selection;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;

import java.awt.Window;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * Copies lots chosen in the DA_Lot dictionary into the lot sub-table of the one selected supplier.
 * A lot whose NUMBERLOT already exists there is updated; any other lot is appended.
 */
public class AddLotsProtocolOpening extends AbstractCopyLotsProtocolOppening {

	private Table tableLot;
	private Map<String, String> mapDictToCell;
	private boolean verifay = true;

	public AddLotsProtocolOpening() {
		super("Добавление лотов для каждого участника конкурса из первичного документа");
	}

	@Override
	protected void execute(Document document) throws Exception {
		// The protocol and the cached lot sub-table live only for this call. The finally block
		// clears them even when a check fails or the dialog is cancelled, so the next run never
		// sees a sub-table from another document or supplier.
		protocol = document;
		try {
			// Проверяем выделение только одного поставщика.
			verifySingleSupplier();
			findLots(document);
		} finally {
			protocol = null;
			demand = null;
			purchase = null;
			tableLot = null;
		}
	}

	/**
	 * Выполняет поиск лотов в справочнике.
	 * 
	 * @param document
	 * @throws Exception
	 */
	private void findLots(Document document) throws Exception {
		// 1. Ищем выбранный лот по справочнику	
		// 1.1. Сначала ищем потребность
		int demandId = findOwnerDocumentID(document);
		// 1.2. Поиск лота по потребности
		List<TableRecord> records = findLots(demandId);
		// A null list means the dialog was cancelled, and nothing is written.
		if (records != null) {
			// 2. Добавляем все лоты для выделенного поставщика в протокол.
			tableLot = getTableLot();
			read(records);
		}
	}

	/**
	 * Возвращает идентификатор документа, содержащего лоты (потребности или
	 * закупки), либо 0, если документ не найден.
	 * 
	 * @param document
	 * @return
	 * @throws Exception
	 */
	private int findOwnerDocumentID(Document document) throws Exception {
		Document owner = isAssignDemand() ? getDemand() : getPurchase();
		// With no owner document the id is 0, and the dialog still opens with DOC = 0 as its
		// filter.
		return owner != null ? owner.getId() : 0;
	}

	/**
	 * Поиск лотов в справочнике. Позволяет выбрать интересующие лоты.
	 * 
	 * @param documentId
	 *            идентификатор документа, содержащего лоты.
	 * @return выбранные лоты. Если выбор отменён, то возвращается null.
	 * @throws Exception
	 */
	private List<TableRecord> findLots(int documentId) throws Exception {
		com.priretec.dictionary.model.Table table = DictRegistry.getInstance().getTableByName("DA_Lot");
		IActionAccess acc = getFactory().getActionAccess();
		Selection selection = new Selection();
		TableRecord filter = new TableRecord();
		TableColumn column = table.getColumnByName("DOC");
		// The dialog only offers DA_Lot records whose DOC column equals the owner document id.
		TableCell cell = new TableCell(column, documentId);
		filter.addCell(cell);
		selection.setTargetRecord(filter);
		Window owner = UITools.getComponentOwner(acc.getParentComponent());
		SelectPath selectPath = new SelectPath(table, new String[] {});
		DictSelectDlg dlg = new DictSelectDlg(owner, selectPath);
		dlg.setFilterSelection(selection, true);
		String statePart = MessagesExtUtil.getString("tools.dictionary.Reader.dialogStatePart");
		// Dialog state is restored before showing and saved after closing under the same state
		// part, so it persists whether or not the user confirms.
		dlg.restoreState(acc.getStateHolder(), statePart);
		dlg.setVisible(true);
		dlg.saveState(acc.getStateHolder(), statePart);
		// Any return status other than RET_OK counts as cancel.
		if (dlg.getReturnStatus() != OKCancelDlg.RET_OK) {
			return null;
		}
		return dlg.getSelection().getTargetRecords();
	}

	/**
	 * Приоритет полей определяется <code>map</code>. Если поле отсутствует в
	 * {@link TableRecord}, то возникнет исключение.
	 * 
	 * @param row
	 * @param record
	 * @param map
	 * @throws Exception
	 */
	private void copyFields(TableRow row, TableRecord record, Map<String, String> map) throws Exception {
		// поля
		for (Map.Entry<String, String> entry : map.entrySet()) {
			//get cell
			String value = record.getCell(entry.getValue()).getValueAsString();
			// put cell
			row.cell(entry.getKey()).setStringValue(value);
		}
	}

	/**
	 * Переносит информацию о всех выбранных, в справочнике, лотах в таблицу лотов.
	 * 
	 * @param records
	 * @throws Exception
	 */
	private void read(List<TableRecord> records) throws Exception {
		// If any chosen lot is already in the sub-table, the user must confirm. Answering No or
		// closing the question abandons the whole transfer, including lots that would have been
		// new.
		if (verifay) {
			if (checkForModifyLot(records)) {
				IActionAccess acc = getFactory().getActionAccess();
				String title = "Автоматическое заполнение лотов";
				String msg = "Изменять информацию по имеющимся лотам?";
				int code = JOptionPane.showConfirmDialog(acc.getParentComponent(), msg, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (code != JOptionPane.YES_OPTION) {
					return;
				}
			}
		}
		for (TableRecord record : records) {
			// Выделение требуемых полей.
			fillFromDictionary(record);
		}
	}

	/**
	 * Проверка что мы выбрали только одного поставщика для добавления лотов.
	 * 
	 * @throws ECheckFailed
	 */
	private void verifySingleSupplier() throws ECheckFailed {
		int[] rowsSupplier = getSelectedTableRows(getTargetNameTableSupplier());
		if (rowsSupplier != null && rowsSupplier.length == 1) {
			return;
		}
		throw new ECheckFailed("Должен быть выбран один участник.");
	}

	private int findSupplierIndexRow() {
		int[] rows = getSelectedTableRows(getTargetNameTableSupplier());
		// Relies on verifySingleSupplier having run first; with no selected row this index access
		// fails.
		return rows[0];
	}

	private Table getTableLot() {
		// Resolved once per execute call and reused by every lookup and insert until execute
		// resets it.
		if (tableLot == null) {
			int supplierIndexRow = findSupplierIndexRow();

			Table suppliers = protocol.getTable(getTargetNameTableSupplier());
			Table lots = protocol.getTable(getTargetNameTableLot());
			Table subLots = lots.getSubTable(suppliers, supplierIndexRow);
			tableLot = subLots;
		}
		return tableLot;
	}

	/**
	 * Проверяет, есть ли в таблице лоты с номерами из выбранных записей.
	 * 
	 * @param records
	 * @throws Exception
	 */
	private boolean checkForModifyLot(List<TableRecord> records) throws Exception {
		for (TableRecord record : records) {
			if (findRowByRecord(record) >= 0) {
				return true;
			}
		}
		// no match
		return false;
	}

	/**
	 * Ищет строку таблицы лотов с тем же номером лота, что и у записи.
	 * 
	 * @param record
	 * @return индекс строки или -1
	 * @throws Exception
	 */
	private int findRowByRecord(TableRecord record) throws Exception {
		// string value
		String recordValue = record.getCell("NUMBERLOT").getValueAsString();
		// The row count is read on each pass, so rows appended for earlier records are matched
		// too. A NUMBERLOT repeated in one selection therefore updates the row just added.
		for (int i = 0; i < getTableLot().getCountRows(); i++) {
			TableRow row = getTableLot().getRow(i);
			String tableValue = row.cell("NUMBERLOT").getStringValue();
			// Exact string equality, so "1" and "01" are different lots.
			if (recordValue.equals(tableValue)) {
				return i;
			}
		}
		// -1 ~ none row match
		return -1;
	}

	/**
	 * Добавляет или корректирует лот из записи справочника {@code record}.
	 * 
	 * @param record
	 * @throws Exception
	 */
	private void fillFromDictionary(TableRecord record) throws Exception {
		// find lot
		int index = findRowByRecord(record);
		boolean add = index < 0;
		Table tableLot = getTableLot();
		if (add) {
			// create lot
			index = tableLot.getCountRows();
			tableLot.addRow(index);
		}
		TableRow row = getTableLot().getRow(index);
		copyFields(row, record, getMapDictToCell());
		// The hooks run after the fields are copied, so they see the new values.
		if (add) {
			afterAddLot(tableLot, index);
		} else {
			afterUpdateLot(tableLot, index);
		}
	}

	/**
	 * @return mapDictToCell
	 */
	private Map<String, String> getMapDictToCell() {
		if (mapDictToCell == null) {
			mapDictToCell = new HashMap<String, String>();
			// Keys are protocol cell names and values are dictionary column names. For example,
			// the row's LIMIT cell receives the record's LIMITSUM.
			mapDictToCell.put("NUMBERLOT", "NUMBERLOT");
			mapDictToCell.put("NAMELOT", "NAMELOT");
			mapDictToCell.put("LIMIT", "LIMITSUM");
			mapDictToCell.put("CRITERION", "CRITERION_");
		}
		return mapDictToCell;
	}

}
