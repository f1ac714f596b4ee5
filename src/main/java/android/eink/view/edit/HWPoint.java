/*
 * An empty HandPoint subtype; its implicit constructor calls HandPoint's, which throws.
 */
package android.eink.view.edit;

import android.eink.view.HandPoint;

public class HWPoint extends HandPoint{}
