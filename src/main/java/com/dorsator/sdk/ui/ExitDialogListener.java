/*
 * Adds nothing to GbDialogListener; its type selects ExitDialog's button-setter overloads.
 */
package com.dorsator.sdk.ui;

public interface ExitDialogListener extends GbDialogListener{
}
