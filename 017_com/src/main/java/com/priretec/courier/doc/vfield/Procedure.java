/*
 * Describes a virtual-field procedure as plain bean properties. The IVFieldProc constructor
 * records the procedure's class as a package plus a simple name, together with settings read from
 * the procedure kinds it recognises. newInstance reverses this: it loads the class by name, copies
 * the stored settings back, and then passes any generic parameters to the procedure's init. The
 * setters let the description be filled in field by field before newInstance is called.
 */
package com.priretec.courier.doc.vfield;

import com.priretec.courier.stdproc.vfield.CurrentDate;
import com.priretec.courier.stdproc.vfield.MergeFields;
import com.priretec.courier.stdproc.vfield.NDSEvalution;
import com.priretec.courier.stdproc.vfield.Sum2String;
import com.priretec.courier.stdproc.vfield.ValuteInfo;

import java.util.ArrayList;

public class Procedure {
    private String pcg;
    private String name;
    private String src;
    private String ndsvalue;
    private String locale;
    /**
     * One list serves both the switches and the sources accessors, holding MergeFields sources or
     * NDSEvalution switches depending on the procedure.
     */
    private ArrayList switches;
    private ArrayList params;
    private ValuteInfo valute;

    public Procedure() {
    }

    public Procedure(IVFieldProc proc) {
        String s = proc.getClass().getName();
        // For "a.b.Proc" this gives package "a.b" and name "Proc"; for a class with no package, i
        // is -1, the package stays unset and the name is the whole string.
        int i = s.lastIndexOf('.');
        if (i != -1)
            pcg = s.substring(0, i);
        name = s.substring(i + 1);
        // The instanceof checks run in order and only the first match applies; CurrentDate matches
        // first and has no settings copied.
        if (proc instanceof CurrentDate); else if (proc instanceof MergeFields)
            switches = ((MergeFields) proc).getSources();
        else if (proc instanceof NDSEvalution) {
            switches = ((NDSEvalution) proc).getSwitches();
            src = ((NDSEvalution) proc).getSourceField();
            ndsvalue = ((NDSEvalution) proc).getNDSValue();
        } else if (proc instanceof Sum2String) {
            src = ((Sum2String) proc).getSrcField();
            locale = ((Sum2String) proc).getLocale();
            valute = ((Sum2String) proc).getValute();
        }
    }

    public IVFieldProc newInstance() throws Exception {
        // Class.newInstance needs a public no-argument constructor, and the cast throws
        // ClassCastException if the loaded class is not an IVFieldProc.
        IVFieldProc proc = (IVFieldProc) (Class.forName(new StringBuffer().append(pcg).append(".").append(name).toString()).newInstance());
        init(proc);
        // Generic parameters go in only when the list is non-empty, and only after the
        // kind-specific settings have been applied.
        if (params != null && params.size() > 0) proc.init(params);
        return proc;
    }

    /**
     * Mirrors the constructor, writing back each field that the constructor read for the same
     * procedure kind.
     */
    private void init(IVFieldProc proc) {
        if (proc instanceof CurrentDate); else if (proc instanceof MergeFields)
            ((MergeFields) proc).setSources(switches);
        else if (proc instanceof NDSEvalution) {
            ((NDSEvalution) proc).setSwitches(switches);
            ((NDSEvalution) proc).setSourceField(src);
            ((NDSEvalution) proc).setNDSValue(ndsvalue);
        } else if (proc instanceof Sum2String) {
            ((Sum2String) proc).setSrcField(src);
            ((Sum2String) proc).setLocale(locale);
            ((Sum2String) proc).setValute(valute);
        }
    }

    public String getPackage() {
        return pcg;
    }

    public void setPackage(String p) {
        pcg = p;
    }

    public String getName() {
        return name;
    }

    public void setName(String n) {
        name = n;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String s) {
        src = s;
    }

    public String getNDSValue() {
        return ndsvalue;
    }

    public void setNDSValue(String s) {
        ndsvalue = s;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String loc) {
        locale = loc;
    }

    public ArrayList getSwitches() {
        return switches;
    }

    public void setSwitches(ArrayList v) {
        switches = v;
    }

    /**
     * Same backing field as getSwitches.
     */
    public ArrayList getSources() {
        return switches;
    }

    public void setSources(ArrayList v) {
        switches = v;
    }

    public ValuteInfo getValute() {
        return valute;
    }

    public void setValute(ValuteInfo val) {
        valute = val;
    }

    public ArrayList getParametres() {
        return params;
    }

    public void setParametres(ArrayList list) {
        params = list;
    }
}
