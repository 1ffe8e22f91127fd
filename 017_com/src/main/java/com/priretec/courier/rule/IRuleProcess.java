/*
 * Contract for a rule process that is set up from a route script through init.
 */
package com.priretec.courier.rule;

public interface IRuleProcess {

  public void init(RouteScript routeScript) throws Exception;

}
