package ru.priretec.courier.deploy.nalog.exchange;

/**
 * Описание неформализованного документа, введенное при импорте: код налогового органа, категория,
 * тема и текст обращения; useForAll - то же описание для всех оставшихся файлов.
 */
public class MNSFreeTypeDescHolder {
	private String kno;
	private String category;
	private String theme;
	private String description;
	private boolean useForAll;

	public String getKno() {
		return kno;
	}

	public void setKno(String kno) {
		this.kno = kno;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isUseForAll() {
		return useForAll;
	}

	public void setUseForAll(boolean useForAll) {
		this.useForAll = useForAll;
	}
}
