package com.priretec.courier.rule;

import com.priretec.courier.action.multiaction.DocProcessResultFrame;
import com.priretec.courier.action.rule.IRule;
import com.priretec.ui.UITools;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
* Помошник в вызовах правил для списка документов.<br>
* Позволяет искать и запускать правила для списка документов, автоматически разбивая
* список на группы документов по правилам, под которые они подходят.<br>
* Можно использовать также в случае одного документа.<br>
* Управляет:<br>
*   - списком документов, для которых работают правила<br>
*   - доступом к IActionAccess<br>
*   - индикацией прогресса при помощи ProgressIndicator<br>
*   - показом сообщения о результате работы под списком документов<br>
* @see com.priretec.courier.rule.IRuleInfo
* @see com.priretec.courier.action.rule.IRule
* @see com.priretec.ui.action.IActionAccess
* @see com.priretec.ui.waitpls.IProgressIndicator
*/
public abstract class Invoker {

    //====================    ==============================================================
    //    static fields
    //====================    ==============================================================

    /** имя свойства с заголовком диалога результатов обработки */
    public static String PROPERTY_MESSAGE = "Message";

    //====================    ==============================================================
    //    fields
    //====================    ==============================================================

    /**
    * Доступ к действиям.<br>
    * Передается правилам при их запуске.
    */
    private IActionAccess acc;
    /**
    * Объект управления видом ожидания.<br>
    * Передается правилам при их запуске.<br>
    */
    private IProgressIndicator pi;

    /**
    * Выводить сообщение о результате для пользователя или нет.
    */
    private boolean showMessage = true;

    /** свойства вызова (например, заголовок диалога результатов) */
    private HashMap propertyMap = new HashMap();

    /**
     * Holds the current documents and their cached rules. invoke(List, List) uses a separate
     * instance.
     */
    private Explorer explorer = new Explorer();

    //====================    ==============================================================
    //    getters & setters
    //====================    ==============================================================

    public boolean isShowMessage() {
        return showMessage;
    }
    /**
    * Будет ли выводиться диалог в конце работы для пользователя.
    */
    public void setShowMessage(boolean v) {
        this.showMessage = v;
    }

    public void setActionAccess(IActionAccess newAcc) {
        acc = newAcc;
    }

    public IActionAccess getActionAccess() {
        return acc;
    }

    public void setProgressIndicator(IProgressIndicator newPi) {
        pi = newPi;
    }

    public IProgressIndicator getProgressIndicator() {
        return pi;
    }

    private boolean registerEvent = true;

    public boolean isRegisterEvent() {
        return registerEvent;
    }
    public void setRegisterEvent(boolean v) {
        this.registerEvent = v;
    }

    private boolean enableChangeFolder = true;

    public boolean isEnableChangeFolder() {
        return enableChangeFolder;
    }
    public void setEnableChangeFolder(boolean v) {
        this.enableChangeFolder = v;
    }

    private boolean enableChangeState = true;

    public boolean isEnableChangeState() {
        return enableChangeState;
    }
    public void setEnableChangeState(boolean v) {
        this.enableChangeState = v;
    }

    //====================    ==============================================================
    //    public
    //====================    ==============================================================

    public void setProperty(String name, Object value) {
        propertyMap.put(name, value);
    }

    public Object getProperty(String name) {
        return propertyMap.get(name);
    }

    public Object getProperty(String name, Object defaultValue) {
        Object o = propertyMap.get(name);
        return o!=null?o:defaultValue;
    }

    public void setDocs(List newDocs) {
        explorer.setDocs(newDocs);
    }

    public List getDocs() {
        return explorer.getDocs();
    }

    public List getRuleTitles() throws Exception {
        return explorer.getTitles();
    }

    public List getRulesByName(String name) throws Exception {
        // The explorer's rules are cast to RuleType, so every rule found must be a RuleType.
        List types = explorer.getRulesByName(name);
        List rules = new ArrayList();
        for(Iterator itType = types.iterator(); itType.hasNext();) {
            RuleType type = (RuleType)itType.next();
            rules.add(createRule(type));
        }
        return rules;
    }

    public void invoke(String ruleName) throws Exception {
        // Uses the documents already set on this invoker.
        invoke(getRulesByName(ruleName), this.getDocs());
    }

    public void invoke(String ruleName, List documents) throws Exception {
        // Set first, so the rule lookup runs against these documents and the old cache is dropped.
        setDocs(documents);
        invoke(getRulesByName(ruleName), documents);
    }

    public void invoke(List rules, List documents) throws Exception {
        if(rules==null) {
            return;
        }
        // A fresh Explorer leaves this invoker's document list and rule cache untouched.
        Explorer e = new Explorer();
        e.setDocs(documents);
        // Each document goes only to the rule that fits it best, so no document is processed
        // twice.
        Map docByRuleMap = e.filterDocByRules(rules);

        // цикл по всем правилам с их списками документов
        for(Iterator itMap = docByRuleMap.entrySet().iterator(); itMap.hasNext();) {
            // получаем пары правило -> список документов
            Map.Entry entry = (Map.Entry)itMap.next();

            IRule rule = (IRule)entry.getKey();
            // From here on, documents refers to this rule's own subset.
            documents = (List)entry.getValue();

            // правилу передается его список документов
            rule.setActionAccess(this.acc);
            rule.setProgressIndicator(this.pi);
            invoke(rule, documents);
        }
    }

    /**
    * Запускает переданное правило для указанных документов.
    */
    public void invoke(IRule rule, List documents) throws Exception {
        // A null rule is a no-op.
        if(rule==null) return;
        // The flags must be copied before execute, because the rule acts on them while running.
        initRuleHandler(rule);
        List msg = rule.execute(documents);

        // The dialog appears only when enabled and when the rule returned at least one message.
        if(this.showMessage && msg!=null && msg.size()>0) {
            showMessageDialog(rule, msg);
        }
    }

    /**
    * Создает правило на основе заданного типа.
    * @param ruleType тип правила, которое нужно создать.
    * @throws Exception если правило не удалось создать
    */
    protected abstract IRule createRule(RuleType ruleType) throws Exception;

    /**
    * Вывод диалогового окна об ошибках для пользователя
    */
    protected void showMessageDialog(IRule rule, List errors) throws Exception {
        // Any owner that is not a Frame, including null, is passed to the Dialog constructor.
        Window owner = UITools.getComponentOwner(acc.getParentComponent());

        // Title comes from PROPERTY_MESSAGE, with a default when the property is unset.
        String title = (String)getProperty(PROPERTY_MESSAGE, "Ошибки при обработке документов");

        DocProcessResultFrame dlg =
            owner instanceof Frame
            ? new DocProcessResultFrame((Frame)owner, title, errors, rule.getFolderBefore())
            : new DocProcessResultFrame((Dialog)owner, title, errors, rule.getFolderBefore());
        // Saved window state is restored under a fixed key before showing.
        dlg.restoreState(acc.getStateHolder(), "DocProcessResultFrame");
        dlg.setVisible(true);
    }

    /**
     * Only a RuleHandler receives the flags; other rules keep their own settings.
     */
    protected void initRuleHandler(IRule rule) {
        if(rule instanceof RuleHandler) {
            RuleHandler rh = (RuleHandler)rule;
            rh.setRegisterEvent(this.isRegisterEvent());
            rh.setEnableChangeFolder(this.isEnableChangeFolder());
            rh.setEnableChangeState(this.isEnableChangeState());
        }
    }
}
