package com.priretec.courier.ext.tools.filler;

/**
 * Text
 */
class Text extends Filler implements IFillerValue{

// INPLEMENTS METHODS ---------------------------
/** возвращает название */
public String getValue() throws Exception{
	// The trimmed node text. Text has no fill of its own, so it is only read as a value.
	return getName();
}

}
