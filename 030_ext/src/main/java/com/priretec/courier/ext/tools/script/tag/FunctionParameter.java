package com.priretec.courier.ext.tools.script.tag;

/** Class designed to describe the parameters for delimited groups */
class FunctionParameter extends Group {

    /** Constructor */
    public FunctionParameter() {
        // The parser creates these directly instead of through FactoryTag.createTag, so the type
        // is set here.
        setType(new TypeTag(TypeTag.TYPE_FUNCTION_PARAMETER));
    }

    /**
     * Checks if parameters are defined
     * 
     * @return true if parameters are defined
     */
    boolean isEmpty() {
        return getChilds() == null || getChilds().isEmpty();
    }
}
