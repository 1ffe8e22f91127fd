/*
 * Wraps the list of signing entries, with each repeated sign element mapped to one SignConfig in
 * signList. A new instance starts with an empty list, not null.
 */
package ru.priretec.courier.auto.common.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * для списка sign-элементов <sign>
 */
public class SignListConfig {
    private List<SignConfig> signList;
    
    public SignListConfig(){ 
        signList = new ArrayList<>(2);
    }
    

    public void setSignList(List<SignConfig> _signList) {
        signList = _signList;
    }
    
    @XmlElement(name="sign")
    public List<SignConfig> getSignList() {
        return signList;
    }
}
