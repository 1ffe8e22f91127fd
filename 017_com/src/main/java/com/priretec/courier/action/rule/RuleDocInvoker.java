/*
 * Runs rules built as RuleDoc instances and builds one action per rule title. invoke uses the
 * inherited path when there is no parent component. Otherwise it runs the rule in a ProgressDialog
 * owned by that component's window, and the rule receives an action access whose parent component
 * is the dialog. A Worker captures the rule's results or its exception. After the dialog state is
 * saved, any captured exception is rethrown, or non-empty results are shown.
 */
package com.priretec.courier.action.rule;

import com.priretec.courier.action.handlers.RuleAction;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.rule.RuleTitle;
import com.priretec.courier.rule.RuleType;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IPIRunnable;
import com.priretec.ui.waitpls.IProgressIndicator;
import com.priretec.ui.waitpls.ProgressDialog;
import com.priretec.util.Msg;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RuleDocInvoker
	extends RuleInvoker
{
  /**
   * Both keys are read through getProperty, which falls back to Russian defaults when they are
   * unset.
   */
  public static String PROPERTY_PROCESS_TITLE = "ProcessTitle";
  public static String PROPERTY_PROCESS_LABEL = "ProcessText";
  
  public RuleDocInvoker()
  {
  }

  public RuleDocInvoker( IActionAccess acc, IProgressIndicator pi )
  {
    super( acc, pi );
  }
    
  static Class ruleDocClass;
   
  protected IRule createRule( RuleType rt )
    throws Exception
  {
    // The RuleDoc class is loaded on the first createRule and cached in a static field shared by
    // all instances.
    Class c = ruleDocClass;
    if( c == null ){
      try {
        c = Class.forName("com.priretec.courier.action.rule.RuleDoc");
      }
      catch( ClassNotFoundException x ){
        // A missing class becomes an Error, which catch blocks for Exception do not catch.
        throw new NoClassDefFoundError( x.getMessage() );
      }
      ruleDocClass = c;
    }
    return( rt.makeHandler( c ) );
  }
  
  public void invoke( IRule rule, List docList ) 
    throws Exception
  {
    if( rule == null )
      return;
    initRuleHandler( rule );
    IActionAccess acc = getActionAccess();
    boolean isMultiDocActionAccess = (acc instanceof IMultiDocActionAccess);
    // Without a UI parent there is no dialog, so the inherited invoke handles the rule.
    if( acc == null || acc.getParentComponent() == null )
      super.invoke( rule, docList );
    else {
      String title = (String)getProperty( PROPERTY_PROCESS_TITLE, "Обработка документов" );
      String text = (String)getProperty( PROPERTY_PROCESS_LABEL, "Процесс:");
      Window owner = UITools.getComponentOwner( acc.getParentComponent() );
      // Any owner that is not a Frame is cast to Dialog.
      ProgressDialog wp = (owner instanceof Frame) ? new ProgressDialog( (Frame)owner, title, text ) :
                                                     new ProgressDialog( (Dialog)owner, title, text );

      // Restore and save use the same key in the caller's state holder, so dialog state carries
      // over between invocations.
      wp.restoreState( acc.getStateHolder(), "RuleDocInvoker.ProgressDialog" );
      wp.setProcessedInfo( rule.getName() );
			// The rule keeps the caller's state holder but gets the progress dialog as its parent
			// component; this access is not reset afterwards.
			InvokerActionAccess invokerActionAccess = new InvokerActionAccess( getActionAccess() );
			invokerActionAccess.setParentComponent( wp );
			rule.setActionAccess( invokerActionAccess);
      Worker wrk = new Worker( rule, docList );
      // Worker catches rule exceptions itself, so a rule failure surfaces only after
      // endPackedAction and saveState have run.
      if( isMultiDocActionAccess ){
        ((IMultiDocActionAccess)acc).beginPackedAction();
        wp.runWork( wrk );
        ((IMultiDocActionAccess)acc).endPackedAction();
      }
      else
        wp.runWork( wrk );
      wp.saveState( acc.getStateHolder(), "RuleDocInvoker.ProgressDialog" );
      if( wrk.fail != null )
        throw wrk.fail;
      if( isShowMessage() && wrk.results != null && wrk.results.size() > 0 )
        showMessageDialog( rule, wrk.results );
    }
  }
  
  public ActionList getActionList( IMultiDocActionAccess acc, List docList )
    throws Exception
  {
    ActionList actList = new ActionList();
    // setDocs runs before the empty check, so a null or empty list still replaces the stored
    // documents and yields an empty ActionList.
    setDocs( docList );
		if ((docList == null) || docList.isEmpty())
		{
			return actList;
		}

    List ruleTitles = getRuleTitles();     
    for( Iterator it = ruleTitles.iterator(); it.hasNext(); ){
      RuleTitle rt = (RuleTitle)it.next();
      // Each RuleAction shares this invoker and the given access.
      actList.addAction( new RuleAction( acc, this, rt ) );
    }    
    return actList;
  }  
  
  static class Worker  
    implements IPIRunnable
  {
    Worker( IRule rule, List docList )
    {
      this.rule = rule;
      this.docList = docList;
    }
    
    public void run( IProgressIndicator pi )
    {
      try 
      {
        rule.setProgressIndicator( pi );
        results = rule.execute( docList );
      }
      catch( Exception x ){
        // The exception is kept for invoke to rethrow; results stays null on failure.
        fail = x;
        Msg.logStackTrace( x );
      }      
    }

    IRule rule;
    List docList;  // <Doc>
    List results;
    Exception fail;
  }

	/**
	 * Captures the parent component and whatever getStateHolder returns when it is constructed;
	 * only the component can be changed afterwards.
	 */
	static class InvokerActionAccess
		implements IActionAccess
	{
		InvokerActionAccess( IActionAccess acc )
		{
			component = acc.getParentComponent();
			properties = acc.getStateHolder();
		}

		void setParentComponent( java.awt.Component component )
		{
			this.component = component;
		}

		Component component;
		Properties properties;

		public java.awt.Component getParentComponent()
		{
			return (component);
		}

		public java.util.Properties getStateHolder()
		{
			return (properties);
		}
	}
}
