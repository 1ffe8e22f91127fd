package com.priretec.courier.doc.contents;

public class Content {
  public Content(String name) {
  }
}
