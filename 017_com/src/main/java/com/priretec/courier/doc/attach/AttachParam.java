/*
 * Keeps a process-wide registry of attachment parameter definitions, each with a system name, a
 * value class, a display name, a description and a visibility flag. addParam registers a
 * definition once and returns the same instance for later matching calls. Each system name
 * therefore has one shared object, which AttachData can use as a map key under default identity
 * equality. The Type, FileName and Comment parameters are registered when the class loads.
 */
package com.priretec.courier.doc.attach;

import java.util.HashMap;
import java.util.Map;

public class AttachParam implements Comparable {

    public static final String PARAM_TYPE = "Type";

    /**
     * Rejects a second registration whose class, name or description differs; the class is
     * compared by identity.
     */
    public static AttachParam addParam(String systemName, Class type, String name, String desc) {
        AttachParam param = (AttachParam) params.get(systemName);
        if (param == null) {
            param = new AttachParam(systemName, type, name, desc);
            params.put(systemName, param);
        }
        if (!(param.getType() == type && param.getName().equals(name) && param.getDesc().equals(desc)))
        throw new IllegalArgumentException("Параметр "
                    + systemName + " уже существует и отличен от требуемого");
        return param;
    }

    /**
     * The viewable flag is not compared, so an earlier matching registration is returned with its
     * own flag.
     */
    public static AttachParam addParam(String systemName, Class type, String name, String desc, boolean viewable) {
        AttachParam param = (AttachParam) params.get(systemName);
        if (param == null) {
            param = new AttachParam(systemName, type, name, desc, viewable);
            params.put(systemName, param);
        }
        if (!(param.getType() == type && param.getName().equals(name) && param.getDesc().equals(desc)))
        throw new IllegalArgumentException("Параметр "
                    + systemName + " уже существует и отличен от требуемого");
        return param;
    }

    public static AttachParam getParam(String systemName) {
        return (AttachParam) params.get(systemName);
    }

    /**
     * Looks up by the enum constant's name, for example FileName, and gives null when that name is
     * not registered.
     */
    public static AttachParam getParam(AttachParams param) {
        return getParam(param.name());
    }
    /**
     * Must stay declared above the static block: static initialisers run in text order, and the
     * block's addParam calls need the map to exist.
     */
    private static Map params = new HashMap();
    private String systemName;
    private String name;
    private Class type;
    private String desc;

    private boolean viewable = true;

    private AttachParam(String systemName, Class type, String name, String desc) {
        this.systemName = systemName;
        this.type = type;
        this.name = name;
        this.desc = desc;
    }

    private AttachParam(String systemName, Class type, String name, String desc, boolean viewable) {
        this.systemName = systemName;
        this.type = type;
        this.name = name;
        this.desc = desc;
        this.viewable = viewable;
    }

    public boolean isViewable() {
        return viewable;
    }

    public String getSystemName() {
        return systemName;
    }

    public String getName() {
        return name;
    }

    public Class getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Orders by the full description text, which begins with the system name.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    public String toString() {
        return "{ AttachParam SystemName="
                + systemName + ", Name = " + name + ", Type=" + type + ", Desc=" + desc + ", Viewable=" + viewable;
    }

    static Class attachTypeClass;

    static {
        addParam(PARAM_TYPE, attachTypeClass==null?(attachTypeClass=classForName("com.priretec.courier.doc.attach.AttachType")):attachTypeClass, "Тип", "Тип вложения");
        addParam(AttachParams.FileName.name(), String.class, "Файл", "Имя файла");
        addParam(AttachParams.Comment.name(), String.class, "Комментарий", "Комментарий");
    }

    static Class classForName(String className) {
        Class classID;
        try {
            classID = Class.forName(className);
        } catch (ClassNotFoundException cnfx) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfx);
        }
        return classID;
    }

}
