/*
 * Binds a registration element whose children are a repeated "абонент" element, one per entry in
 * the list.
 */
package com.priretec.courier.format.legacy.xml.stat.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "регистрационнаяИнформация")
public class StatCardrecordProperty {
    private List<AbonentStatCardrecordProperty> orgStatCardrecordProperty;

    /**
     * The list is created only here and never reassigned, so the getter and the add method never
     * see null. With no setter, JAXB fills the list on unmarshal through the live reference the
     * getter returns.
     */
    public StatCardrecordProperty() {
        orgStatCardrecordProperty = new ArrayList<>(0);
    }

    @XmlElement(name = "абонент")
    public List<AbonentStatCardrecordProperty> getOrgStatCardrecordProperty() {
        return orgStatCardrecordProperty;
    }

    public void addOrgStatCardrecordProperty(AbonentStatCardrecordProperty orgStatCardrecordProperty) {
        this.orgStatCardrecordProperty.add(orgStatCardrecordProperty);
    }
}
