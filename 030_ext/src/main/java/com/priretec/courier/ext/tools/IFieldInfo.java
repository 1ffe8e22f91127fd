package com.priretec.courier.ext.tools;

/**
 * Kind checks for field descriptors; FieldInfo answers false and true.
 */
public interface IFieldInfo
{
  /**
   * @return true, если это объект класса ContentFieldInfo
   */
  boolean isContentInfo();

  /**
   * @return true, если это объект класса FieldInfo
   */
  boolean isFieldInfo();
}
