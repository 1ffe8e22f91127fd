package com.priretec.courier.util;

/**
 * Доверенность из справочника доверенностей (MNSUtils.getDover): ИНН и КПП налогоплательщика и ФИО
 * уполномоченного представителя, которому она выдана.
 */
public class DoverProperty {
	private String inn;
	private String kpp;
	private String fio;

	public DoverProperty(String inn, String kpp, String fio) {
		this.inn = inn;
		this.kpp = kpp;
		this.fio = fio;
	}
}
