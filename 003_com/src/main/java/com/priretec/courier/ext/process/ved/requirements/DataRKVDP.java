package com.priretec.courier.ext.process.ved.requirements;

/**
 * Fixed names of the document type, tables, link type, header fields and table columns for the
 * RKVDP variant of requirements. The header field names and link type are the same as the OKDP
 * variant, while the table and column names carry an RKVDP suffix. getSorter lazily creates one
 * SorterRKVDP and keeps it for this instance.
 */
class DataRKVDP implements Requirements
{

   private String NewDocType = "REQVEDRKVDP";
   private String TableNewDoc = "ReqVedRKVDP";
   private String LinkType = "Requirement";
   private String FieldSum = "FieldSum";
   /**
    * Qualified with the new document's table name, unlike the bare column names below.
    */
   private String ColumnSum = "ReqVedRKVDP.T_Limit_RKVDP";
   private String FieldClientCode = "ClientCode";
   private String FieldClientName = "Client";
   private String FieldReceiverCode = "ReceiverCode";
   private String FieldReceiverName = "Receiver";
   /**
    * Source table whose columns are the T_..._RKVDP names that follow.
    */
   private String TableReadDoc = "ReqListRKVDP";
   private String ColumnClientCode = "T_ClCode_RKVDP";
   private String ColumnClientName = "T_Cl_RKVDP";
   private String ColumnReceiverCode = "T_RecCode_RKVDP";
   private String ColumnReceiverName = "T_Rec_RKVDP";
   private String ColumnRowNumber = "T_RawNumber_RKVDP";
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
    * Created on first call; RequirementsFactory configures its document type immediately after
    * construction.
    */
   public Sorter getSorter()
   {
      if (sorter == null)
         sorter = new SorterRKVDP();
      return sorter;
   }

}
