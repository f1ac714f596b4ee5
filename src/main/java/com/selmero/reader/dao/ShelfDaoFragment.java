/*
 * A fragment with no members of its own; everything comes from BaseFragment.
 */
package com.selmero.reader.dao;

import com.selmero.reader.mvp.BaseFragment;

public class ShelfDaoFragment extends BaseFragment {
}
