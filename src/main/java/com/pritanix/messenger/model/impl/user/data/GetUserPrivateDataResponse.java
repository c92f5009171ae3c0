/*
 * Response holding one private-data record; the accessors, not the package-private field named
 * user, define its bean property name.
 */
package com.pritanix.messenger.model.impl.user.data;

import com.pritanix.messenger.model.impl.response.MessengerResponse;

public class GetUserPrivateDataResponse extends MessengerResponse {
    UserPrivateData user;

    public UserPrivateData getUserPrivateData() {
        return user;
    }

    public void setUserPrivateData(UserPrivateData user) {
        this.user = user;
    }
}
