/*
 * Describes SignKey for bean-driven tables and editors, reusing the shared key descriptors and
 * replacing only property index 1 with a sign-algorithm description and SignAlgorithmEditor.
 */
package com.priretec.courier.doc.sign;

import com.priretec.courier.crypto.AbstractKeyBeanInfo;

public class SignKeyBeanInfo extends AbstractKeyBeanInfo
{
 private static final Class beanClass = SignKey.class;

 public Class getBeanClass()
 {
  return beanClass;
 }

 public String displayName()
 {
  return "Ключ подписи";
 }

 public String listDisplayName()
 {
  return "Ключи подписи";
 }

 protected String getShortDescription(int index)
 {
  if(index == 1)
   return "Алгоритм подписи";
  return super.getShortDescription(index);
 }

 protected Class getEditorClass(int index)
 {
  if(index == 1)
   return SignAlgorithmEditor.class;
  return super.getEditorClass(index);
 }
}
