package com.priretec.courier.doc.contents;

public class ColumnMetaData {
}
