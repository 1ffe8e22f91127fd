/*
 * Fails when the running total of a contract chain exceeds the amount of its initial contract.
 * getFirstDocContent climbs non-feedback links to documents of the same type to reach the root,
 * whose TotalPriceCon is the limit. calc then descends from the root through feedback links,
 * adding subordinate contracts, folding in additions and modifications, and zeroing a branch on a
 * matching cancellation.
 */
package com.priretec.courier.ext.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.link.Link;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.xml.XMLTools;

import java.math.BigDecimal;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Проверка на превышение суммы договоров на основании начального договора.
  */
public class CheckItogSumInRegKKon extends AbstractCheckProc {

	private static String TYPE_ADD = "ДОПОЛНЕНИЯ";
	private static String TYPE_MODIFY = "ИЗМЕНЕНИЯ";
	private static String CLOSE_RESCINDING = "О РАСТОРЖЕНИИ";
	
	private static String fieldItogSum = "TotalPriceCon";
	private static String fieldTypeReg = "TypeReg";
	private static String fieldState = "State";
	
	private static BigDecimal ZERO = new BigDecimal(0);
	
	private String message;
	
	public CheckItogSumInRegKKon() {
		super("Проверка на превышение суммы договоров на основании начального договора.");
	}

	/** Обрабатывает параметры.
	 */
	@Override
	public void init( Element xnode ) {
		super.init( xnode );
		// The failure message is the trimmed text content of the configuration element.
		message = XMLTools.getNodeText(xnode).trim();
	}
	
	/** Выполняет проверку операции.
	 * @param	dc DocContent	- документ.
	 * 
	 * @exception ECheckFailed
	 */
	@Override
	public void checkDoc( DocContent dc ) throws ECheckFailed{
		
		DocContent firstDoc = getFirstDocContent(dc);
		BigDecimal sum = getSum(firstDoc);
		// The root has no parent, so its total starts from zero.
		BigDecimal itog = calc(firstDoc, ZERO);
		
		// An equal total passes; only a strictly larger one fails.
		if (itog != null && itog.compareTo(sum) > 0) {
			throw new ECheckFailed(message);
		}
	}
	
	private DocContent getFirstDocContent (DocContent dc) {

		// Recurses from the first outgoing link to a same-type document that loads; if loading
		// throws, the next link is tried, and a document with no such link is the root.
		for (Iterator it = dc.getLinks().iterator(); it.hasNext();) {
			Link link = (Link) it.next();
			if (link.isFeedback()) continue;
			if (!link.getLinkDocType().equals(dc.getType())) continue; 
		    try {
		    	return getFirstDocContent(link.getLinkDoc().getContent());
		    } catch(Exception exc) {}
		}
		return dc;
	}
	
	private BigDecimal getSum(DocContent dc) {
		return getSum(dc, fieldItogSum);
	}
	
	/**
	 * A value that is not a number, including empty text, counts as zero.
	 */
	private BigDecimal getSum(DocContent dc, String fieldName) {
		try {
			return new BigDecimal(dc.getField(fieldName).getValue());
		} catch (NumberFormatException exc) {
			return ZERO;
		}
	}
	
	private boolean isAdd(DocContent dc) {
		return dc.getField(fieldTypeReg).getValue().equalsIgnoreCase(TYPE_ADD);
	}
	
	private boolean isModify(DocContent dc) {
		return dc.getField(fieldTypeReg).getValue().equalsIgnoreCase(TYPE_MODIFY);
	}
	
	private BigDecimal calc(DocContent current, BigDecimal parentSum) {
		
		/* если нет фидбеков, значит ничего к нему не привязано, следствие - просто возвращаем ту же сумму 
		 */
		
		// итог получим за счет суммировния с итогом родительского
		BigDecimal itog = getSum(current);
		// An addition builds on its parent's total, e.g. parent 100 and addition 30 give 130.
		if (isAdd(current)) itog = itog.add(parentSum);

		Link link;
		
		for (Iterator it = current.getLinks().iterator(); it.hasNext();) {
			
			link = (Link)it.next();
			if (!link.isFeedback()) continue;
			
			DocContent subordinate = null;
            try {
			    subordinate = link.getLinkDoc().getContent();
		    } catch (Exception exc) {}
            
            if (subordinate == null) continue;
            
            DocType type = subordinate.getType();
            
            if (type.equals(current.getType())) {
            	
            	if (isModify(subordinate)) itog.subtract(getSum(current));
            	// если исходный то берем полностью, если доп./измен. то нет
            	
            	boolean subContract = (!isModify(subordinate) && !isAdd(subordinate));
            	// A plain subordinate contract is totalled from zero and added; an addition or
            	// modification receives the current total as parent and its result replaces it,
            	// e.g. root 100 with a modification of 120 gives 120, which exceeds 100 and fails.
            	BigDecimal sum = calc(subordinate, subContract ? ZERO : itog);
            	itog = subContract ? itog.add(sum) : sum;
            	
            } else if (type.getSystemName().equals("DOGCANCEL")) {
            	
            	// For a DOGCANCEL link, a state equal to CLOSE_RESCINDING zeroes this whole
            	// branch; any other state stops the scan, so links after it are not counted.
            	String state = subordinate.getField(fieldState).getValue();
            	if (state.equalsIgnoreCase(CLOSE_RESCINDING)) return ZERO; 
            	// при расторжении обнуляем сумму (в т.ч. тех что после расторжения)
            	
            	break;
            	// остальные связи после уведомления не рассматриваем
            	
            }
            // прочие связи не важны	
		}
		
		return itog;
	}
}
