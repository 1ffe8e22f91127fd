package com.priretec.courier.ext.tools.script.tag;

import com.priretec.courier.ext.tools.ContentFieldInfo;
import com.priretec.courier.ext.tools.script.Tag;

import java.text.MessageFormat;
import java.util.Map;

import ru.priretec.clf.Log;

/**
 * Abstract tag
 */
abstract class AbstractTag implements Tag {

    /**
     * One logger per concrete class, since the name comes from getClass().
     */
    private Log logger = Log.getLogger(getClass().getName());

    private TypeTag type;

    private String text;

    private ContentFieldInfo content;

    private AbstractTag owner;

    /**
     * Left operand slot. setParent fills it when an operator takes over the operand before it.
     */
    protected AbstractTag childA;

    /**
     * Right operand slot. setParent puts an operand that follows an operator here.
     */
    protected AbstractTag childB;

    /**
     * Returns a <i>string</i> representation of this object;
     * 
     * @return a string representation of this object
     */
    public String toString() {
        // Renders the subtree in order (left operand, text, right operand), e.g. "a + b". A leaf
        // renders as its own text, which Constant.getValue relies on.
        StringBuffer buf = new StringBuffer();
        if (childA != null) {
            buf.append(childA).append(' ');
        }

        buf.append(text);

        if (childB != null) {
            buf.append(' ').append(childB);
        }
        return buf.toString();
    }

    /**
     * Sets the record that will be used to retrieve data. It is used to deal
     * with fields.
     * 
     * @param inputContent the content of record that will be used to retrieve
     * data
     */
    public void setContent(ContentFieldInfo inputContent) {
        // Stores the record and passes it down the whole subtree, so calling it on the root after
        // the tree is built reaches every tag.
        content = inputContent;
        if (childA != null) {
            childA.setContent(inputContent);
        }
        if (childB != null) {
            childB.setContent(inputContent);
        }
    }

    /**
     * Returns the content of the record that will be used to retrieve data. It
     * is used to deal with fields.
     * 
     * @return the content of record that will be used to retrieve data
     */
    public ContentFieldInfo getContent() {
        return content;
    }

    /**
     * Computes and returns the value of this tag.
     * 
     * @return the value of this tag
     * @throws Exception if a computation error has occurred
     */
    public abstract Object getValue() throws Exception;

    /**
     * Sets the new value for this tag.
     * 
     * @param obj the new value.
     * @throws Exception if specifying the new value has produced an error.
     */
    public void setValue(Object obj) throws Exception {
        // A tag that does not override this rejects assignment.
        throw new UnsupportedOperationException();
    }

    /**
     * Identifies the map of variables.
     * 
     * @param vars a map with variables
     */
    public void setVariables(Map<String, Object> vars) {
        // Nothing is stored here; the map is only passed down to both operands.
        if (childA != null) {
            childA.setVariables(vars);
        }
        if (childB != null) {
            childB.setVariables(vars);
        }
    }

    /**
     * Sets the tag text
     * 
     * @param inputText the tag text
     */
    void setText(String inputText) {
        text = inputText;
    }

    /**
     * Returns the tag text
     * 
     * @return the tag text
     */
    String getText() {
        return text;
    }

    /**
     * Returns the type of tag
     * 
     * @return the type of tag
     */
    TypeTag getType() {
        return type;
    }

    /**
     * Sets the typeCode of tag
     * 
     * @param inputType the typeTag tag
     */
    void setType(TypeTag inputType) {
        type = inputType;
    }

    /**
     * Returns the typeCode of tag
     * 
     * @return the typeCode of tag
     */
    int getTypeCode() {
        // Requires setType first; createTag and the FunctionParameter constructor do that.
        return type.getType();
    }

    /**
     * Returns the tag parent
     * 
     * @return the tag parent
     */
    AbstractTag getOwner() {
        return owner;
    }

    /**
     * Sets the tag parent
     * 
     * @param parent the tag parent
     */
    void setParent(AbstractTag parent) {
        // Links this tag to the tag before it in the parsed sequence and reshapes the tree so that
        // a lower weight binds tighter and equal weights group left to right. Example: for a, w5,
        // b, w3, the w3 operator takes b and becomes the right operand of w5, giving a w5 (b w3
        // ...).
        owner = parent;

        if (parent != null) {
            // A weight-0 tag is an operand here and becomes the right operand of the preceding
            // tag.
            if (type.getWeight() == 0) {
                parent.childB = this;
                owner = parent;
            } else // any operation with parent without priority
            if (parent.type.getWeight() == 0) {
                if (parent.owner != null) {
                    AbstractTag node = parent.owner;
                    // PRIORITY_LET never climbs: it always takes the right operand of the nearest
                    // enclosing operator.
                    if (type.getWeight() == TypeTag.PRIORITY_LET) {
                        childA = node.childB;
                        childA.owner = this;
                        owner = node;
                        node.childB = this;
                    } else {
                        // Climbs while the enclosing operator's weight is not above this one. For
                        // a w5 b w5 c this gives (a w5 b) w5 c.
                        while (node.owner != null && type.getWeight() >= node.type.getWeight()) {
                            node = node.owner;
                        }
                        if (node.type.getWeight() > type.getWeight()) {
                            childA = node.childB;
                            childA.owner = this;
                            owner = node;
                            node.childB = this;
                        } else {
                            // Nothing above binds looser, so this tag becomes the new top with the
                            // climbed subtree as its left operand. node.owner is null at this
                            // point.
                            childA = node;
                            owner = node.owner;
                            node.owner = this;
                        }
                    }
                } else {
                    // The preceding operand was the top of the tree, so it becomes this operator's
                    // left operand.
                    childA = parent;
                    owner = parent.owner;
                    parent.owner = this;
                }
            } else {
                // Two non-operand tags in a row are only logged; owner keeps the parent assigned
                // on entry.
                MessageFormat msg = new MessageFormat("Tag.setParent error a={0} b={1} \"{2}\" and \"{3}\"");
                String text = msg.format(new Object[] {
                    new Integer(type.getWeight()),
                    new Integer(parent.type.getWeight()),
                    this.toString(),
                    parent.toString()
                });
                logger.fine(text);
            }
        }
    }
}
