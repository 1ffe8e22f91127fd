/*
 * Supplies a new TextGenerator and offers it only when a document type with the TEXT system name
 * exists.
 */
package ru.priretec.courier.doc.generator;

import com.priretec.courier.app.Session;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.manager.DocTypeManager;

/**
 * Фабрика генератора текстовых документов
 *
 */
public class TextGeneratorFactory implements GeneratorFactory {
	@Override
	public AbstractGenerator getGenerator() {
		return new TextGenerator();
	}
	@Override
	public boolean isApplicable() {
		DocTypeManager docTypeManager = Session.getCoreManager().getDocTypeManager();
		DocType docTypeBySystemName = docTypeManager.getDocTypeBySystemName(TextGenerator.TEXT);
		return (docTypeBySystemName != null);
	}
}
