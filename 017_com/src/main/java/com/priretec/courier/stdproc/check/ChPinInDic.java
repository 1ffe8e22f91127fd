package com.priretec.courier.stdproc.check;

import com.priretec.courier.doc.DocContent;
import com.priretec.courier.proc.check.AbstractCheckProc;
import com.priretec.courier.proc.check.ECheckFailed;
import com.priretec.courier.util.newclient.DicTools;
import com.priretec.courier.util.newclient.Utils;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *
 * Процессор сравнения полей сабжа и любой, ссылающейся на запись в справочнике.
 * Правило сравнения:
 * 0. Проверить пусты ли поля.Если хоть одно пустое-процессор молчит.
 * 1. Находим значение записи в справочнике по ПИН с которым совпадает значение поля с ПИН.
 * Процессор молчит, если по какой либо причине мы не смогли узнать значение в справочнике.(Такая запись непонятно
 * отчего не существует)
 * 2. Как только мы узнали значение в справочнике, то тут-же сравниваем со значением не ПИНового поля,
 * если отличаются,требуем роутить исходящего откуда шел сабж.
 *
 *
 * пример конфигов см. ниже.
 *
    <processor className="com.priretec.courier.stdproc.check.ChPinInDic" description="Проверка, ПИН (Космический)">
             <handbook qrefName="qref_phonecl_dic_plat"
            sysNameFieldName="tagSYSTEMNAME_phonecl"
            doc_feature = "doc_feature"
            >
            <parameter  docFieldName="Tag001" dicFieldNme="name" />

            </handbook>
    </processor>
 *
 */
public class ChPinInDic extends AbstractCheckProc {

    public ChPinInDic(String description) {
	super(description);
    }



    public ChPinInDic() {
	this("Проверка, ПИН (Космический)");
    }

    ///****************    XML-CONFIG *****************************************
    /*Название справочника Кораблей*/
    private String _strHandbookName = "";
    /*Название поля в документе ссылающегося на справочник*/
    private String _sysNameFieldName = "";
    /*Значение ПИНа корабля, которого ищем в справочнике*/
    private String _pinNameFieldName = "";
    /*Название поля из справочника в котором ПИН*/
    private String _pinDicNameFieldName = "";

    /**
     * Проверка по тегу doc
     */
    private String doc_feature = "";
    ///**********************************************************************

 /**
     * Сабж Иниациализация , без комментариев...
     *
     * @param xnode Element
     */
    public void init(Element xnode) {
	super.init(xnode);

        this.doc_feature = Utils.setDefaultValue(xnode, "doc_feature", "phoneClient");
	this._strHandbookName = xnode.getAttribute("qrefName").trim();
	this._sysNameFieldName = xnode.getAttribute("sysNameFieldName").trim();

	NodeList paramList = xnode.getElementsByTagName("parameter");

	for (int i = 0; i < paramList.getLength(); i++) {
	    Element el = (Element) paramList.item(i);
	    this._pinNameFieldName = el.getAttribute("docFieldName");
	    this._pinDicNameFieldName = el.getAttribute("dicFieldNme");
	}

    }
    /**
     * Собственно само тело процессора , который выполняется в нашем случае подключаясь к справочнику
     * с помощью  com.priretec.courier.util.newclient.DicTools
     *
     * @param dc DocContent
     * @throws ECheckFailed
     */
    public void checkDoc(DocContent dc) throws ECheckFailed {

        /**Проверка по тегу doc */
        String sysNameVal = dc.getField(this._sysNameFieldName).getValue();
        if (sysNameVal == null || "".equals(sysNameVal.trim())) return;

        String doc_featureVal = dc.getField(this.doc_feature).getValue();
        if (doc_featureVal == null || "".equals(doc_featureVal.trim())) return;


	String pinNameVal = dc.getField(this._pinNameFieldName).getValue();

	if (pinNameVal == null || "".equals(pinNameVal.trim())) return; //нам фиолетово значение поля, если оно пусто
	String shortOrgName = "";

	sysNameVal = sysNameVal.trim();
	pinNameVal = pinNameVal.trim();
	try {

	    shortOrgName = DicTools.getFieldValByAnotherFieldNameAndValue_RelDict(this._strHandbookName, this._pinDicNameFieldName,
										  pinNameVal, this._sysNameFieldName);
	    shortOrgName = shortOrgName.trim();
	}
	catch (ECheckFailed e) { // q.next() пуст

	    //нам пофигу если в справочнике не нашли с таким значением.
	    return;
	}
	catch (Exception e) {//если с соединением подключения к справочнику не шали,то может быть все остальное
	    //кроме q.next()
	    e.printStackTrace(System.out);
	    return;
	}
	//Ну а если дока мы смогли достать себе значение, то будем сравнивать его с указанным в документе

	if ("".equals(shortOrgName)) { //какого хуя пусто если в справочнике нашли
	    fail(dc, this._pinNameFieldName);
	}

	else if (!sysNameVal.equals(shortOrgName)) {
	    fail(dc, this._pinNameFieldName);
	}

	return ;

    }

    public String toString(){
        StringBuilder sb = new StringBuilder("\ncom.priretec.courier.stdproc.check.ChPinInDic{");
        sb.append("_strHandbookName='").append(_strHandbookName).append('\'');
        sb.append(", _sysNameFieldName='").append(_sysNameFieldName).append('\'');
        sb.append(", _pinNameFieldName='").append(_pinNameFieldName).append('\'');
        sb.append(", _pinDicNameFieldName='").append(_pinDicNameFieldName).append('\'');
        sb.append("\n}");
        return sb.toString();
    }
    public static final String STR_CLASS_ID="@author <jdoe@mail.example> \n" +
					    "$Revision: 1.1 $ Date: 22.12.2004 : 11:27:31";
}
