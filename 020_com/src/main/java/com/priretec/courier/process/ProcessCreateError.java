/*
 * Handles rejection of documents in a batch. For each document it asks the user for a rejection
 * reason. If one is given, it builds an outgoing ERRORDOC document linked to the incoming one,
 * carrying a generated XML reason file and a copy of the incoming packet's description attachment.
 * It then archives the incoming document and moves the outgoing one to the ToSend folder. Finally
 * it sets the state with ID 6, with the reason, on the incoming document and its qualifying linked
 * documents. Failures are recorded per document, so one failure does not stop the batch.
 */
package com.priretec.courier.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.EUnknownAttachType;
import com.priretec.courier.doc.ExternalOrg;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.FolderType;
import com.priretec.courier.doc.LocalOrg;
import com.priretec.courier.doc.attach.AttachParam;
import com.priretec.courier.doc.attach.AttachType;
import com.priretec.courier.doc.attach.PFRAttach;
import com.priretec.courier.doc.contents.LinkContent;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.format.legacy.exchange.EPFRDocumentPropertyUnknown;
import com.priretec.courier.format.legacy.exchange.PFRDocumentProperty;
import com.priretec.courier.format.legacy.xml.pfr.PFRAnswerErrorSAXDriver;
import com.priretec.courier.grouping.DocIterator;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.util.Msg;
import com.priretec.util.xml.SAXTools;

import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.priretec.pens.PensUtil;

/**
 * <p/>
 * Заголовок: Класс создания док-та, описывающий причину отказа
 * для пакетоного ввода документов
 */
public class ProcessCreateError extends DocListProcess
{
	/**
	 * Тип исходящего сопроводительного документа
	 * пакет отказа
	 */
	protected static final String ATTR_DOC_TYPE_DEFAULT = "ERRORDOC";
	/**
	 * Заданная ширина окна
	 */
	protected final int ATTR_WINDOW_WIDTH = 400;
	/**
	 * Заданная высота окна
	 */
	protected final int ATTR_WINDOW_HEIGTH = 300;
	/**
	 * Имя файла исходящего пакета
	 */
	private static final String ATTR_ANSWER_FILE_NAME = "error.xml";

	/**
	 * Set by the batch execute so that the per-document execute can use it as the parent of the
	 * reason dialog.
	 */
	private IProgressIndicator pi;

	/**
	 * Attachment type used both to find the description attachment on the incoming document and to
	 * create its copy on the outgoing one.
	 */
	private final String DESC_ATTACH_TYPEE = "PFRNotSignОписание транспортного контейнера";

	public List execute(IProgressIndicator pi, DocIterator docIterator) throws Exception
	{
		this.pi = pi;
		// Clearing first means the returned list holds only failures from this run.
		docsProcessResult.clear();
		pi.setSize(docIterator.size());

		int count = 0;
		// The loop ends when the iterator runs out or the user cancels; documents after a cancel
		// are left untouched.
		for (; (docIterator.hasNext()) && (!pi.isCancelled()); )
		{
			Doc doc = docIterator.next();
			try
			{
				execute(doc);
			}
			catch (Exception ex)
			{
				// A failing document is recorded and the loop goes on. For example, with three
				// documents where the second throws, the result holds one entry and progress still
				// reaches 3.
				docsProcessResult.add(new DocProcessResult(doc, ex));
			}
			pi.setProgress(++count);
		}
		return docsProcessResult;
	}

	/**
	 * Отставка по документу
	 */
	public boolean execute(Doc doc) throws Exception
	{
		Msg.logMessage("\n\n--==== Выполнение операции " + this.toString() + " ====--" + new Date().toString());

		//получаем причину отставки
		Msg.logMessage("\nВвод причины отказа ...");
		// Both a cancelled dialog and an empty reason give an empty string.
		String mess = editOtkaz(pi);

		// With no reason the document is left unchanged but still reported as handled. Text made
		// only of spaces is not empty and goes on.
		if (mess.length() == 0)
		{
			return true;
		}
		//создание документа описывающего ошибку
		createDocError(doc, mess);
		//установить состояние отказ выбранного документу
		//и всем связанным документам
		setStateToDocs(doc, mess);
		// createDocError runs before setStateToDocs, so if building the outgoing document throws,
		// no states are set.
		return true;
	}

	/**
	 * Установить для документа и всех связанных входящих документов
	 * состояние отказ
	 *
	 * @param doc
	 */
	private void setStateToDocs(Doc doc, String mess) throws Exception
	{
		//получить папку Архив
		FolderType archiveFolderType = FolderType.getFolderTypeBySystemName("Archive");
		Folder archFolder = LocalOrg.getCurrentOrg().getRootFolder().getSubFolder(archiveFolderType);
		//получить все связанные документы
		Iterator it = doc.getContent().getLinkList().iterator();
		// A linked document is changed only if it is non-null and has a known property. It must
		// also not be the main file, belong to a packet and have a type that can be received; any
		// other link is skipped.
		while (it.hasNext())
		{
			Link link = (Link)it.next();
			if (link == null)
			{
				continue;
			}
			Doc linkDoc = link.getLinkDoc();
			if (linkDoc == null)
			{
				continue;
			}
			PFRDocumentProperty prop = PFRDocumentProperty.getInstanceByJEDocType(linkDoc.getType().getSystemName());
			if (prop == null)
			{
				continue;
			}
			if (prop.isMainFile())
			{
				continue;
			}
			if (!prop.inPacket())
			{
				continue;
			}
			if (!linkDoc.getType().canBeReceived())
			{
				continue;
			}
			//если тип документа входящий
			//установить каждому документу из пакета
			//состояние отказ
			linkDoc.setState(DocState.getDocStateByID(6), mess);
			//переместить документ в папку архив,
			//если он еще не в архиве
			if (!linkDoc.getFolder().equals(archFolder))
			{
				// Documents already in the archive folder are not moved again.
				PensUtil.move2Archive(linkDoc, LocalOrg.getCurrentOrg());
			}
		}
		//установить состояние
		doc.setState(DocState.getDocStateByID(6), mess);
	}

	/**
	 * Создание документа пакет отказа
	 *
	 * @param doc
	 */
	protected void createDocError(Doc doc, String mess) throws Exception
	{
		Msg.logMessage("\nСоздание документа с причиной ошибки ...");
		DocType docType = DocType.getType(ATTR_DOC_TYPE_DEFAULT);
		Doc outDoc = new Doc(docType);
		//добавить связь
		Msg.logMessage("\nДобавление связи ...");
		Link link = new Link(outDoc, doc, doc.getType().getSystemName(), doc.getType().getName());
		LinkContent linkContent = outDoc.getContent().getLinks();
		linkContent.addLink(link);
		Msg.logMessage("\nСвязь добавлена");
		//добавить вложения
		Msg.logMessage("\nДобавление вложения ...");
		//описание причины
		addAttach(doc, outDoc, mess);
		// The description attachment is looked up after the reason attachment is added. If it is
		// missing, the exception stops processing before the outgoing document is saved, but the
		// reason XML file has already been written.
		DocAttach descAttach = getDescAttach(doc);
		if (descAttach == null)
		{
			throw new Exception("Отсутствует вложение \"Описание пакета\"");
		}
		// The copy takes its file and its FileName parameter from the incoming description
		// attachment.
		addDescAttach(doc, outDoc, descAttach.getDataFile(), (String)descAttach.getParam(AttachParam.getParam("FileName")));

		Msg.logMessage("\nВложение добавлено");
		//сохранить
		outDoc.save();
		//проверка . есть ли адресаты если нет то устанавливаем исходного адресата
		if (outDoc.getDestinations().size() == 0)
		{
			// Destinations are checked only after saving. If none are set, the incoming document's
			// organisation becomes the single destination, so that organisation must be an
			// ExternalOrg or the cast fails.
			Msg.logMessage("\nУстановка адресатов ...");
			List destList = new ArrayList();
			DocDestination dest = new DocDestination((ExternalOrg)doc.getOrg());
			destList.add(dest);
			outDoc.setDestinations(destList);
		}

		// The incoming document goes to its owning organisation's archive, while linked documents
		// in setStateToDocs go to the current organisation's archive.
		Msg.logMessage("\nПеренос документав Архив");
		//отправить в архив входной документ
		PensUtil.move2Archive(doc, doc.getOrgOwned());
		//илсходящее в папку ToSend
		PensUtil.move2Folder(outDoc, "ToSend");
		//зарегистрировать в кеше
		DocumentFactory.getInstance().registerDocumentInCache(outDoc);
		Msg.logMessage("\nДокумент с причиной ошибки создан");
	}

	/**
	 * Returns the first attachment of the description type, or null if the document has none; an
	 * unknown type name raises EUnknownAttachType.
	 */
	private DocAttach getDescAttach(Doc doc) throws EUnknownAttachType
	{
		AttachType attType = AttachType.getAttachType(DESC_ATTACH_TYPEE);
		List attaches = doc.getContent().getAttachList();
		for (Iterator iterator = attaches.iterator(); iterator.hasNext();)
		{
			DocAttach docAttach = (DocAttach)iterator.next();
			if (attType.equals(docAttach.getAttachType()))
			{
				return docAttach;
			}
		}
		return null;
	}

	/**
	 * Создание вложеного xml пакета  отказа
	 */
	protected void addAttach(Doc inDoc, Doc outDoc, String mess) throws Exception
	{
		//создание файла отказа
		PFRAnswerErrorSAXDriver pfrAnswerErrorSAXDriver = new PFRAnswerErrorSAXDriver(mess);
		// The file name is fixed, so each rejection writes over the same file in TMP.
		File answerFile = new File("TMP", ATTR_ANSWER_FILE_NAME);
		// The reason XML is written in Windows-1251 encoding.
		SAXTools.save(pfrAnswerErrorSAXDriver, answerFile, "Windows-1251");
		PFRDocumentProperty propAnswerDoc = PFRDocumentProperty.getInstanceByJEDocType(ATTR_DOC_TYPE_DEFAULT);
		if (propAnswerDoc == null)
		{
			// Reaching this means no property is registered for ERRORDOC, and nothing is attached.
			throw new EPFRDocumentPropertyUnknown(outDoc.getType().getSystemName());
		}
		//добавление файла
		DocAttach docAttach = DocAttach.createDocAttach(propAnswerDoc.getAttachType());

		//параметры файла
		docAttach.setRemoveSource(true);
		// The packet ID is read from the first attachment of the incoming document, so that
		// document must have at least one attachment.
		docAttach.setDataFile(answerFile);
		//параметры xml файла
		PensUtil.setPFRAttachParams(docAttach, ATTR_ANSWER_FILE_NAME, docAttach.getAttachType().getName(), null, (String)(inDoc.getContent().getAttachList().get(0)).getParam(AttachParam.getParam(PFRAttach.PACKET_ID)));
		//вложены в документ
		List list = outDoc.getContent().getAttachList();
		// A null attachment list is replaced by a new one so that the reason attachment can still
		// be stored.
		if (list == null)
		{
			list = new ArrayList();
		}
		list.add(docAttach);
		outDoc.getContent().setAttachList(list);
	}

	/**
	 * Добавление вложения дублирующего описание пакета из отработанного документа
	 *
	 * @param inDoc
	 * @param doc
	 * @param file
	 * @param fileName
	 * @throws Exception
	 */
	protected void addDescAttach(Doc inDoc, Doc doc, File file, String fileName) throws Exception
	{
		DocAttach docAttach = DocAttach.createDocAttach(DESC_ATTACH_TYPEE);
		// The data file here is the incoming document's own attachment file, so it is not marked
		// for removal.
		docAttach.setRemoveSource(false);
		docAttach.setDataFile(file);

		// The copy gets the same packet ID as the reason attachment, taken from the incoming
		// document's first attachment.
		PensUtil.setPFRAttachParams(docAttach, fileName, docAttach.getAttachType().getName(), null, (String)(inDoc.getContent().getAttachList().get(0)).getParam(AttachParam.getParam(PFRAttach.PACKET_ID)));

		List list = doc.getContent().getAttachList();
		if (list == null)
		{
			list = new ArrayList();
		}
		list.add(docAttach);
		doc.getContent().setAttachList(list);

	}


	/**
	 * Ввод причины отказа
	 *
	 * @return
	 */
	protected String editOtkaz(IProgressIndicator pi)
	{
		JTextArea txt = new JTextArea();
		txt.setEditable(true);
		txt.setText("");
		JScrollPane sp = new JScrollPane(txt);
		// The scroll pane gives the text area a preferred size of 400 by 300 pixels.
		sp.setPreferredSize(new Dimension(400, 300));
		int result = JOptionPane.showConfirmDialog(pi.getParentComponent(), sp, "Введите причину отказа", JOptionPane.YES_NO_OPTION);
		String msg = txt.getText();
		// In Swing, OK_OPTION equals YES_OPTION, so pressing Yes returns the text. No or closing
		// the dialog returns an empty string.
		return (result == JOptionPane.OK_OPTION ? msg : "");
	}

}
