/*
 * OK/Cancel dialog that shows a report's properties in a bean property panel and copies the edits
 * into the report only when OK is pressed and the apply succeeds.
 */
package ru.priretec.bugreport;

import com.priretec.beans.BeanPropertyPanel;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;

import java.awt.Container;
import java.awt.Window;

import javax.help.HelpBroker;

/**
 * Диалог отчёта об ошибке
 */
public class EMailBugReportDlg extends OKCancelDlg {
	private static final long serialVersionUID = -7643858433654379093L;
	static final String TITLE = "Отчёт об ошибке";

	private EMailBugReport report;

	private BeanPropertyPanel attribPanel;

	public static final String DEFAULT_HELP_ID = "ru.priretec.bugreport.EMailBugReportDlg.helpID";

	@Deprecated
	public EMailBugReportDlg(Window parent, EMailBugReport _report) throws Exception {
		// Uses the default help ID and no help broker.
		this(parent, _report, DEFAULT_HELP_ID, null);
	}

	public EMailBugReportDlg(Window parent, EMailBugReport _report, String helpID,
			HelpBroker HB) throws Exception {
		super(parent, TITLE, helpID, HB);
		report = _report;
		// init reads report, so the assignment must come first. pack then sizes the window to the
		// built panel before it is centred on parent.
		init();
		pack();
		setLocationRelativeTo(parent);
	}

	private void init() throws Exception {
		Container cnt = getContentPane();

		attribPanel = new BeanPropertyPanel(report);
		// Lets the inherited state holder save and restore the panel's state under the key
		// Attributes.
		stateableHolder.registryStateable(attribPanel, "Attributes");
		cnt.add(attribPanel, "Center");

		cnt.add(createButtonPanel(), "South");
	}

	@Override
	protected void close(int retStatus) {
		// 1 - закрытие по OK
		if (retStatus == RET_OK) {
			try {
				attribPanel.applyChanges(report);
			} catch (Exception e) {
				MsgBox.showErrorMessage(this, "Ошибка при установке свойств", e);
				// Returning skips super.close, so a failed apply leaves the dialog open for
				// correction. Cancel closes without applying anything.
				return;
			}
		}
		super.close(retStatus);
	}

}
