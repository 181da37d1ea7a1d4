package com.soldevel.network.entity;

import java.util.List;

/**
 * The user's organization overview: the ids of the user's roles.
 */
public class OrganizationResult {
    private List<Long> roleIds;

    public List<Long> getRoleIds() {
        return roleIds;
    }
}
