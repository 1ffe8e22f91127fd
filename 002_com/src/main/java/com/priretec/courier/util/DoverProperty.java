package com.priretec.courier.util;

import java.io.File;

/**
 * Доверенность из справочника доверенностей (MNSUtils.getDover): ИНН и КПП налогоплательщика, ФИО
 * уполномоченного представителя, которому она выдана, и файл доверенности.
 */
public class DoverProperty {
	private String inn;
	private String kpp;
	private String fio;
	private File file;

	public DoverProperty(String inn, String kpp, String fio, File file) {
		this.inn = inn;
		this.kpp = kpp;
		this.fio = fio;
		this.file = file;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return fio + ", ИНН " + inn + (kpp == null ? "" : ", КПП " + kpp);
	}
}
