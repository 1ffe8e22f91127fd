/*
 * Runs one automated courier cycle. initialize loads a process config file and resolves each
 * configured exchange into an org and network-access pair. Each execute then encrypts, exchanges,
 * decrypts and processes incoming documents for the local orgs. Steps coordinate through
 * SMLManager operation locks: the EXCHANGE lock is held for the whole cycle, and each step also
 * takes its own lock and is skipped when another user holds it. initialize must succeed before
 * execute, which relies on courier and stintList.
 */
package ru.priretec.courier.proc;

import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.MoveDocsToSentFolderTask;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.sml.Operations;
import com.priretec.courier.sml.SMLManager;
import com.priretec.util.EDBException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.common.config.ExchangeConfig;
import ru.priretec.courier.auto.common.config.ProcessConfig;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.command.ProcessIncomingCommand;
import ru.priretec.courier.core.Courier;

public class DefaultProcedure implements Procedure {

	public static final String PARAM_CONFIG = "config";

	private static Log logger = Log.getLogger(DefaultProcedure.class.getName());

	protected Courier courier;
	protected ProcessConfig configObj = null;
	/**
	 * Built once in initialize. It holds only exchanges whose network-access name resolved, and
	 * doExchange walks it in config order.
	 */
	private List<ExchangeStint> stintList;

	@Override
	public void initialize(Map<String, String> args) throws ProcedureInitializationException {
		courier = Courier.getInstance();
		if (courier == null) {
			throw new ProcedureInitializationException("Not logged in");
		}
		String configFileName = args.get(PARAM_CONFIG);
		if (configFileName == null || configFileName.length() == 0) {
			throw new ProcedureInitializationException("Параметр 'config' отсутствует!");
		}
		logger.info("Читаем конфигурацию из " + configFileName + "...");
		try {
			this.configObj = ProcessConfig.getInstance(new File(configFileName));
		}
		catch (Exception ex) {
			throw new ProcedureInitializationException(ex, "Ошибка чтения конфигурации");
		}
		logger.info("Получение списка вариантов обмена...");
		try {
			stintList = getStintList(this.configObj.getExchangeList());
		}
		catch (Exception ex) {
			throw new ProcedureInitializationException(ex, "Ошибка чтения списка вариантов обмена");
		}
	}

	/**
	 * Each stint runs independently: an exception in one exchange is logged and the loop moves on
	 * to the next stint. The sent-folder task is shared across stints and is pointed at the
	 * current stint's org before each run.
	 */
	protected void doExchange(ProgressIndicator pi, IProcessListener processListener) throws Exception {
		pi.setProcessedTitle("Обмен документами...");
		MoveDocsToSentFolderTask docsToSentFolderTask = new MoveDocsToSentFolderTask();
		docsToSentFolderTask.setIndicator(pi);
		docsToSentFolderTask.addProcessListener(processListener);

		ExchangeTask exchangeTask = null;
		for (ExchangeStint stint : this.stintList) {
			// A stint with both sending and receiving off is skipped without creating a task.
			if (!stint.isDoSend() && !stint.isDoReceive()) {
				continue;
			}

			exchangeTask = new ExchangeTask(stint);
			exchangeTask.setIndicator(pi);
			exchangeTask.addProcessListener(processListener);
			try {
				exchangeTask.run();
				//переносим отправленные
				Collection<LocalOrg> localOrgList = new ArrayList<LocalOrg>(1);
				// Reached only after exchangeTask.run returns normally, so a failed exchange moves
				// no documents for that org.
				localOrgList.add(stint.getOrg());
				docsToSentFolderTask.setLocalOrgList(localOrgList);
				pi.setProcessedTitle("Перенос документов в папку \"Отправленные\"...");
				docsToSentFolderTask.run();
			}
			catch (Exception ex) {
				logger.warning("Ошибка обмена", ex);
			}
		}
	}

	/**
	 * Maps each config entry to a stint by finding the local org by system name, then the network
	 * access by name within that org. An entry whose method matches no access of the org is logged
	 * as severe and left out instead of failing initialization. For example, two entries where the
	 * second names an unknown method yield a one-element list.
	 */
	private List<ExchangeStint> getStintList(Collection<ExchangeConfig> exchangeConfigs) throws Exception {
		List<ExchangeStint> result = new ArrayList<>();
		for (ExchangeConfig ec : exchangeConfigs) {
			LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName(ec.getOrg());
			NetworkAccess na = getNetworkAccessByName(localOrg, ec.getMethod());
			if (na == null) {
				logger.severe("Error", new Exception("Unknown network access method: " + ec.getMethod()));
				continue;
			}
			ExchangeStint exchangeStint = new ExchangeStint(localOrg, na);
			// A null or empty password leaves the stint's password unset.
			if (ec.getPassword() != null && !ec.getPassword().isEmpty()) {
				exchangeStint.setPassword(ec.getPassword());
			}
			result.add(exchangeStint);
		}
		return result;
	}

	/**
	 * Linear search returning the first access whose name equals naName exactly (case-sensitive),
	 * or null when none matches.
	 */
	private NetworkAccess getNetworkAccessByName(LocalOrg localOrg, String naName) throws EDBException {
		List<NetworkAccess> nAcc = Session.getCoreManager().getNetworkManager().getNetworkAccessListByOrg(localOrg);
		for (NetworkAccess networkAccess : nAcc) {
			if (networkAccess.getName().equals(naName)) {
				return networkAccess;
			}
		}
		return null;
	}

	/**
	 * Returns without doing anything when another user holds DECRYPT or EXCHANGE. Otherwise it
	 * takes the DECRYPT lock and releases it in finally, so an exception from the task still frees
	 * the lock.
	 */
	protected void doDecrypt(ProgressIndicator pi, IProcessListener processListener, Collection<LocalOrg> localOrgList) throws Exception {

		if (isSMLOperationBusy(Operations.DECRYPT))
			return;
		SMLManager.getInstance().lockOperation(Operations.DECRYPT);
		try {
			pi.setProcessedTitle("Расшифровывание документов...");
			DecryptTask decryptTask = new DecryptTask();
			decryptTask.addDecryptProcessListener(new DecryptProcessListener(processListener));
			decryptTask.setIndicator(pi);
			decryptTask.run(localOrgList);
		} finally {
			SMLManager.getInstance().unLockOperation(Operations.DECRYPT);
		}
	}

	/**
	 * Same lock-and-release pattern as doDecrypt, on INCOMEPROCESS, handing the listed orgs to
	 * ProcessIncomingCommand.
	 */
	protected void doProcessIncoming(ProgressIndicator pi, IProcessListener processListener, Collection<LocalOrg> localOrgList) throws Exception {
		if (isSMLOperationBusy(Operations.INCOMEPROCESS))
			return;
		SMLManager.getInstance().lockOperation(Operations.INCOMEPROCESS);
		try {
			pi.setProcessedTitle("Обработка принятых документов...");
			ProcessIncomingCommand command = new ProcessIncomingCommand();
			command.setLocalOrgs(localOrgList);
			command.setProgressIndicator(pi);
			command.setProcessListener(processListener);
			command.execute();
		} finally {
			SMLManager.getInstance().unLockOperation(Operations.INCOMEPROCESS);
		}
	}

	/**
	 * Same lock pattern on ENCRYPT, running EncryptTask.makeOutput over the listed orgs.
	 */
	protected void doEncrypt(ProgressIndicator pi, ProcessListener processListener, Collection<LocalOrg> localOrgList) throws Exception {
		if (isSMLOperationBusy(Operations.ENCRYPT))
			return;
		SMLManager.getInstance().lockOperation(Operations.ENCRYPT);
		try {
			pi.setProcessedTitle("Шифрование документов...");
			EncryptTask task = new EncryptTask();
			task.setIndicator(pi);
			task.addProcessListener(processListener);
			task.makeOutput(localOrgList);
		} finally {
			SMLManager.getInstance().unLockOperation(Operations.ENCRYPT);
		}
	}

	/**
	 * Returns "CANCELED" without running anything when EXCHANGE is busy. Otherwise it returns
	 * "DONE" once all four steps have returned, even if some were skipped as busy or some
	 * exchanges failed. An exception from encrypt, decrypt or incoming processing skips the later
	 * steps and propagates after the EXCHANGE lock is released.
	 */
	@Override
	public Object execute(ExecutionContext context, Object[] userArgs) throws Exception {
		ProcessListener processListener = new ProcessListener(context);
		ProgressIndicator pi = new ProgressIndicator(context);
		// Fetched before the busy check and shared by every step, so all steps in one run see the
		// same set of orgs.
		Collection<LocalOrg> localOrgList = courier.findLocalOrgs();
		if (isSMLOperationBusy(Operations.EXCHANGE))
			return "CANCELED";
		SMLManager.getInstance().lockOperation(Operations.EXCHANGE);
		try {
			doEncrypt(pi, processListener, localOrgList);
			doExchange(pi, processListener);
			doDecrypt(pi, processListener, localOrgList);
			doProcessIncoming(pi, processListener, localOrgList);
		} finally {
			SMLManager.getInstance().unLockOperation(Operations.EXCHANGE);
		}
		return "DONE";
	}

	/**
	 * Reports busy only when SML is in use and another user holds either ops or EXCHANGE. Because
	 * | binds tighter than &&, both lock checks are grouped and both are evaluated. With SML off,
	 * the result is always false.
	 */
	private boolean isSMLOperationBusy(Operations ops) {
		if (SMLManager.getInstance().isWorkWithSML() && SMLManager.getInstance().isOperationLockedByDifferentUser(ops)
				| SMLManager.getInstance().isOperationLockedByDifferentUser(Operations.EXCHANGE)) {
			logger.info("Операция " + ops.name() + " осуществляется другим пользователем. Операция не выполнена!");
			return true;
		}
		return false;
	}

}
