package com.priretec.courier.ext.tools.filler;

import ru.priretec.clf.Importance;

/**
 * базовый родитель для всех элементов фильтра, содержащих дочерний элемент
 */
abstract class FillerElement extends Filler {

/**
 * дочерний фильтр, который добавился к узлу
 */
private IFillerValue child;

// API --------------------------------------------------------
IFillerValue getChild(){ return child; }

/**
 * Replaces any earlier child, so an element keeps only the last value child from XML.
 */
void setChild(IFillerValue child){
	if(logger.isLoggable(Importance.FINE))
		logger.fine(this + " setChild " + child);
	this.child = child;
}

// OVERRIDED --------------------------------------------------
/** для дочерних */
public void open(){
	// Value children that are not IFiller get no parent and no open.
	if(child instanceof IFiller){
		((IFiller)child).setParent(this);
		((IFiller)child).open();
	}
}

public void close(){
	// Clears this element's parent first, then the child's references.
	super.close();
	if(child != null) child.close();
}

/**
 * Points the child at the element's parent for now. open then points it back to this element, so
 * setParent must run before open.
 */
public void setParent(IFiller filler){
	super.setParent(filler);
	if(child instanceof IFiller)
		((IFiller)child).setParent(filler);
}

}
