/*
 * Adds value rules to a requisite on top of its mask check: a required fixed value, one forbidden
 * value, a list of allowed values and a named template. Setters fill these in, and extendedCheck
 * reports the first broken rule by throwing an exception with a message.
 */
package com.priretec.mns.formatchecker;

import com.priretec.mns.formatchecker.intf.IMNSFormChecker;
import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.standardmask.AddressChecker;

import java.util.Set;

public class ExtendedMNSRequisite extends MNSRequisite {
    protected String taboo = null;
    protected String template = null;
    protected String fixedValue = null;
    /**
     * Entries are compared with the value in upper case, so they must be stored in upper case to
     * match.
     */
    protected Set<String> lov = null;
    protected String lovName = null;

    public ExtendedMNSRequisite(String name, int mandatoryType, IMaskChecker checker) {
        super(name, mandatoryType, checker);
    }

    public String getFixedValue() {
        return fixedValue;
    }

    public String getTaboo() {
        return taboo;
    }

    public void setTaboo(String taboo) {
        this.taboo = taboo;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    public Set<String> getLov() {
        return lov;
    }

    public void setLov(Set<String> lov) {
        this.lov = lov;
    }

    @Override
    protected void extendedCheck(String val, IMNSFormChecker formChecker, int lineNum) throws Exception {

        // A matching fixed value ends the check, so taboo, list and template rules are skipped for
        // that field.
        if (fixedValue != null) {
            if (!fixedValue.equals(val)) {
                throw new Exception("Значение поля '" + name + "' должно быть '" + fixedValue + "' (найдено - '" + val + "')");
            } else return;
        }
        // With a taboo or a value list set, val must not be null, because equals and toUpperCase
        // are called on it.
        if (taboo != null && val.equals(taboo)) {
            throw new Exception("Значение поля '" + name + "', равное '" + taboo + "', запрещено.");
        }

        if (lov != null)
            if (!lov.contains(val.toUpperCase())) {
                throw new Exception("Значение '" + val + "' поля " + name + " не входит в список допустимых значений.");
            }

        // Only "Address" is checked right away. "KBK" and "OKATO" values are just recorded on the
        // form checker with their line and field name, and nothing is recorded when no form
        // checker is given. Any other template name is ignored.
        if (template != null) {
            if (template.equals("Address")) {
                AddressChecker ac = new AddressChecker();
                String err = ac.checkValue(val);
                if (err != null) throw new Exception(err);
            } else if (template.equals("KBK")) {
                if (formChecker != null) formChecker.addKBKToList(lineNum, name, val);
            } else if (template.equals("OKATO")) {
                if (formChecker != null) formChecker.addOKATOToList(lineNum, name, val);
            }
        }
    }

    public String getLovName() {
        return lovName;
    }

    /**
     * The list name is only stored and is not used by extendedCheck.
     */
    public void setLovName(String lovName) {
        this.lovName = lovName;
    }
}
