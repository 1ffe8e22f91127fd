package com.priretec.courier.doc.results;

/**
 * Внешний атрибут документа в факте изменения: имя и значение в виде строки
 */
public class ExternalDocAttribute {

    private String name;

    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
