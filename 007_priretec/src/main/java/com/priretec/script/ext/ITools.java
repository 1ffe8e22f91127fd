/*
 * Contract for a runnable tool that also supplies its display text.
 */
package com.priretec.script.ext;

public interface ITools
{
  void execute()
    throws ToolsException;
  
  String toString();
}
