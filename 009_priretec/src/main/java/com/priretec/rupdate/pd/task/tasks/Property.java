/*
 * Defines project properties when init runs, using up to three sources in this order: a name and
 * value pair, a properties file on disk and a classpath resource. Each value is trimmed before
 * project.setProperty stores it. execute does nothing, so all work happens in init.
 */
package com.priretec.rupdate.pd.task.tasks;

import com.priretec.rupdate.pd.project.UpdateException;
import com.priretec.rupdate.pd.task.Task;
import com.priretec.util.ConfigProp;

import java.io.File;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name="property")
public class Property extends Task{

    /**
     * With FIELD access, JAXB writes these fields directly, so the setters, including the
     * expansion in setFile, do not run during unmarshalling.
     */
    @XmlAttribute
    private String name;
    @XmlAttribute
    private String value;
    @XmlAttribute
    private String file;
    @XmlAttribute
    private String resource;

    public void setName(String _name) {
        name = _name;
    }

    public String getName() {
        return this.name;
    }

    public void setValue(String _value) {
        this.value = _value;
    }

    public String getValue() {
        return this.value;
    }

    public void setFile(String _file) {
        // Properties are expanded as the value is set, so project must already be assigned when
        // this setter is called.
        this.file = project.resolveProperty(_file);
    }

    public void setResource(String _resource) {
        this.resource = _resource;
    }

    @Deprecated
    public void setUserProperty(boolean _userProperty) {
    }

    @Override
    public void init() throws UpdateException {
        // Each source is optional and is skipped when its field is null; a pair is used only if
        // both name and value are present. Any exception is rethrown wrapped in UpdateException.
        try {
            if (name!=null && value!=null) {
                this.addProperty(name, value);
            }
            if (file!=null) {
                this.loadFile(this.file);
            }
            if (resource!=null) {
                this.loadResource(this.resource);
            }
        } catch (Exception e) {
            throw new UpdateException(e);
        }

    }

    @Override
    public void execute() throws UpdateException {
//Здесь нечего делать с property
    }

    private void loadFile(String fileName) throws UpdateException {
        //Загружаем файл свойств
        log("Загрузка " + fileName, 3);
        try {
            // A missing file is only logged and is not treated as an error.
            if (new File(fileName).exists()) {
                ConfigProp props = new ConfigProp(new java.io.File(fileName));
                this.addProperties(props);
            } else {
                log("Не найден файл " + fileName, 3);
            }
        } catch (Exception ex) {
            throw new UpdateException(ex.getMessage(), ex, location);
        }
    }


    private void loadResource(String fileName) {
        //Загружаем файл из ресурсов
        log("Загрузка ресурса " + fileName, 3);
        InputStream is = null;
        try {
            is = getClass().getResourceAsStream(fileName);
            // getResourceAsStream resolves the name relative to this class's package unless it
            // starts with "/". A missing resource yields null and is skipped without a message.
            if (is != null) {
                ConfigProp props = new ConfigProp();
                props.load(is);
                this.addProperties(props);
            }
        } catch (Exception ex) {
            // Read errors are printed but not propagated, so init carries on.
            ex.printStackTrace();
        } finally {
            // Whenever the stream was opened, it is closed here, whether loading succeeded or not.
            if (is != null) {
                try {
                    is.close();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void addProperties(Properties props) {
        for (Iterator<?> it = props.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            addProperty(key, props.getProperty(key));
        }

    }

    private void addProperty(String propName, String propValue) {        
        // Example: the value " 1.0 " is stored as "1.0", while a null value is passed on as null.
        project.setProperty(propName, (propValue != null) ? propValue.trim() : propValue);        
    }
}
