/*
 * Declares an empty final class with no members.
 */
package com.selmero.reader.ui.titlebar;

public final class StatusBarConstants {
}
