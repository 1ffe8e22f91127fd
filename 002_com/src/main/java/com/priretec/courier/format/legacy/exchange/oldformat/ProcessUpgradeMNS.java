/*
 * Handles a document carrying an МНС program upgrade, which must have exactly two attachments: an
 * extensionless info file and an archive. processDoc reads the upgrade number and date from the
 * info file and shows them to the user. existUpgrade then checks that the number is the next one
 * for that date, and createUpgrade unpacks the archive into a directory named after the date and
 * number. addInfoUpgrade finally records the upgrade in the MNSUpgrade table. Because of this
 * order, a failed check leaves no directory and no table row, and a failed unpack leaves no row.
 */
package com.priretec.courier.format.legacy.exchange.oldformat;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.contents.DocAttachContent;
import com.priretec.courier.proc.process.AbstractProcessProc;
import com.priretec.courier.util.MNSUtils;
import com.priretec.util.CFile;
import com.priretec.util.ConfigFactory;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.StreamPump;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JOptionPane;

import ru.priretec.core.Log;

/**
 *  Обработка обновлений МНС
 *
 */
public class ProcessUpgradeMNS extends AbstractProcessProc {

	/** Сообщение об ошибке разбора обновления */
	protected final static String ATTR_ERROR_MESSAGE = "Принято обновление неправильного формата!\n" +
			" Обратитесь в службу поддержки! Описание ошибки:\n {0}";
	/** Формат даты имени папки для обновления мнс */
	private static final String UPGRADE_DIR_DATE_FORMAT = "dd-MM-yyyy";
	/** Текст сообщения о ошибке */
	private static String getErrorMessage(String value) {
		// The value is substituted into the {0} placeholder of ATTR_ERROR_MESSAGE.
		return MessageFormat.format(ATTR_ERROR_MESSAGE,value);
	}
	/** Ключ атрибута числа обновления */
	protected final static String ATTR_KEY_NUMBER_UPGRADE = "NumberUpgrade";
	/** Ключ атрибута даты обновления */
	protected final static String ATTR_KEY_DATE_UPGRADE = "DateUpgrade";
	/** Ключ атрибута инф. о обновлении */
	protected final static String ATTR_KEY_INFO_UPGRADE = "InfoUpgrade";
	/**
	 * Indexes into the array returned by getNumberAndDateUpgrade; createUpgrade also uses them as
	 * MessageFormat argument positions ({0} number, {1} date).
	 */
	public final static int NUMBER_UPGRADE = 0;
	public final static int DATE_UPGRADE = 1;
	public final static int INFO_UPGRADE = 2;

	/** Текст выбрасываемого ислючения */
	private static void errorMessage(String value) throws Exception {
		// Always throws, so callers use a call to it as an abort, and code after it runs only when
		// the condition passed.
		throw new Exception(getErrorMessage(value));
	}
	
	public ProcessUpgradeMNS() {
		super("Обработка обновлений МНС");
	}

	@Override
	public void processDoc(Doc doc) throws Exception {
		// Находим все источники имеющие обновления
		// Должно быть по умолчанию 2 документа обновления:
		DocAttachContent dac = doc.getContent().getAttaches();
		// A wrong attachment count is logged and skipped without an exception, unlike the format
		// errors below.
		if (dac.size() != 2) {
			Log.error("У обновления кол-во вложений не равно 2");
			return;
		}
		DocAttach upgradeDocAttach = null;
		DocAttach infoDocAttach = null;
		for (DocAttach docAttach : dac) {
			String fileName = docAttach.getData().getTextParam(AttachParams.FileName).toLowerCase();
			// Either of these names marks an upgrade meant for another target, so the document is
			// logged and dropped rather than failed.
			if (fileName.equalsIgnoreCase("file.lst") ||
					fileName.equalsIgnoreCase("update.inf")) {
				Log.error("Обновление не предназначено для ГКК");
				return;
			}
			// Classification relies only on a dot: if both names contain one, infoDocAttach stays
			// null and the check below throws.
			if (fileName.indexOf(".") == -1) {//Файл без расширения - информация об обновлении
				infoDocAttach = docAttach;
			} else {//файл обновления
				upgradeDocAttach = docAttach;
			}
		}
		if (upgradeDocAttach == null || infoDocAttach == null) {
			errorMessage("Не определен тип вложения с обновлением");
		}
		// Throws if the number or date is missing or malformed, before anything is shown or
		// written.
		Object[] objectUpgrade = getNumberAndDateUpgrade(infoDocAttach);
		
		// The modal dialog blocks this thread until dismissed; number 5 with its date prints as
		// "№5, дата " followed by the date as yyyyMMdd.
		JOptionPane.showMessageDialog(null,new StringBuilder("Пришло обновление программы №").
				append(objectUpgrade[NUMBER_UPGRADE].toString()).
				append(", дата ").
				append(MessageFormat.format("{0,date,yyyyMMdd}", (java.util.Date)objectUpgrade[DATE_UPGRADE])).toString());
		//Проверим номер обновления
		existUpgrade(objectUpgrade);
		
		//создаем выходной каталог
		createUpgrade(upgradeDocAttach,objectUpgrade);
		
		//добавляем информацию об обновлении
		addInfoUpgrade(objectUpgrade);
	}
	
	/**
	 * Runs only after extraction succeeded; ExecuteDate is today's date, so the row records when
	 * the upgrade was applied.
	 */
	private void addInfoUpgrade(Object[] objectUpgrade) throws SQLException {
		DBMS dbms=DBMS.getSystemDBMS();
		PreparedStatement ps = dbms.prepareStatement(
				"INSERT INTO MNSUpgrade (NumberUpgrade, DateUpgrade, ExecuteDate) VALUES(?,?,?)");
		try{
			ps.setInt(1,(Integer) objectUpgrade[NUMBER_UPGRADE]);
			ps.setDate(2,new java.sql.Date(((java.util.Date) objectUpgrade[DATE_UPGRADE]).getTime()));
			ps.setDate(3,new java.sql.Date((new java.util.Date()).getTime()));
			ps.execute();
		}finally{
			ps.close();
		}
	}

	private void existUpgrade(Object[] objectUpgrade) throws Exception {
		DBMS dbms=DBMS.getSystemDBMS();
		// Numbering is per date: MAX covers only rows with the same DateUpgrade.
		PreparedStatement ps = dbms.prepareStatement("SELECT MAX(NumberUpgrade) FROM MNSUpgrade WHERE DateUpgrade=?");
		try{
			ps.setDate(1,new java.sql.Date(((java.util.Date) objectUpgrade[DATE_UPGRADE]).getTime()));
			ResultSet rs = ps.executeQuery();
			try{
				if(rs.next()){
					// With no rows for the date MAX yields SQL NULL, which getInt reads as 0, so
					// the first upgrade for a date must be number 1; with stored 3 and 4, only 5
					// passes.
					int lastNumber = rs.getInt(1);
					int upgradeNumber = (Integer) objectUpgrade[NUMBER_UPGRADE];
					if(lastNumber+1 != upgradeNumber)errorMessage("Номер пришедшего обновления не верен! Последнее обновление было с номером "+lastNumber);
				}
			}finally{
				rs.close();
			}
		}finally{
			ps.close();
		}
	}

	/**
	 * Создание каталога для залива обновлений
	 * @param upgradeDocAttach 
	 * @param objectUpgrade 
	 */
	private void createUpgrade(DocAttach upgradeDocAttach, Object[] objectUpgrade) throws Exception {
		//Каталог обновления
		String upgradeDirName = MessageFormat.format("{1,date,"+UPGRADE_DIR_DATE_FORMAT+"}.{0,number,000}",objectUpgrade);
		// The default "Upgrade" is a relative path, resolved against the process working
		// directory.
		String upgradeDir = ConfigFactory.getDefaultConfig().getProperty("Upgrade.dir",
				"Upgrade");
		File upgradeDirPath= new File(upgradeDir,upgradeDirName);
		// The mkdirs result is ignored and existence is checked instead, so an already existing
		// directory is accepted.
		upgradeDirPath.mkdirs();
		if(!upgradeDirPath.exists()){
			errorMessage(new StringBuilder("Ошибка при создании каталога с обновлением ")
				.append(upgradeDirPath.getPath()).toString());
		}
		unZipUpgrade(upgradeDocAttach,upgradeDirPath);
	}

	/**
	 * Распаковка архива с обновлением
	 * @param upgradeDocAttach 
	 * @param upgradeDirPath
	 */
	@SuppressWarnings("unchecked")
	private void unZipUpgrade(DocAttach upgradeDocAttach,
			File upgradeDirPath) throws Exception {
		ZipFile zip = new ZipFile(MNSUtils.getAttachDataFile(upgradeDocAttach));
		try{
			// The trailing separator stops a sibling such as "...007x" from passing the prefix
			// check below.
			String basePath = upgradeDirPath.getCanonicalPath() + File.separator;
			for(Enumeration enumeration=zip.entries();enumeration
					.hasMoreElements();){
				ZipEntry ze = (ZipEntry) enumeration.nextElement();
				String name = ze.getName();
				File targetFile = new File(upgradeDirPath, name);
				// An entry resolving outside the target directory, for example through "..",
				// aborts the whole upgrade; entries extracted before it remain on disk.
				if (!targetFile.getCanonicalPath().startsWith(basePath)) {
					errorMessage("Недопустимое имя файла в обновлении: " + name);
				}
				if (ze.isDirectory()) {
					targetFile.mkdirs();
					continue;
				}
				InputStream is=zip.getInputStream(ze);
				// Each entry is written to a temp file first, so a failed copy never leaves a
				// partial file at the target path.
				File tempFile = CFile.createTempFileName("mns_",targetFile.getName());
				FileOutputStream fos = new FileOutputStream(tempFile);
				try{
					StreamPump.pumpStreams(is,fos);
				}finally{// Освобождаем ресурсы
					is.close();
					fos.flush();
					fos.close();
				}
				// Перемещение файла в каталог обновления
				try {
					CFile.moveFile(tempFile, targetFile);
				} catch (IOException ex) {
					// The temp file is removed and the IOException replaced by a generic message,
					// so its detail is lost.
					tempFile.delete();
					errorMessage("Ошибка при копировании файлов обновления");
				}
			}
		}finally{
			zip.close();
		}
		
	}

	/**
	 * Получить номер и дата обновления
	 * @return 0 - Номер, 1 - дата, 2 - информация об обновлении
	 * @param infoDocAttach Обновление
	 * @throws Exception Если не удалось распарсить
	 */
	@SuppressWarnings("deprecation")
	public static Object[] getNumberAndDateUpgrade(DocAttach infoDocAttach)
			throws Exception {
		Object[] retValue = new Object[3];
		// The info file is read as keys looked up by the ATTR_KEY_* names.
		ConfigProp configInfoProp = new ConfigProp(MNSUtils.getAttachDataFile(infoDocAttach));
		String buff; 
		buff = configInfoProp.getProperty(ATTR_KEY_NUMBER_UPGRADE);
		if (buff == null || buff.length() == 0) {
			errorMessage("Не указан номер обновления");
		}
		try {
			// "12" gives 12; text such as "12a" throws NumberFormatException and is reported as a
			// format error.
			retValue[NUMBER_UPGRADE] = Integer.parseInt(buff);
		} catch (NumberFormatException ex) {
			errorMessage("Ошибочный формат номера обновления!");
		}
		buff = configInfoProp.getProperty(ATTR_KEY_DATE_UPGRADE);
		if (buff == null || buff.length() == 0) {
			errorMessage("Не указана дата обновления");
		}
		// SimpleDateFormat is lenient by default, so a month of 13 rolls into the next year
		// instead of failing.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			// parse reads from the start and ignores trailing text after a valid yyyyMMdd prefix.
			retValue[DATE_UPGRADE] = sdf.parse(buff);
		} catch (ParseException ex) {
			errorMessage("Ошибочный формат даты обновления!");
		}
		buff = configInfoProp.getProperty(ATTR_KEY_INFO_UPGRADE);
		if (buff == null || buff.length() == 0) {
			// An absent key and an empty value both leave the info slot null.
			retValue[INFO_UPGRADE] = null;
		} else {
			retValue[INFO_UPGRADE] = buff;
		}
		return retValue;
	}
}
