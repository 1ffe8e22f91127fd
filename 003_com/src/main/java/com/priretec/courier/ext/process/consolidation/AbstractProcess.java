package com.priretec.courier.ext.process.consolidation;

import ru.priretec.clf.Log;

/**
 * Base for the consolidation steps. Every getter delegates to the parameters, so setParameters
 * must be called first, which the subclass constructors do. Until then the getters throw
 * NullPointerException.
 */
abstract class AbstractProcess {
    private IProcessParameters parameters;
    /**
     * Log for debug
     */
    protected Log logger= Log.getLogger(getClass().getName());

    /**
     * Get Parameters
     * @return parameters
     */
    protected IProcessParameters getParameters() {
        return parameters;
    }

    /**
     * Set Parameters
     * @param parameters parameters
     */
    protected void setParameters(IProcessParameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Get DispatchBean
     * @return DispatchBean
     */
    protected DispatchBean getBean(){
        // The same bean the parameters were built with, so the steps share one repository and
        // rule.
        return getParameters().getBean();
    }

    /**
     * Get step consolidation
     * @return step consolidation
     */
    protected int getStepCons(){
        // Current consolidation step. The steps in this package accept 1 to 4 and reject any other
        // value.
        return getParameters().getStepCons();
    }

    /**
     * Get owner organization
     * @return owner organization
     * @see #getParameters()
     * @see ProcessParameters#getOrgOwner()
     */
    protected String getOrgOwner(){
        return getParameters().getOrgOwner();
    }

    /**
     * Get creator organization
     * @return creator organization
     * @see #getParameters()
     * @see ProcessParameters#getOrgCreator()
     */
    protected String getOrgCreator(){
        return getParameters().getOrgCreator();
    }

    /**
     * Get organizer organization
     * @return organizer organization
     * @see #getParameters()
     * @see ProcessParameters#getOrgOrganizer()
     */
    protected String getOrgOrganizer(){
        return getParameters().getOrgOrganizer();
    }

    /**
     * Get organization center processing
     * @return organization center processing
     * @see #getParameters()
     * @see ProcessParameters#getOrgCenter()
     */
    protected String getOrgCenter(){
        return getParameters().getOrgCenter();
    }

    /**
     * Get organization center budgetary control
     * @return organization center budgetary control
     * @see #getParameters()
     * @see ProcessParameters#getOrgBudgetaryControl()
     */
    protected String getOrgBudgetaryControl(){
        return getParameters().getOrgBudgetaryControl();
    }

    /**
     * Get is creator consolidation document
     * @return is creator consolidation document
     * @see #getParameters()
     * @see ProcessParameters#isCreator()
     */
    protected boolean isCreator(){
        return getParameters().isCreator();
    }

    /**
     * Get is organizer consolidation document
     * @return is organizer consolidation document
     * @see #getParameters()
     * @see ProcessParameters#isOrganizer()
     */
    protected boolean isOrganizer(){
        return getParameters().isOrganizer();
    }

    /**
     * Get is member center consolidation
     * @return is member center consolidation
     * @see #getParameters()
     * @see ProcessParameters#isCenter()
     */
    protected boolean isCenter(){
        return getParameters().isCenter();
    }

    /**
     * Get is member consolidation document
     * @return is member consolidation document
     * @see #getParameters()
     * @see ProcessParameters#isMemberConsolidation()
     */
    protected boolean isMemberConsolidation(){
        return getParameters().isMemberConsolidation();
    }

    /**
     * Get is transite document
     * @return is tranite document
     * @see #getParameters()
     * @see ProcessParameters#isTransite()
     */
    protected boolean isTransite(){
        // Reads the field directly. This gives the same value as getParameters().
        return parameters.isTransite();
    }

    /**
     * Get is budgetary control in document
     * @return is budgetary control in document
     * @see #getParameters()
     * @see ProcessParameters#isBudgetaryControl()
     */
    protected boolean isBudgetaryControl(){
        return getParameters().isBudgetaryControl();
    }

    /**
     * Get all member use budgetary control
     * @return all member use budgetary control
     * @see #getParameters()
     * @see ProcessParameters#isAllMemberBudgetaryControl()
     */
    protected boolean isAllMemberBudgetaryControl(){
        return getParameters().isAllMemberBudgetaryControl();
    }

    /**
     * Get member use budgetary control
     * @return member use budgetary control
     * @see #getParameters()
     * @see ProcessParameters#isMemberBudgetaryControl()
     */
    protected boolean isMemberBudgetaryControl(){
        return getParameters().isMemberBudgetaryControl();
    }

    /**
     * Get is use the same route
     * @return use the same route
     * @see #getParameters()
     * @see ProcessParameters#isSameRoute()
     */
    protected boolean isSameRoute(){
        return getParameters().isSameRoute();
    }

    /**
     * Get message content by name
     * @param nameMessage name message content
     * @return message content
     * @see #getParameters()
     * @see ProcessParameters#getMessage(String)
     */
    protected String getMessage(String nameMessage){
        // Parameters are built with a per-process prefix such as
        // "process.consolidation.CloseProcess.". Callers therefore pass short names like
        // "errorStepOne".
        return getParameters().getMessage(nameMessage);
    }

    /**
     * Get message content by name and insert parameters
     * @param nameMessage name message content
     * @param parameters array parameters for insert
     * @return message content
     * @see #getParameters()
     * @see ProcessParameters#getMessage(String,Object[])
     */
    protected String getMessage(String nameMessage, Object[] parameters){
        // The parameters array is inserted into the message text. Here it shadows the field of the
        // same name.
        return getParameters().getMessage(nameMessage, parameters);
    }

    /**
     * Add name process to confirm process switch
     * @param processName name process
     * @see #getParameters()
     * @see ProcessParameters#addProcessName(String)
     */
    protected void addProcessName(String processName){
        // Registers a process name that a later step can use to let the user cancel.
        getParameters().addProcessName(processName);
    }
}
