/*
 * One-method callback carrying the blocked Contact whose unblock action was tapped.
 */
package com.lanleria.torch.ui.listener;

import com.lanleria.torch.data.app.Contact;

/**
 * Told when the user taps unblock on a blocked contact.
 */
public interface OnUnblockContactListener {

    void onUnblockContact(Contact contact);
}
