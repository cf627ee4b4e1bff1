package com.zenvibex.minuum;

/**
 * Dialog delay states
 */
enum DialogState {
    /**
     * Within one ProgressDialogTask run, moves forward NONE, then SHOWN, then CANCELABLE.
     */
    NONE, SHOWN, CANCELABLE
}
