/*
 * Empty subclass of the androidx DialogFragment; EditMethodDialogFragment extends it.
 */
package com.quamera.afterfocus;

public class BaseDialogFragment extends androidx.fragment.app.DialogFragment
{
}
