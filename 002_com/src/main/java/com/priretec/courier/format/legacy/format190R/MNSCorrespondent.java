/*
 * Immutable pair of values fixed by the constructor; since there are no setters, a new object is
 * needed to change the receiver.
 */
package com.priretec.courier.format.legacy.format190R;

/**
 * Получатель пакета: код и тип субъекта.
 */
public class MNSCorrespondent {
   private String systemName;
   private String type;

   public MNSCorrespondent(String aSystemName, String aType) {
      systemName = aSystemName;
      type = aType;
   }

   public String getSystemName() {
      return systemName;
   }

   public String getType() {
      return type;
   }
}
