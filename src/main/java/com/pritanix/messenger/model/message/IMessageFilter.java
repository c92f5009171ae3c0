package com.pritanix.messenger.model.message;

/**
 * Decides per sender whether a message is let through, for example to enforce blocking.
 */
public interface IMessageFilter {
    /**
     * Check if a message from the given user should be allowed.
     * 
     * @param userId The user id to check
     * @return Allow or not
     */
    boolean allow(String userId);
}
