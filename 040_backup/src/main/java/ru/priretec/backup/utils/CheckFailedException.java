/*
 * Checked exception that carries only a message about a failed check.
 */
package ru.priretec.backup.utils;

public class CheckFailedException extends Exception
{
  public CheckFailedException(String message) {
    super(message);
  }
}
