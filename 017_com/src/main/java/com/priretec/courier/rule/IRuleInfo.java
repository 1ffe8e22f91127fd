package com.priretec.courier.rule;

import com.priretec.courier.doc.DocState;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.Folder;

/**
 * Интерфейс для основного описателя правил обработки документов.
 * Правила обработки -- правила использования документов.
 */
public interface IRuleInfo extends Cloneable {

    /**
     * @return стринговое представление клиент-содержательного имени. То есть чтобы можно было вывести его пользователю.
     */
    public String getName();

    /** папка, в которой документ находится до обработки*/
    public Folder getFolderBefore();
    /**
     * For a Filter built from a document, this holds the document's current folder.
     */
    public void setFolderBefore(Folder folder);

    /** папка, в которой документ должен находится после обработки*/
    public Folder getFolderAfter();
    public void setFolderAfter(Folder folder);

    /** тип документа для фильтрации*/
    public DocType getDocType();
    public void setDocType(DocType docType);

    /** начальное состояние документа для фильтрации*/
    public DocState getStateBefore();
    public void setStateBefore(DocState docState);

    /** состоние документа до которого должен дойти документ*/
    public DocState getStateAfter();
    public void setStateAfter(DocState docState);

    /** описание действий (для человека)*/
    public String getDescription();
    public void setDescription(String description);

    /**
     * совпадает ли правило со всеми характеристиками указанного правила
     * @param ruleInfo правило с которым идет сравнение
     * @return true если все характеристики правил эквивалентны в каждом поле
     */
    public boolean intersection(IRuleInfo ruleInfo);

    /**
     * Public, so callers can copy a rule through the interface.
     */
    public Object clone() throws CloneNotSupportedException;
}
