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

	public ReportFileProperty(String inn, String kpp, String firstName, String lastName, String patronymic, String kno2) {
		this.inn = inn;
		this.kpp = kpp;
		this.firstName = firstName;
		this.lastName = lastName;
		this.patronymic = patronymic;
		this.kno2 = kno2;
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
