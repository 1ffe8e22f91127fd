/*
 * Defines the history event kinds as shared constant instances, each holding one integer code
 * returned by getID. The codes run from 1 to 41 with no gaps, plus -1 for attribute changes. The
 * constructor is public, so callers can build instances outside the set. Two instances with the
 * same code are still distinct objects, so comparisons that must match by code should use getID
 * rather than the instance.
 */
package com.priretec.courier.process.history;

public class EventTypes implements com.priretec.history.event.EventTypes {

  /**
   * The only negative code in the set; every other constant counts upward from 1.
   */
  public static final EventTypes ChageDocAttribute = new EventTypes(-1);
  public static final EventTypes Createdoc = new EventTypes(1);
  public static final EventTypes Importdoc = new EventTypes(2);
  public static final EventTypes MoveDoc = new EventTypes(3);
  public static final EventTypes ChangeDocState = new EventTypes(4);
  public static final EventTypes CreateDocAttach = new EventTypes(5);
  public static final EventTypes DeleteDocAttach = new EventTypes(6);
  public static final EventTypes CheckDocSign = new EventTypes(7);
  public static final EventTypes AddDocSign = new EventTypes(8);
  public static final EventTypes DeleteDocSign = new EventTypes(9);
  public static final EventTypes EncryptDoc = new EventTypes(10);
  public static final EventTypes DecryptDoc = new EventTypes(11);
  public static final EventTypes ExportDoc = new EventTypes(12);
  public static final EventTypes PrintDoc = new EventTypes(13);
  public static final EventTypes ChangeDocContent = new EventTypes(14);
  public static final EventTypes ChangeDocDestinations = new EventTypes(15);
  public static final EventTypes RenameDoc = new EventTypes(16);
  public static final EventTypes DeleteDoc = new EventTypes(17);
  public static final EventTypes DocOperation = new EventTypes(18);
  public static final EventTypes UserLogon = new EventTypes(19);
  public static final EventTypes UserLogoff = new EventTypes(20);
  public static final EventTypes BadUserLogon = new EventTypes(21);
  public static final EventTypes ProcessDoc = new EventTypes(22);

  /**
   * The sequence continues from 23 without gaps. It covers user account and access changes, then
   * further document actions through 38.
   */
  public static final EventTypes UserPasswordChange = new EventTypes(23);
  public static final EventTypes UserCreated = new EventTypes(24);
  public static final EventTypes UserDeleted = new EventTypes(25);
  public static final EventTypes UserLocked = new EventTypes(26);
  public static final EventTypes UserUnlocked = new EventTypes(27);
  public static final EventTypes UserOrgsAccessChange = new EventTypes(28);
  public static final EventTypes UserSignsAccessChange = new EventTypes(29);
  public static final EventTypes UserGroupFolderAccessChange = new EventTypes(30);
  public static final EventTypes DocRestoreFromBackup = new EventTypes(31);
  public static final EventTypes CopyDoc = new EventTypes(32);
  public static final EventTypes CheckDoc = new EventTypes(33);
  public static final EventTypes OpenOnEditViewDoc = new EventTypes(34);
  public static final EventTypes PreviewOpenDoc = new EventTypes(35);
  public static final EventTypes ChangeKeyInfo = new EventTypes(36);
  public static final EventTypes ArchiveDoc = new EventTypes(37);
  public static final EventTypes SaveDoc = new EventTypes(38);

  /**
   * Dictionary record events take codes 39 to 41, the highest in the set.
   */
  public static final EventTypes AddDictionaryRecord = new EventTypes(39);
  public static final EventTypes DeleteDictionaryRecord = new EventTypes(40);
  public static final EventTypes EditDictionaryRecord = new EventTypes(41);

  /**
   * Fixed at construction and never changed, so a shared constant always reports the same code.
   */
  private final int id;

  /**
   * Nothing checks the code, so a new instance may repeat a constant's code or use one outside the
   * set.
   */
  public EventTypes(int ID) {
    id = ID;
  }

  public int getID() { return id; }
}
