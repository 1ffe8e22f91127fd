/*
 * Extends the dictionary check with a rule on two values read from the matched record. The record
 * fails if MEMBERS is nonzero, or if a depth is configured and TYPE is below it.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.ext.okdp.OkdpElement;

import org.w3c.dom.Element;

public class CheckOKDP extends CheckDict
{
	int webDepth = 0;
	int numberParameterType;
	int numberParameterMembers;
	
	public void init(Element xnode)
	{
		super.init(xnode);
		String type = xnode.getAttribute("depth");
		webDepth = new OkdpElement().getType(type);
		// These positions in valueFields are used to pick the TYPE and MEMBERS entries out of
		// valuesDict.
		numberParameterType =   valueFields.indexOf(valueFields.getByDict("TYPE"));
		numberParameterMembers =   valueFields.indexOf(valueFields.getByDict("MEMBERS"));
	}

	protected void compareFields()
	{
	    // Non-numeric values count as 0. Example: members "0", type "2" and depth 3 give 2 < 3, so
	    // the record fails.
	    int members = getValueInt(valuesDict[numberParameterMembers]);
	    int type = getValueInt(valuesDict[numberParameterType]);
		boolean error = (members!=0); 
		if (!error && webDepth>0)
		    error = (type<webDepth); 
		if (error)
			msg.fail(errorDesc);
	}

    private int getValueInt(String value)
    {
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException exc)
        {
            return 0;
        }
    }
	
}
