package com.contrarywind.listener;

/**
 * Stand-in for the wheelview library's listener: told the index a wheel comes to rest on.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
