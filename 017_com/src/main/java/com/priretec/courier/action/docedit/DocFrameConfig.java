package com.priretec.courier.action.docedit;

import com.priretec.courier.doc.DocType;

import java.util.HashMap;

/**
 * This singlton holds DocFrameConfig. It holds the flags in show documents
 * as dialogs or frames also.
 */
public class DocFrameConfig {
  /** тип окна представления документа фрейм */
  public static final String FRAME = "Frame";

  /** тип окна представления документа диалог */
  public static final String DIALOG = "Dialog";

  /**
   * Used for every doc type that was never registered.
   */
  public static final String DEFAULT_FRAME_TYPE = FRAME;

  /** единственный экземпляр этого класса */
  private static DocFrameConfig instance;

  /**
   * Keys are doc type IDs in upper case, so registration and lookup ignore case.
   */
  private HashMap registeredDocTypes  = new HashMap();

  /** предоставляет доступ к единственному экземпляру класса */
  public static DocFrameConfig getInstance() {
    if (instance == null) {
        instance = new DocFrameConfig();
      }
    return instance;
  }

  /**
   * Creates a new clean instance of DocFrameConfig.
   */
  static DocFrameConfig getNewCleanInstance() {
    // Returns a separate instance that is not stored as the shared one, so it starts empty.
    return new DocFrameConfig();
  }

  /** закрытый конструктор, экземпляр создается только внутри класса */
  private DocFrameConfig() {
  }

  /** возвращает тип окна представления документа */
  public String getFrameType(String docTypeID)
  {
    assert registeredDocTypes != null;

    // A null ID throws NullPointerException here.
    String typeInUpperCase = docTypeID.toUpperCase();
    String result = (String)registeredDocTypes.get(typeInUpperCase);
    if (result == null) {
      result = DEFAULT_FRAME_TYPE;
    }

    return result;
  }

  /** возвращает тип окна представления документа */
  public String getFrameType(DocType docType)
  {
    String docTypeID = docType.getID();
    String typeInUpperCase = docTypeID.toUpperCase();
    return getFrameType(typeInUpperCase);
  }

  /** регистрация заданного типа окна для указанного типа документа */
  public void registerDocType(String docTypeID, String frameType)
  {
    assert registeredDocTypes != null;
    assert docTypeID != null;
    // These checks run only with assertions enabled. Registering the same ID again replaces the
    // earlier frame type.
    assert DIALOG.equals(frameType) || FRAME.equals(frameType);

    String typeInUpperCase = docTypeID.toUpperCase();
    registeredDocTypes.put(typeInUpperCase, frameType);
  }
}
