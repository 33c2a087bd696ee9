/*
 * Result hook for UserAvatar.
 */
package com.rendanex.utils.photo;

/**
 * Result of UserAvatar: the saved image's path, or why it failed.
 */
public interface Callback {
    void onSuccess(String filePath);

    void onFailure(String err);
}
