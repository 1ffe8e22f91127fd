package ru.priretec.courier.doc.generator.bean;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.view.foldertree.FolderSelectionDlg;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Компонент пользовательского интерфейса для взаимодействия с папкой.
 * Отображает путь к текущей папке, включая кнопку "..." для запуска диалога
 * выбора папки.
 *
 */
public class FolderCustomEditor extends JComponent implements ActionListener,
		IStateable {

	private static final long serialVersionUID = -1124269750136351416L;

	/**
	 * Изображение для кнопки
	 */
	private ImageIcon dotDotDotImage = com.priretec.ui.UITools
			.loadImageIcon("com/priretec/courier/image/dotdotdot.gif");

	/**
	 * Текст, в котором настраиваемый редактор отображает текущий путь
	 */
	JTextField text = new JTextField();

	/**
	 * Кнопка для вызова диалога выбора папки
	 */
	JButton button = new JButton(dotDotDotImage);

	/**
	 * Редактор, вызвавший этот компонент
	 */
	private ExtendedFolderEditor editor;

	/**
	 * Текущая папка
	 */
	private Folder currFolder;

	/**
	 * Тип папки, для отображения в диалоге папки
	 */
	private FolderType folderType;

	/**
	 * Свойства для {@link FolderSelectionDlg}
	 */
	private Properties prop;

	/**
	 * Параметры для {@link FolderSelectionDlg}
	 */
	private String part;

	/**
	 * Конструктор
	 *
	 * @param _editor
	 *            текущий редактор
	 * @param folder
	 *            текущая папка
	 * @param type
	 *            тип папки
	 */
	public FolderCustomEditor(ExtendedFolderEditor _editor, Folder folder,
			FolderType type) {
		this.editor = _editor;
		this.currFolder = folder;
		this.folderType = type;
		init();
		// The field starts with the path of the given folder, or stays empty for null.
		text.setText(editor.getPathFromFolder(folder));
	}

	/**
	 * Выполняет инициализацию элементов UI этого компонента
	 */
	private void init() {
		// The zero margin keeps the button tight. Only the text field takes extra width, because
		// its weightx is 1.
		button.setMargin(new Insets(0, 0, 0, 0));
		button.addActionListener(this);

		setLayout(new GridBagLayout());
		add(text, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 0, 0, 0), 0, 0));
		add(button, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(
						0, 0, 0, 0), 0, 0));
	}

	/**
	 * @return currentFolder
	 */
	public Folder getFolder() {
		// Resolves the typed text on every call, so manual edits count. Text that does not resolve
		// gives null.
		return (editor.getFolderFromPath(text.getText()));
	}

	/**
	 * @param folder
	 *            The Folder to set.
	 */
	public void setFolder(Folder folder) {
		// When the same folder object is passed again, the text is left as typed.
		if (currFolder == folder) {
			return;
		}
		this.currFolder = folder;
		text.setText(editor.getPathFromFolder(folder));
	}

	/**
	 * Реализует ActionListener в FolderCustomEditor. Обрабатывает нажатие кнопки
	 * диалогом выбора папки.
	 *
	 * @see ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		try {
			List<LocalOrg> orgs = Session.getCoreManager().getOrgManager()
					.getLocalOrgsByUser(Session.getSession().getCurrentUser());

			java.awt.Window parent = UITools.getComponentOwner(this);

			FolderSelectionDlg dlg = parent instanceof java.awt.Frame
					? new FolderSelectionDlg((java.awt.Frame) parent, new java.util.Vector<LocalOrg>(orgs))
					: new FolderSelectionDlg((java.awt.Dialog) parent, new java.util.Vector<LocalOrg>(orgs));
			// восстанавливаем свойства
			dlg.restoreState(prop, part + "FolderSelectionDlg");
			// --- устанавливаем выбранную папку
			if (this.currFolder != null) {
				dlg.setSelectedFolder(currFolder);
			}
			// Cancelling the selection keeps the previous folder. A null selection, or any folder
			// when no type filter is set, is accepted at once. A folder of the wrong type asks
			// whether to choose again: only Cancel stops, so OK or closing the box reopens the
			// selection.
			while (true) {
				// --- показываем диалог
				dlg.setVisible(true);
				if (dlg.getReturnStatus() != OKCancelDlg.RET_OK)
					break;

				Folder folder = dlg.getSelectedFolder();
				if (folder == null || folderType == null
						|| folder.getType().equals(folderType)) {
					currFolder = folder;
					break;
				}

				int ret = JOptionPane
						.showConfirmDialog(
								this,
								"Вы выбрали папку другого типа.\nВыбрать другую папку?",
								"Выбор папки", JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.ERROR_MESSAGE);
				if (ret == JOptionPane.CANCEL_OPTION)
					break;
			}
			// сохраняем свойства
			dlg.saveState(prop, part + "FolderSelectionDlg");
			// --- устанавливаем новый текст в окне
			text.setText(editor.getPathFromFolder(currFolder));
		} catch (Exception ex) {
			// Failures such as loading organizations or the dialog are shown to the user, and the
			// folder is not changed.
			MsgBox.showErrorMessage(this, "Ошибка при выборе папки", ex);
		}
	}

	/**
	 * Ничего не сохраняет
	 *
	 * @param pProp
	 *            ссылка на объект Properties
	 * @param pPart
	 *            accessory-char, с которым сохранять свойства
	 */
	public void saveState(Properties pProp, String pPart) {
	}

	/**
	 * Запоминает свойства для диалога выбора папки
	 *
	 * @param pProp
	 *            ссылка на объект Properties
	 * @param pPart
	 *            accessory-char, с которым сохранять свойства
	 */
	public void restoreState(Properties pProp, String pPart) {
		// Only remembered here. The folder selection dialog uses them with the suffix
		// "FolderSelectionDlg".
		prop = pProp;
		part = pPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean b) {
		// The text field stays enabled and only loses editability. The component's own enabled
		// flag is not changed.
		text.setEditable(b);
		button.setEnabled(b);
	}

}
