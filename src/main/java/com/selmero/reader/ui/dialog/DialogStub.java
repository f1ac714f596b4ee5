/*
 * Declares an empty final class with no fields or methods.
 */
package com.selmero.reader.ui.dialog;

public final class DialogStub {
}
