/*
 * The three states a requested permission can be in.
 */
package com.rendanex.utils.permission;

/**
 * Where a permission stands: granted, still askable (or not asked yet), or denied for good.
 */
public enum State {
    GRANTED,
    ASK_OR_DENY,
    DENY_NEVER_ASK
}
