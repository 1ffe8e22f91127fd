package com.priretec.courier.si.transport.file;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.Org;
import com.priretec.courier.format.legacy.xml.stat.jaxb.DocumentPropertys;
import com.priretec.courier.format.legacy.xml.stat.jaxb.OpisPacket;
import com.priretec.courier.format.legacy.xml.stat.jaxb.SignProperty;
import com.priretec.courier.format.legacy.xml.stat.jaxb.TagFileName;
import com.priretec.courier.pd.transport.TransportNetwork;
import com.priretec.courier.si.transport.TransportAdapter;
import com.priretec.courier.si.transport.TransportUtils;
import com.priretec.util.CFile;
import com.priretec.util.ExchangeUtil;
import com.priretec.util.Msg;
import com.priretec.util.xml.XMLPersistence;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.Deflater;
import java.util.zip.ZipOutputStream;

import ru.priretec.core.GUID;

/**
 * Реализация обмена (отправка и получение файлов) с ТО ГС.
 */
public class StatFileTransport extends FileTransport {

	private File cscpExchangePoint;
	private File mailIn;
	private File mailOut;

	public FileAccessContext getDefaultContext() {

		StatFileAccessContext ac = new StatFileAccessContext();
		ac.setDefaults();
		return ac;

	}

	@Override
	public void connect(TransportNetwork transportNetwork, LocalOrg org, Collection abonents, com.priretec.courier.si.transport.AccessContext accessContext, String transportPpassword) throws Exception {

		// super.connect runs first because the lines below read this.context.
		super.connect(transportNetwork, org, abonents, accessContext, transportPpassword);

		// инициализация каталогов
		this.cscpExchangePoint = ((StatFileAccessContext) this.context).cscpExchangePoint;
		this.mailIn = ((StatFileAccessContext) this.context).getMailIn();
		this.mailOut = ((StatFileAccessContext) this.context).getMailOut();
	}

	protected void receive(List externalOrgList) throws Exception {

		for (ExternalOrg extOrg : (List<ExternalOrg>) externalOrgList) {
			setReceiveProgressInfo(extOrg);
			receiveFiles(extOrg);
			checkIfCancelled();
		}
	}

	/**
	 * Expected layout is cscpExchangePoint/<from>/<recipient>/<files>. The subdirectory named
	 * after the local org goes to the local route directory. Any other subdirectory is forwarded
	 * through the mail directories.
	 */
	public void receiveFiles(Org from) throws Exception {

		File receivedir = TransportAdapter.getLocalRouteDir(from, getLocalOrg());

		// Каталог обмена файлами
		File exDir = getRemoteRouteDirs(from);
		if ( exDir == null )
			return;

		// Подкаталоги получателей
		File[] exDirs = exDir.listFiles();
		if ( exDirs == null )
			throw new Exception("Нет доступа к каталогу " + exDir);
		if ( exDirs.length > 0 ){
			for ( File currExDir : exDirs ){
				if ( ! currExDir.isFile() ){
					// считываем имеющиеся файлы
					File[] flist = currExDir.listFiles();
					if ( flist == null )
						throw new Exception("Нет доступа к каталогу " + currExDir);
					if ( flist.length > 0 ){
						// Типо подготовка к получению
						setReceiveProgressInfo(from);
						// Progress restarts for each recipient subdirectory. Entries that are not
						// files still advance it, so the count reaches flist.length.
						setProgressSize(flist.length);

						// папка для приема, для каждого получателя - своя
						if ( currExDir.getName().equals(getLocalOrg().getSystemName())){
							// Пакеты, адресованные нам, принимаем в локальный каталог
							for (int i = 0; i < flist.length; i++){
								File currFile = flist[i];
								if (!currFile.isFile())
									setProgress(i + 1);
								else
									receiveFile(from, currFile, receivedir, i);
							}
						}else{
							ExternalOrg orgTo;
							try {
								orgTo = Session.getCoreManager().getOrgManager()
										.getExternalOrgBySystemName(currExDir.getName());
							} catch (Exception ex) {
								// For an unregistered recipient the subdirectory is skipped, and
								// its files stay in place for the next run.
								Msg.logStackTrace( new Exception("Получен пакет от незарегистрированной организации: " + currExDir.getName()));
								continue;
							}

							for (int i = 0; i < flist.length; i++){
								File currFile = flist[i];
								if (!currFile.isFile())
									setProgress(i + 1);
								else {
									receiveFileToMailDir(from, orgTo, currFile, i);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * The received event is fired after the move, with the file's new location in the local route
	 * directory.
	 */
	private void receiveFile(Org from, File remoteFile, File receivedir, int i) throws Exception {
		// определяем файл получения
		File file = new File(receivedir, remoteFile.getName());
		// перемещение фала
		CFile.moveFile(remoteFile, file);
		// отчет
		setProgress(i + 1);
		// Сообщаем серверу о получении файла
		fireFileReceived(file, from, getLocalOrg());
	}

	/**
	 * The archive copy comes first, so a failed copy aborts before anything is moved. The source
	 * is deleted only after forwarding succeeds; any exception on the way leaves it in place for
	 * the next run.
	 */
	private void receiveFileToMailDir(Org from, ExternalOrg to, File file, int i) throws Exception {

		Date date = new Date();

		// сохраняем принимаемые данные
		try {
			if (!TransportUtils.copyToArch(file, date, from.getSystemName(), to.getSystemName())) {
				// A false result is turned into an exception so the catch below rethrows it with
				// the file name.
				throw new Exception();
			}
			setProgress(i + 1);
		}
		catch(Exception e){
			Msg.logStackTrace(e);
			throw new Exception("Ошибка переноса пакета в Архив: " + file);
		}

		// распаковываем пакет для анализа
		Map<String, File> unzipFiles = TransportUtils.unzipPacket(file);

		// разбираем описание пакета
		OpisPacket opisPacket = TransportUtils.getOpisPacket(unzipFiles);

		// описание не найдено, дальнейшие действия не возможны
		if (opisPacket == null) {
			Msg.logMessage("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
			throw new Exception("Отсутствует файл с описанием пакета, в пакете: " + file.getAbsolutePath());
		}

		// пакет подтверждения отправки с запросом на ответ Респонденту
		if (opisPacket.getExchangeType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_RESP_TYPE) && opisPacket.getTransactionType().equalsIgnoreCase(ExchangeUtil.DOC_TYPE_TEXT_TRANSACTION_TYPE_MAIL)
				|| opisPacket.getExchangeType().equalsIgnoreCase("отчетСтат") && opisPacket.getTransactionType().equalsIgnoreCase("отчет")
				) {
			// получаем файл по преведенным данным
			File operatorConfirmation = TransportUtils.getDocumentsOperatorConfirmation(opisPacket, unzipFiles);
			// создаем новый пакет для отправки, с подтверждением получения
			File newSendPacket = createNewPacket(file.getName(), unzipFiles, opisPacket, operatorConfirmation);
			// создаем ответ на подтверждение получения
			TransportUtils.createAnsverDoc(operatorConfirmation, opisPacket);
			// отправляем новый пакет в каталог отправки
			sendFileToMailDir(newSendPacket, from, to, date);
		} else {
			// отправляем исходный пакет в каталог отправки
			sendFileToMailDir(file, from, to, date);
		}

		// необходимость дальнейшего хранения отпала
		file.delete();
	}

	/**
	 * Перемещение пакета в каталог отправки Респонденту
	 * Регистрация отправки в текстовый документ для статистики
	 * @param file
	 * @throws Exception
	 */
	private void sendFileToMailDir(File file, Org externalOrgFrom, Org externalOrgTo, Date date) throws Exception {

		// Записываем пакет в файл с датой получения в NT для статистики
		TransportUtils.registerPacket(date, file.getName(), externalOrgFrom.getSystemName(), externalOrgTo.getSystemName());

		// The mail output directory is created on first use.
		if(!this.mailOut.exists())
			this.mailOut.mkdirs();

		File outfile = new File(this.mailOut, file.getName());
		// Перемещаем пакет в каталог отправки
		CFile.moveFile(file, outfile);
	}

	/**
	 * созданеи нового пакета для передачи Респонденту
	 * @param filaName
	 * @param unzipFiles
	 * @param opisPacket
	 * @return {@link File}
	 * @throws Exception
	 */
	public File createNewPacket(String filaName, Map<String, File> unzipFiles, OpisPacket opisPacket, File operatorConfirmation) throws Exception {

		// The packet is built in a relative tmp directory. An existing file with the same name is
		// replaced, and createNewFile throws IOException if tmp does not exist.
		File outFile = new File ("tmp", filaName);
		if(outFile.exists()) {
			outFile.delete();
		}

		outFile.createNewFile();
		OutputStream os = new FileOutputStream(outFile);
		ZipOutputStream zos = new ZipOutputStream(os);

		try{
			zos.setMethod(ZipOutputStream.DEFLATED);
			zos.setLevel(Deflater.BEST_COMPRESSION);

			// sighn
			String signFileName = GUID.createNew().plainLocase();
			TransportUtils.writeZipEntry(zos, signFileName + ".bin", TransportUtils.signContent(operatorConfirmation));

			// operator FileNeme
			String confirmFileName = GUID.createNew().plainLocase();
			// The confirmation entry holds only the named member extracted from
			// operatorConfirmation, not the whole file.
			TransportUtils.writeZipEntry(zos, confirmFileName + ".bin", ExchangeUtil.getFileContent(TransportUtils.getZipFile(operatorConfirmation, ExchangeUtil.FILE_NAME_COMNFIRMATION_SEND_DATE)));

			Set<String> keySet = unzipFiles.keySet();
			for (String packetFileName : keySet) {

				// таблица дескрипторов
				if (packetFileName.equalsIgnoreCase("packageDescription.xml")) {

					// создаем описание дескриптора подтверждения доставки
					DocumentPropertys documentProperty = new DocumentPropertys();
					// не шифруем
					documentProperty.setCrypted(false);
					// сжатый
					documentProperty.setZipped(true);
					// имя файла в пдкете
					documentProperty.setDocumentID(confirmFileName);
					// тип документа
					documentProperty.setDocumentType(ExchangeUtil.TAG_TRANSACTION_TYPE_COMNFIRMATION_SEND_DATE);
					// тип файла
					documentProperty.setContentsType("xml");
					// его оригинальное имя
					documentProperty.setFileNeme(ExchangeUtil.FILE_NAME_COMNFIRMATION_SEND_DATE);
					// тип контента (TagFileName - из пакета (DataProperty - из дескриптора))
					documentProperty.setContentProperty(new TagFileName(confirmFileName + ".bin"));
					// дополнительно добавляем файл подписи
					documentProperty.addSignProperty(new SignProperty(signFileName + ".bin", ExchangeUtil.SOS_ORG_TYPE));
					// помещаем созданный дескриптор в описание пакета
					opisPacket.addDocument(documentProperty);
					// создаем файл описания пакета
					File packDescr = File.createTempFile("packageDescription.xml", null);
					try {
						// и сохраняем описание пакета в формате XML
						XMLPersistence.save(opisPacket, packDescr.getAbsolutePath(), "Windows-1251");
						// записываем данные в выходящий поток
						TransportUtils.writeZipEntry(zos, "packageDescription.xml",
								ExchangeUtil.getFileContent(packDescr));
					} finally {
						// The temporary description file is removed once its entry is written.
						packDescr.delete();
					}

				} else {
					// в выходящий поток дописываем данные из файла
					TransportUtils.writeZipEntry(zos, packetFileName, ExchangeUtil
							.getFileContent(unzipFiles.get(packetFileName)));
				}
			}
			// The archive is finished before this return, and the finally block closes it
			// before the caller gets the file.
			zos.finish();
			return outFile;
		}
		catch(Exception e){
			Msg.logStackTrace(e);
			throw new Exception(e);
		}
		finally{
			// This also runs on failure, leaving a partial archive in tmp.
			try {
				zos.close();
			} catch (IOException e) {
				Msg.logStackTrace(e);
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Возвращает директорий обмена файлами c удаленным компьютером.
	 *
	 * @return Дирекотрий обмена файлами
	 */
	private File getRemoteRouteDir(Org from, Org to) {

		// Layout is cscpExchangePoint/<from>/<to>. Missing directories are created, so this never
		// returns null.
		File dir = new File(new File(this.cscpExchangePoint, from.getSystemName()), to.getSystemName());

		if ( !dir.exists() ) {
			dir.mkdirs();
		}
		return dir;

	}

	private File getRemoteRouteDirs(Org from) {

		File dir = new File(this.cscpExchangePoint, from.getSystemName());

		if ( !dir.exists() ) {
			dir.mkdirs();
		}
		return dir;

	}

	protected void send(List externalOrgList) throws Exception {

		for (ExternalOrg extOrg : (List<ExternalOrg>) externalOrgList) {
			setSendProgressInfo(extOrg);
			sendFiles(extOrg);
			checkIfCancelled();
		}

		// Дополнительно
		sendMailDirFiles();
	}

	/**
	 * Пересылка файлов из локального каталога маршрута к организации <VAR>to</VAR>,
	 * по сути переброска файлов.
	 *
	 *
	 * @throws Exception
	 */
	public void sendFiles(Org to) throws Exception {
		// Каталог отправляемых файлов
		File senddir = TransportAdapter.getLocalRouteDir(getLocalOrg(), to);

		// получаем список файлов
		File[] flist = senddir.listFiles();
		// listFiles returns null when the directory is missing or unreadable.
		if ( flist == null )
			throw new Exception("Нет доступа к каталогу " + senddir);
		if ( flist.length > 0 ){
			// папка для передачи (abonent_name)
			File exDir = getRemoteRouteDir(getLocalOrg(), to);

			setSendProgressInfo(to);
			setProgressSize(flist.length);
			for (int i = 0; i < flist.length; i++)
				// отправка
				sendFile(to, flist[i], exDir, i);
		        }
	}

	private void sendFile(Org to, File sourceFile, File exDir, int i) throws Exception {

		// Сообщаем серверу об отправке
		fireFileSended(sourceFile, getLocalOrg(), to);

		File targetFile = new File (exDir, sourceFile.getName());

		CFile.moveFile(sourceFile, targetFile);
		// Типо отчет
		setProgress(i + 1);
		// Сообщаем серверу о доставке
		fireFileDelivered(targetFile, getLocalOrg(), to);
	}

	/**
	 * Sender and recipient are parsed from each file name. A failing file is logged and left in
	 * place while the loop goes on.
	 */
	private void sendMailDirFiles() {

		File sendFiles = getMailInDir();
		File[] flist = sendFiles.listFiles();
		if (flist.length <= 0)
			return;

		setProgressSize(flist.length);
		for (int i = 0; i < flist.length; i++) {
			File currFile = flist[i];
			if (currFile.isDirectory()) {
				setProgress(i + 1);
			} else {
				Org orgFrom = null;
				Org orgTo = null;
				try {
					// имя файла содержит данные от кого и кому он принадлежит
					String fileName = currFile.getName();
					orgFrom = TransportUtils.getSenderByFileName(fileName);
					orgTo = TransportUtils.getRecepientByFileName(fileName);

					// создаем архивный документ (NT) для статистики
					TransportUtils.registerPacket(new Date(), fileName, orgFrom.getSystemName(), orgTo.getSystemName());

					sendMailDirFile(orgFrom, currFile, orgTo, i);
				} catch (Exception ex) {
					Msg.logMessage("Ошибка обработки файла: " + currFile);
					Msg.logStackTrace(ex);
				}
			}
		}
	}

	private void sendMailDirFile(Org orgFrom, File sourceFile, Org orgTo, int i) throws IOException {

		File exDir = getRemoteRouteDir(orgFrom, orgTo);
		File targetFile = new File (exDir, sourceFile.getName());
		CFile.moveFile(sourceFile, targetFile);
		setProgress(i + 1);
	}

	/**
	 * Returns mailIn, creating it if needed.
	 */
	private File getMailInDir() {

		if(!this.mailIn.exists())
			this.mailIn.mkdirs();

		return this.mailIn;

	}
}
