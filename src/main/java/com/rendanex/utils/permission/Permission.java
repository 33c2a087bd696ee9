/*
 * Binds a permission name to its state and the context needed to look up its group.
 */
package com.rendanex.utils.permission;

import android.content.Context;

/**
 * One requested permission and its current state.
 */
public class Permission {
    private Context context;
    private String name;
    private State state;

    public Permission(Context context, String name, State state) {
        this.context = context;
        this.name = name;
        this.state = state;
    }

    public State getState() {
        return state;
    }

    /**
     * Mutable, so the state can be updated after a request returns.
     */
    public void setState(State state) {
        this.state = state;
    }

    /**
     * The group is not stored; it is looked up through PermissionUtil on every call.
     */
    public String getGroup() {
        return PermissionUtil.getGroup(context, name);
    }
}
