package ru.priretec.courier.deploy.nalog.exchange;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Транспортное описание декларации (TR_DEKL.xml): элемент "описание" с наименованием и КНД формы,
 * числом форм, отчетным годом и периодом, кодами налогового органа и конечного получателя
 * (пустые не пишутся).
 */
public class MNSDeclaration {
	private final String[][] values;
	private final File file;

	public MNSDeclaration(String name, String knd, String forms, String year, String period, String kno, String kno2, File file) {
		values = new String[][] {{"НаимФорм", name}, {"КНД", knd}, {"КолФорм", forms}, {"ОтчетГод", year}, {"Период", period},
				{"КодНО", kno}, {"КодНОКон", kno2}};
		this.file = file;
	}

	/**
	 * Пишет описание в файл (windows-1251) и возвращает этот файл.
	 */
	public File createAttach() throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("описание");
		document.appendChild(root);
		for (String[] value : values)
			if (value[1] != null && value[1].length() > 0)
				root.setAttribute(value[0], value[1]);

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "windows-1251");
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.transform(new DOMSource(document), new StreamResult(file));
		return file;
	}
}
