/*
 * Groups child validate functions into one node of a validation tree, so subclasses can combine
 * the children's results for a pair of table records. Children can themselves be composites, so
 * trees of any depth can be built. The child collection is the only state. Add, remove, removeAll
 * and the setter all act on it, and JAXB reads and writes it through the annotated getter.
 * Equality compares only the child collections, and only between objects of the same runtime
 * class.
 */
package com.priretec.dictionary.model.dispatch.validate;

import java.util.Collection;
import java.util.LinkedList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

public abstract class AbstractCompositeOperator implements IValidateFunction {

    /**
     * Type codes returned by getType: 0 for CompositeANDOperator and 1 for CompositeOROperator.
     */
    public static final int AND_TYPE = 0;
    public static final int OR_TYPE = 1;

    public static AbstractCompositeOperator createANDCompositeOperator(){
        return new CompositeANDOperator();
    }

    public static AbstractCompositeOperator createORCompositeOperator(){
        return new CompositeOROperator();
    }

    private Collection<IValidateFunction> childValidateFunctions;

    protected AbstractCompositeOperator(){
        childValidateFunctions = new LinkedList<>();
    }

    /**
     * Each XML element name tells JAXB which class to create for a child, so a nested tree of AND,
     * OR, equal and unequal nodes can be rebuilt from the names alone.
     */
    @XmlElements({
            @XmlElement(name = "CompositeOROperator", type = CompositeOROperator.class),
            @XmlElement(name = "CompositeANDOperator", type = CompositeANDOperator.class),
            @XmlElement(name = "EqualOperator", type = EqualOperator.class),
            @XmlElement(name = "UnEqualOperator", type = UnEqualOperator.class)
    })
    public Collection<IValidateFunction> getChildValidateFunctions() {
        return childValidateFunctions;
    }

    /**
     * Replaces the collection itself, so later add and remove calls change the caller's
     * collection; passing null makes them throw NullPointerException.
     */
    public void setChildValidateFunctions(Collection<IValidateFunction> childValidateFunctions) {
        this.childValidateFunctions = childValidateFunctions;
    }

    public void addValidateFunction(IValidateFunction validateFunction){
        this.childValidateFunctions.add(validateFunction);
    }

    public void removeValidateFunction(IValidateFunction validateFunction){
        this.childValidateFunctions.remove(validateFunction);
    }

    public void removeAll(){
        this.childValidateFunctions.clear();
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    public abstract int getType();

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // obj must be an instance of this object's runtime class, so an AND node never equals an
        // OR node that has the same children.
        if (!getClass().isInstance(obj))
            return false;
        AbstractCompositeOperator other = (AbstractCompositeOperator) obj;
        return this.getChildValidateFunctions().equals(other.getChildValidateFunctions());
    }
}
