package com.priretec.courier.exchange.parser;

import com.priretec.courier.util.MNSUtils;
import com.priretec.mns.doc.MNSGenericDocument;
import com.priretec.mns.doc.MNSXMLPayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Разбор XML-файла налоговой отчетности: атрибуты файла (ИдФайл, ИННЮЛ, КПП...) и плательщики -
 * элементы "Документ" со всеми атрибутами вложенных в них элементов.
 */
public class MNSXMLParser implements IMNSFileParser {

	public static final String TAG_DOCUMENT = "Документ";

	private final File file;

	private List<MNSXMLReader.Pare> tagAttribList = new ArrayList<MNSXMLReader.Pare>();

	private List<MNSXMLPayer> payers = new ArrayList<MNSXMLPayer>();

	public MNSXMLParser(File file) {
		this.file = file;
	}

	public boolean parse() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		Document doc = factory.newDocumentBuilder().parse(file);
		tagAttribList = new ArrayList<MNSXMLReader.Pare>();
		MNSXMLReader.readAttributes(doc.getDocumentElement(), tagAttribList);
		payers = new ArrayList<MNSXMLPayer>();
		NodeList documents = doc.getElementsByTagName(TAG_DOCUMENT);
		for (int i = 0; i < documents.getLength(); i++) {
			List<MNSXMLReader.Pare> list = new ArrayList<MNSXMLReader.Pare>();
			MNSXMLReader.readAttributes((Element) documents.item(i), list);
			MNSXMLPayer payer = new MNSXMLPayer();
			for (MNSXMLReader.Pare p : list)
				if (!payer.containsKey(p.getName()))
					payer.put(p.getName(), p.getValue());
			payers.add(payer);
		}
		return true;
	}

	/**
	 * Значение первого в файле атрибута с таким именем, null - атрибута нет.
	 */
	public String getParam(String name) {
		for (MNSXMLReader.Pare p : tagAttribList)
			if (p.getName().equals(name))
				return p.getValue();
		return null;
	}

	public List<MNSXMLReader.Pare> getTagAttribList() {
		return tagAttribList;
	}

	public List<MNSXMLPayer> getPayers() {
		return payers;
	}

	public MNSXMLPayer getPayer(int index) {
		return payers.get(index);
	}

	public int getDocPayersSize() {
		return payers.size();
	}

	/**
	 * ИНН организации (ИННЮЛ) или физического лица (ИННФЛ) - первый в файле.
	 */
	public String getINN() {
		String inn = getParam("ИННЮЛ");
		return inn != null ? inn : getParam("ИННФЛ");
	}

	public String getKPP() {
		return getParam("КПП");
	}

	/**
	 * Фамилия, имя и отчество подписанта - уполномоченного представителя (ПрПодп = 2); null, если
	 * файл подписан не представителем.
	 */
	public String getLastNameUP() {
		return getUP("Фамилия");
	}

	public String getFirstNameUP() {
		return getUP("Имя");
	}

	public String getOtchestvoUP() {
		return getUP("Отчество");
	}

	private String getUP(String name) {
		return "2".equals(getParam("ПрПодп")) ? getParam(name) : null;
	}

	/**
	 * Кодировку XML-файл задает сам (объявление encoding), заданная не используется.
	 */
	public void setCoding(String coding) {
	}

	public String getIdFile() {
		return getParam("ИдФайл");
	}

	/**
	 * Код конечного получателя - часть K имени файла R_T_A_K_O_..., "" - имя другого вида.
	 */
	public String getKNO2() {
		return MNSUtils.getNO2CodeFromFileName(file.getName());
	}

	/**
	 * ИдДок плательщика, "" - атрибута нет.
	 */
	public String getIdDoc(MNSXMLPayer payer) {
		return MNSGenericDocument.getIdDoc(payer);
	}
}
