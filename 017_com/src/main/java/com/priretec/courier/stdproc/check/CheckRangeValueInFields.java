package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.util.Msg;
import com.priretec.util.StringTools;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Процедура контроля.
 * Значение поля, задаваемого атрибутом <b>field</b>, дополняется слева нулями до 9 символов, и из него
 * берётся подстрока, заданная тегом <b>substr</b>. Если подстрока совпадает с одним из значений списка
 * <b>list</b>, проверка считается пройденной. Иначе значение поля, задаваемого атрибутом <b>checkfield</b>,
 * должно быть целым числом, удовлетворяющим неравенству <b>start</b> &le; <b>значение</b> &le; <b>end</b>,
 * где <b>start</b> и <b>end</b> есть значения соответствующих атрибутов тега <b>range</b>.
 * Если значение любого из двух полей пусто, документ считается некорректным.
 * <p>
 * XML-описание процедуры следующее: <br>
<pre>
	&lt;proc class="com.priretec.courier.stdproc.check.CheckRangeValueInFields" field="{имя_поля_документа}"
		checkfield="{имя_контролируемого_поля_документа}"
		name="{наименование_проверки}">
		&lt;substr start="{начало_подстроки}" end="{конец_подстроки}"/>
		&lt;range start="{начало_диапазона}" end="{конец_диапазона}"/>
		&lt;list values="{значение_1, значение_2, ..., значение_n}"/>
	&lt;/proc>
</pre>
 * Позиции подстроки отсчитываются с 1, обе границы включены. Значения списка разделяются
 * запятыми и/или пробелами. Все теги могут отсутствовать; по умолчанию подстрока задаётся
 * позициями 3 и 4, диапазон - от 0 до 999, список - значениями 45 и 46.
 * <p>
 * Пример.<pre>
 * &lt;proc class="com.priretec.courier.stdproc.check.CheckRangeValueInFields" field="SUMVALUTA" checkfield="KOD_V" 
 * 	name="Код валюты">
 * 	&lt;substr start="3" end="4"/>
 * 	&lt;range start="20" end="99"/>
 * 	&lt;list values="45, 46"/>
 * &lt;/proc>
 * </pre>
 * Если 3-й и 4-й символы значения поля <b>SUMVALUTA</b> равны <b>45</b> или <b>46</b>, документ считается
 * корректным. Иначе код валюты <b>KOD_V</b> должен лежать в интервале от <b>20</b> до <b>99</b>.
 */
public class 
CheckRangeValueInFields extends AbstractCheckProc {
	/**
	 * Name of the attribute with the field that is range-checked. The field whose substring is
	 * tested comes from the base class fieldName.
	 */
	public static final String ATTR_CHECK_FIELD = "checkfield";
	private String checkFieldName; // контролируемое поле
	/** начало и конец подстроки для сравнения */
	private int startPosition;
	private int endPosition;
	/** начало и конец интервала для значений поля*/
	private int startRange;
	private int endRange;
	/** список условий */
	private List conditions;
	
	public
	CheckRangeValueInFields() {
		super("Проверка условия");
	}
	
	public void
	init(Element xnode) {
		super.init(xnode);
		this.checkFieldName = xnode.getAttribute(ATTR_CHECK_FIELD);
		// Created before the tags are read, so an absent list tag still leaves a list for the
		// defaults added below.
		conditions = new ArrayList();
		
		NodeList nl = xnode.getElementsByTagName("substr");
		Element el = (Element)nl.item(0);
		// тег может отсутствовать
		if (el != null) {
			try {
				// If start fails to parse, end is not read either. The error is only logged, and
				// both positions fall back to the defaults below.
				startPosition = Integer.parseInt(el.getAttribute("start"));
				endPosition = Integer.parseInt(el.getAttribute("end"));
			} catch (NumberFormatException ex) {
				Msg.logStackTrace(ex);
				Msg.message(Msg.ALERT, ex.toString());
			}
		} // if
		
		nl = xnode.getElementsByTagName("range");
		el = (Element)nl.item(0);
		// тег может отсутствовать
		if (el != null) {
			try {
				this.startRange = Integer.parseInt(el.getAttribute("start"));
				this.endRange = Integer.parseInt(el.getAttribute("end"));
			} catch (NumberFormatException ex) {
				Msg.logStackTrace(ex);
				Msg.message(Msg.ALERT, ex.toString());
			}
		} // if
		
		nl = xnode.getElementsByTagName("list");
		el = (Element)nl.item(0);
		// тег может отсутствовать
		if (el != null) {
			// значения подстроки, при которых диапазон не проверяется
			String listValues = el.getAttribute("values");
			// Commas and spaces both act as delimiters and are dropped, so "45, 46" and "45 46"
			// give the same two entries.
			StringTokenizer st = new StringTokenizer(listValues, ", ", false);
			while (st.hasMoreTokens()) {
				conditions.add(st.nextToken());
			}
		} // if
		// значения по умолчанию для незаданных позиций подстроки
		startPosition = startPosition != 0 ? startPosition : 3;
		endPosition = endPosition != 0 ? endPosition : 4;
		// и конечная величина инетрвала
		endRange = endRange != 0 ? endRange : 999;
		if (conditions.size() == 0) {
			conditions.add("45");
			conditions.add("46");
		}
	} // init(Element)
	
	public void
	checkDoc(DocContent dc)
		throws ECheckFailed
	{
		String docFieldValue = dc.getField(fieldName).getValue();
		String checkFieldValue = dc.getField(checkFieldName).getValue();
		// An empty or null value in either field fails the document without further checks.
		boolean res = docFieldValue != null && docFieldValue.length() != 0 && 
			checkFieldValue != null && checkFieldValue.length() != 0;
		if (res) {
			try {
				// дополнить значение нулями слева до 9 символов
				String srcValue = StringTools.padLeft(docFieldValue, 9, '0');
				// This is parsed before the list check, so a non-numeric check value throws even
				// when the substring would have matched.
				int checkValue = Integer.parseInt(checkFieldValue);
				res = conditions.contains(
					srcValue.substring(startPosition-1, endPosition) 
				);
				if (!res) {
					res = checkValue >= startRange && checkValue <= endRange;
				}
			} catch (Exception ex) {
				throw new ECheckFailed(ex.getMessage());
			} 
		}
		if (!res) {
			fail(dc, checkFieldName);
		}
	} // checkDoc(DocContent)
}
