/*
 * Adapts a rule's several steps to a single optional outer indicator. The total is (routes +
 * state-or-folder phase) × documents, each phase advances the offset by the document count, and
 * progress is reported as offset plus the position within the phase. For example, 2 routes, a move
 * and 5 documents give a total of 15, and the first route ends at offset 5. Without an owner,
 * every call does nothing and cancellation reads false.
 */
package com.priretec.courier.rule;

import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Component;

//-----------------------------------------------------------------------------------------
class RuleProgressIndicator implements IProgressIndicator
{

Component parent;
IProgressIndicator pi;
int length;
int ruleLength;

int offset = 0;
int point = 0;

int countDocs;
int routeSize;

RuleProgressIndicator()
{
	ruleLength = length = countDocs = 0;
	pi = null;
}

IProgressIndicator getOwner()
{	    
	return pi;
}

void setOwner(IProgressIndicator ownerIndicator)
{	    
	pi = ownerIndicator;
}

void setSize(int ruleLength, int length, int countDocs)
{
	this.ruleLength = ruleLength;
	this.length = length;
	this.countDocs = countDocs;
	routeSize = countDocs;

	offset = point = 0;

	if (pi != null)
		pi.setSize((length + ruleLength) * countDocs);
}

void changeProcess()
{
	offset += countDocs;
	// A route that resized its phase is restored to the document count, which also resets the
	// position; otherwise only the position is reset.
	if (routeSize != countDocs)
		setSize(countDocs);
	else
		setProgress(0);
}

void setParentComponent(Component parent)
{
	this.parent = parent;
}

public Component getParentComponent()
{
    return parent;
}

public void setProcessedInfo(String info)
{
	if (pi != null)
    	pi.setProcessedInfo(info);
}

public void setSize(int size)
{
    routeSize = size;

	if (pi != null)
	{
    int count = (ruleLength + length) * countDocs;
    	// A route that reports its own size widens the total by the difference from the document
    	// count, but only when routes exist.
    	if (length > 0)
    		count += routeSize - countDocs;
    	pi.setSize(count);
	}
	setProgress(0);
}

public void setProgress(int current)
{
    point = current;
    if (pi != null)
		pi.setProgress(offset + point);
}

public boolean isCancelled()
{	    
	return pi != null ? pi.isCancelled() : false;
}

public void checkCancelled()
{
	if (pi != null)
		pi.checkCancelled();
}

public void setCancelAction(Runnable action)
{
	if (pi != null)
		pi.setCancelAction(action);
}

}
//-----------------------------------------------------------------------------------------
