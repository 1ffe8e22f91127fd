/*
 * Opens the certificate selected in a document table. It looks the certificate up by the ID read
 * from the selected row, searching the stores returned by MSCertificateStore.openStores. init
 * reads the table name and column names from the XML node. invoke checks the selection and reads
 * the ID and display name. It then either shows the certificate through CommonUtils.showMSCert, or
 * shows and logs a message saying the certificate is missing.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.view.docview.comp.models.DocTableModel;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertificateStore;
import com.priretec.ui.UITools;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

/** Просмотр сертификата в стандартной Windows программе.
 *  <p>Параметры:
 *  <ul>
 *  <li>docTableName - имя таблицы, в которой выбирается необхимый сертификат</li>
 *  <li>certIDFieldName - имя поля в таблице, где хранится идентификатор сертификата</li>
 *  <li>certNameFieldName - имя поля в таблице, где хранится наименование сертификата (не обязательно)</li>
 *  </ul>
 *  </p> 
 */
public class ViewMSCertificate extends AbstractEditProc
{

	private String tableName;

	private String certIDFieldName;

	private String certNameFieldName;

	/**
	 * Column used for the display name when certNameFieldName is null or empty.
	 */
	private static final String CERT_NAME_FIELD = "CERT_NAME";

	public ViewMSCertificate()
  {
		super("Просмотр сертификата");
  }

	public void init(Element xnode)
  {
		super.init(xnode);
		tableName = xnode.getAttribute("docTableName");
		certIDFieldName = xnode.getAttribute("certIDFieldName");
		certNameFieldName = xnode.getAttribute("certNameFieldName");
  }
	
	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName)
	{
		IDocTableView tableView = acc.getTableView(tableName);
		// The table's model must be a DocTableModel, because every value read below casts to it.
		JTable table = (JTable) tableView.getComponent();
		if (table == null)
		{
			return;
		}
		// A selected row of -1 means nothing is selected, so the user gets an information message
		// and nothing else happens.
		if (table.getSelectedRow() == -1)
		{
			JOptionPane.showMessageDialog(UITools.getComponentOwner(acc.getParentComponent()),
				"Не выбран сертификат для просмотра",
				"Просмотр сертификата", JOptionPane.INFORMATION_MESSAGE);
			return;
		}
		String publicKeyRef = (String) ((DocTableModel) table.getModel()).
			getValue(table.getSelectedRow(), certIDFieldName);
		// A row with a null or empty ID has nothing to look up, so the call ends without any
		// message.
		if ((null == publicKeyRef) || publicKeyRef.length() == 0)
		{
			return; // Ключ не присвоен данному сертификату
		}
		String keyName = null;
		if (certNameFieldName != null && !certNameFieldName.isEmpty())
			keyName = (String) ((DocTableModel)table.getModel()).getValue(
				table.getSelectedRow(), certNameFieldName);
		else
			keyName = (String) ((DocTableModel)table.getModel()).getValue(
				table.getSelectedRow(), CERT_NAME_FIELD);
		
		MSCertificate certificate = getCertById(publicKeyRef);
		if (null != certificate)
		{
			CommonUtils.showMSCert(certificate);
		}
		else
		{
			// A null name becomes empty, so the error text never contains the word null.
			if (null == keyName || keyName.isEmpty()) keyName = "";
			StringBuffer msg = new StringBuffer("Сертификат: ");
			msg.append(keyName).append(" ").append(publicKeyRef).append(" отсутствует в хранилище сертификатов");
			JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg.toString(), "Ошибка", JOptionPane.ERROR_MESSAGE);
			Log.error(msg.toString());
		}
	}

	/**
	 * Scans every certificate of every opened store in order. The first ID that matches certId,
	 * ignoring case, is returned. Null means no store holds that ID.
	 */
	private MSCertificate getCertById(String certId)
	{
		List<MSCertificateStore> mSCertificateStore = MSCertificateStore
				.openStores();
		for (MSCertificateStore msCertificateStore : mSCertificateStore)
		{
			for (MSCertificate msCertificate :
				msCertificateStore.getCertificateList())
			{
				if (msCertificate.getID().equalsIgnoreCase(certId))
				{
					return msCertificate;
				}
			}
		}
		return null;
	}
}
