/*
 * Immutable sender record: four strings fixed by the constructor in the order systemName,
 * senderSystemName, type, systemType. Because all four are strings, swapped arguments still
 * compile, so every call site must keep that order.
 */
package com.priretec.courier.format.legacy.format190R;

/**
 * Отправитель пакета: код, код спецоператора связи, тип субъекта и тип системы.
 */
public class MNSSender {
   private String systemName;
   private String senderSystemName;
   private String type;
   private String systemType;

   public MNSSender(String aSystemName, String aSenderSystemName, String aType, String aSystemType) {
      systemName = aSystemName;
      senderSystemName = aSenderSystemName;
      type = aType;
      systemType = aSystemType;
   }

   public String getSystemName() {
      return systemName;
   }

   public String getSenderSystemName() {
      return senderSystemName;
   }

   public String getType() {
      return type;
   }

   public String getSystemType() {
      return systemType;
   }
}
