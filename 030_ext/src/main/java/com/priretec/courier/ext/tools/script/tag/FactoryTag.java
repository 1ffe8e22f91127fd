package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.tools.script.Tag;

import java.util.Iterator;
import java.util.List;

/**
 * Generates the parsing tags from a string
 */
public class FactoryTag {

    /**
     * Parses the function as a string.
     * 
     * @param buf data to parse
     * @return parsed function
     * @throws Exception if an error occured during parsing
     */
    public static Tag parseString(CharSequence buf) throws Exception {
        // Parsing yields a flat sequence in source order; translate turns it into a tree.
        List<AbstractTag> list = new Parser().parse(buf);
        return translate(list);
    }

    /**
     * Creates the tag by its type
     * 
     * @param type the tag type
     * @param text the tag text
     * @return newly created tag
     */
    static AbstractTag createTag(TypeTag type, String text) {
        // Null is returned for a type that none of the checks accept.
        AbstractTag tag = null;
        if (type.isVariable()) {
            tag = new Variable();
        } else if (type.isOperatorBoolean()) {
            tag = new OperatorBoolean();
        } else if (type.isOperatorObject()) {
            tag = new OperatorObject();
        } else if (type.isConstant()) {
            tag = new Constant();
        } else if (type.isFunction()) {
            tag = new FunctionTag();
        } else if (type.isGroup()) {
            tag = new Group();
        }
        if (tag != null) {
            tag.setType(type);
            tag.setText(text);
        }
        return tag;
    }

    /**
     * Translates the list of tags after parsing to a tree and returns the root
     * tag
     * 
     * @param list list of tags
     * @return root tag
     */
    private static AbstractTag translate(List<AbstractTag> list) {
        AbstractTag parent = null;
        for (Iterator<AbstractTag> it = list.iterator(); it.hasNext();) {
            AbstractTag tag = it.next();
            // Each tag is linked to the one before it, and setParent reshapes the tree as it goes,
            // so the list order must be kept.
            tag.setParent(parent);
            parent = tag;
            // The contents of groups and function arguments are built into their own trees,
            // separate from the outer expression.
            if (tag.getType().isGroup()) {
                translateGroup(((Group) tag).getChilds());
            } else if (tag.getType().isFunction()) {
                List<AbstractTag> childs = ((FunctionTag) tag).getChilds();
                for (int i = 0; i < childs.size(); i++) {
                    AbstractTag child = childs.get(i);
                    if (child.getType().isFunctionParameter()) {
                        translateGroup(((FunctionParameter) child).getChilds());
                    }
                }
            }
        }
        // The last tag is not necessarily the root, so climb owners to the top. An empty list
        // gives null.
        if (parent != null) {
            while (parent.getOwner() != null) {
                parent = parent.getOwner();
            }
        }
        return parent;
    }

    /**
     * Parsing data for content types groups
     * 
     * @param childs data to parse
     */
    private static void translateGroup(List<AbstractTag> childs) {
        // The child list is replaced in place by one element, the root of its tree. Group.getValue
        // reads only that first child.
        AbstractTag child = translate(childs);
        childs.clear();
        childs.add(child);
    }
}
