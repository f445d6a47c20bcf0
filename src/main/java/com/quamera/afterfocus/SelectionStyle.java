/*
 * Two selection styles, Classic and SelectionOnly, with no behavior of their own.
 */
package com.quamera.afterfocus;

enum SelectionStyle {
    Classic,
    SelectionOnly
}
