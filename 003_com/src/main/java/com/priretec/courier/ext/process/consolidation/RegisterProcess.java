/*
 * Registers a consolidation document according to its type. A purchase goes through
 * RegisterPurchase and then MoveProcess. A demand is first matched to its purchase, then goes
 * through RegisterDemand and MoveProcess. Both paths build a ProcessParameters over one lazily
 * created DispatchBean, so rule and repository must be set before execute, and the repository is
 * closed when execute ends.
 */
package com.priretec.courier.ext.process.consolidation;

import com.priretec.courier.ext.oapi.Document;
import com.priretec.courier.ext.process.AbstractDocumentProcess;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.rule.IRuleProcess;
import com.priretec.courier.rule.RouteScript;

import java.io.FileInputStream;

import javax.swing.JOptionPane;

import ru.priretec.clf.Log;

/**
 * Выполнение процесса <b>Документальная фиксация закупки</b>.
 * 
 */
public class RegisterProcess extends AbstractDocumentProcess implements
		IRuleProcess {

	/**
	 * Compared with Document.getType exactly; any other type makes execute set a false result
	 * without touching the document.
	 */
	private static final String DOC_CONSPURCHASE = "CONSPURCHASE";
	private static final String DOC_CONSDEMAND = "CONSDEMAND";

	private Log logger = Log.getLogger(getClass().getName());

	private DispatchBean bean;

	@Override
	public void init(RouteScript script) throws Exception {
		// Without a script file the bean keeps its default configuration; the stream is closed
		// even when initConfig throws.
		if (script.isFileExists()) {
			FileInputStream istream = new FileInputStream(script.getFile());
			try {
				getBean().initConfig(istream);
			} finally {
				istream.close();
			}
		}
	}

	@Override
	public void execute(Document doc) throws Exception {
		try {
			if (isConsPurchase(doc)) {
				registerConsPurchase(doc);
			} else if (isConsDemand(doc)) {
				registerConsDemand(doc);
			} else
				setResult(false);
		} finally {
			// Runs on every path, including an unknown type or a thrown check failure.
			getRepository().close();
		}
	}

	private boolean isConsPurchase(Document doc) {
		return DOC_CONSPURCHASE.equals(doc.getType());
	}

	private boolean isConsDemand(Document doc) {
		return DOC_CONSDEMAND.equals(doc.getType());
	}

	private DispatchBean getBean() {
		// Built from getRule and getRepository at first use, so both must already be set; setBean
		// below lets a caller pass in its own bean instead.
		if (bean == null) {
			bean = new DispatchBean(getRule(), getRepository());
		}
		return bean;
	}

	void setBean(DispatchBean bean) {
		this.bean = bean;
	}

	private void registerConsPurchase(Document purchase) throws Exception {
		logger.finest("Consolidation: start register purchase");
		try {
			IProcessParameters parameters = new ProcessParameters(getBean(),
					"process.consolidation.RegisterProcess.");
			parameters.initByPurchase(purchase);

			RegisterPurchase registerPurchase = new RegisterPurchase(parameters);
			MoveProcess moveProcess = new MoveProcess(parameters);
			registerPurchase.setRule(getRule());
			registerPurchase.register(purchase);
			moveProcess.setRule(getRule());
			moveProcess.moveByRegister(purchase);
			// Comes after the move because the dialog keys exist only when RegisterPurchase has
			// made a center copy.
			showMessages(parameters);
		} finally {
			logger.finest("Consolidation: stop register purchase");
		}
	}

	private void registerConsDemand(Document demand) throws Exception {
		logger.finest("Consolidation: start register demand");
		try {
			IProcessParameters parameters = new ProcessParameters(getBean(),
					"process.consolidation.RegisterProcess.");

			//найдем закупку заявки
			Document purchase = getBean().findPurchase(demand);
			// initByDemand needs the purchase, so a demand with no purchase fails here before any
			// parameters are loaded.
			if (purchase == null) {
				if (logger.isDebugEnabled())
					logger.finest("RegisterDemand.errorFindPurchase " + parameters);
				throw new ECheckFailed(
						parameters.getMessage("errorFindPurchase"));
			}
			parameters.initByDemand(purchase, demand);

			RegisterDemand registerDemand = new RegisterDemand(parameters);
			MoveProcess moveProcess = new MoveProcess(parameters);

			registerDemand.register(purchase, demand);
			moveProcess.setRule(getRule());
			moveProcess.moveByRegister(purchase, demand);
		} finally {
			logger.finest("Consolidation: stop register demand");
		}
	}

	private void showMessages(IProcessParameters parameters) {
		String strTitle = parameters
				.getProperty("Message.CreateCopy.title");
		String strText = parameters
				.getProperty("Message.CreateCopy.text");

		// Both keys are set together by RegisterPurchase.createCopy; when they are absent no
		// dialog appears. The folder property fills the text's first placeholder.
		if (strTitle != null && strText != null) {
			String title = parameters
					.getMessage(strTitle);
			String text = parameters.getMessage(
					strText, new Object[] { parameters
							.getProperty("Message.CreateCopy.folder") });
			JOptionPane.showMessageDialog(getRule().getActionAccess()
					.getParentComponent(), text, title,
					JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
