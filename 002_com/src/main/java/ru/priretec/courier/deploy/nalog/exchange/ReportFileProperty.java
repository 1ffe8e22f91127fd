package ru.priretec.courier.deploy.nalog.exchange;

/**
 * Сведения файла отчетности для поиска доверенности: ИНН и КПП налогоплательщика, ФИО
 * уполномоченного представителя и код налогового органа (или имя файла).
 */
public class ReportFileProperty {
	private String inn;
	private String kpp;
	private String firstName;
	private String lastName;
	private String patronymic;
	private String kno2;
	private int docPayersSize = -1;

	public ReportFileProperty(String inn, String kpp, String firstName, String lastName, String patronymic, String kno2) {
		this.inn = inn;
		this.kpp = kpp;
		this.firstName = firstName;
		this.lastName = lastName;
		this.patronymic = patronymic;
		this.kno2 = kno2;
	}

	/**
	 * docPayersSize - число плательщиков в файле (-1 - файл не разобран).
	 */
	public ReportFileProperty(String inn, String kpp, String firstName, String lastName, String patronymic, String kno2, int docPayersSize) {
		this(inn, kpp, firstName, lastName, patronymic, kno2);
		this.docPayersSize = docPayersSize;
	}

	public String getInn() {
		return inn;
	}

	public String getKpp() {
		return kpp;
	}

	/**
	 * Фамилия, имя и отчество через пробел; пустые части пропускаются.
	 */
	public String getFullFIO() {
		StringBuilder fio = new StringBuilder();
		for (String part : new String[] { lastName, firstName, patronymic }) {
			if (part != null && part.trim().length() > 0) {
				fio.append(fio.length() > 0 ? " " : "").append(part.trim());
			}
		}
		return fio.toString();
	}
}
