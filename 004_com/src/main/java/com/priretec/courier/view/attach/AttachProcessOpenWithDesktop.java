/*
 * Opens the attachment whose path is in the inherited parameter with an external program. Files
 * ending in .prot, and files for which ViewProtocol.isBynaryFileName returns an empty string, go
 * to a Cstart1/cstart1 batch file. Other files are looked up in the Windows "open" association.
 * When an association exists, or the lookup path throws, cstart.bat is launched. When no
 * association exists, .do files are copied to a temporary .xls and launched; any other file gets a
 * warning dialog built from the XML dialog config. That config is loaded once into a static field
 * that all instances share.
 */
package com.priretec.courier.view.attach;

import com.priretec.courier.app.Session;
import com.priretec.courier.process.AttachProcess;
import com.priretec.courier.view.attach.configdialog.DialogType;
import com.priretec.courier.view.attach.configdialog.MessageType;
import com.priretec.ui.MsgBox;
import com.priretec.ui.UITools;
import com.priretec.util.CFile;
import com.priretec.util.Executor;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

import org.jdesktop.jdic.desktop.internal.impl.WinAPIWrapper;

import ru.priretec.core.Log;

/**
 * Процесс обработки прикрепления
 */
public class AttachProcessOpenWithDesktop extends AttachProcess {

	/**
	 * Config key for the path of the dialog XML; an empty default path is used when the key is
	 * absent.
	 */
	private static final String PARAM_NAME_CONFFILE = "OpenWithDesktop.config.file";
	/**
	 * Stays null until a constructor unmarshals successfully; while it is null, both message
	 * getters return null.
	 */
	private static DialogType dialogConfig = null;

	public AttachProcessOpenWithDesktop() throws JAXBException {
		super();
		// Only the first successful construction parses the file. If unmarshalling throws, the
		// field stays null and the next construction tries again.
		if (dialogConfig == null) {
			JAXBContext context = JAXBContext.newInstance("com.priretec.courier.view.attach.configdialog");
			Unmarshaller u_m = context.createUnmarshaller();
			// The cast is unchecked, so the root element of the file must map to DialogType.
			JAXBElement<DialogType> jaxbElement = (JAXBElement<DialogType>) u_m.unmarshal(new File(Session.getSession()
					.getConfig().getProperty(PARAM_NAME_CONFFILE, "")));
			dialogConfig = jaxbElement.getValue();
		}

	}

	public String getExtensionFileView() {
		// Returns the extension with its dot, for example ".DO" for "report.DO". A name with no
		// dot gives lastIndexOf -1, and substring then throws StringIndexOutOfBoundsException.
		return parameter.substring(parameter.lastIndexOf("."));
	}

	/**
	 * Метод выдает окно сообщения для соответвующего окна, если не удалось отркыть файл
	 * 
	 * @return окно сообщения. Null - содание окна сообщения не требуется
	 */

	public Object getObjectMessageForFailOpenFile() {
		if (dialogConfig == null) return null;
		String extThisFile = getExtensionFileView();
		for (MessageType message : dialogConfig.getMessage()) {
			// The comparison ignores case but includes the dot, so a configured ext must be
			// written like ".do" to match.
			if (extThisFile.equalsIgnoreCase(message.getExt())) {
				JEditorPane jEditorPane = new JEditorPane();
				jEditorPane.setEditable(false);
				HTMLEditorKit kit = new HTMLEditorKit();
				jEditorPane.setEditorKit(kit);
				jEditorPane.addHyperlinkListener(new HyperlinkListener() {
					@Override
					public void hyperlinkUpdate(HyperlinkEvent e) {
						// Only activated links are opened, in the system browser; a failure is
						// shown as an error dialog.
						if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
							try {
								Desktop.getDesktop().browse(e.getURL().toURI());
							} catch (IOException e1) {
								MsgBox.showErrorMessage("Ошибка открытия ссылки системным браузером", e1);
							} catch (URISyntaxException e1) {
								MsgBox.showErrorMessage("Ошибка открытия ссылки системным браузером", e1);
							}
						}
					}
				});
				jEditorPane.setDocument(kit.createDefaultDocument());
				// The configured content is rendered as HTML by the kit set above.
				jEditorPane.setText(message.getContent());
				// The first configured message that matches wins.
				return new JScrollPane(jEditorPane);
			}
		}
		// Without a match, the caller shows its built-in warning text instead.
		return null;
	}

	/**
	 * Метод выдает заголовок окна сообщения, если не удалось отркыть файл
	 * 
	 * @return заголовок окна сообщения. Null - если настройки диалога не загружены
	 */

	public String getTitleMessageForFailOpenFile() {
		if (dialogConfig == null) return null;
		return dialogConfig.getTitle();
	}

	@SuppressWarnings("static-access")
	public void execute() throws Exception {
		File fileForView = new File(parameter);
		// The viewed file is marked for deletion when the JVM exits.
		fileForView.deleteOnExit();
		// Обработка файлов с расширенем .prot
		if (fileForView.getName().toLowerCase().endsWith(".prot")) {
			try {
				Executor ex = new Executor(System.out, System.err);
				// Строка запуска Cstart
				String runStr = "\"" + System.getProperty("user.dir") + "\\" + "Cstart1.bat" + "\"";
				// Параметры запуска
				String[] args = new String[2];
				args[0] = runStr;
				// Файл
				args[1] = parameter;
				// Запускаем
				ex.exec(args);
			} catch (IOException e1) {
				MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", e1);
			}
			// Returns after any launch attempt; only IOException is caught, so other failures
			// propagate to the caller.
			return;
		}
		// Если при помощи функции простого просмотра определить расширение не получилось, то пробуем посмотреть через
		// cstart1.bat
		String extension = ViewProtocol.isBynaryFileName(parameter);
		if (extension.isEmpty()) {
			try {
				Executor ex = new Executor(System.out, System.err);
				// Строка запуска Cstart
				String runStr = "\"" + System.getProperty("user.dir") + "\\" + "cstart1.bat" + "\"";
				// Параметры запуска
				String[] args = new String[2];
				args[0] = runStr;
				// Файл
				args[1] = parameter;
				// Запускаем
				ex.exec(args);
			} catch (IOException e1) {
				MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", e1);
			}
			return;
		}
		try {
			// A null result means no application is registered for "open" on this file.
			String command = WinAPIWrapper.WinAssocQueryString(fileForView.getAbsolutePath(), "open");
			if (command == null) {
				// Файл .do копируем во временный .xls и открываем его
				if (fileForView.getName().toLowerCase().endsWith(".do")) {
					// For example "data.do" gives "data", and the copy is named "data.xls".
					String fileNameWithoutExtention = fileForView.getName().substring(0,
							fileForView.getName().lastIndexOf('.'));
					File temp = CFile.createTempFileName("pfr_", fileNameWithoutExtention + ".xls");
					CFile.copyFile(fileForView, temp);
					// Для корректной работы процесса надо изменить параметры
					parameter = temp.getAbsolutePath();
					// Только после всех операция пытаемся открыть Excel
					startExecutor();
					return;
				}
				// Нет приложения для открытия файла, показываем сообщение
				Object message = getObjectMessageForFailOpenFile();
				if (message == null) {
					message = "Просмотр файла вложения невозможен. Возможно, на вашем компьютере не установлено ПО для открытия файлов данного формата.";
				}
				// The dialog is parented to the component from acc when there is one, otherwise to
				// the active window.
				if (acc != null && acc.getParentComponent() != null) {
					// Появление окна сообщения с отчетом
					JOptionPane.showMessageDialog(acc.getParentComponent(), message, getTitleMessageForFailOpenFile(),
							JOptionPane.WARNING_MESSAGE);
				} else {
					// Появление окна сообщения с отчетом
					JOptionPane.showMessageDialog(UITools.getActiveWindow(), message,
							getTitleMessageForFailOpenFile(), JOptionPane.WARNING_MESSAGE);
				}
			} else {
				startExecutor();
			}
		} catch (Exception e) {
			Log.error("Ошибка открытия вложения с десктопным приложением: " + e);
			// Any exception in the lookup or dialog path falls back to cstart.bat. parameter may
			// already point to the .xls copy if the failure came after it was set.
			startExecutor();
		}
	}

	/** Метод запуска вызываемой программы */
	@SuppressWarnings("static-access")
	public void startExecutor() throws Exception {
		// All launch exceptions are shown in a dialog and not rethrown, so this fallback never
		// propagates launch errors.
		try {
			Executor ex = new Executor(System.out, System.err);
			String runStr = "\"" + System.getProperty("user.dir") + "\\" + "cstart.bat" + "\"";
			String[] args = new String[2];
			args[0] = runStr;
			args[1] = parameter;
			ex.exec(args);
		} catch (Exception exception) {
			MsgBox.showErrorMessage("Ошибка запуска программы просмотра файла", exception);
		}
	}
}
