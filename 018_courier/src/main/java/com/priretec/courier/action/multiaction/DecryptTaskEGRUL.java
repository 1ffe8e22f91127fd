/*
 * Decrypts and imports incoming files for local organisations from their thick-client
 * correspondents. run() refuses to start when the SML decrypt operation is locked by another user,
 * otherwise it holds that lock while run(orgs) works. It processes either the single organisation
 * set through setLcalOrg or all organisations of the current user. receiveFiles makes each local
 * organisation the session's current one in turn and hands each non-empty exchange folder to
 * processCorrespondent. There every file is decrypted, read and deleted, with errors passed to the
 * single process listener. Document links are restored after every run(orgs), whether it succeeded
 * or not.
 */
package com.priretec.courier.action.multiaction;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.format.EUnknownDocFormat;
import com.priretec.courier.format.model.IFileReader;
import com.priretec.courier.sml.Operations;
import com.priretec.courier.sml.SMLManager;
import com.priretec.crypto.jca.ext.IPasswordRecovery;
import com.priretec.sml.interfaces.Operation;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.EDBException;
import com.priretec.util.Msg;
import com.priretec.util.SkipDirsFilter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ru.priretec.clf.Log;
import ru.priretec.courier.proc.DecryptProcessListener;

@SuppressWarnings("OverridableMethodCallInConstructor")
public class DecryptTaskEGRUL
        extends CourierCoreTask
{
	/**
	 * Logs under the name of CourierCoreTask rather than this class.
	 */
	private static final Log LOGGER = Log.getLogger(CourierCoreTask.class.getName());

	/** Название ошибок. */
	public static final String ERROR_TITLE = "Ошибки расшифровывания";

	/** Список контрагентов. */
	private List<ExternalOrg> externalOrgList;
	/**
	 * Слушатель событий процесса расшифрования.
	 */
	private transient IDecryptProcessListener dpListener;

	/** Фильтр файлов. */
	private final SkipDirsFilter skipDirsFilter = new SkipDirsFilter();

	/**
	 * When set, run() decrypts only for this organisation instead of all the user's organisations.
	 */
	private LocalOrg localOrg;

	/**
	 * Конструктор.
	 * @param _externalOrgList Список контрагентов.
	 */
	public DecryptTaskEGRUL(List<ExternalOrg> _externalOrgList)
	{
		super("Расшифровывание входящих документов");

		// A default listener is installed first; a later addDecryptProcessListener call replaces
		// it.
		addDecryptProcessListener(new DecryptProcessListener(this));
		externalOrgList = _externalOrgList;
	}

	public DecryptTaskEGRUL() throws EDBException
	{
		// Builds the correspondent list from the thick external organisations and may throw
		// EDBException.
		this(Session.getCoreManager().getOrgManager().getThickExternalOrgList());
	}

	/**
	 * Установка слушателя событий процесса расшифрования.
	 * @param iListener Слушатель событий процесса расшифрования.
	 */
	public void addDecryptProcessListener(IDecryptProcessListener iListener)
	{
		// Replaces any earlier listener, since only one is kept.
		this.dpListener = iListener;
	}

	/**
	 * Удаляет установленный слушатель событий процесса расшифрования.
	 * @param iListener Слушатель событий процесса расшифрования.
	 */
	public void removeDecryptProcessListener(IDecryptProcessListener iListener)
	{
		if (dpListener == iListener)
		{
			// Removing the current listener falls back to a new default one, so dpListener is not
			// left null; any other listener passed in is ignored.
			dpListener = new DecryptProcessListener(this);
		}
	}

	public void run()
	{
		try
		{
			// With SML work switched off the lock check is skipped, but lockOperation is still
			// called below.
			if (SMLManager.getInstance().isWorkWithSML()) //Данная опция включена
			{
				if (SMLManager.getInstance().isOperationLockedByDifferentUser(Operations.DECRYPT)) //Операция используется другим пользователем
				{
					Operation oper = SMLManager.getInstance().getOperationInfoByOpType(Operations.DECRYPT);

					// If no information about the lock holder is found, the task returns without
					// registering an error.
					if (oper != null)
					{
						registerTaskError("Отказ в выполнении операции", new Exception("Операция выполняется пользователем: " + oper.getUserName() + " .\n" + "Повторите попытку позже."));
					}
					return;
				}
			}

			// The lock is released in the finally below even when decryption fails or is
			// cancelled.
			SMLManager.getInstance().lockOperation(Operations.DECRYPT);

			try
			{
				Collection<LocalOrg> orgs;
				if (localOrg != null)
				{
					orgs = new ArrayList<>(1);
					orgs.add(localOrg);
				}
				else
				{
					orgs = Session.getCoreManager().getOrgManager().getLocalOrgsByUser(Session.getSession().getCurrentUser());
				}

				run(orgs);
			}
			finally
			{
				SMLManager.getInstance().unLockOperation(Operations.DECRYPT);
			}
		}
		catch (TaskFailed ex)
		{
			// TaskFailed is rethrown as is so it is not wrapped twice; any other exception is
			// wrapped.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new TaskFailed(ex);
		}
	}

	/**
	 * Производит обработку.
	 * @param orgs Список организаций пользователя.
	 */
	public void run(Collection<LocalOrg> orgs)
	{
		// Can be called directly without taking the SML lock that run() takes.
		try
		{
			try
			{
				receiveFiles(orgs);
			}
			catch (EUserCancelled ex)
			{
				throw ex;
			}
			catch (TaskFailed ex)
			{
				throw ex;
			}
			catch (Exception ex)
			{
				throw new TaskFailed(ex);
			}
		}
		finally
		{
			// Links are restored even after cancellation or failure; an exception here replaces
			// the one already in flight.
			indicator.setProcessedInfo("Восстановление связей документов");
			try
			{
				Session.getCoreManager().getLinkManager().restoreLinks();
			}
			catch (Exception ex)
			{
				throw new TaskFailed(ex);
			}
		}
	}

	/**
	 * Расшифровка и загрузка входящих файлов.
	 * @param orgs Список организаций текущего пользователя.
	 * @throws Exception
	 */
	private void receiveFiles(Collection<LocalOrg> orgs) throws Exception
	{

		// The original current organisation is kept so the finally block can restore it after each
		// one is switched in.
		LocalOrg currentOrg = Session.getSession().getCurrentOrg();
		// One password-recovery object is shared across all organisations and correspondents.
		PasswordRecovery passwordRecovery = new PasswordRecovery(indicator.getParentComponent());

		try
		{
			for (LocalOrg lOrg : orgs)
			{
				Session.getSession().setCurrentOrg(lOrg);

				for (ExternalOrg correspondent : externalOrgList)
				{
					if (correspondent.isUsesThickClient())
					{
						indicator.setProcessedInfo("Поиск зашифрованных файлов...");
						File indir = Session.getSession().getRouteDirForExchange(correspondent, lOrg);
						File[] files = indir.listFiles(skipDirsFilter);
						// A folder that is missing or unreadable, where listFiles returns null, is
						// skipped just like an empty one.
						if ((files == null) || (files.length == 0))
						{
							continue;
						}

						processCorrespondent(passwordRecovery, correspondent, lOrg, indir, files);
					}
				}
			}
		}
		finally
		{
			Session.getSession().setCurrentOrg(currentOrg);
		}
	}

	/**
	 * Обработка контрагента.
	 * @param passwordRecovery
	 * @param from Контрагент, приславший файлы.
	 * @param to Локальная организация, которая должна получить эти файлы.
	 * @param inDir Локальная папка обмена входящими файлами.
	 * @param files Файлы в папке обмена.
	 */
	private void processCorrespondent(IPasswordRecovery passwordRecovery, ExternalOrg from, LocalOrg to, File inDir, File[] files)
	{
		indicator.setProcessedInfo(new StringBuffer("Расшифровка документов для ").append(to).append(" от ").append(from).toString());
		indicator.checkCancelled();
		// Progress runs from 1 to the number of files, because setProgress receives i + 1.
		indicator.setSize(files.length);

		try
		{
			// The decrypter and reader are made once per correspondent and organisation pair; a
			// failure here skips that whole folder and is reported through directoryProcessError,
			// after which receiveFiles continues with the next pair.
			IncomeDocDecrypterEGRUL decrypter = new IncomeDocDecrypterEGRUL(passwordRecovery, dpListener, from, to);
			IFileReader reader = getReader(from);

			try
			{
				for (int i = 0; i < files.length; i++)
				{
					indicator.setProgress(i + 1);
					indicator.checkCancelled();

					//Расшифрование одного файла
					File decryptedFile = decrypter.processFile(files[i]);

					// When decryption yields no file, the encrypted file is left in place and
					// nothing is read.
					if (decryptedFile != null)
					{
						try
						{
							Msg.logMessage("\nНачинаем чтение пакета");

							//Чтение расшифрованного содержимого
							reader.readFile(decryptedFile, files[i].getName(), decrypter.getDecryptDocReadHandler());

							Msg.logMessage("\nЗакончили");

							//Удаляем принятый зашифрованный файл
							files[i].delete();
						}
						catch (Exception ex)
						{
							Msg.logMessage("Ошибка импорта расшифрованного пакета " + files[i].getName() + ": " + ex.getMessage());
							// A per-file error is reported and the loop continues with the next
							// file.
							dpListener.fileProcessError(from, to, files[i], ex);
						}
						finally
						{
							//Удаляем расшифрованный файл
							decryptedFile.delete();
						}
					}
				}
			}
			finally
			{
				// Disposed even on cancellation or when a file error escapes the loop.
				decrypter.dispose();
			}

		}
		catch (EUserCancelled ex)
		{
			// Cancellation stops all remaining organisations; receiveFiles still restores the
			// current organisation.
			throw ex;
		}
		catch (EUnknownDocFormat ex)
		{
			Msg.logMessage("Ошибка обработки каталога " + inDir.getName() + ": " + ex.getMessage());
			dpListener.directoryProcessError(from, to, inDir, ex);
		}
		catch (Exception ex)
		{
			Msg.logMessage("Ошибка обработки каталога " + inDir.getName() + ": " + ex.getMessage());
			dpListener.directoryProcessError(from, to, inDir, ex);
		}
	}

	/**
	 * Получение класса для чтения принятых документов.
	 * @param correspondent Контрагент.
	 * @return Класс для чтения принятых документов.
	 * @throws EUnknownDocFormat
	 */
	private IFileReader getReader(ExternalOrg correspondent) throws EUnknownDocFormat
	{
		// The reader comes from the correspondent's exchange agreement and is tied to that
		// correspondent as the file creator.
		IFileReader reader = correspondent.getExchangeAgreement().getFileFormat().getExchangeFormat().getReader();
		reader.setFileCreator(correspondent);
		return reader;
	}

	/**
	 * Accepts only directories that are not hidden.
	 */
	class SkipFilesFilter
            implements FileFilter
	{
		@Override
		public boolean accept(File file)
		{
			return !file.isHidden() && file.isDirectory();
		}
	}

	/**
	 * Must be called before run() to limit decryption to one organisation.
	 */
	public void setLcalOrg(LocalOrg localOrg)
	{
		this.localOrg = localOrg;
	}
}
