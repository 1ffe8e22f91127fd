package com.priretec.courier.ext.process.ved.requirements;

/**
 * Fixed names of the document type, tables, link type, header fields and table columns for the
 * OKDP variant of requirements. Every getter returns one of these constants. getSorter creates a
 * single SorterOKDP on first use and reuses it for this instance.
 */
class DataOKDP implements Requirements
{

   private String NewDocType = "REQUIREMENTSVED";
   private String TableNewDoc = "ReqListAll";
   private String LinkType = "Requirement";
   private String FieldSum = "FieldSum";
   /**
    * Unlike the other column names, this one is qualified with its table name.
    */
   private String ColumnSum = "ReqListAll.T_Limits";
   private String FieldClientCode = "ClientCode";
   private String FieldClientName = "Client";
   private String FieldReceiverCode = "ReceiverCode";
   private String FieldReceiverName = "Receiver";
   /**
    * Table read from source documents; its columns are the bare T_ names below.
    */
   private String TableReadDoc = "ReqList";
   private String ColumnClientCode = "T_ClientCode";
   private String ColumnClientName = "T_Client";
   private String ColumnReceiverCode = "T_ReceiverCode";
   private String ColumnReceiverName = "T_Receiver";
   private String ColumnRowNumber = "T_RawNumber";
   private Sorter sorter;

   public String getNewDocType()
   {
      return NewDocType;
   }

   public String getTableNewDoc()
   {
      return TableNewDoc;
   }

   public String getLinkType()
   {
      return LinkType;
   }

   public String getFieldSum()
   {
      return FieldSum;
   }

   public String getColumnSum()
   {
      return ColumnSum;
   }

   public String getFieldClientCode()
   {
      return FieldClientCode;
   }

   public String getFieldClientName()
   {
      return FieldClientName;
   }

   public String getFieldReceiverCode()
   {
      return FieldReceiverCode;
   }

   public String getFieldReceiverName()
   {
      return FieldReceiverName;
   }

   public String getTableReadDoc()
   {
      return TableReadDoc;
   }

   public String getColumnClientCode()
   {
      return ColumnClientCode;
   }

   public String getColumnClientName()
   {
      return ColumnClientName;
   }

   public String getColumnReceiverCode()
   {
      return ColumnReceiverCode;
   }

   public String getColumnReceiverName()
   {
      return ColumnReceiverName;
   }

   public String getColumnRowNumber()
   {
      return ColumnRowNumber;
   }

   /**
    * Lazily created. RequirementsFactory sets the document type on it right after this instance is
    * built, so later callers get the configured sorter.
    */
   public Sorter getSorter()
   {
      if (sorter == null)
         sorter = new SorterOKDP();
      return sorter;
   }

}
