package com.priretec.mns.formatchecker.mask;

import com.priretec.mns.formatchecker.intf.IMaskChecker;
import com.priretec.mns.formatchecker.intf.IMaskCheckerBuilder;
import com.priretec.mns.formatchecker.standardmask.StandardMatcherFactory;

public class MaskCheckerBuilder implements IMaskCheckerBuilder
{
	String mask;
	int pos;
	int len;

	/**
	 * '|' and ',' are one-character tokens only at a token start. A parenthesised token runs to
	 * its matching ')', nesting included; any other runs to the next ')' inclusive or the mask
	 * end.
	 */
	public String getNextToken() throws Exception
	{
		if (pos>=len) return null;
		char c=mask.charAt(pos);
		if ( c=='|' || c==',' ) { pos++; return mask.substring(pos-1,pos); }
		int pos0=pos;
		if (c=='(')
		{
			pos++;
			int level=1;
			while(level>0)
			{
				if (pos>=len) throw new Exception("Отсутствует закрывающая скобка");
				c=mask.charAt(pos); if (c=='(') level++; if(c==')') level--;
				pos++;
			}
			return mask.substring(pos0,pos); 
		}
		while(pos<len) 
		{ 
			if (pos>=len) throw new Exception("Отсутствует закрывающая скобка");
			c=mask.charAt(pos); pos++; if(c==')') return mask.substring(pos0,pos);
		}
		return mask.substring(pos0);
	}

	/**
	 * Removes all blanks, treats ';' as ',' and maps Cyrillic Е, К, Т to Latin after uppercasing,
	 * so lowercase forms are mapped too.
	 */
	public static String trimMask(String mask)
	{
		mask=mask.toUpperCase();
		mask=mask.replace('\t',' ');
		mask=mask.replace(" ","");
		mask=mask.replace(';',',');
		//Cyrillic chars that may be meant as Latin ones:
		mask=mask.replace('Е','E');
		mask=mask.replace('К','K'); 
		mask=mask.replace('Т','T');
		return mask;
	}
	
	/**
	 * Synchronized because parse state lives in the mask, pos and len fields. An empty mask
	 * returns null.
	 */
	public synchronized IMaskChecker buildChecker(String mask) throws Exception
	{
		IMaskChecker        currChecker       = null;
		BranchMaskChecker   currBranchChecker = null;
		CommaListMaskChecker currListChecker  = null;

		this.mask = mask;
		
		this.pos  = 0;
		int len = mask.length();
		this.len = len;
		
		while(pos<len)
		{
			String token = getNextToken();
			
			if ( token==null )  
			{
				break;
			}
			else if ( token.equals("|") )
			{
				// complete current branch, if there is 
				if (currBranchChecker==null)
				{
					// With a list open, its last element becomes the first alternative of the new
					// branch.
					if (currListChecker!=null) currBranchChecker=currListChecker.substituteLastCheckerWithBranch();
					else
					{
						currBranchChecker = new BranchMaskChecker();
						// если текущий чекер еще существует, добавить его в начало новой ветки
						// (лучше добавлять его сразу, чтобы ветка имела по крайней мере один элемент,
						// иначе если BranchMaskChecker не будет иметь элементов, то buildChecker вернет
						// не currBranchChecker, а currChecker)
						if ( currChecker!=null ) currBranchChecker.addBranch(currChecker);
					}
				}
			}
			else if ( token.equals(",") )
			{
				// complete current branch and list, if there are 
				if ( currListChecker==null ) 
				{
					currListChecker = new CommaListMaskChecker();
					// если текущий чекер еще существует,
					// добавить его в начало нового списка
					if ( currBranchChecker!=null ) currListChecker.addChecker(currBranchChecker);
					else                           currListChecker.addChecker(currChecker);
				}
				// After a comma, the next items go into the list, not the previous branch.
				currBranchChecker = null;
			}
			else
			{	
				if ( token.startsWith("(") && token.endsWith(")") )
				{
					// A fresh builder parses the group so this builder's pos and len are not
					// overwritten.
					MaskCheckerBuilder mcb=new MaskCheckerBuilder();
					currChecker = mcb.buildChecker(token.substring(1,token.length()-1));
					
				}
				else
				{
					currChecker = StandardMatcherFactory.getChecker(token);
				}
				
				if (currBranchChecker!=null)
				{
					currBranchChecker.addBranch(currChecker);
				}
				else if (currListChecker!=null)
				{
					currListChecker.addChecker(currChecker);
				}
				// else will return currChecker at the end
			}
		}
		
		// A list wraps everything, then a branch, then a single checker.
		if (currListChecker!=null) 
		{
			return currListChecker;
		}
		else if (currBranchChecker!=null) 
		{
			return currBranchChecker;
		}
		else 
		{
			return currChecker;
		}
	}
	
}
