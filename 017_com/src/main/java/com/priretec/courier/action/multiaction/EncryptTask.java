package com.priretec.courier.action.multiaction;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.doc.User;
import com.priretec.courier.format.SendBatch;
import com.priretec.courier.format.handler.IDocWriteHandler;
import com.priretec.courier.format.model.IFileProducer;
import com.priretec.courier.grouping.FolderSelectCriteria;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.ui.EUserCancelled;
import com.priretec.ui.waitpls.task.TaskFailed;
import com.priretec.util.ConfigProp;
import com.priretec.util.EDBObjectNotFound;
import com.priretec.util.Msg;
import com.priretec.util.SkipDirsFilter;

import java.io.File;
import java.io.FileNotFoundException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.priretec.clf.Importance;
import ru.priretec.clf.Log;

/**
 * Это задание - непосредственно создание и шифрование файлов для отправки.
 * Задание рассчитано на то, что структура {@link com.priretec.courier.format.model.IFileProducer формата}
 * позволяет самостоятельно разбить выходной набор документов на файлы.
 * Для этого задание работает по такой схеме:
 * <ol>
 * <li>подготавливаем все данные, необходимые для создания выходных файлов
 * <li>получаем в удобном для формата виде
 * <li>разбиваем созданные файлы на пакеты
 * <li>шифруем пакеты
 * </ol>
 */
public class EncryptTask extends CourierCoreTask implements IDocWriteHandler {

/**
 * Логгер задания.
 */
    private final static Log LOGGER = Log.getLogger(EncryptTask.class.getName());
    public final static String TITLE = "Шифрование документов";
    public final static String ERROR_TITLE = "Ошибки шифрования";
    private static final char DOUBLE_DOTS = ':';
    private static final char SINGLE_QUOTE = '\'';


    private boolean encryptOutput = true; // По умолчанию шифруем файлы перед отправкой

    public EncryptTask() {
        super(TITLE);
    }

    public void setEncryptOutput(boolean encryptOutput) {
        this.encryptOutput = encryptOutput;
    }


/**
 * Обработка документов всех локальных организаций текущего пользователя.
 */
    public void run() {
        try {
            User user = User.getCurrentUser();
            List orgs = LocalOrg.getLocalOrgsByUser(user);
            this.run(orgs);
        }
        catch(EUserCancelled ex) {
            // Cancellation and TaskFailed pass through unchanged so they are not wrapped twice;
            // any other exception becomes a TaskFailed.
            throw ex;
        }
        catch(TaskFailed ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new TaskFailed(ex);
        }
    }

    public void run(Collection orgs)  {
        try {
            this.makeOutput(orgs);
        }
        catch(EUserCancelled ex) {
            throw ex;
        }
        catch(Exception ex) {
            throw new TaskFailed(ex);
        }
    }

/**
 * Создание и шифрование файлов для отправки.
 *
 * @param orgs Организации, от имени которых нужно выгрузить подготовленные на отправку файлы.
 *
 * @throws Exception опрашиваемые исключения.
 *
 */
    public void makeOutput(Collection orgs) throws Exception {
        this.outputMessage("Формирование отправляемых файлов");
        // Portion size for one pass; the default 0 turns splitting off. With 25 documents and
        // countExchange = 10 the portions are 10, 10 and 5.
        int countExchange = ConfigProp.getDefaultConfig().getProperty("countExchange", 0);
        FolderType type = FolderType.getFolderTypeBySystemName("ToSend");
        for(Iterator orgIter = orgs.iterator(); orgIter.hasNext();) {
            LocalOrg org = (LocalOrg)orgIter.next();
            Folder folder = org.getRootFolder().getSubFolder(type);
            FolderSelectCriteria selector = new FolderSelectCriteria(folder);
            makeOutput(org, selector.getDocList(), countExchange);
        }
    }

/**
 * Формирование файлов порциями не более чем по countExchange документов.
 *
 * @param orgFrom Организация, от имени которой нужно выгрузить подготовленные на отправку файлы.
 * @param docList Документы для отправки.
 * @param countExchange Размер порции; 0 - без разбиения.
 *
 * @throws Exception опрашиваемые исключения.
 */
    private void makeOutput(LocalOrg orgFrom, List docList, int countExchange) throws Exception {
        int countDocs = docList.size();
        // Splitting only happens when the portion is positive and smaller than the list; otherwise
        // the whole list goes through in one pass.
        if (countExchange > 0 && countExchange < countDocs) {
            List buffer = new ArrayList(countExchange);
            int readIndex = 0;
            int index = 0;
            for (Iterator it = docList.iterator(); it.hasNext();) {
                buffer.add(it.next());
                index++;
                readIndex++;
                this.logMessage(new StringBuffer("prepare documents ").append(countDocs).append(':').append(readIndex).toString());
                if (index == countExchange) {
                    makeOutput(orgFrom, buffer);
                    // The same buffer is reused for the next portion, so it is cleared only after
                    // the previous portion has been fully processed.
                    buffer.clear();
                    index = 0;
                }
            }
            // The last, shorter portion: 25 documents with portion size 10 leave 5 here.
            if (!buffer.isEmpty()) {
                makeOutput(orgFrom, buffer);
            }
        }
        else
            makeOutput(orgFrom, docList);
    }

    private void makeOutput(LocalOrg orgFrom, List docList) throws Exception {
        // This runs before locking, so documents with an unreadable attachment are removed from
        // docList itself and are never locked, grouped or sent.
        this.checkAttaches(docList);
        logMessage(new StringBuffer("ALL DOCS COUNT= ").append(docList.size()).toString());
        this.logMessage("Устанавливаем блокировку");
        List lockedDocs = DocumentFactory.getInstance().lockingDocumentList(docList);
        fireTaskErrors(lockedDocs);
        this.logMessage("Блокировка установлена");
        // Everything after the lock sits in this try so the finally below always releases the same
        // docList, even on failure.
        try {
            Map dest = groupDocsByCorrespondent(docList);
            for (Iterator iterator = dest.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
                ExternalOrg orgTo = (ExternalOrg)entry.getKey();
                List docs = (List)entry.getValue();
                // A failure for one correspondent is reported and the loop moves on to the next
                // one, so other recipients still get their files.
                try {
                    processDocsForCorrespondent(orgTo, orgFrom, docs);
                }
                catch(EUserCancelled ex) {
                    throw ex;
                }
                catch(Exception ex) {
                    StringBuffer message = new StringBuffer("Ошибка шифрования файлов от '");
                        message.append(orgFrom).append("' для '");
                        message.append(orgTo) .append('\'');
                        message.append(": ").append(ex.getMessage());
                    // docs is never empty, because a group list is created only when a document is
                    // added to it.
                    DocProcessResult dpResult = new DocProcessResult((Doc)docs.get(0), ex, message.toString());
                    fireTaskError(dpResult);
                }
            }
        }
        finally {
            DocumentFactory.getInstance().unlockingOnlyClosedDocumentList(docList);
        }
    }

// Предварительно проверяем наличие вложений у документов
    private void checkAttaches(List docList) throws Exception {

        for (Iterator it = docList.iterator(); it.hasNext();) {
            Doc doc = (Doc)it.next();
            // The list this iterator walks must support remove(), because documents with a missing
            // attachment are dropped from it below.
            Iterator attachIterator = doc.getContent().getAttaches().iterator();
            try {
                checkAttach(doc, attachIterator);
            }
            catch (FileNotFoundException e) {
// Если файл недоступен, то исключаем документ из дальнейшей обработки
                fireTaskError(new DocProcessResult(doc, "Ошибка чтения вложения. Проверьте существование файла!"));
                it.remove();
            }
        }
    }

    private void checkAttach(Doc doc, Iterator attachIterator) throws Exception {
        while(attachIterator.hasNext()) {
            DocAttach attach = (DocAttach)attachIterator.next();
            // The stream is opened only so that a missing attachment file raises
            // FileNotFoundException before any output is written.
            attach.getDataStream(doc.getDBID()).close();
        }
    }


/**
 * Создание файла, подготовленного для отправки конкретной организации и шифрование его.
 *
 * @param orgTo Организация, для которой нужно создать файл с документами.
 * @param orgFrom Организация-отправитель.
 * @param docs Документы для отправки.
 *
 * @throws Exception опрашиваемые исключения.
 */
	private void processDocsForCorrespondent(ExternalOrg orgTo, LocalOrg orgFrom, List docs) throws Exception {
		StringBuffer message = new StringBuffer("Формирование файлов для ").append(orgTo); 
		this.outputMessage(message.toString());
		this.logMessage(message.append(", DOCS COUNT= ").append(docs.size()).toString());
		boolean success = false;
		List encryptedFiles = null;
		// Each recipient gets its own folder named after its system name, emptied first.
		File outdir = this.getOutputTempDirectory(orgTo.getSystemName());
		File[] list = null;
		try {
			this.logMessage("Инициализируем систему шифрования");
			// The encrypter is created before any file is produced, so if this fails list stays
			// null and there are no packets to disband.
			OutgoingDocEncrypter encrypter = new OutgoingDocEncrypter(indicator, orgFrom, orgTo,
					encryptOutput);
			this.logMessage("Пытаемся получить файлы");
			list = getFilesToEncrypt(orgTo, orgFrom, outdir, docs);
			message.setLength(0);
			message.append("Получили файлы").append(", count= ").append(list.length);
			this.logMessage(message.toString());
			if (list.length != 0) {
				this.logMessage("Начинаем шифрование файлов, подготовленных для отправки");
				encryptedFiles = encrypter.encryptFiles(indicator, list);
				// Success requires every produced file to be encrypted. With no files, success
				// stays false, but the rollback below then has nothing to do.
				success = encryptedFiles.size() == list.length;
				message.setLength(0);
				message.append("Закончили шифрование файлов, результат = ").append(success);
				this.logMessage(message.toString());
			}
		} finally {
			try {
				// The temporary files are always removed. The nested finally makes sure the
				// database rollback still runs if the cleanup throws.
				this.cleanupDirectory(outdir);
			} finally {
				if(!success) {
// Выполняем этот код только когда зашифровать файлы не удалось,
// чтобы привести БД в первоначальное состояние
					disbandPackets(list, orgFrom, orgTo);
					cleanupEncryptedFiles(encryptedFiles);
				}
			}
		}
	}

/**
 * Удалить файлы, в которые зашифрованы пакеты для отправки.
 */

    private void cleanupEncryptedFiles(List encryptedFiles) {

        if(encryptedFiles != null) {
            for(Iterator it = encryptedFiles.iterator(); it.hasNext();) {
                File encryptedFile = (File)it.next();
                encryptedFile.delete();
            }
        }
    }

/**
 * Получение файлов, соержащих документы для отправки конкретной организации.
 *
 * @param orgTo Организация-получатель.
 * @param orgFrom Организация-отправитель.
 * @param outdir Временный каталог для создания файлов, которые затем будут зашифрованы.
 * @param docs Список документов, подготовленных для отправки определённой организации.
 *
 * @throws Exception опрашиваемые исключения.
 *
 * @return Массив файлов, содержащих документы для отправки определённой организации. 
 */
    private File[] getFilesToEncrypt(ExternalOrg orgTo, Org orgFrom, File outdir, List docs) throws Exception {

        IFileProducer producer = orgTo.getExchangeAgreement().getFileFormat().getExchangeFormat().getProducer();
        producer.makeFiles(outdir, orgFrom, orgTo, docs, this);
            // listFiles returns null when outdir cannot be read, and that is turned into an error
            // here.
            File list[] = outdir.listFiles(new SkipDirsFilter());
            if(list == null) {
                throw new Exception("Нет доступа к каталогу " + outdir);
            }
        return list;
    }

/**
 * Создание временного каталога для вывода файлов.
 *
 * @param orgSystemName Системное имя организации.
 *
 * @return Созданный пустой каталог.
 */
    private File getOutputTempDirectory(String orgSystemName) {
        // The path is relative, so it resolves against the process working directory.
        File appTempDirectory = new File("TMP/");
        if(!appTempDirectory.exists()) {
            appTempDirectory.mkdirs();
        }
        File result = new File(appTempDirectory, orgSystemName);
        // Files left over from an earlier run are removed, so only this run's files are listed and
        // encrypted.
        if(result.exists()) {
            this.cleanupDirectory(result);
        }
        result.mkdirs();

        return result;
    }

/**
 * Очистка временного каталога.
 *
 * @param directory Directory.
 */
    private void cleanupDirectory(File directory) {
        // This empties the directory but keeps it. Subdirectories are emptied first because
        // File.delete cannot remove a non-empty directory.
        if(directory.exists()&&directory.isDirectory()) {
            File childFiles[] = directory.listFiles();
            if(childFiles != null) {
                for(int i=0;i<childFiles.length;i++) {
                    File childFile = childFiles[i];
                    if(childFile.isDirectory())
                        cleanupDirectory(childFile);
                    childFile.delete();
                }
            }
        }
    }

/**
 * Обработчик записи документа в файл. 
 *
 * @param doc Doc.
 * @param from Sending organization.
 * @param to Target organization.
 * @param fname File name.
 *
 * @throws Exception Exception.
 *
 * @see IDocWriteHandler
 */
        
// Этот метод вызывается генератором файлов, запускаемым в getFilesToEncrypt()
    public void docWrited(Doc doc, Org from, Org to, String fname) throws Exception {
        if(LOGGER.isLoggable(Importance.INFO)) {
            LOGGER.info("Ищем SendBatch для " + from + ", " + to + ", " + fname + "...");
        }
        SendBatch sb;
        try {
            // There is one SendBatch per sender, recipient and file name. The first document
            // written to a file creates and saves it, and later ones reuse it.
            sb = SendBatch.getSendBatchByFile(from, to, fname);
            LOGGER.info("Нашли SendBatch");
        }
        catch(EDBObjectNotFound ex) {
            LOGGER.info("Не нашли SendBatch, создаем новую и сохраняем");
            sb = new SendBatch(from, to, fname);
            sb.save();
            LOGGER.info("Готово");
        }
        LOGGER.info("Добавляем документ");
        sb.addDocument(doc);
        LOGGER.info("Готово");
        LOGGER.info("Делаем doc.setSealed");
        // The document is sealed here; disbandPackets undoes this with setDocSealed(false) if
        // encryption fails.
        doc.setSealed(true);
        LOGGER.info("Готово");
        LOGGER.info("Регистрация факта шифрования документа");
        EventsHistory.addDocHistoryRecord(doc, EventType.ENCRYPTDOC, fname, "");
        LOGGER.info("Готово");
    }
    
// Группировку документов по получателям выполним здесь . Объект, в котором хранится результат -
// HashMap<ExternalOrg organization, List<Doc> documents>.
    private Map groupDocsByCorrespondent(List docList) throws Exception {
        Map dest = new HashMap();
        for(Iterator docIter = docList.iterator(); docIter.hasNext();) {
            Doc doc = (Doc)docIter.next();
            List docDestinations = doc.getDestinations();
            processDestinations(docDestinations, dest, doc);
        }
        return dest;
    }

    private void processDestinations(List docDestinations, Map dest, Doc doc) {
        for(Iterator docDestinationIter = docDestinations.iterator(); docDestinationIter.hasNext();) {
            DocDestination docDestination = (DocDestination)docDestinationIter.next();
            ExternalOrg org  = docDestination.getTargetOrg();
            // Only recipients that use the thick client get files; every other destination is
            // skipped.
            if(org.isUsesThickClient()) {
                SendBatch batch = docDestination.getBatch();
                if(batch == null) {
// Формируется только для тех получателей, которые еще не получали этого документа
                    List destBatch = (List)dest.get(org);
                    if(destBatch == null) {
                        destBatch = new ArrayList();
                        // A document with several pending destinations lands in several groups.
                        // Grouping relies on ExternalOrg equality as a HashMap key.
                        dest.put(org, destBatch);
                    }
                    destBatch.add(doc);
                }
            }
        }
    }
/**
 * Расформирование файлов с пакетами для обеспечения повторной попытки отправки.
 *
 * @param files Files packets.
 * @param from Sending organization.
 * @param to Target organization.
 */
    private void disbandPackets(File files[], LocalOrg from, Org to) {
        if(files != null) {
            this.indicator.setProcessedInfo(new StringBuffer("Расформирование документов от ")
                    .append(from).append(" для ").append(to).toString());
            this.indicator.setSize(files.length);
            for(int i=0;i < files.length;i++) {
                this.indicator.setProgress(i);
                File file = files[i];
                try {
                    SendBatch sb = SendBatch.getSendBatchByFile(from, to, file.getName());
                    // Documents are unsealed before the batch is deleted, so they return to the
                    // state they had before docWrited.
                    sb.setDocSealed(false);
                    sb.delete();
                }
                catch(SQLException e) {
                    Msg.message(Msg.ALERT, "Ошибка " + e.getMessage());
                    Msg.logStackTrace(e);
                }
            }
        }
    }

/**
 * Показать сообщение в индикаторе и проверить отмену пользователем.
 *
 * @param msg Message.
 */
    private void outputMessage(String msg) {
        this.indicator.setProcessedInfo(msg);
        // Cancellation is checked only at the points where a message is shown.
        this.indicator.checkCancelled();
        this.logMessage(msg); // В любом случае каждое сообщение сохраняем в логе.
    }

    private void logMessage(String msg) {
        LOGGER.info(msg);
    }
}
