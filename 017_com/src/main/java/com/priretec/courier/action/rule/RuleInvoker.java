/*
 * Base invoker that applies the given action access and progress indicator through inherited
 * setters. It creates rules by passing the Rule class to the rule type's makeHandler, and that
 * class is looked up once and cached statically.
 */
package com.priretec.courier.action.rule;

import com.priretec.courier.rule.Invoker;
import com.priretec.courier.rule.RuleType;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.waitpls.IProgressIndicator;

public class RuleInvoker
  extends Invoker

{
  public RuleInvoker()
  {
  }
  
  public RuleInvoker( IActionAccess acc, IProgressIndicator pi )
  {
    super();
    setActionAccess( acc );
    setProgressIndicator( pi );
  }
    
  static Class ruleClass;
   
  protected IRule createRule( RuleType rt )
    throws Exception
  {
    return( rt.makeHandler( (ruleClass == null) ? (ruleClass = classForName("com.priretec.courier.action.rule.Rule")) : ruleClass));
  }
 
  static Class classForName( String name )
  {
    try { 
      return( Class.forName( name ) );
    }
    catch( ClassNotFoundException x ){
      // The ClassNotFoundException is kept as the cause of an unchecked NoClassDefFoundError.
      throw (NoClassDefFoundError)new NoClassDefFoundError().initCause( x );
    } 
  }   
}
