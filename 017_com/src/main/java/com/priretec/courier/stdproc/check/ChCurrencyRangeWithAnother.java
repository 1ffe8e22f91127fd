package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocField;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.Utils;

import java.math.BigDecimal;

import org.w3c.dom.Element;

/**
 * Класс для проверки суммы на диапазон
 * <br>
 * phoneClient - поле признака клиента системы 'Телефонии' (по умолчанию)
 */
@SuppressWarnings("serial")
public class ChCurrencyRangeWithAnother extends AbstractCheckProc
{
  /**
   * Создание объекта класса
   */
  public ChCurrencyRangeWithAnother()
  {
    super("Проверка суммы на диапазон");
  }

  /**
   * Инициализация процедуры. 
   * 
   * Читает поле признака (doc_feature), границы диапазона from и to и признак allowEmpty
   * 
   * @param xnode Element
   */
  public void init(Element xnode)
  {
    super.init(xnode);
    doc_feature = Utils.setDefaultValue(xnode, "doc_feature", "phoneClient");
    String s = xnode.getAttribute("from");
    // An absent or empty from attribute leaves the bound null, which switches the lower bound off
    // in checkDoc; otherwise the text must parse as a BigDecimal, e.g. "100.00".
    from = s.length() == 0 ? null : new BigDecimal(s);
    s = xnode.getAttribute("to");
    to = s.length() == 0 ? null : new BigDecimal(s);
    // Only the exact text "true" enables allowEmpty; an absent attribute or any other value keeps
    // it off.
    allowEmpty = xnode.getAttribute("allowEmpty").equals("true");
  }

  /**
   * Проверка документа 
   * 
   * по источнику тега name получает значение поля, 
   * преобразует его в тип BigDecimal, и проверяет на соответствие указанным атрибутам from и to, если какое-либо значение не соответствует - процедура возвращает неуспешный результат
   * 
   * @param docCon DocContent
   * @throws ECheckFailed
   */
  public void checkDoc(DocContent docCon) throws ECheckFailed
  {
	// если признак клиента системы "Телефонии" не выбран, проверка не выполняется
    DocField dfFeature = docCon.getField(doc_feature);
    
    String s_tmp = dfFeature.getValue().trim();
    // Only the trimmed value "0" skips the check; any other feature value, including empty, lets
    // it run.
    if("0".equals(s_tmp))
    {
      String msg = "Не выбрана опция \"Признак клиента системы 'Телефонии'\"";      
      return;
    }
    
    BigDecimal val = null;
    try {
          
        val = new BigDecimal(docCon.getField(fieldName).getValue());    
        
    }
    catch (Exception ex)
    {
         // Only a zero-length value is exempt; a value of spaces also fails to parse but is not
         // treated as empty.
         if (allowEmpty && (docCon.getField(fieldName).getValue ().length() == 0))
        	 return;
    	 
    	fail(docCon,fieldName);
    }
    
    // Bounds are inclusive and compareTo ignores scale, so with from 10 the value "10.00" passes.
    if (from != null && val.compareTo(from) == -1){
    	fail(docCon,fieldName);
    }
    if (to != null && val.compareTo(to) == 1){
    	fail(docCon,fieldName);
    }
  }
  
  public boolean isAllowEmpty() {
		return allowEmpty;
	}

	public void setAllowEmpty(boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

    public BigDecimal getFrom()
    {
        return from;
    }

    public void setFrom(BigDecimal from)
    {
        this.from = from;
    }

    public BigDecimal getTo()
    {
        return to;
    }

    public void setTo(BigDecimal to)
    {
        this.to = to;
    }

    private BigDecimal from = new BigDecimal(0.0);
    
    private BigDecimal to = new BigDecimal(0.0);
    
    private boolean allowEmpty = false;
    
    private String doc_feature = "";
  
}
