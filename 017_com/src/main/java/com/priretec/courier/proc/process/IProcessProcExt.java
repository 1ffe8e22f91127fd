package com.priretec.courier.proc.process;

import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;

import java.util.Set;

/**
 * Интерфейс процедуры обработки списка документов
 */
public interface IProcessProcExt extends IProcessProc {
	/**
	 * Значение статуса документа по умолчанию для применимости метода 
	 * {@link #isApplicable(Doc)}
	 */
	public static final int DEFAULT_APPLICABLE_DOC_STATE = 12;
	
	/**
	 * Проверка принадлежности типу обрабатываемых документов
	 * 
	 * @param type контролируемый тип документа
	 * @return true, если тип документа соответствует типу обрабатываемых 
	 * документов
	 */
	@Override
	@Deprecated
	public boolean isApplicable(DocType type);
	
	/**
	 * Проверка принадлежности типу и статусу обрабатываемых документов
	 * 
	 * @param doc контролируемый документ
	 * @return true, если типа и статусу документа соответствует типу и статусу 
	 * обрабатываемых документов
	 */
	public boolean isApplicable(Doc doc);
	
	/**
	 * Возвращает набор статусов обрабатываемых документов
	 * @return набор статусов обрабатываемых документов
	 */
	public Set<DocState> getDocStates();
}
