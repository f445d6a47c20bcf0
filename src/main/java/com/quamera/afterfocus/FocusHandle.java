/*
 * Identifies which of the three overlay lines a touch is dragging, or None when no line is being
 * dragged.
 */
package com.quamera.afterfocus;

public enum FocusHandle {
    None,
    FocusTopOrLeftEndLine,
    FocusLine,
    FocusBottomOrRightEndLine
}
