/*
 * Runs an unattended document cycle driven by a configuration file whose path arrives as the
 * "config" argument to initialize, which must therefore run before execute. execute loads that
 * config and runs fixed stages in order: sign, move, encrypt for the local orgs named in the
 * exchange list, exchange over each resolved network access, move to the sent folder, decrypt, and
 * process incoming. Every stage shares one ProcessListener and one ProgressIndicator, which pass
 * errors and progress text to the ExecutionContext. Errors inside one sign entry, one move entry
 * or one failed exchange are reported and skipped, while any exception from the other stages
 * leaves execute.
 */
package ru.priretec.courier.deploy.automate;

import com.priretec.courier.action.multiaction.DecryptTask;
import com.priretec.courier.action.multiaction.EncryptTask;
import com.priretec.courier.action.multiaction.IDecryptProcessListener;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.MoveDocsToSentFolderTask;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.action.multiaction.communic.ExchangeTask;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.process.MoveDoc;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.IAdvancedProgressIndicator;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.EDBException;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Log;
import ru.priretec.courier.auto.common.Procedure;
import ru.priretec.courier.auto.common.ProcedureInitializationException;
import ru.priretec.courier.auto.common.config.ExchangeConfig;
import ru.priretec.courier.auto.common.config.MoveConfig;
import ru.priretec.courier.auto.common.config.ProcessConfig;
import ru.priretec.courier.auto.common.config.SignConfig;
import ru.priretec.courier.auto.server.ExecutionContext;
import ru.priretec.courier.command.ProcessIncomingCommand;
import ru.priretec.courier.command.SignDocsTask;
import ru.priretec.courier.core.Courier;

/**
 * Procedure для автоматизации обработки документов. Путь к файлу конфигурации
 * передаётся параметром "config".
 * <p/>
 * Что делает процедура:
 * <ul>
 * <li> Подписывает документы в указанных в конфигурации папках (кроме
 * документов типа STAT_CARDRECORD)
 * <li> Перемещает все документы из папки источника в папку назначения
 * <li> Шифрует исходящие документы локальных организаций
 * <li> Выполняет обмен по указанным в конфигурации сетевым реквизитам
 * <li> Переносит документы в папку "Отправленные"
 * <li> Расшифровывает и обрабатывает принятые документы
 * </ul>
 */
public class AutomateProcess implements Procedure {
	/**
	 * Shared with the inner listener classes, which log errors here as well as reporting them to
	 * the context.
	 */
	static final Log logger = Log.getLogger(AutomateProcess.class.getName());

	/**
	 * System name of the document type that signDocs leaves unsigned; matched exactly and
	 * case-sensitively.
	 */
	private final static String docTypeCardRecord = "STAT_CARDRECORD";

	/**
	 * Set only by initialize and read by execute. If args has no "config" entry it stays null, and
	 * new File then throws NullPointerException in execute.
	 */
	private String configFileName;

	/*
	 * (non-Javadoc)
	 * 
	 * @see ru.priretec.courier.auto.common.Procedure#initialize(java.util.Map)
	 */
	public void initialize(final Map<String, String> args)
			throws ProcedureInitializationException {
		configFileName = args.get("config");
	}

	/**
	 * Here we do all the work described in top header.
	 */
	public Object execute(final ExecutionContext context, final Object[] userArgs)
			throws Exception {

		// Every later stage takes its folders, keys and orgs from this one config object.
		ProcessConfig configObj = ProcessConfig.getInstance( new File( configFileName ) );

		logger.info("Подготовка к обработке документов...");
		// The decrypt listener goes only to DecryptTask; all other tasks share processListener and
		// pi, so their reports reach the same context.
		ProcessListener processListener = new ProcessListener(context);
		ProgressIndicator pi = new ProgressIndicator(context);
		DecryptProcessListener decryptProcessListener = new DecryptProcessListener( context );
		
		// Signing runs before moving, so documents in a configured sign folder are signed while
		// still in that folder.
		signDocs(configObj, processListener, pi);

		moveDocs(configObj, processListener, pi);

		logger.info("Получение списка локальных организаций...");
		// The same org list feeds encryption, decryption and incoming processing, duplicates
		// included.
		List<LocalOrg> localOrgList = getLocalOrgList(configObj.getExchangeList()
				.iterator());

		pi.setProcessedTitle("Шифрование документов...");
		EncryptTask et = new EncryptTask();
		et.setIndicator(pi);
		et.addProcessListener(processListener);
		// Anything thrown here ends execute, so no exchange, decryption or incoming processing
		// happens.
		et.makeOutput(localOrgList);

		logger.info("Получение списка вариантов обмена...");
		// The exchange list is walked a second time with a fresh iterator; entries whose network
		// access is not found are dropped, so stintList can be shorter than localOrgList.
		List<ExchangeStint> stintList = getStintList(configObj.getExchangeList()
				.iterator());

		pi.setProcessedTitle("Обмен документами...");
		for (ExchangeStint stint : stintList) {
			if( !stint.isDoSend() && !stint.isDoReceive() ) continue;
			// Only TaskFailed is caught; any other exception ends execute and skips the
			// sent-folder, decrypt and incoming stages.
			try {
				ExchangeTask exchangeTask = new ExchangeTask(stint);
				exchangeTask.setIndicator(pi);
				exchangeTask.addProcessListener(processListener);
				exchangeTask.run();
			} catch (TaskFailed e) {
				// a failed exchange does not stop the remaining stints
			}
		}

		pi.setProcessedTitle("Перенос документов в папку \"Отправленные\"...");
		MoveDocsToSentFolderTask mdtsft = new MoveDocsToSentFolderTask();
		mdtsft.setIndicator(pi);
		mdtsft.addProcessListener(processListener);
		// Runs once after the whole exchange loop, not once per stint.
		mdtsft.run();

		pi.setProcessedTitle("Расшифровывание документов...");
		DecryptTask dt = new DecryptTask();
		// DecryptProcessListener extends ProcessListener, so the task gets per-file events from it
		// and task errors from the shared listener.
		dt.addDecryptProcessListener(decryptProcessListener);
		dt.setIndicator(pi);
		dt.addProcessListener(processListener);
		dt.run(localOrgList);
		
		pi.setProcessedTitle("Обработка принятых документов...");
		ProcessIncomingCommand processIncomingCommand = new ProcessIncomingCommand();
		processIncomingCommand.setLocalOrgs(localOrgList);
		processIncomingCommand.setProgressIndicator(pi);
		processIncomingCommand.setProcessListener(processListener);
		// Runs last, after decryption, over the same local org list.
		processIncomingCommand.execute();
		
		// "Ok" is returned whenever no exception escaped; errors caught in earlier stages show
		// only through listener reports.
		return "Ok";
	}

	/**
	 * For each move entry, looks up the destination and source folders by name and moves what the
	 * source iterator yields. An exception for one entry is reported through registerTaskError and
	 * the next entry still runs.
	 */
	private void moveDocs(final ProcessConfig configObj,
			final ProcessListener processListener, final ProgressIndicator pi) {
		// Collect data sources and move them inside loop:
		logger.info("Получение списка перемещений для документов...");
		for (MoveConfig mc: configObj.getMoveList()) {
			String source = mc.getSource();
			String dest = mc.getDest();
			try {
				pi.setProcessedTitle("Перемещение документов из папки '"
						+ source + "' в '" + dest + "'");
				// Get destination folder:
				MoveDoc mvd = new MoveDoc( Courier.getInstance().findFolderByName(dest), false);
				mvd.addProcessListener(processListener);
				// Get source document iterator:
				Folder sourceFolder = Courier.getInstance()
						.findFolderByName(source);
				DocIterator docIterator = Session.getCoreManager()
						.getFolderManager().getDocumentIterator(sourceFolder);
				// The source iterator is handed over directly, not copied into a list first as
				// signDocs does.
				mvd.execute(pi, docIterator);
			} catch (Exception ex) {
				// Perform handling as good as possible:
				processListener
						.registerTaskError(
								"Произошла ошибка при перемещении документов."
										+ "Возможно ошибка в конфигурации. ",
								ex);
			}
		}
	}

	/**
	 * For each sign entry, finds the key by public key reference, algorithm and provider, collects
	 * the named folder's documents except card records, and signs them using that entry's key and
	 * store passwords. An error in one entry is reported and the loop goes on with the next.
	 */
	private void signDocs(final ProcessConfig configObj, final ProcessListener processListener, final ProgressIndicator pi) {

		logger.info("Получение настроек ЭЦП для подписи своих документов...");
		for ( SignConfig sc : configObj.getSignList() ) {			String pubKeyRef = sc.getPublicKeyRef();
			String algName = sc.getAlgName();
			String provderName = sc.getProvider();
			String folderName = sc.getFolder();
			try {
				// Get SignKey:
				SignKey sk = Session
						.getCoreManager().getSignManager()
						.getSignKeyByPublicKey(pubKeyRef, algName, provderName);
				pi.setProcessedTitle("Подпись документов в папке '"
						+ folderName + "' с использованием ключа '" + sk + "'");

				// Get documents to sign:
				List<Doc> documentList = new ArrayList<Doc>(0);
				Folder sourceFolder = Courier.getInstance()
						.findFolderByName(folderName);
				DocIterator docIterator = Session.getCoreManager()
						.getFolderManager().getDocumentIterator(sourceFolder);
				while (docIterator.hasNext()) {
					Doc doc = docIterator.next();
					// For all documents except system card record:
					if (!doc.getType().getSystemName().equals(docTypeCardRecord)) {
						documentList.add(doc);
					}
				}

				// Sign documents:
				IPasswordRecovery passw = new PasswordRecovery(sc
						.getKeyPassword(), sc.getStorePassword());
				SignDocsTask st = new SignDocsTask();
				st.setSignKey(sk);
				st.setPasswordRecovery(passw);
				st.setIndicator(pi);
				st.addProcessListener(processListener);
				st.addSignToDocList(documentList);
			} catch (Exception ex) {
				processListener.registerTaskError("Произошла ошибка при подписи "
						+ "документов. Возможно ошибка в конфигурации. ", ex);
			}
		}
	}

	/**
	 * Returns the first network access of the org whose name equals naName exactly, or null when
	 * none matches, which getStintList treats as an unknown method.
	 */
	private NetworkAccess getNetworkAccessByName(final LocalOrg localOrg,
			final String naName) throws EDBException {
		List<NetworkAccess> nAcc = Session.getCoreManager().getNetworkManager()
				.getNetworkAccessListByOrg(localOrg);
		for (NetworkAccess networkAccess : nAcc) {
			if (networkAccess.getName().equals(naName)) {
				return networkAccess;
			}
		}
		return null;
	}

	/**
	 * Builds one ExchangeStint per exchange entry whose method names a network access of its org,
	 * in config order. A password is set only when the entry's password is non-null and non-empty;
	 * otherwise setPassword is not called.
	 */
	private List<ExchangeStint> getStintList(
			final Iterator<ExchangeConfig> exchangeIter) throws Exception {
		List<ExchangeStint> stintList = new ArrayList<ExchangeStint>();
		while (exchangeIter.hasNext()) {
			// Get exchange settings:
			ExchangeConfig ec = exchangeIter.next();
			// Get localOrg by the name:
			LocalOrg localOrg = Session.getCoreManager().getOrgManager()
					.getLocalOrgBySystemName(ec.getOrg());
			// Now let's find the network access of that organization with the configured name:
			NetworkAccess na = getNetworkAccessByName(localOrg, ec
					.getMethod());
			if (na == null) {
				// A new Exception is passed so the log carries a stack trace; the entry is then
				// skipped instead of failing execute.
				logger.severe("Unknown network access method: "
						+ ec.getMethod(), new Exception());
				continue;
			}
			// remember our settings by creating entity:
			ExchangeStint exchangeStint = new ExchangeStint(localOrg, na);
			if (ec.getPassword() != null && !ec.getPassword().isEmpty()) {
				exchangeStint.setPassword(ec.getPassword());
			}
			stintList.add(exchangeStint);
		}
		return stintList;
	}

	/**
	 * Maps each exchange entry to its local org by system name, keeping order and duplicates:
	 * entries for orgs A, B, A give [A, B, A]. Exceptions from the lookup propagate to execute.
	 */
	private List<LocalOrg> getLocalOrgList(
			final Iterator<ExchangeConfig> exchangeIter) throws Exception {
		List<LocalOrg> localOrgList = new ArrayList<LocalOrg>();
		while (exchangeIter.hasNext()) {
			// Get exchange settings:
			ExchangeConfig ec = exchangeIter.next();
			// Get localOrg by the name:
			LocalOrg localOrg = Session.getCoreManager().getOrgManager()
					.getLocalOrgBySystemName(ec.getOrg());
			localOrgList.add(localOrg);
		}
		return localOrgList;
	}

	/**
	 * Adapts the task progress interface to the ExecutionContext: titles go out at once, while
	 * info and size are stored and sent with the next setProgress call. Cancellation is never
	 * reported, so tasks are not stopped from here.
	 */
	class ProgressIndicator implements IAdvancedProgressIndicator {
		int size;

		String info;

		private final ExecutionContext executionContext;

		public ProgressIndicator(final ExecutionContext context) {
			this.executionContext = context;
		}

		@Override
		public Component getParentComponent() {
			return null;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		public void checkCancelled() throws EUserCancelled {
		}

		public void setCancelAction(final Runnable a) {
		}

		/**
		 * A title also replaces info, so later progress reports carry this title until
		 * setProcessedInfo overrides it.
		 */
		public void setProcessedTitle(final String title) {
			this.info = title;
			this.executionContext.progress(title);
		}

		@Override
		public void setProcessedInfo(final String info) {
			// Only stored; the context sees it at the next setProgress.
			this.info = info;
		}

		@Override
		public void setSize(final int _size) {
			this.size = _size;
		}

		@Override
		public void setProgress(final int current) {
			// After setSize(10) and setProgress(3) the context gets the latest title or info with
			// 3 of 10; setSize alone reports nothing.
			executionContext.progress(info, current, size);
		}
	}

	/**
	 * Turns each task error into an "ОШИБКА: " progress line on the context plus a severe log
	 * entry.
	 */
	class ProcessListener implements IProcessListener {
		private ExecutionContext executionContext;

		public ProcessListener(final ExecutionContext context) {
			this.executionContext = context;
		}

		public void registerTaskError(final DocProcessResult errResult) {
			executionContext.progress("ОШИБКА: " + errResult.getResume());
			logger.severe("ОШИБКА: " + errResult.getResume(), errResult
					.getFailCause());
		}

		public void registerTaskError(final String message, final Exception ex) {
			// A null exception is allowed: the progress line then has no ": message" suffix and
			// the log call gets null as cause.
			if (ex != null) {
				executionContext.progress("ОШИБКА: " + message + ": "
						+ ex.getMessage());
			} else {
				executionContext.progress("ОШИБКА: " + message);
			}
			logger.severe("ОШИБКА: " + message, ex);
		}
	}

	/**
	 * Decryption events are logged only, never sent to the context: new documents at info level
	 * and decrypt, import and directory errors as severe. Start, finish and bad-document events
	 * are ignored.
	 */
	class DecryptProcessListener extends ProcessListener implements
	IDecryptProcessListener {

		public DecryptProcessListener(final ExecutionContext context) {
			super( context );
		}

		public void newDocFromFile(final Org from, final LocalOrg to, final String fileName, final Doc doc) {
			String msg = new StringBuffer( "Создание документа в папке \"Входящие\"" )
			.append( doc.getType().getName() ).toString();
			logger.info( msg );
		}

		public void fileProcessStarted(final Org from, final LocalOrg to, final File file) {

		}

		public void fileProcessFinished(final Org from, final LocalOrg to, final File file) {

		}

		public void badDocFromFile(
				final Org from, final LocalOrg to, final String docImportSystem, final Doc doc, final List causeErrors) {

		}

		public void fileDecryptError(final ExternalOrg from, final LocalOrg to,
				final File file, final Exception ex) {
			// ex.toString() puts the exception class and message into the text; ex is also passed
			// as the log cause.
			String msg = new StringBuffer( "Ошибка расшифрования пакета " )
			.append( file.getName() ).append( ": " ).append( ex.toString() )
			.toString();
			logger.severe( msg, ex );
		}

		public void fileProcessError(final ExternalOrg from, final LocalOrg to,
				final File file, final Exception ex) {
			String msg = new StringBuffer( "Ошибка импорта расшифрованного пакета " )
			.append( file.getName() ).append( ": " ).append( ex.toString() )
			.toString();
			logger.severe( msg, ex );
		}

		public void directoryProcessError(final ExternalOrg from,
				final LocalOrg to, final File dir, final Exception ex) {
			String msg = new StringBuffer( "Ошибка обработки каталога " )
			.append( dir.getAbsolutePath() ).toString();
			logger.severe( msg, ex );
		}

	}

	/**
	 * Holds the key and store passwords of one sign entry and hands out one or the other depending
	 * on the prompt text.
	 */
	class PasswordRecovery implements IPasswordRecovery {
		String keyPassword;

		String storePassword;

		PasswordRecovery(final String keyPassword, final String storePassword) {
			this.keyPassword = keyPassword;
			this.storePassword = storePassword;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.priretec.crypto.jca.ext.IPasswordRecovery#getInitialPassword()
		 */
		public char[] getInitialPassword() {
			return "".toCharArray();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.priretec.crypto.jca.ext.IPasswordRecovery#getPassword(java.lang.String)
		 */
		public char[] getPassword(final String fromWhat) {
			char[] result;
			// Only the exact text " к хранилищу", leading space included, selects the store
			// password; any other prompt gets the key password. A null password field or null
			// prompt makes this throw NullPointerException.
			if (fromWhat.equals(" к хранилищу")) {
				result = storePassword.toCharArray();
			} else {
				result = keyPassword.toCharArray();
			}
			return result;
		}

	}
}
