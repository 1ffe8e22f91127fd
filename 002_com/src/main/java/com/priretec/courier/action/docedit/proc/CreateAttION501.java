package com.priretec.courier.action.docedit.proc;

import com.priretec.courier.action.docedit.AbstractEditProc;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocAttach;
import com.priretec.courier.doc.DocAttributesManager;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocDestination;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.attach.AttachParams;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.process.AddFileDoverMNS;
import com.priretec.courier.util.ExchangeUtil;
import com.priretec.courier.util.MNSUUIDFactory;
import com.priretec.courier.util.MNSUtils;
import com.priretec.ui.MsgBox;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.DOMException;

import ru.priretec.courier.deploy.nalog.exchange.xml.jaxb.dover.Dover;

/**
 * Вложение документа информационного обслуживания (процедура формы при сохранении, наследник - CreateAttObrNP):
 * имя файла и параметры берутся из полей документа (inn, kpp, kno2, tema), файл пишет наследник (writeFile) и
 * прикладывает к нему файл-описание (createDescrAttach); доверенность представителя - связанный документ MNS_DOV.
 */
public abstract class CreateAttION501 extends AbstractEditProc {
	/** Префикс имени файла обращения (вид R_T_A_K_O_дата_ид; без KPP длина до даты другая). */
	private static final String FILE_PREFIX = "IU_OBRNP";

	protected DocContent doc;
	protected String docExchId;
	/** Тип вложения файла документа и файла-описания (config/attaches.xml). */
	protected String attachtype = "MNSобращение";
	protected String descrtype = "MNSNotSignописание";
	private String fileName;

	public CreateAttION501() {
		super("Формирование вложения обращения");
	}

	private String field(String name) {
		DocField field = doc.getField(name);
		return field == null || field.getValue() == null ? "" : field.getValue().trim();
	}

	/**
	 * Имя файла: префикс, код налогового органа (поле kno2) получателя и конечного получателя, ИНН и КПП
	 * (поля inn, kpp), дата и идентификатор; null - код налогового органа не указан.
	 */
	public String getAttachFileName() {
		String kno = field("kno2");
		if (kno.length() == 0) {
			MsgBox.showErrorMessage("Не указан код налогового органа. Файл документа не сформирован.");
			return null;
		}
		fileName = new StringBuilder(FILE_PREFIX).append("_").append(kno).append("_").append(kno).append("_").append(field("inn"))
				.append(field("kpp")).append("_").append(new SimpleDateFormat("yyyyMMdd").format(new Date())).append("_")
				.append(MNSUUIDFactory.getID(true, true)).append(".xml").toString();
		return fileName;
	}

	/**
	 * Параметры файла: ИдФайл (имя без расширения), ДатаДок (сегодня), Тема (поле tema).
	 */
	public Map<String, Object> prepareParametersAsMap() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ИдФайл", MNSUtils.getFileNameWithoutExtention(fileName));
		parameters.put("ДатаДок", new SimpleDateFormat("dd.MM.yyyy").format(new Date()));
		parameters.put("Тема", field("tema"));
		return parameters;
	}

	/** Пустой файл с этим именем в папке TMP рабочей папки (как ее называет модуль). */
	public File createFile(String fileName) throws IOException {
		File dir = new File(new AddFileDoverMNS().getParentDir());
		dir.mkdirs();
		File file = new File(dir, fileName);
		file.delete();
		file.createNewFile();
		return file;
	}

	public abstract void writeFile(File attach_file, Map<String, Object> write_Map_Parameters) throws IOException;

	public abstract File createDescrAttach(Map<String, Object> paramMap) throws IOException, DOMException, ParseException;

	/**
	 * Вложения документа заменяются файлом документа (тип attachType) и, если есть, его описанием (descrType); оба с
	 * идентификатором документооборота exchId (PACKET_ID).
	 */
	public DocContent createAttach(File attachFile, String attachType, File descrFile, String descrType, DocContent docContent,
			String exchId) throws Exception {
		docContent.getAttaches().clear();
		docContent.addAttach(attach(attachType, attachFile, exchId));
		if (descrFile != null)
			docContent.addAttach(attach(descrType, descrFile, exchId));
		return docContent;
	}

	private DocAttach attach(String type, File file, String exchId) throws Exception {
		DocAttach attach = MNSUtils.getDocAttach(type, true);
		attach.setDataFile(file);
		attach.getData().setTextParam(AttachParams.FileName, file.getName());
		attach.getData().setTextParam("PACKET_ID", exchId);
		return attach;
	}

	/** Видимое имя файла документа (ExtendedDocAttributes, параметр FILENAME). */
	public void setExtendedDocAttributes(DocContent docContent, String filename) throws Exception {
		Doc ownedDoc = docContent.getOwnedDoc();
		DocumentFactory.getInstance().saveDocument(ownedDoc);
		Map<String, Object> params = new HashMap<String, Object>(1);
		params.put("FILENAME", filename);
		DocAttributesManager.getInstance().setParameters(ownedDoc.getDBID(), params);
	}

	/** Доверенности (MNS_DOV), связанные с документом прежде, удаляются: новая создается заново. */
	public void clearDoverList() throws Exception {
		for (Link link : doc.getOwnedDoc().getContent().getLinkList()) {
			Doc linked = link.getLinkDoc();
			if (linked == null || !linked.getType().getSystemName().equals("MNS_DOV"))
				continue;
			DocumentFactory.getInstance().deleteDocument(linked, false);
			link.setDelete(true);
		}
	}

	/** Идентификатор документооборота (PACKET_ID) файла документа - вложения, имя которого не начинается с TR. */
	public String getPackageID(DocContent dc) {
		String result = "";
		for (DocAttach da : dc.getAttaches()) {
			if (!da.getData().getTextParam(AttachParams.FileName).toUpperCase().startsWith("TR"))
				result = da.getData().getTextParam("PACKET_ID");
		}
		return result;
	}

	/**
	 * Документ доверенности с ее файлом и полями доверителя; адресат - налоговый орган из имени файла
	 * доверенности, иначе маршруты по умолчанию (главная организация).
	 */
	public Doc createDoverAsDoc(String docType, File dover, Dover doverProperty, String packetID) throws Exception {
		DocType type = Session.getCoreManager().getDocTypeManager().getType(docType);
		Doc doverDoc = DocumentFactory.getInstance().createDocument(type);
		doverDoc.setName(type.getName());
		DocAttach docAttach = MNSUtils.getDocAttach("MNSдоверенность", true);
		docAttach.setDataFile(dover);
		docAttach.getData().setTextParam(AttachParams.FileName, dover.getName());
		docAttach.getData().setTextParam("PACKET_ID", packetID);
		doverDoc.getContent().getAttaches().addAttach(docAttach);
		AddFileDoverMNS addFileDoverMNS = new AddFileDoverMNS();
		addFileDoverMNS.setDover(doverProperty);
		addFileDoverMNS.infillDoc(doverDoc);
		DocumentFactory.getInstance().saveDocument(doverDoc);
		List<DocDestination> dest = MNSUtils.getDestination(doc.getOwnedDoc(), dover);
		if (dest.size() > 0)
			Session.getCoreManager().getDocDestinationManager().setDestinations(doverDoc, dest);
		else if (ExchangeUtil.isMainOrg())
			Session.getCoreManager().getDocDestinationManager().setDefaultDestinations(doverDoc);
		DocumentFactory.getInstance().saveDocument(doverDoc);
		return doverDoc;
	}
}
