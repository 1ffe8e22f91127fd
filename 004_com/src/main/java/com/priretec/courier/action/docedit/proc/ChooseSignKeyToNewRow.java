/*
 * Fills one row of a document table with the details of a signing key the user picks in a dialog.
 * init reads from the XML node which table to use and which column receives each key attribute.
 * invoke chooses the target row: it appends a new row when nothing is selected and does nothing
 * when several rows are selected. setValueFromDict then shows the dialog, checks the certificate
 * issuer, gathers the key attributes into a map and writes them into the mapped columns. invoke
 * stores the table and access object in fields that setValueFromDict reads, so it must run first.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.crypto.CertificateCenterVerifer;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.sign.SignAlgorithm;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.SignKeyChooseDlgEx;
import com.priretec.ui.UITools;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

public class ChooseSignKeyToNewRow extends AbstractEditProc{

	/**
	 * Maps each key attribute constant below to the name of the table column that receives it;
	 * filled by init and read by setValueFromDict.
	 */
	private Map<String, String> docTableFields;
	private JTable table;
	private String docTableName = "";
	private IEditActionAccess acc;
	/**
	 * These constants serve both as attribute names on the config node and as keys of the key-info
	 * map, which is how a key attribute is matched to its column.
	 */
	private static String PUBLICKEYREF = "key";
	private static String NAME = "keyName";
	private static String NAME_ALG = "algName";
	private static String BEGIN_USE_DATE = "beginDate";
	private static String END_USE_DATE = "endDate";
	private static String LOCKED_CODE = "lockedCode";
	
	public ChooseSignKeyToNewRow(){
		super("Заполнение таблицы с ключами подписи из справочника");
	}
	
	@Override
	public void init(Element xnode) {
		super.init(xnode);
		
		docTableName = xnode.getAttribute("docTableName");
		
		docTableFields = new HashMap<String, String>(6);
		// By DOM rules getAttribute returns an empty string for a missing attribute, so an unset
		// mapping can be stored as an empty column name; setValueFromDict skips such entries.
		if (xnode.getAttribute(PUBLICKEYREF)!=null || xnode.getAttribute(PUBLICKEYREF).length()>0) {
			docTableFields.put(PUBLICKEYREF, xnode.getAttribute(PUBLICKEYREF));
		}
		
		if (xnode.getAttribute(NAME)!=null || xnode.getAttribute(NAME).length()>0) {
			docTableFields.put(NAME, xnode.getAttribute(NAME));
		}
		
		if (xnode.getAttribute(NAME_ALG)!=null || xnode.getAttribute(NAME_ALG).length()>0) {
			docTableFields.put(NAME_ALG, xnode.getAttribute(NAME_ALG));
		}
		
		if (xnode.getAttribute(BEGIN_USE_DATE)!=null || xnode.getAttribute(BEGIN_USE_DATE).length()>0) {
			docTableFields.put(BEGIN_USE_DATE, xnode.getAttribute(BEGIN_USE_DATE));
		}
		
		if (xnode.getAttribute(END_USE_DATE)!=null || xnode.getAttribute(END_USE_DATE).length()>0) {
			docTableFields.put(END_USE_DATE, xnode.getAttribute(END_USE_DATE));
		}
		
		if (xnode.getAttribute(LOCKED_CODE)!=null || xnode.getAttribute(LOCKED_CODE).length()>0) {
			docTableFields.put(LOCKED_CODE, xnode.getAttribute(LOCKED_CODE));
		}
	}
	
	@Override
	public void invoke(IEditActionAccess editAccess, DocContent docContent, String parameter) {
		int index = 0;
		acc = editAccess;
		IDocTableView tableView = acc.getTableView(docTableName);
		table = (JTable) tableView.getComponent();
		// With no selection a new row is appended and its index is count minus one, e.g. three
		// rows give the new row index 3.
		if (table.getSelectedRows() == null || table.getSelectedRows().length == 0) {
			((DocTableModel) table.getModel()).addRow();
			index = table.getModel().getRowCount()-1;
		} else if (table.getSelectedRows().length>1) {
			return;
		}else{
			index = table.getSelectedRow();
		}
		try {
			// Errors from the dialog or the certificate check are reported in an error box
			// anchored to the table.
			setValueFromDict(index, docTableFields);
		} catch (Exception e) {
			MsgBox.showErrorMessage(table, "Ошибка при доступе к справочнику", e);
		}
	}
	
	private void setValueFromDict(int rowIndex, Map<String, String> tableField) throws Exception {
		// Dates are rendered as two-digit day and month and a four-digit year, separated by dots.
		SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");
		Map<String, String> keyInfo = new HashMap<String, String>(1);
		final SignKeyChooseDlgEx dictDlg = new SignKeyChooseDlgEx(UITools.getComponentOwner(table), "Импорт ключа подписи");	
		try	{
			Properties state = acc.getStateHolder();
			// Dialog state is read from the shared holder under "SignKeyChoose" and written back
			// at the end, only after a confirmed and accepted key.
			dictDlg.restoreState(state, "SignKeyChoose");
			
			Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
			// Centres the dialog, e.g. a 1920-pixel screen and a 600-pixel dialog give x = 960 -
			// 300 = 660.
			dictDlg.setLocation(dimension.width / 2 - dictDlg.getSize().width / 2,
								dimension.height / 2 - dictDlg.getSize().height / 2);
			dictDlg.setVisible(true);
			// Only status RET_OK with a chosen key counts as confirmation. Any other result takes the
			// cancel branch.
			if (dictDlg.getReturnStatus() == OKCancelDlg.RET_OK && dictDlg.getSignKey() != null) {
				CertificateCenterVerifer certCenterVerifer = CertificateCenterVerifer.instance();
				// The certificate's issuer must pass the verifier; if not, a message is shown and
				// an empty row, such as one just appended by invoke, is removed so no blank row is
				// left.
				if (!certCenterVerifer.ensureMyOrganization((MSCertificate) dictDlg.getSignKey().getCertificate())) {
					JOptionPane.showMessageDialog(UITools.getActiveWindow(), "Неизвестная организация, выдавшая сертификат!");
					// очистить строку, если она пуста
					if (((DocTableModel) table.getModel()).getRow(rowIndex).isEmpty()) {
						((DocTableModel) table.getModel()).removeRow(rowIndex);
					}
					return;
				}
				keyInfo.put(PUBLICKEYREF, dictDlg.getSignKey().getPublicKeyRef());
				keyInfo.put(NAME, dictDlg.getSignKey().getName());
				keyInfo.put(NAME_ALG, ((SignAlgorithm) dictDlg.getSignKey().getAlgorithm()).getName());
				// A missing date is stored as an empty string, so the column is still overwritten
				// rather than keeping an older value.
				if (dictDlg.getSignKey().getInfo().getBeginDate() == null) {
					keyInfo.put(BEGIN_USE_DATE, "");
				}else{
					keyInfo.put(BEGIN_USE_DATE, DATE_FORMAT.format(dictDlg.getSignKey().getInfo().getBeginDate()));
				}
				if (dictDlg.getSignKey().getInfo().getEndDate() == null) {
					keyInfo.put(END_USE_DATE, "");
				}else{
					keyInfo.put(END_USE_DATE, DATE_FORMAT.format(dictDlg.getSignKey().getInfo().getEndDate()));
				}
				// The locked code is an int and is written as its decimal text.
				keyInfo.put(LOCKED_CODE, Integer.toString(dictDlg.getSignKey().getInfo().getLockedCode()));
				
			} else {
				// очистить строку, если она пуста
				if (((DocTableModel) table.getModel()).getRow(rowIndex).isEmpty()) {
					((DocTableModel) table.getModel()).removeRow(rowIndex);
				}
				return;
			}
			dictDlg.saveState(state, "SignKeyChoose");
		}
		finally	{
			// The dialog is closed on every path, including both early returns and any exception.
			dictDlg.closeWindow();
		}
		// Both loops walk the same key set and match only equal keys, so each configured attribute
		// is written once; a value is set only when the key info has it and the column name is not
		// empty.
		for (String dict : tableField.keySet()) {
			String doc = tableField.get(dict);
			for (String info : tableField.keySet()) {
				if(dict.equals(info)){
					String value = keyInfo.get(info);
					if (value != null && !doc.equals("")) {
						((DocTableModel) table.getModel()).setValue(value, rowIndex, doc);
					}
				}
			}
		}
	}
}
