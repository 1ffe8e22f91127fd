/*
 * Loads mail server settings for the document's region into the document. init reads the ini file
 * at taxBasePath/taxBaseName once into post_prop. invoke takes the region code from the document,
 * looks up that region's settings, writes them into the document table and reloads the certificate
 * store. Bad codes and missing settings are reported in a message box, and so is a successful load
 * that includes PSEMAIL.
 */
package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.proc.util.ImportMNSUtil;
import com.priretec.courier.doc.DocContent;
import com.priretec.ui.UITools;

import java.io.File;
import java.util.Map;

import javax.swing.JOptionPane;

import org.w3c.dom.Element;

import ru.priretec.core.Log;

public class FindPostInfo extends AbstractEditProc {

	public String taxBaseName;
	public String taxBasePath;
	public DocContent docContent;
	public Map<String, Map<String, String>> post_prop;

	public FindPostInfo() {
		super("Загрузка региональных настроек");
	}

	public FindPostInfo(String name) {
		super(name);
	}

	public void init(Element xnode) {
		super.init(xnode);
		taxBaseName = xnode.getAttribute("taxBaseName");
		taxBasePath = xnode.getAttribute("taxBasePath");
		// Read once, at configuration; later invocations reuse this map and do not reread the
		// file.
		post_prop = ImportMNSUtil.readIniFile(new File(taxBasePath, taxBaseName));
	}

	public void invoke(IEditActionAccess acc, DocContent dc, String fieldName) {
		this.docContent = dc;

		String regionCode = ImportMNSUtil.getRegionCode(dc);
		// Only the length is checked: a null code, or one that is not exactly 2 characters long,
		// is rejected before any lookup.
		if ((regionCode == null || regionCode.length() != 2)) {
			showMessage("Неверно указан код региона\n"
					+ " Код региона должен содержать 2 цифры", null);
		} else {
			Map<String, String> postInfo = ImportMNSUtil.getPostInfo(post_prop, regionCode);
			if (postInfo == null || postInfo.isEmpty()) {
				showMessage("Отсутствуют настройки почтового сервера для региона: " + regionCode
						+ "\nНастройки не изменены!\n" + "Выполните настройки вручную или обратитесь в службу тех. поддержки", null);
			} else {
				ImportMNSUtil.addPostOrgPropertyToDocTable(this.docContent, postInfo);
				ImportMNSUtil.reloadMSCertificateStore();
				// The success message appears only when the settings include PSEMAIL; otherwise
				// they are still applied, without a message.
				if (postInfo != null && postInfo.get("PSEMAIL") != null)
					showMessage("Загружены настройки для Почтового сервера: \n(" + postInfo.get("PSEMAIL") + ")", null);
			}
		}
	}

	/**
	 * Always shows msg; the exception, when given, goes only to the log and not to the dialog.
	 */
	public void showMessage(String msg, Exception e) {
		JOptionPane.showMessageDialog(UITools.getActiveWindow(), msg, "Внимание!", JOptionPane.PLAIN_MESSAGE);
		if (e != null) {
			Log.error(msg, e);
		}
	}

}
