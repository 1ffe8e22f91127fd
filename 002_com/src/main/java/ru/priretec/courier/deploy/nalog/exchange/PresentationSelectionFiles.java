package ru.priretec.courier.deploy.nalog.exchange;

import java.awt.Component;

/**
 * Выбор файлов представления: фильтр на каждую маску настройки импорта (см. RepSelectFiles).
 */
public class PresentationSelectionFiles extends RepSelectFiles {

	public PresentationSelectionFiles(Component parent) {
		super(parent);
	}
}
