package com.priretec.courier.ext.exchange.proc;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.ext.exchange.IImportDB;
import com.priretec.courier.ext.exchange.ImportField;
import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.FieldInfo;
import com.priretec.qref.Dictionary;
import com.priretec.qref.DictionaryTable;
import com.priretec.qref.QuickReferens;
import com.priretec.ui.MsgBox;
import com.priretec.util.Msg;

import java.sql.ResultSet;
import java.util.List;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

/**
 * Производит поиск данных в справочнике,  по ключу и заполняет в таблице документа
 * Параметры указания "keyfields" должен содержать удаленные поля для поиска ключевых значений
 * "fields" Заполняемые поля
 * qref указывам DictionaryTable код справочника
 * Ключевые поля Field/Attribute имя поля в таблице импотра
 * FieldDict имя поля в справочнике
 * Заполняемые поля Field имя поля в таблице импорта
 * в тегк указывается справочник
 * <fields>
 * <field Field="Title" FieldDict="name" SourceDict="COC_BUYER" />
 * </fields>
 * <keyfields>
 * <field Attribute="title" FieldDict="name" />
 * <field Attribute="INN" FieldDict="kod" />
 * </keyfields>
 * <p/>
 */
@SuppressWarnings("rawtypes")
public class SeekFromDict implements IImportDB {
	
	/**
	 * Имя справочника
	 */
	private String dataName;
	/**
	 * Once the dictionary is not found this stays true, and later calls skip the lookup without
	 * showing the dialog again.
	 */
	private boolean dictionaryError = false;
	protected ContentFieldInfo keyFields = new ContentFieldInfo();	
	protected ContentFieldInfo valueFields = new ContentFieldInfo();

	public void init(Element xnode) {
		dataName = xnode.getAttribute("qref");
		keyFields.addAll(xnode.getElementsByTagName("keyfields"));
		valueFields.addAll(xnode.getElementsByTagName("fields"));
	}
	
	public Object execute(ImportField field, List values) {
		// Fields are rebound to the current document on every call. The incoming values are not
		// used.
		keyFields.setDoc(field.getDoc());
		valueFields.setDoc(field.getDoc());
		copyFields(field.getDoc().getContent());
		if (!valueFields.isEmpty()) {
			// The result concatenates all filled field values in configuration order.
			String value= "" ;
			for(FieldInfo inf: (List<FieldInfo>) (List) valueFields) {
				value+=inf.getStringValue();
			}
			return value;
		} else {
			return null;
		}
	}
	

	private void copyFields(DocContent dc) {
		if (dictionaryError) {
			return;
		}
	
		try {
			Dictionary dict = QuickReferens.getDictionary(dataName);
			if (dict == null) {
				JOptionPane.showMessageDialog(null, 
				"Неизвестный справочник: " + dataName,
				"Ошибка", JOptionPane.ERROR_MESSAGE);
				dictionaryError = true;
				return;
			}
	
			// Only the first content row is read for keys and written for values.
			keyFields.setRow(0);
			valueFields.setRow(0);
	
			DictionaryTable table = new DictionaryTable(dict);
			String fieldval[] = new String[keyFields.size()];
			String fieldname[] = new String[keyFields.size()];
			int i = 0;
			for (FieldInfo fi : (List<FieldInfo>) (List) keyFields) {
				fieldval[i] = fi.getStringValue();
				fieldname[i] = fi.getFieldDict();
				i++;
			}
			// Key values and dictionary field names go as parallel arrays in keyfields order.
			ResultSet rs = table.select(fieldname, fieldval, false);
			try {
				// With no matching record the value fields keep their old contents. Only the first
				// record found is copied.
				if (!rs.next()) {
					return;
				}
				for (FieldInfo fi : (List<FieldInfo>) (List) valueFields) {
					Object v = rs.getObject(fi.getFieldDict());
					fi.setValue(v != null ? v.toString() : null);
				}
			} finally {
				// Closes the statement behind the result set even when copying fails.
				rs.getStatement().close();
			}
		} catch (Exception ex) {
			// Failures are logged and shown to the user but not rethrown, so execute still returns
			// the current values.
			Msg.logStackTrace(ex);
			MsgBox.showErrorMessage("Ошибка при заполнении из справочника", ex);
		}
	}

}
