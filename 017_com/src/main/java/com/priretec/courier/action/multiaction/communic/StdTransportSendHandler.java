package com.priretec.courier.action.multiaction.communic;

import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.si.transport.ITransportListener;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.util.Msg;

import java.io.File;
import java.text.MessageFormat;
import java.util.Date;

/**
 * Обработчик окончания передачи/получения файла.
 */
public class StdTransportSendHandler implements ITransportListener
{
	/** Формат сообщения в логе */
	private final static String FILE_EXIST_PATTERN = "{0} File: {1}, lastModified: {2,date,dd.MM.yyyy HH:mm:ss}\n";
	/** Формат сообщения в логе */
	private final static String FILE_NOT_EXIST_PATTERN = "{0} File: {1}\n";

  /**
   * Конструктор.
   */
  public StdTransportSendHandler()
  {
  }

	@Override
	public void fileReceived(File file, Org from, LocalOrg to) throws Exception
	{
		logMessage("fileReceived -", file);
	}

	@Override
	public void fileNotReceived(File file, Org from, LocalOrg to, String message) throws Exception
	{
		logMessage("fileNotReceived -", file);
	}

	@Override
	public void fileSended(File file, LocalOrg from, Org to) throws Exception
	{
		logMessage("fileSended -", file);
		//отмечаем пакет как отправленный
		try
		{
			SendBatch batch = SendBatch.getSendBatchByFile(from, to, file.getName());
			batch.batchSended();
		}
		catch (Exception e) //ошибки на результат транспортной доставки не влияют
		{
			// Failures while marking the batch sent are only logged as an ALERT, so this step never
			// makes fileSended throw.
			Msg.message(Msg.ALERT, e.getMessage());
		}
	}

	@Override
	public void fileDelivered(File file, LocalOrg from, Org to) throws Exception
	{
		logMessage("fileDelivered -", file);
		//отмечаем пакет как доставленный
		try
		{
			SendBatch batch = SendBatch.getSendBatchByFile(from, to, file.getName());
			batch.batchDelivered();
			SMLManager smlManager = SMLManager.getInstance();
			// The Sended folder change is published only when SML is enabled. A failed batch
			// lookup skips this, and the failure is logged below.
			if (smlManager.isWorkWithSML())
			{
				FolderType toSendFolderType = FolderType.getFolderTypeBySystemName("Sended");
				Folder rootFolder = from.getRootFolder();
				Folder sentFolder = rootFolder.getSubFolder(toSendFolderType);
				smlManager.publishMessage(new FolderContentChangedMessage(sentFolder));
			}
		}
		catch (Exception e) //ошибки на результат транспортной доставки не влияют
		{
			Msg.message(Msg.ALERT, e.getMessage());
		}
	}

	private void logMessage(String msg, File file)
	{
		// Existence checks and formatting run only at debug level, so they cost nothing otherwise.
		if (Msg.isDebugLevel())
		{
			// A missing file has no meaningful modification time, because lastModified returns 0
			// for it. Its log line therefore omits the date.
			Object[] patternArguments = file.exists() ? new Object[]{msg, file, new Date(file.lastModified())} : new Object[]{msg, file};
			String pattern = file.exists() ? FILE_EXIST_PATTERN : FILE_NOT_EXIST_PATTERN;
			String message = MessageFormat.format(pattern, patternArguments);
			Msg.logMessage(message);
		}
	}
}
