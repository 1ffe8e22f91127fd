/*
 * Holds the settings for one signing entry, read from or written to XML through JAXB. The getters
 * carry the mapping: algName, provider, publicKeyRef, keyPassword and storePassword become
 * attributes, and folder becomes the element's text content. Each setter stores its argument as
 * given. Only the two password getters replace a null field with an empty string, so their callers
 * never receive null.
 */
package ru.priretec.courier.auto.common.config;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

public class SignConfig {
    
    private String publicKeyRef;
    private String algName;
    private String folder;
    private String provider;
    private String keyPassword;
    private String storePassword;
    
    
    /**
     * Leaves every field null. JAXB needs a no-argument constructor to create the instance before
     * it calls the setters.
     */
    public SignConfig(){
        
    }
    
    /**
     *  sets algName
     */
    public void setAlgName(String _algName) {
        algName = _algName;
    }
    
    /**
     *  gets algName
     */
    @XmlAttribute(name="algName")
    public String getAlgName() {
        return algName;
    }  
    
    /**
     *  sets provider
     */      
    public void setProvider(String _provider) {
        provider = _provider;
    }
    
    /**
     *  gets provider
     */
    @XmlAttribute(name="provider")
    public String getProvider() {
        return provider;
    }
    
    /**
     *  gets publicKeyRef
     */
    @XmlAttribute(name="publicKeyRef")
    public String getPublicKeyRef() {
        return this.publicKeyRef;
    }
    
    /**
     *  sets publicKeyRef
     */
    public void setPublicKeyRef(String _publicKeyRef){
        this.publicKeyRef = _publicKeyRef;
    }
    

    /**
     *  gets folder
     */
    @XmlValue
    public String getFolder() {
        // Bound with @XmlValue, so the folder is the element's body text: a sign element whose
        // text is X yields folder X.
        return this.folder;
    }
    
    /**
     *  sets folder
     */
    public void setFolder(String _folder){
        this.folder = _folder;
    }
    
    /**
     *  gets keyPassword
     */
    @XmlAttribute(name="keyPassword")
    public String getKeyPassword(){
        // Null becomes "", so a keyPassword attribute missing from the XML reads as an empty
        // string.
        return (this.keyPassword != null) ? this.keyPassword : "";
    }
    
    /**
     *  sets keyPassword
     */
    public void setKeyPassword(String _keyPassword){
        this.keyPassword = _keyPassword;
    }
    
    /**
     *  gets storePassword
     */
    @XmlAttribute(name="storePassword")
    public String getStorePassword(){
        // Same null-to-empty rule as getKeyPassword.
        return (this.storePassword != null) ? this.storePassword : "";
    }
    
    /**
     *  sets storePassword
     */
    public void setStorePassword(String _storePassword){
        this.storePassword = _storePassword;
    }
}
