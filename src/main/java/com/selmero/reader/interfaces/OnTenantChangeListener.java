/*
 * A callback that receives the newly selected Tenant.
 */
package com.selmero.reader.interfaces;

import com.selmero.reader.dao.bean.Tenant;

/**
 * 租户切换
 */
public interface OnTenantChangeListener {
    void tenant(Tenant tenant);
}
