/*
 * System column names; config entries select them by exact constant name.
 */
package com.priretec.courier.view.docview.ditable.column;

public enum SystemDocTableColumns {
    AttachState,
    SignState,
    CheckState,
    PrintState,
    ExportState,
    ImportState,
    LockState
}
