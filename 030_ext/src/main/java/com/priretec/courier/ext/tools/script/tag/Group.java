package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.Tag;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Class for grouping tags */
class Group extends AbstractTag {

    /** List of child tags */
    private List<AbstractTag> childs = new ArrayList<>();

    /**
     * Returns the list of child tags for the group
     * 
     * @return list of child tags for the group
     */
    List<AbstractTag> getChilds() {
        // The list itself is returned, not a copy; FactoryTag.translateGroup rewrites it in place.
        return childs;
    }

    /**
     * Sets the list of child tags to the group
     * 
     * @param list list of child tags for the group
     */
    void setChilds(List<AbstractTag> list) {
        childs = list;
    }

    /**
     * Adds a new child tag to the group
     * 
     * @param tag tag child
     */
    void addChild(AbstractTag tag) {
        childs.add(tag);
    }

    /**
     * Identifies the map of variables
     * 
     * @param vars - a map with variables
     */
    public void setVariables(Map<String, Object> vars) {
        // The superclass covers the operand slots; grouped children are reached only through this
        // list.
        super.setVariables(vars);
        for (Iterator<AbstractTag> it = childs.iterator(); it.hasNext();) {
            Tag tag = it.next();
            tag.setVariables(vars);
        }
    }

    /**
     * Sets the content of the record that will be used to retrieve data
     * 
     * @param content the content of the record that will be used to retrieve
     * data
     */
    public void setContent(ContentFieldInfo content) {
        // Both the operand slots and the list children must receive the record.
        super.setContent(content);
        for (Iterator<AbstractTag> it = childs.iterator(); it.hasNext();) {
            Tag tag = it.next();
            tag.setContent(content);
        }
    }

    /**
     * Returns the value of this tag
     * 
     * @return the value of this tag
     * @throws Exception if the result could not be obtained
     */
    public Object getValue() throws Exception {
        // After translation the list holds one root tag, so only the first child is evaluated; an
        // empty group yields null.
        return getChilds().size() > 0 ? getChilds().get(0).getValue() : null;
    }
}
