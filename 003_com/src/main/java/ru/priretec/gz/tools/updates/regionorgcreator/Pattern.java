package ru.priretec.gz.tools.updates.regionorgcreator;

/**
 * Шаблон файла организации для группы абонентов: имя файла и текст с подстановками.
 */
public class Pattern {

	private String abonentGroup;

	private String file;

	private String body;

	public Pattern(String abonentGroup, String file, String body) {
		this.abonentGroup = abonentGroup;
		this.file = file;
		this.body = body;
	}

	public String getAbonentGroup() {
		return abonentGroup;
	}

	public String getFile() {
		return file;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
