/*
 * Exposes validation helpers to JavaScript check scripts through Rhino, which publishes each
 * jsFunction_ method to scripts under its name without the prefix. Each check method returns "" on
 * success, or the underlying checker's error message otherwise. The other methods read the current
 * attributes, tag value and path from the MNSXMLScriptChecker passed to jsConstructor, and report
 * through its XML file, so the constructor must run before they are called. uniqueValues persists
 * for the life of the object.
 */
package com.priretec.mns.xmlchecker;

import com.priretec.mns.formatchecker.mask.DateMaskChecker;
import com.priretec.mns.formatchecker.mask.INNChecker;
import com.priretec.mns.formatchecker.mask.KPPChecker;
import com.priretec.mns.formatchecker.mask.OGRNChecker;
import com.priretec.mns.formatchecker.mask.OGRNIPChecker;
import com.priretec.mns.formatchecker.mask.RusXorLatChecker;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.mozilla.javascript.ScriptableObject;
import org.xml.sax.Attributes;

public class MNSJSChecker extends ScriptableObject
{
    MNSXMLScriptChecker checker = null;
    INNChecker innULChecker = new INNChecker(10, true);
    INNChecker innFLChecker = new INNChecker(12, true);
    KPPChecker kppChecker   = new KPPChecker();
    OGRNChecker ogrnChecker = new OGRNChecker();
    OGRNIPChecker ogrnipChecker = new OGRNIPChecker();
    DateMaskChecker dateChecker = new DateMaskChecker("dd.MM.yyyy");
    /**
     * new Date() is evaluated once, when this object is created, not on each check.
     */
    DateMaskChecker pastDateChecker = new DateMaskChecker("dd.MM.yyyy", null, new Date());
    RusXorLatChecker rusXorLatChecker = new RusXorLatChecker(true, "");
    /**
     * Holds key and value pairs joined with a tab, accumulated across every isUnique call on this
     * object.
     */
    HashSet uniqueValues = new HashSet();

    public void jsConstructor(Object checker)
    {
        this.checker = (MNSXMLScriptChecker)checker;
    }

    public String getClassName()
    {
        return "MNSJSChecker";
    }

    public String jsFunction_checkINNUL(String inn)
    {
        String err = innULChecker.checkValue(inn);
        if (err == null) return "";
        return err;
    }

   public String jsFunction_checkINNFL(String inn)
    {
        String err = innFLChecker.checkValue(inn);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkKPP(String kpp)
    {
        String err = kppChecker.checkValue(kpp);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkOGRN(String ogrn)
    {
        String err = ogrnChecker.checkValue(ogrn);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkOGRNIP(String ogrn)
    {
        String err = ogrnipChecker.checkValue(ogrn);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkDate(String date)
    {
        String err = dateChecker.checkValue(date);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkPastDate(String date, boolean logErrors)
    {
        String err = pastDateChecker.checkValue(date);
        if (err == null) return "";
        return err;
    }

    public String jsFunction_checkRusXorLatText(String text, boolean numbersAllowed, String symbols)
    {
        // The checker's settings are shared state. Locking around set-then-check keeps concurrent
        // calls from running with each other's symbols or number setting.
        synchronized (rusXorLatChecker)
        {
        rusXorLatChecker.setAllowedSymbols(symbols);
        rusXorLatChecker.setNumbersAllowed(numbersAllowed);
        if (rusXorLatChecker.check(text)) return "";
        return rusXorLatChecker.getErrorMessage();
    }
    }

    public String jsFunction_getAttr(String name)
    {
        Attributes attrs = checker.getAttrs();
        // Both a missing attribute set and a missing attribute give "", so scripts never receive
        // null.
        if (attrs == null) return "";
        String s = attrs.getValue(name);
        return (s == null) ? "" : s;
    }

    public String jsFunction_getTagValue()
    {
        return checker.getTagValue();
    }

    public boolean jsFunction_isUnique(String key, String value)
    {
        // For example, isUnique("ИНН","7701") returns true the first time and false on every later
        // call with the same pair.
        String kv = key + "\t" + value;
        if (uniqueValues.contains(kv)) return false;
        uniqueValues.add(kv);
        return true;
    }

    public String jsFunction_getFullPath()
    {
        return checker.getCurrentFullPath();
    }

    /**
     * The three log methods differ only in severity: error, fatal error or warning on the current
     * XML file.
     */
    public void jsFunction_logError(String msg) throws Exception
    {
        checker.getXmlFile().error(msg);
    }

    public void jsFunction_logFatalError(String msg) throws Exception
    {
        checker.getXmlFile().fatalError(msg);
    }

    public void jsFunction_logWarning(String msg)
    {
        checker.getXmlFile().warning(msg);
    }

    public String jsFunction_getNamespaceURI(String prefix)
    {
        String uri = checker.getXmlFile().getNamespaces().get(prefix);
        return (uri == null) ? "" : uri;
    }

    public boolean jsFunction_equalsIgnoreCase(String s1, String s2)
    {
        return s1.equalsIgnoreCase(s2);
    }

    public boolean jsFunction_isInLOV(String s1, String s2) throws Exception
    {
        // The checker's own lists are searched first, then the global ones. If neither has the
        // named list, an error is logged and false is returned.
        Set<String> lov = checker.getLOVs().get(s2);
        if (lov == null)
        {
            lov = (Set)MNSXMLScriptChecker.getGlobalLOVs().get(s2);
            if (lov == null)
            {
                checker.getXmlFile().error("Не обнаружен справочник ["+s2+"]");
                return false;
            }
        }
        return lov.contains(s1);
    }
}
