/*
 * Builds a plain-text report of workstation settings for the current organization and user and
 * opens it in a window. execute queues work on the Swing event thread, where prepareReport
 * rebuilds the shared buffer sb through small helpers that each append lines, headers or star
 * rules. The filled buffer and a name made from the organization's system name and the user's
 * login are then handed to TextComponentFrame. The organization and user are captured once, when
 * the handler is created, and each failing section shows an error box and is logged while the rest
 * of the report is still built.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.handlers.util.TextComponentFrame;
import com.priretec.courier.crypto.CryptoKeyInfo;
import com.priretec.courier.crypto.InvalidKeyException;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.crypto.CryptoKey;
import com.priretec.courier.doc.sign.SignKeyLevel;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.file.FileAccessContext;
import com.priretec.courier.si.transport.smtp.JavaMailAccessContext;
import com.priretec.crypto.jca.provider.mscapi.GetIDFromMSCertificate;
import com.priretec.crypto.jca.provider.mscapi.MSCertPublicKey;
import com.priretec.crypto.jca.provider.mscapi.MSCertificate;
import com.priretec.ui.MsgBox;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.xmlmenu.handlers.Handler;
import com.priretec.util.Msg;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.security.PublicKey;
import java.sql.SQLException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Предоставление возможности выгрузки отчета по настройкам АРМ в текстовый файл.
 */
public class ExportServerConfigToTextHandler extends Handler {

	/**
	 * Список констант.
	 */
	static final String TITLE = "Выгрузка отчета по настройкам";
	/**
	 * Used only for its name; the report is passed to the frame as a buffer, and the frame gets
	 * its name from prepareConfigName instead.
	 */
	static final String defaultFileName = "config.txt";
	/**
	 * Every line ends with CRLF, whatever platform the report is built on.
	 */
	static final String lineSep = "\r\n";

	/**
	 * Список полей.
	 */
	/**
	 * Текущая организация УПФР.
	 */
	LocalOrg lOrg = LocalOrg.getCurrentOrg();

	/**
	 * Текущий пользователь УПФР.
	 */
	User cUser = User.getCurrentUser();

	/**
	 * Объект для текстового представления файла с настройками.
	 */
	File config;

	/**
	 * Поле для указания папки по умолчанию для сохранения фалов.
	 */
	File currentDir = new File(System.getProperty("user.dir"));

	/**
	 * Поле типа StringBuffer, предназначенное для сборки строк настроек в единое целое.
	 */
	StringBuffer sb;

	/**
	 * Конструктор.
	 * 
	 * @param _acc
	 *        Действие.
	 */
	public ExportServerConfigToTextHandler(IActionAccess _acc) {
		super(_acc);
	}

	/**
	 * Переопределяемый метод запуска опеределенного действия.
	 */
	public void execute() {
		// Building the report and creating the frame both run on the event dispatch thread, so the
		// Swing components are made on their own thread.
		EventQueue.invokeLater(new Runnable() {

			@Override
			public void run() {
				// Must finish before the frame is created, because the frame is given the buffer
				// sb that this call allocates and fills.
				prepareReport();
				TextComponentFrame frame = new TextComponentFrame(sb, prepareConfigName());

				// Closing the window disposes only this frame rather than exiting the application.
				frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				frame.setVisible(true);
			}
		});
	}

	/**
	 * Метод для заполнения поля название файла настроек.
	 * 
	 * @return Возвращает название файла настроек.
	 */
	private String prepareConfigName() {
		// A null system name falls back to the same placeholder text used in the report header.
		// For example, system name "X1" and login "user1" give "X1_user1.txt", and a null system
		// name gives "Отсутствует_user1.txt".
		String orgSysname = lOrg.getSystemName() == null ? "Отсутствует" : lOrg.getSystemName();
		StringBuffer result = new StringBuffer(orgSysname)
				.append("_")
				.append(cUser.getLoginName())
				.append(".txt");
		return result.toString();
	}

	/**
	 * Метод подготовки отчета по настройкам к сохранению.
	 */
	private void prepareReport() {
		// A fresh buffer on every run, so executing the action twice never doubles the report.
		sb = new StringBuffer();
		// Начало файла.
		starUnderliner(76);
		sb.append("НАСТРОЙКИ АРМ «СПЕЦИАЛИСТ ОПФР»");
		sb.append(lineSep);
		sb.append(getCurrentDate());
		sb.append(lineSep);
		sb.append(lineSep);
		// Общие сведения о системе.
		sb.append("Системное имя УПФР: ");
		sb.append(lOrg.getSystemName() == null ? "Отсутствует" : lOrg.getSystemName());
		sb.append(lineSep);
		sb.append("Наименование УПФР: ");
		sb.append(lOrg.getName());
		sb.append(lineSep);
		sb.append("Текущий пользователь: ");
		sb.append(cUser.getSystemName());
		sb.append(", ");
		sb.append(cUser.getName());
		sb.append(lineSep);
		sb.append("Группа пользователя: ");
		sb.append(cUser.getUserGroup().getName());
		sb.append(lineSep);
		starUnderliner(76);
		sb.append(lineSep);
		// Раздел с настройками УПФР.
		sb.append(lineSep);
		starUnderlinedHeader("НАСТРОЙКИ УПФР");
		sb.append(lineSep);
		// Both key listings share one try block, so an SQLException from either list skips the key
		// listing still to come. The connection and user sections below are still written.
		try {
			// Формирование строки с назначенными ключами подписи и шифрования.
			getSignCertificates(new Vector<SignKeyLevel>(lOrg.getSignKeyLevelList()));
			getCryptoCertificates(new Vector<CryptoKey>(lOrg.getCryptoKeyList()));
		} catch (SQLException e) {
			Msg.logMessage("Ошибка обращения к БД:" + e.getLocalizedMessage());
			MsgBox.showErrorMessage(e.toString(), e);
		}
		sb.append(lineSep);
		// This helper and the certificate helpers catch their own exceptions, so a failure here
		// leaves a partial section but never stops the report.
		writeConnectionProperties();
		starUnderliner(76);
		sb.append(lineSep);
		// Раздел с ключами подписи данного пользователя.
		starUnderlinedHeader("КЛЮЧИ ПОДПИСИ ТЕКУЩЕГО ПОЛЬЗОВАТЕЛЯ");
		// Uses the same organization signing-key list as the section above, filtered down to the
		// keys the current user owns.
		writeCurrentUserSign();
		starUnderliner(76);
		sb.append(lineSep);
	}

	/**
	 * Метод для подчеркивания заголовков звездочками.
	 * 
	 * @param qty
	 *        Количество звездочек в строке;
	 */
	private void starUnderliner(int qty) {
		// Prints a rule of fixed width: 76 for section borders and 9 between certificate entries.
		for (int i = 0; i < qty; i++) {
			sb.append("*");
		}
		sb.append(lineSep);
	}

	/**
	 * Метод, формирующий заголовок раздела с его подчеркиванием формата "*******".
	 * 
	 * @param header
	 *        Строка с текстом заголовка.
	 */
	private void starUnderlinedHeader(String header) {
		sb.append(header);
		sb.append(lineSep);
		// The underline matches the header's length; for example, "НАСТРОЙКИ УПФР" has 14
		// characters and gets 14 stars.
		for (int i = 0; i < header.length(); i++) {
			sb.append("*");
		}
		sb.append(lineSep);
	}

	/**
	 * Метод, формирующий заголовок раздела с его подчеркиванием и дополнительной
	 * информацией в своей строке.
	 * 
	 * @param header
	 *        Заголовок;
	 * @param descr
	 *        Дополнительная информация
	 */
	private void starUnderlinedHeaderPair(String header, String descr) {
		sb.append(header).append(": ");
		sb.append(descr);
		sb.append(lineSep);
		// Only the header is underlined, not the ": descr" part; "Настройки доступа связи" gets 23
		// stars whatever the network name is.
		for (int i = 0; i < header.length(); i++) {
			sb.append("*");
		}
		sb.append(lineSep);
	}

	/**
	 * Метод для получения даты экспорта.
	 */
	private String getCurrentDate() {
		final String DATE_FORMAT = "dd.MM.yyyy"; // задание формата даты
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Date date = new Date();
		StringBuffer sb = new StringBuffer("");
		// Formats today's date into a local buffer, which shadows the report field sb, so nothing
		// is written to the report here.
		sdf.format(date, sb, new FieldPosition(0)); // форматирование даты
		return sb.toString();
	}

	/**
	 * Метод для формирования строки со сведениями о назначенных ключах подписи для
	 * данной организации.
	 * 
	 * @param vect
	 *        Вектор объектов типа SignKeyLevel с заданными ключами подписи.
	 * @throws SQLException
	 */
	private void getSignCertificates(Vector vect) throws SQLException {
		// The header is written even when the list is empty, so an organization with no signing
		// keys shows the header and nothing under it.
		starUnderlinedHeader("Сертификат ключа подписи:");
		Iterator it = vect.iterator();
		while (it.hasNext()) {
			SignKeyLevel key = (SignKeyLevel) it.next();
			printSignCertProperty(key);
		}
	}

	/**
	 * Метод для формирования строки со сведениями о назанченных ключах шифрования
	 * для данной организации.
	 * 
	 * @param vect
	 *        Вектор объектов типа CryptoKey с заданными ключами шифрования.
	 * @throws SQLException
	 */
	private void getCryptoCertificates(Vector vect) throws SQLException {
		starUnderlinedHeader("Сертификат ключа шифрования:");
		Iterator it = vect.iterator();
		while (it.hasNext()) {
			CryptoKey key = (CryptoKey) it.next();
			printCryptoCertProperty(key);
		}
	}

	/**
	 * Метод печати атрибутов сертификата ключа подписи.
	 * 
	 * @param key
	 *        Ключ подписи с уровнем подписи.
	 */
	private void printSignCertProperty(SignKeyLevel key) {
		try {
			// Read before the certificate lookup because both branches below need the stored key
			// info: dates and lock code in the fallback branch, lock state in the certificate
			// branch.
			CryptoKeyInfo info = key.getKey().getInfo();
			MSCertPublicKey cert;
			try {
				// A key that is not an MSCertPublicKey throws ClassCastException here; that is not
				// caught by the inner block, so the outer catch reports it.
				cert = (MSCertPublicKey) key.getKey().getPublicKey();
			} catch (InvalidKeyException ex) {
				cert = null;
			}
			// A missing certificate, either a null result or an InvalidKeyException, falls back to
			// the values stored with the key. The signature type and the holder are then shown as
			// unavailable.
			if (cert == null) {
				sb.append(lineSep);
				writePair("Имя сертификата ключа: ", key.getKey().getName());
				writePair("Идентификатор сертификата субъекта: ", key.getKey().getPublicKeyRef());
				writePair("Тип подписи: ", "Информация недоступна");
				writePair("Действителен с: ", localDate(info.getBeginDate()));
				writePair("Действителен по: ", localDate(info.getEndDate()));
				writePair("Кому выдан: ", "Информация недоступна");
				String code = "";
				// Codes 0 to 7 map to the texts below; any other code leaves an empty string after
				// "Код блокировки: ".
				switch (info.getLockedCode()) {
					case 0:
						code = "Не блокирован";
						break;
					case 1:
						code = "Ключ скомпрометирован";
						break;
					case 2:
						code = "Компрометация центра сертификации";
						break;
					case 3:
						code = "Смена принадлежности";
						break;
					case 4:
						code = "Заменён сертификат";
						break;
					case 5:
						code = "Работа прекращена";
						break;
					case 6:
						code = "Действие ключа приостановлено";
						break;
					case 7:
						code = "Ключ блокирован";
						break;
				}
				writePair("Код блокировки: ", code);
				writePair("Причина блокировки: ", info.getLockedComment());
				starUnderliner(9);
				sb.append(lineSep);
				// Returning here keeps the certificate branch below from also printing an entry
				// for this key.
				return;
			}
			if (key.getKey().getPublicKey() != null) {
				PublicKey pc = key.getKey().getPublicKey();
				// The certificate is fetched through a second getPublicKey call and is used only
				// to compute the subject identifier.
				MSCertificate mscert = ((MSCertPublicKey) pc).getCertificate();
				if (cert != null) {
					sb.append(lineSep);
					writePair("Имя сертификата ключа: ", cert.getCertificate().getSubjectName());
					byte[] serial = cert.getCertificate().getJCACertificate().getSignature();
					StringBuffer serialNum = new StringBuffer();
					for (int i = 0; i < 0; i++) {
						serialNum = serialNum.append(Byte.toString(serial[i]));
					}
					writePair("Идентификатор сертификата субъекта: ",
							GetIDFromMSCertificate.get(mscert));
					writePair("Тип подписи: ", key.getLevel().getName());
					writePair("Действителен с: ", localDate(cert.getCertificate().getValidFromDate()));
					writePair("Действителен по: ", localDate(cert.getCertificate().getValidToDate()));
					writePair("Кому выдан: ", cert.getCertificate().getJCACertificate().getSubjectDN()
							.toString());
					// Unlike the fallback branch, the lock code is printed here as a raw number.
					// The reason line is info.toString() when the key is locked, not the stored
					// lock comment.
					writePair("Код блокировки: ", Integer.toString(info.getLockedCode()));
					String comment;
					if (info.isLocked()) {
						comment = info.toString();
					} else {
						comment = "Не заблокирован";
					}
					writePair("Причина блокировки: ", comment);
					starUnderliner(9);
					sb.append(lineSep);
				}
			}
		} catch (Exception e) {
			// An exception while printing one key leaves any lines already appended for it in the
			// report. The caller's loop then goes on with the next key.
			MsgBox.showErrorMessage(e.toString(), e);
			Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
		}
	}

	/**
	 * Метод для печати атрибутов сертификата ключа шифрования.
	 * 
	 * @param cryptoKey
	 *        Ключ шифрования.
	 */
	private void printCryptoCertProperty(CryptoKey cryptoKey) {
		// The key info is read outside the try, so an exception from getInfo is not caught here
		// and propagates to getCryptoCertificates.
		CryptoKeyInfo info = cryptoKey.getInfo();
		try {
			MSCertPublicKey cert;
			try {
				// Works like the signing-key version but has no signature-type line, because a
				// CryptoKey has no level.
				cert = (MSCertPublicKey) cryptoKey.getPublicKey();
			} catch (InvalidKeyException ex) {
				cert = null;
			}
			if (cert == null) {
				sb.append(lineSep);
				writePair("Имя сертификата ключа: ", cryptoKey.getName());
				writePair("Идентификатор сертификата субъекта: ", cryptoKey.getPublicKeyRef());
				writePair("Действителен с: ", localDate(info.getBeginDate()));
				writePair("Действителен по: ", localDate(info.getEndDate()));
				writePair("Кому выдан: ", "Информация недоступна");
				String code = "";
				// Uses the same code-to-text mapping as the signing-key fallback; unknown codes
				// print empty.
				switch (info.getLockedCode()) {
					case 0:
						code = "Не блокирован";
						break;
					case 1:
						code = "Ключ скомпрометирован";
						break;
					case 2:
						code = "Компрометация центра сертификации";
						break;
					case 3:
						code = "Смена принадлежности";
						break;
					case 4:
						code = "Заменён сертификат";
						break;
					case 5:
						code = "Работа прекращена";
						break;
					case 6:
						code = "Действие ключа приостановлено";
						break;
					case 7:
						code = "Ключ блокирован";
						break;
				}
				writePair("Код блокировки: ", code);
				writePair("Причина блокировки: ", info.getLockedComment());
				starUnderliner(9);
				sb.append(lineSep);
			} else {
				PublicKey pc = cryptoKey.getPublicKey();
				MSCertificate mscert = ((MSCertPublicKey) pc).getCertificate();
				if (cert != null) {
					sb.append(lineSep);
					writePair("Имя сертификата ключа: ", cert.getCertificate().getSubjectName());
					writePair("Идентификатор сертификата субъекта: ",
							GetIDFromMSCertificate.get(mscert));
					writePair("Действителен с: ", localDate(cert.getCertificate().getValidFromDate()));
					writePair("Действителен по: ", localDate(cert.getCertificate().getValidToDate()));
					writePair("Кому выдан: ", cert.getCertificate().getJCACertificate().getSubjectDN()
							.toString());
					// As in the signing-key branch, the code is numeric here and the reason is
					// info.toString() only when the key is locked.
					writePair("Код блокировки: ", Integer.toString(info.getLockedCode()));
					String comment;
					if (info.isLocked()) {
						comment = info.toString();
					} else {
						comment = "Не заблокирован";
					}
					writePair("Причина блокировки: ", comment);
					starUnderliner(9);
					sb.append(lineSep);
				}
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(e.toString(), e);
			Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
		}
	}

	/**
	 * Метод для печати настроек подключения с сетям передачи.
	 */
	private void writeConnectionProperties() {
		try {
			// An empty list returns early, so no connection section and no blank separator lines
			// are written.
			Vector networkAccesses = NetworkAccess.getNetworkAccessListByOrg(lOrg);
			if (networkAccesses.isEmpty()) {
				return;
			}
			StringBuffer email;
			Iterator it = networkAccesses.iterator();
			while (it.hasNext()) {
				NetworkAccess netAccess = (NetworkAccess) it.next();
				// 4 - сеть электронной почты, 10 - обмен через каталог.
				if (netAccess.getTransportNetwork().getDBID() == 4) {
					email = new StringBuffer("email (").append(netAccess.getTransportNetwork().getName())
							.append(")");
					starUnderlinedHeaderPair("Настройки доступа связи", email.toString());
					// The context is cast to the transport-specific type the network ID implies. A
					// mismatched context throws ClassCastException, which the catch below reports,
					// ending the rest of the network list.
					JavaMailAccessContext mailProperties = (JavaMailAccessContext) (Object) netAccess.getContext();
					writePair("Адрес сервера SMTP: ", mailProperties.getServerAddressSMTP());
					writePair("Порт сервера SMTP: ", Integer.toString(mailProperties.getSmtpPort()));
					writePair("Адрес сервера POP3: ", mailProperties.getServerAddressPOP3());
					writePair("Порт сервера POP3: ", Integer.toString(mailProperties.getPopPort()));
					writePair("Электронный адрес в сети передач: ", mailProperties.getAddress());
					writePair("Требуется авторизация для отправки: ",
							mailProperties.isSmtpAuthentication() ? "Да" : "Нет");
					writePair("Имя учетной записи: ", mailProperties.getUserName());
				} else if (netAccess.getTransportNetwork().getDBID() == 10) {
					starUnderlinedHeaderPair("Настройки доступа связи", netAccess.getTransportNetwork()
							.getName());
					// Only the exchange folder's absolute path is reported for folder exchange.
					FileAccessContext fileProperties = (FileAccessContext) netAccess.getContext();
					writePair("Каталог обмена: ", fileProperties.getExchangePoint().getAbsolutePath());
				}
				// Runs for every network, so networks of other types still add an empty line even
				// though nothing else is printed for them.
				sb.append(lineSep);
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(e.toString(), e);
			Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
		}
	}

	/**
	 * Метод для записи строки с ключами подписи пользователя.
	 */
	private void writeCurrentUserSign() {
		try {
			// The list is read straight from the organization, without the Vector copy used for
			// the certificate section.
			Iterator it = lOrg.getSignKeyLevelList().iterator();
			while (it.hasNext()) {
				SignKeyLevel key = (SignKeyLevel) it.next();
				String publicKey = key.getKey().getName();
				// Keys with no name are skipped entirely, even if the current user owns them.
				if (publicKey != null) {
					Iterator uIt = key.getKey().getUsersOwned().iterator();
					while (uIt.hasNext()) {
						User user = (User) uIt.next();
						// System names are compared case-insensitively. A key is printed once for
						// each owner entry that matches, so duplicate owner entries repeat the key
						// name.
						if (user.getSystemName().equalsIgnoreCase(cUser.getSystemName())) {
							sb.append(publicKey);
							sb.append(lineSep);
						}
					}
				}
			}
		} catch (Exception e) {
			MsgBox.showErrorMessage(e.toString(), e);
			Msg.logMessage("\n" + new Date(System.currentTimeMillis()) + e.getMessage());
		}
	}

	/**
	 * Метод для записи пары: заголовок + его описание.
	 * 
	 * @param title
	 *        Заголовок раздела.
	 * @param description
	 *        Текст с дополнительной информацией.
	 * @throws IOException
	 */
	private void writePair(String title, String description) throws IOException {
		// A null description is appended as the text "null" by StringBuffer, so missing values
		// show up literally in the report.
		sb.append(title);
		sb.append(description);
		sb.append(lineSep);
	}

	/**
	 * Метод для формирования возвращаемой строки, содержащей локализованную дату
	 * формата "ДД.ММ.ГГГГ ЧЧ:ММ:СС".
	 * 
	 * @param date
	 *        Исходная дата.
	 * @return Строка с отформатированной датой.
	 */
	private String localDate(Date date) {
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// calls.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
		return formatter.format(date);
	}
}
