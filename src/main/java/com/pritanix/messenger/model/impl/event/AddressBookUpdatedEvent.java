/*
 * Event with no data of its own whose reference type is FLOPPY instead of the base HARD.
 */
package com.pritanix.messenger.model.impl.event;

public class AddressBookUpdatedEvent extends Event
{
    @Override
    public REFERENCE_TYPE getReferenceType()
    {
        return REFERENCE_TYPE.FLOPPY;
    }
}
