package com.priretec.ui.xmlmenu.main;

import java.util.ArrayList;
import java.util.List;

/**
 * Базовый класс элементов XML-описания меню: идентификатор, наименование и
 * список дочерних элементов (меню панели, пункты меню, элементы группы).
 */
public abstract class XMLMenuElement implements Cloneable, ICloneable<XMLMenuElement> {
    /**
     * Идентификатор элемента
     */
    protected String id;
    /**
     * Наименование элемента
     */
    protected String label;
    /**
     * Дочерние элементы, в порядке описания
     */
    private List<XMLMenuElement> childList;

    public XMLMenuElement(String id, String label) {
        this.id = id;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return изменяемый список дочерних элементов (не null)
     */
    public List<XMLMenuElement> getChildList() {
        if (childList == null) childList = new ArrayList<XMLMenuElement>();
        return childList;
    }

    /**
     * Добавляет дочерний элемент в конец списка
     */
    public void addElement(XMLMenuElement element) {
        getChildList().add(element);
    }

    /**
     * Копия элемента со своим списком дочерних элементов (сами элементы общие).
     */
    protected Object clone() throws CloneNotSupportedException {
        XMLMenuElement result = (XMLMenuElement) super.clone();
        if (childList != null) result.childList = new ArrayList<XMLMenuElement>(childList);
        return result;
    }

    /**
     * Порождение клона; null, если клонирование не поддерживается.
     */
    public XMLMenuElement getClone() {
        try {
            return (XMLMenuElement) clone();
        }
        catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Наименование элемента, как его показывают списки и деревья мастера настройки.
     */
    public String toString() {
        return label;
    }
}
