/*
 * Warns before saving when no power of attorney exists for the person named in the document. The
 * check runs only if MNSUtils.getISUP returns true for the current organisation's system name and
 * the PR_PODP field is "2". It then builds a ReportFileProperty from the name fields, the INN
 * field and an attachment name, and asks MNSUtils.getDover for matching entries. An empty list
 * opens a Yes/No dialog, and answering No fails the check; database errors are logged, shown to
 * the user and reported as failures.
 */
package com.priretec.courier.stdproc.check;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.DoverProperty;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;

import java.sql.SQLException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import ru.priretec.core.Log;
import ru.priretec.courier.deploy.nalog.exchange.ReportFileProperty;

public class CheckHasDover extends AbstractCheckProc {

	public CheckHasDover() {
		super("Проверка на наличие доверенности для запроса.");
	}
	
	@Override
	public void checkDoc(DocContent dc) throws ECheckFailed {
		
		try {
			if (!MNSUtils.getISUP(Session.getSession().getCurrentOrg().getSystemName())) return;
		} catch (SQLException ex) {
			Log.error("Ошибка проверки уполномоченного представителя!", ex);
			MsgBox.showErrorMessage("Ошибка проверки уполномоченного представителя!", ex);
			fail(dc, "Ошибка проверки уполномоченного представителя!");
		}
		
		if (getFieldValue(dc, "PR_PODP").equals("2")) {
			try {
				List<DoverProperty> doverProps = MNSUtils.getDover(getZaprProperty(dc));
				// A null list is treated like a non-empty one, so there is no dialog and no
				// failure.
				if (doverProps != null && (doverProps.size() <= 0)) {
					// These UIManager entries set the Yes/No button labels as application-wide
					// defaults, so they stay in effect for later option panes too.
					UIManager.put("OptionPane.noButtonText", "Нет");
					UIManager.put("OptionPane.yesButtonText", "Да");
					int answer = JOptionPane.showConfirmDialog(UITools.getActiveWindow(),
							prepareMsg(getZaprProperty(dc)),
							"Доверенностей не найдено.", JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE);
					// Only an explicit No fails the check; Yes, or closing the dialog (which
					// returns CLOSED_OPTION), lets saving continue.
					if (answer == JOptionPane.NO_OPTION) {
						fail(dc, "Доверенности не найдены. Сохранение отменено пользователем");
					}
				}
			} catch (SQLException e) {
				String msg = "Произошла ошибка при извлечении списка доверенностей.";
				MsgBox.showErrorMessage(msg, e);
				Log.error(msg, e);
				fail(dc, "Произошла ошибка при извлечении списка доверенностей.");
			}
		}

	}
	
	private ReportFileProperty getZaprProperty(DocContent dc) {
		String lastName = getFieldValue(dc, "family");
		String middleName = getFieldValue(dc, "patronymic");
		String firstName = getFieldValue(dc, "name");
		String inn = getFieldValue(dc, "inn");
		
		String fileName = "";
		// fileName ends up as the last attachment whose name does not start with "TR" in any
		// letter case. With attachments tr_a.xml, NO_b.xml and TR_c.xml it is NO_b.xml; when no
		// attachment qualifies it stays empty.
		for (DocAttach da : dc.getAttachList()) {
			if (da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR")) continue;
			fileName = da.getData().getTextParam(AttachParams.FileName);
		}
		
		return new ReportFileProperty(inn, null, firstName, lastName, middleName, fileName);
	}
	
	private String getFieldValue(DocContent dc, String fieldName) {
		return dc.getField(fieldName).getValue();
	}
	
    private String prepareMsg(ReportFileProperty prop) {
		String msg = "Не найдено доверенностей для: ";
		String question = "Сохранить документ без доверенности?";
		String fioTemplate = "ФИО: ";
		String innTemlate = "ИНН: ";
		
		StringBuffer notification = new StringBuffer(msg)
				.append("\n")
				.append(fioTemplate).append(prop.getFullFIO()).append("\n")
				.append(innTemlate).append(prop.getInn()).append("\n")
				.append(question);
		
		return notification.toString();
	}
	
}
