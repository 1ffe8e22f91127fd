package com.priretec.courier.exchange.check.parser;

import com.priretec.mns.doc.MNSDocument;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.MessageFormat;

/**
 * Разбор текстового (cp866) файла налоговой отчетности: заголовок файла, плательщики и их формы
 * (см. MNSDocument).
 */
public class MNSParser {

	private File file;

	private MNSDocument document;

	public MNSParser(String fileName) {
		this.file = new File(fileName);
	}

	public void setFile(File file) {
		this.file = file;
	}

	/**
	 * Разобрать файл; false - файл не разобран (причина в getMNSDocument().getErrorMsg()).
	 */
	public boolean parse() throws IOException {
		document = new MNSDocument(file.getPath(), Files.readAllBytes(file.toPath()));
		return document.parseHeaders();
	}

	public MNSDocument getMNSDocument() {
		return document;
	}

	public int getDocPayersSize() {
		return document.getPayers() == null ? 0 : document.getPayers().size();
	}

	/**
	 * Запустить внешнюю программу просмотра формы: command - шаблон команды с параметрами {0}, {1}...
	 */
	public void runReport(String command, String[] params) throws IOException {
		Runtime.getRuntime().exec(MessageFormat.format(command, (Object[]) params));
	}
}
