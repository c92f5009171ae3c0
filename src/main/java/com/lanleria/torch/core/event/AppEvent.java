/*
 * Lists the kinds of app-wide events that travel as a serializable extra in broadcast intents, and
 * lets code tell the command-error event apart from all others.
 */
package com.lanleria.torch.core.event;

public enum AppEvent {
    ECommandError,
    ECommandExecuted,
    EConversationJoined,
    EConversationLeft,
    EConversationUpdated,
    EConversationCreated,
    EConversationMigrated,
    EConversationParticipantsUpdated,
    EFriendBlockStatusChanged,
    EFavouriteUpdated,
    ERecommendedFriendAccepted,
    ERecommendedFriendIgnored,
    EServerErrorEncountered,
    EFriendsUpdatedSolsavia,
    EFriendsUpdatedAndroid,
    ERecommendedFriendUpdated,
    ERecommendedFriendCountAvailable,
    EProfilePhotoUpdated,
    EProfileUpdated,
    ECheckBlockedContact,
    EServiceCreated,
    EUserVerified,
    EEncodedServerKeyReceived,
    EUserRegistrationReset,
    ESmsTokenReceived,
    EVerifyingMsisdn,
    EVerifyingSmsToken,
    ERegistrationSucceeded,
    EDecryptionMechanismUnavailable,
    EGcmRegistrationIdUpdate,
    EInviteFriendSent;

    /**
     * Observers use this to deliver ECommandError only to the observer holding the failed command,
     * while events not marked internal reach every observer.
     */
    public boolean isCommandError() {
        return this == ECommandError;
    }
}
