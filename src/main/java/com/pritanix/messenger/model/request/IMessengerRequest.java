/*
 * Marker interface with no methods for messenger requests.
 */
package com.pritanix.messenger.model.request;

public interface IMessengerRequest 
{
}
