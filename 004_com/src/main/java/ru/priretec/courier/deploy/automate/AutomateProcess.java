/*
 * Runs one automated pass of document handling as a Procedure. initialize stores the config file
 * path, and execute loads the ProcessConfig from it, then signs documents per folder, moves
 * documents between folders, encrypts outgoing documents for the local organizations named in the
 * exchange list, runs one exchange per resolved network access, moves sent documents to the "Sent"
 * folder, decrypts received files and processes incoming documents. The inner ProcessListener,
 * DecryptProcessListener and ProgressIndicator forward errors and progress text to the
 * ExecutionContext and the log, and PasswordRecovery hands the configured passwords to the signing
 * task. Sign and move failures are reported per config entry and the loop goes on; exceptions from
 * the later steps are not caught here and leave execute.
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
import com.priretec.util.EDBException;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.core.Log;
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

public class AutomateProcess implements Procedure
{
	/**
	 * Set only by initialize, so initialize must run before execute; otherwise new File(null) in
	 * execute throws NullPointerException.
	 */
	private String configFileName;

	public void initialize( Map args ) throws ProcedureInitializationException
	{
		// A non-String value under "config" fails here with ClassCastException.
		configFileName = (String)args.get( "config" );
		String importSystemName = (String)args.get( "importSystem" );
	}

	public Object execute( ExecutionContext context, Object[] userArgs ) throws Exception
	{
		// The config is reread on every execute call, so edits to the file take effect on the next
		// run.
		ProcessConfig configObj = ProcessConfig.getInstance( new File( configFileName ) );

		Log.info( "Подготовка к обработке документов..." );

		// One listener instance is shared by every step, so all errors reach the same
		// ExecutionContext; the decrypt step also gets a separate DecryptProcessListener for its
		// file events.
		ProcessListener processListener = new ProcessListener( context );
		ProgressIndicator pi = new ProgressIndicator( context );
		DecryptProcessListener decryptProcessListener = new DecryptProcessListener( context );

		// Signing runs before moving, so a folder named in both the sign list and the move list
		// has its documents signed before they are moved out.
		signDocs( configObj, processListener, pi );
		moveDocs( configObj, processListener, pi );

		Log.info( "Получение списка локальных организаций..." );
		// One entry per exchange config, in config order; two entries for the same organization
		// put it in the list twice.
		List<LocalOrg> localOrgList = getLocalOrgList( configObj.getExchangeList().iterator() ); //список локальных организаций

		pi.setProcessedTitle( "Шифрование документов..." );
		EncryptTask task = new EncryptTask(); //шифруем все документы
		task.setIndicator( pi );
		task.addProcessListener( processListener );
		task.makeOutput( localOrgList ); //обрабатываем всех

		Log.info( "Получение списка вариантов обмена..." );
		// The exchange list is walked a second time; entries whose network access name is not
		// found are skipped, so this list can be shorter than localOrgList.
		List stintList = getStintList( configObj.getExchangeList().iterator() );

		pi.setProcessedTitle( "Обмен документами..." );
		ExchangeStint stint;
		for ( Object aStintList : stintList ) {
			stint = (ExchangeStint) aStintList;
			// A stint with neither sending nor receiving enabled is skipped without creating a
			// task.
			if (stint.isDoSend() || stint.isDoReceive() ) {
				ExchangeTask exchangeTask = new ExchangeTask( stint );
				exchangeTask.setIndicator( pi );
				exchangeTask.addProcessListener( processListener );
				// Each exchange runs synchronously, so exchanges happen one after another in
				// config order.
				exchangeTask.run();           // Здесь выполняется обмен
			}
		}

		pi.setProcessedTitle( "Перенос документов в папку \"Отправленные\"..." );
		MoveDocsToSentFolderTask docsToSentFolderTask = new MoveDocsToSentFolderTask();//перемещаем исходящие в папочку
		docsToSentFolderTask.setIndicator( pi );
		docsToSentFolderTask.addProcessListener( processListener );
		docsToSentFolderTask.run();

		pi.setProcessedTitle( "Расшифровывание документов..." );
		DecryptTask decryptTask = new DecryptTask(); // из принятых файлов снова создаются документы
		decryptTask.addDecryptProcessListener( decryptProcessListener );
		decryptTask.setIndicator( pi );
		decryptTask.addProcessListener( processListener );
		// Decryption covers the same organizations that were encrypted for, including any that had
		// no matching network access.
		decryptTask.run( localOrgList ); //обрабатываем всех

		pi.setProcessedTitle( "Обработка принятых документов..." );
		ProcessIncomingCommand command = new ProcessIncomingCommand();
		command.setLocalOrgs( localOrgList );
		command.setProgressIndicator( pi );
		command.setProcessListener( processListener ); //Слушатель с callback'ом, кстати

		command.execute(); //Здесь происходит обработка

		// The result is "Ok" even when steps reported errors through the listener; those only
		// reach the progress output and the log.
		return "Ok";
	}

	/**
	 * Перемещение документов между папками в конфигурации
	 *
	 * @param configObj - настройки обработки
	 * @param processListener - слушатель с callback'ом
	 * @param pi - показыватель прогресса
	 */
	private void moveDocs( ProcessConfig configObj, ProcessListener processListener, ProgressIndicator pi )
	{
		Log.info( "Получение списка перемещений для документов..." );
		// Each MoveConfig names a source and a destination folder by name; entries are handled in
		// list order, so a later move can pick up documents an earlier one placed in its source.
		Iterator moveIter = configObj.getMoveList().iterator();

		while ( moveIter.hasNext() ) {
			MoveConfig moveConfig = (MoveConfig)moveIter.next();

			String source = moveConfig.getSource();
			String dest = moveConfig.getDest();

			// Any exception while resolving either folder or moving is reported and the loop
			// continues with the next entry, so one bad entry does not stop the rest.
			try {
				pi.setProcessedTitle( "Перемещение документов из папки \'" + source + "\' в \'" + dest + "\'" );
				MoveDoc command = new MoveDoc( Courier.getInstance().findFolderByName( dest ), false );
				command.addProcessListener( processListener );
				DocIterator documentIterator = Courier.getInstance().findFolderByName( source ).getDocumentIterator();
				command.execute( pi, documentIterator );
			}
			catch ( Exception ex ) {
				processListener.registerTaskError( "Произошла ошибка при перемещении документов."
						+ "Возможно ошибка в конфигурации. ", ex );
			}
		}
	}

	/**
	 * Подпись документов в папках
	 * @param configObj - настройки обработки
	 * @param processListener - слушатель с callback'ом
	 * @param pi - показыватель прогресса
	 */
	private void signDocs( ProcessConfig configObj, ProcessListener processListener, ProgressIndicator pi )
	{
		Log.info( "Получение настроек ЭЦП для подписи своих документов..." );
		// Each SignConfig gives the key lookup data, the target folder and the passwords for that
		// key.
		Iterator signIter = configObj.getSignList().iterator();

		while ( signIter.hasNext() ) {
			SignConfig signConfig = (SignConfig)signIter.next();

			String publicKeyRef = signConfig.getPublicKeyRef();
			String algName = signConfig.getAlgName();
			String provider = signConfig.getProvider();
			String folder = signConfig.getFolder();

			try {
				// The key is looked up by public key reference, algorithm name and provider; a
				// failed lookup lands in the catch below and skips only this entry.
				SignKey signKey = Session
						.getCoreManager().getSignManager().getSignKeyByPublicKey( publicKeyRef, algName, provider );
				pi.setProcessedTitle( "Подпись документов в папке \'" + folder + "\' " +
						"с использованием ключа \'" + signKey + "\'" );

				DocIterator documentIterator = Courier.getInstance().findFolderByName( folder ).getDocumentIterator();

				// Each entry gets its own PasswordRecovery, so different keys can use different
				// key and store passwords.
				PasswordRecovery passwordRecovery =
						new PasswordRecovery( signConfig.getKeyPassword(), signConfig.getStorePassword() );

				SignDocsTask signDocsTask = new SignDocsTask();
				signDocsTask.setSignKey( signKey );
				signDocsTask.setPasswordRecovery( passwordRecovery );
				signDocsTask.setIndicator( pi );
				signDocsTask.addProcessListener( processListener );
				signDocsTask.addSignToDocs( documentIterator );
			}
			catch ( Exception ex ) {
				processListener.registerTaskError( "Произошла ошибка при подписи документов. "
						+ "Возможно ошибка в конфигурации. ", ex );
			}
		}
	}

	/**
	 * Linear search of the organization's network accesses for an exact, case-sensitive name
	 * match; the first match wins and null means no match.
	 */
	private NetworkAccess getNetworkAccessByName( LocalOrg localOrg, String naName ) throws EDBException
	{
		java.util.List nAcc = Session.getCoreManager().getNetworkManager()
				.getNetworkAccessListByOrg( localOrg );
		NetworkAccess networkAccess;

		for ( Object aNAcc : nAcc ) {
			networkAccess = (NetworkAccess) aNAcc;
			if ( networkAccess.getName().equals( naName ) )
				return networkAccess;
		}

		return null;
	}

	/**
	 * Builds one ExchangeStint per exchange config with a known network access method, carrying
	 * the configured password.
	 */
	private List getStintList( Iterator exchangeIter ) throws Exception
	{
		List<ExchangeStint> stintList = new ArrayList<ExchangeStint>();

		while ( exchangeIter.hasNext() ) {
			ExchangeConfig ec = (ExchangeConfig)exchangeIter.next();

			LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName( ec.getOrg() );
			NetworkAccess na = getNetworkAccessByName( localOrg, ec.getMethod() );
			ExchangeStint exchangeStint;

			if ( na != null )
				exchangeStint = new ExchangeStint( localOrg, na );
			else {
				// A fresh Exception is passed only so the log records a stack trace; continue
				// drops this entry instead of failing the run.
				Log.error( "Unknown network access method: " + ec.getMethod(), new Exception() );
				continue;
			}

			exchangeStint.setPassword( ec.getPassword() ); // пароль
			stintList.add( exchangeStint );
		}
		return stintList;
	}

	private List<LocalOrg> getLocalOrgList( Iterator exchangeIter ) throws Exception
	{
		List<LocalOrg> localOrgList = new ArrayList<LocalOrg>();

		while ( exchangeIter.hasNext() ) {
			ExchangeConfig ec = (ExchangeConfig)exchangeIter.next();

			LocalOrg localOrg = Session.getCoreManager().getOrgManager().getLocalOrgBySystemName( ec.getOrg() );
			localOrgList.add( localOrg );
		}
		return localOrgList;
	}

	/**
	 * Adapts task progress calls to the ExecutionContext. A title is shown at once; info text is
	 * only stored and shown with the next setProgress call. Cancellation is never signalled:
	 * isCancelled is always false and checkCancelled does nothing.
	 */
	class ProgressIndicator implements IAdvancedProgressIndicator
	{
		int size;
		String info;
		private final ExecutionContext executionContext;

		public ProgressIndicator( ExecutionContext context )
		{
			executionContext = context;
		}

		public Component getParentComponent()
		{
			return null;
		}

		public boolean isCancelled()
		{
			return false;
		}

		public void checkCancelled() throws EUserCancelled
		{
		}

		public void setCancelAction( Runnable action )
		{
		}

		public void setProcessedTitle( String title )
		{
			info = title;
			// The title also becomes the current info, so progress steps after a new title carry
			// that title until setProcessedInfo replaces it.
			executionContext.progress( info );
		}

		public void setProcessedInfo( String _info )
		{
			info = _info;
		}

		public void setSize( int _size )
		{
			size = _size;
		}

		public void setProgress( int current )
		{
			// Sends the last stored text with the step count, e.g. after setSize(20) and
			// setProgress(5) the context gets (info, 5, 20).
			executionContext.progress( info, current, size );
		}
	}

	/**
	 * Reports each error twice: a short line to the execution progress and a full entry, with
	 * cause, to the log.
	 */
	class ProcessListener implements IProcessListener
	{
		private ExecutionContext executionContext;

		public ProcessListener( ExecutionContext context )
		{
			executionContext = context;
		}

		public void registerTaskError( DocProcessResult result )
		{
			executionContext.progress( "ОШИБКА: " + result.getResume() );
			Log.error( "ОШИБКА: " + result.getResume(), result.getFailCause() );
		}

		public void registerTaskError( String message, Exception ex )
		{
			// A null exception is allowed; the progress line then has no ": message" suffix.
			if ( ex != null )
				executionContext.progress( "ОШИБКА: " + message + ": " + ex.getMessage() );
			else
				executionContext.progress( "ОШИБКА: " + message );
			Log.error( "ОШИБКА: " + message, ex );
		}
	}

	/**
	 * Only document creation and the error callbacks write to the log; start, finish and
	 * bad-document events are ignored.
	 */
	class DecryptProcessListener extends ProcessListener implements IDecryptProcessListener
	{
		public DecryptProcessListener( ExecutionContext context )
		{
			super( context );
		}

		public void newDocFromFile( Org from, LocalOrg to, String fileName, Doc doc )
		{
			Log.info( "Создание документа в папке \"Входящие\"" + doc.getType().getName() );
		}

		public void fileProcessStarted( Org from, LocalOrg to, File file )
		{
		}

		public void fileProcessFinished( Org from, LocalOrg to, File file )
		{
		}

		public void badDocFromFile( Org from, LocalOrg to, String fileName, Doc doc, List causeErrors )
		{
		}

		public void fileDecryptError( ExternalOrg from, LocalOrg to, File file, Exception ex )
		{
			Log.error( "Ошибка расшифрования пакета " + file.getName() + ": " + ex.toString(), ex );
		}

		public void fileProcessError( ExternalOrg from, LocalOrg to, File file, Exception ex )
		{
			Log.error( "Ошибка импорта расшифрованного пакета " + file.getName() + ": " + ex.toString(), ex );
		}

		public void directoryProcessError( ExternalOrg from, LocalOrg to, File dir, Exception ex )
		{
			Log.error( "Ошибка обработки каталога " + dir.getAbsolutePath(), ex );
		}
	}

	/**
	 * Answers password prompts during signing with the passwords from the SignConfig instead of
	 * asking a user.
	 */
	class PasswordRecovery implements IPasswordRecovery
	{
		String keyPassword;
		String storePassword;

		PasswordRecovery( String keyPassword, String storePassword )
		{
			this.keyPassword = keyPassword;
			this.storePassword = storePassword;
		}

		public char[] getInitialPassword()
		{
			String value = "";
			return value.toCharArray();
		}

		/**
		 * Chooses the store password only when the prompt title equals " к хранилищу" exactly;
		 * every other title gets the key password.
		 */
		public char[] getPassword( String fromTitle )
		{
			// запрос пароля к хранилищу ключей узнаётся по заголовку
			if ( fromTitle.equals( " к хранилищу" ) ) {
				return storePassword.toCharArray();
			}
			else
				return keyPassword.toCharArray();
		}
	}
}
