package com.quamera.afterfocus;

/**
 * Receives the edit method chosen in the edit method dialog.
 */
public interface OnMethodSelectedListener {

    /**
     * method is "smart", "manual" or "ai", as set by EditMethodDialogFragment.
     */
    public void onMethodSelected(String method);
}
