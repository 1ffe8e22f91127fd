/*
 * Creates a chosen number of text documents in the destination folder and can attach one binary
 * file to each. createLinkedDocumentPanel builds an attach checkbox and a file editor, and
 * createAttach reads them later while execute runs. execute uses one transaction per document: it
 * builds the document, attaches the file, saves it, runs the archive check when needed and then
 * commits. saveState and restoreState keep the chosen file path.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.beans.editors.FileEditor;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachBuilder;
import com.priretec.courier.doc.attach.AttachData;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.AttachTypes;
import com.priretec.courier.process.CheckArchPeriod;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.DBMS;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Генератор текстовых документов
 *
 */
public class TextGenerator extends AbstractGenerator {

	/**
	 * System name of the text document type. execute looks the type up by this name, and
	 * TextGeneratorFactory uses the same name to decide whether the generator applies.
	 */
	protected static final String TEXT = "TEXT";

	private static final long serialVersionUID = 6897884222394765818L;

	/**
	 * Текущая панель выбора файла-вложения
	 */
	protected FileEditor fileEditor;

	/**
	 * Чекбокс необходимости создавать вложения
	 */
	private JCheckBox createAttachCheckBox;

	/**
	 * Конструктор
	 */
	public TextGenerator() {
		this("Генератор текстовых документов");
	}

	/***
	 * Конструктор
	 *
	 * @param title
	 *            наименование генератора
	 */
	public TextGenerator(String title) {
		super(title);
	}

	/**
	 * Builds one row with the attach checkbox in the first cell and the file editor filling the
	 * rest (weightx 1). The file editor starts disabled, and NeedAttachFile enables it only while
	 * the checkbox is ticked.
	 */
	@Override
	protected JPanel createLinkedDocumentPanel(Insets insets, String description) {
		JPanel result = new JPanel(new GridBagLayout());
		createAttachCheckBox = new JCheckBox(description);
		createAttachCheckBox.addActionListener(new NeedAttachFile());
		fileEditor = new FileEditor();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.gridwidth = 1;
		gbc.insets = insets;
		result.add(createAttachCheckBox, gbc);

		gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.weightx = 1;
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		fileEditor.getCustomEditor().setEnabled(false);
		result.add(fileEditor.getCustomEditor(), gbc);
		return result;
	}

	@Override
	protected String getMainDocumentPanelDescription() {

		return "Текстовый документ: ";
	}

	@Override
	protected String getLinkedDocumentPanelDescription() {
		return "Вложение: ";
	}

	/**
	 * Does nothing when the generator is inactive. The progress size is the document count, and
	 * document numbers start at 1. For a count of 3, the texts end in 1, 2 and 3, and progress
	 * moves 1, 2, 3.
	 */
	@Override
	public void execute(IProgressIndicator pi) throws Exception {
		if (!isActive()) {
			return;
		}
		pi.setProcessedInfo("Создание Текстовых документов");
		pi.setSize(getMainDocumentCount());
		DocType textDocType = Session.getCoreManager().getDocTypeManager()
				.getDocTypeBySystemName(TEXT);

		AttachType attachType = AttachBuilder.getInstance().findAttachType(
				AttachTypes.BinaryFile, "Двоичный файл");

		CheckArchPeriod checkArchPeriod = new CheckArchPeriod();
		IFolderType type = getDestinationFolder().getType();
		// The archive-period check runs only when the destination folder type has the system name
		// Archive.
		boolean isArchive = type.getSystemName().equals("Archive");
		DBMS systemDBMS = DBMS.getSystemDBMS();

		for (int i = 0; i < getMainDocumentCount(); i++) {
			systemDBMS.openTransaction();
			// closeTransaction in finally ends the transaction even when building, saving or the
			// archive check throws. Commit is reached only after all of them succeed.
			try {
				Doc textDoc = createTextDocument(textDocType, i + 1);
				createAttach(textDoc, attachType);
				DocumentFactory.getInstance()
						.saveDocument(textDoc, false);
				if (isArchive)
					checkArchPeriod.execute(textDoc);
				pi.setProgress(i + 1);
				systemDBMS.commitTransaction();
				// The current document is committed before a cancel request is noticed.
				pi.checkCancelled();
			} finally {
				systemDBMS.closeTransaction();
			}
		}
	}

	/**
	 * @param textDoc
	 *            текстовый документ
	 * @param attachType
	 *            тип вложения
	 * @throws Exception
	 */
	private void createAttach(Doc textDoc, AttachType attachType)
			throws Exception {
		// Runs only when the attach checkbox is ticked. The same file from the editor goes to
		// every document, and the document's attachment list is replaced by one holding just this
		// attachment.
		if (createAttachCheckBox.isSelected()) {
			File file = (File) fileEditor.getValue();
			DocAttach docAttach = DocAttach.createDocAttach(attachType.getSystemName());
			AttachData attachData = docAttach.getData();
			docAttach.setDataFile(file);
			attachData.setRemoveSource(false);
			attachData.setTextParam(AttachParams.FileName, file.getName());
			attachData.setTextParam(AttachParams.Comment,
					"Бинарный файл вложения");
			List<DocAttach> attList = new ArrayList<DocAttach>();
			attList.add(docAttach);
			textDoc.getContent().setAttachList(attList);
		}
	}

	/**
	 * @param textDocType
	 *            тип текстового документа
	 * @param i
	 *            текущий номер
	 * @return документ
	 * @throws Exception
	 */
	private Doc createTextDocument(DocType textDocType, int i) throws Exception {
		DocumentFactory instance = DocumentFactory.getInstance();
		Doc doc = instance.createDocument(textDocType, true);
		// The PRICH field gets a fixed text with the number appended. The document is then put in
		// the destination folder, and execute saves it.
		DocField field = doc.getField("PRICH");
		field.setValue("Текстовый документ для проведения стресс-теста для модели банка \"Образец\" "
				+ i);
		doc.setFolder(getDestinationFolder());
		return doc;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The event source must be a JCheckBox, and its state controls the count field and the
		// folder editor. The file editor follows it only while the attach checkbox is ticked.
		boolean value = ((JCheckBox) e.getSource()).isSelected();
		mainDocumentCountField.setEditable(value);
		folderEditor.getCustomEditor().setEnabled(value);
		if (createAttachCheckBox.isSelected()) {
			fileEditor.getCustomEditor().setEnabled(
					((JCheckBox) e.getSource()).isSelected());
		}
	}

	/**
	 * Обработчик события включения/отключения панели создания вложения
	 *
	 */
	class NeedAttachFile implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			fileEditor.getCustomEditor().setEnabled(
					((JCheckBox) e.getSource()).isSelected());
		}
	}

	@Override
	public void saveState(Properties prop, String part) {
		// Nothing is written when no file is chosen or before the panel exists. For part Text, the
		// key is Text.FileEditor.
		if (fileEditor != null) {
			Object value = fileEditor.getValue();
			if (value != null) {
				prop.put(part + ".FileEditor", value.toString());
			}
		}
		super.saveState(prop, part);
	}

	@Override
	public void restoreState(Properties prop, String part) {
		// The superclass state is restored first. The saved path becomes a File only if the file
		// editor already exists.
		super.restoreState(prop, part);
		Object value = prop.get(part + ".FileEditor");
		if ((fileEditor != null) && (value != null)) {
			fileEditor.setValue(new File(value.toString()));
		}
	}
}
