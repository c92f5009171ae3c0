/*
 * Enum of API error constants, each pairing a numeric code with a description; callers read them
 * through getCode and getDescription, and toString joins the two as "code: description", for
 * example "103: User not found". Codes are grouped in ranges by area: general 100-199, messaging
 * and conversation 200-299, events 300-399, user data and media 400-499, registration 501-599,
 * chat interface 601-699, and send message 901-999.
 */
package com.pritanix.messenger.model.impl.response.error;

/**
 * Error codes for the Chat API.
 * 
 * 100-199 : General errors 200-299 : Messaging errors 300-399 : Event errors 400-499 : Directory
 * errors 501-599 : Cell phone registration errors 601-699 : Chat interface errors 901-999 : Send
 * message errors
 */
public enum MessengerErrorCodes {

    // 100-199 : General errors 
    JSON_SERIALIZATION_ERROR                        (100, "Serialization error"),
    /**
     * Codes 101 to 103 cover a user id or MSISDN that is invalid or that matches no user.
     */
    INVALID_USER_ID                                 (101, "User not authenticated"),
    INVALID_MSISDN                                  (102, "Invalid MSISDN"),
    USER_NOT_FOUND                                  (103, "User not found"),

    /**
     * Codes 150 and 151 report request payload validation: a supplied value that failed its
     * checks, versus a required element that is absent.
     */
    REQUEST_ELEMENT_BADLY_FORMED                    (150, "A supplied value in the REST payload failed validation"),
    REQUEST_ELEMENT_NOT_FOUND                       (151, "A required element not found in the request"),

    /**
     * Codes 152 through 175 run without gaps and cover failures of friend, address book, user,
     * group and cipher operations.
     */
    ADD_UNREGISTERED_FRIENDS_FAILURE                (152, "Add unregistered Friends failed"),
    GET_RECOMMENDED_FRIENDS_FAILURE                 (153, "Get recommended Friends failed"),
    ADD_ENTRY_ADDRESS_BOOK_FAILURE                  (154, "Add entry to address book failed"),
    ADD_ENTRIES_ADDRESS_BOOK_FAILURE                (155, "Add entries to address book failed"),
    CREATE_USER_FAILURE                             (156, "Create User failed"),
    GET_ADDRESS_BOOK_FAILURE                        (157, "Get address book failed"),
    GET_USER_FAILURE                                (158, "Get user failed"),
    GET_ADDRESS_BOOK_FRIEND_FAILURE                 (159, "Get address book find Friend failed"),

    CREATE_GROUP_FAILURE                            (160, "Create group failed"),
    DELETE_GROUP_FAILURE                            (161, "Delete group failed"),
    GET_USER_GROUPS_FAILURE                         (162, "Get user groups failed"),
    UPDATE_ENTRY_ADDRESS_BOOK_FAILURE               (163, "Update friend entry in address book failed"),
    DELETE_ENTRY_ADDRESS_BOOK_FAILURE               (164, "Delete friend entry in address book failed"),
    DELETE_USER_FAILURE                             (165, "Delete User failed"),
    UPDATE_USER_FAILURE                             (166, "Update User failed"),
    DELETE_RECOMMENDED_FRIENDS_FAILURE              (167, "Delete recommended Friends failed"),

    /**
     * 168 and 169 are validation outcomes for address book additions: adding oneself, and adding
     * an entry that already exists.
     */
    ADD_SELF_TO_ADDRESS_BOOK_INVALID                (168, "Add self to address book invalid"),
    ADD_DUPLICATE_ENTRY_ADDRESS_BOOK_FAILURE        (169, "Add duplicate entry to address book failed"),
    GET_USERS_FAILURE                               (170, "Get Users failed"),

    UPDATE_GROUP_FAILURE                            (171, "Update group failed"),
    NO_SUCH_GROUP_FAILURE                           (172, "No such group"),

    UPDATE_USER_AVATAR_FAILURE                      (173, "Update User's avatar failed"),

    /**
     * 174 and 175 report failures to encode an MSISDN and to decode a user id token.
     */
    CIPHER_ENCODE_FAILURE                           (174, "Encoded MSISDN failed"),
    CIPHER_DECODE_FAILURE                           (175, "Decode UserId token failed"),

    /**
     * Blocking operations jump to 190-192, so 176 to 189 are unassigned.
     */
    BLOCK_USER_FAILURE                              (190, "Block User failed"),
    UNBLOCK_USER_FAILURE                            (191, "UnBlock User failed"),
    GET_BLOCKED_USERS_FAILURE                       (192, "Get blocked Users failed"),

    /**
     * Messaging codes start at 201; 205 rejects a message whose recipient is its own sender.
     */
    MESSAGE_DELIVERY_FAILURE                        (201, "Message delivery failed"),
    EVENT_PUBLISH_EVENT_FAILURE                     (202, "Event publishing failed"),
    MESSAGE_CONVERSION_FAILURE                      (203, "Message conversion failed"),
    MESSAGE_PUBLISH_FAILURE                         (204, "Message publishing failed"),
    MESSAGE_SEND_TO_SELF_FAILURE                    (205, "Cannot send Message to sender"),

    /**
     * Conversation failures use 251 to 260, the upper half of the 200-299 messaging range.
     */
    GET_CONVERSATION_FAILURE                        (251, "Get Conversation failed"),
    UPDATE_CONVERSATION_FAILURE                     (252, "Update Conversation failed"),
    ESTABLISH_CONVERSATION_FAILURE                  (253, "Establish Conversation failed"),
    CREATE_CONVERSATION_FAILURE                     (254, "Create Conversation failed"),
    COUNT_UNREAD_MESSAGES_FAILURE                   (255, "Count Conversation unread messages failed"),
    GET_CONVERSATION_MESSAGES_FAILURE               (256, "Get Conversation messages failed"),
    UPDATE_DELIVERY_STATUS_FAILURE                  (257, "Update Conversation message delivery status failed"),
    GET_CONVERSATIONS_FAILURE                       (258, "Get Conversations failed"),
    ADD_USERS_TO_CONVERSATION_FAILURE               (259, "Add users to conversation failed"),
    REMOVE_USERS_FROM_CONVERSATION_FAILURE          (260, "Remove users from conversation failed"),

    /**
     * Only 301 and 302 are defined in the 300-399 event range, for the users-added and
     * users-removed events.
     */
    USERS_ADDED_EVENT_FAILURE                       (301, "Users added Event failed"),
    USERS_REMOVED_EVENT_FAILURE                     (302, "Users removed Event failed"),

    /**
     * User public data codes 401 to 404 follow a get, create, update, delete order.
     */
    GET_USER_PUBLIC_DATA_FAILURE                    (401, "Get user public data failed"),
    CREATE_USER_PUBLIC_DATA_FAILURE                 (402, "Create user public data failed"),
    UPDATE_USER_PUBLIC_DATA_FAILURE                 (403, "Update user public data failed"),
    DELETE_USER_PUBLIC_DATA_FAILURE                 (404, "Delete user public data failed"),

    /**
     * Private data has no create or delete codes; 412 separates a missing record from a failed
     * read, which is 410.
     */
    GET_USER_PRIVATE_DATA_FAILURE                   (410, "Get user private data failed"),
    UPDATE_USER_PRIVATE_DATA_FAILURE                (411, "Update user private data failed"),
    USER_PRIVATE_DATA_NOT_FOUND                     (412, "User private data not found"),

    /**
     * Media codes run from 451 to 456, with 453 unassigned.
     */
    REQUEST_MEDIA_UPLOAD_FAILURE                    (451, "Request media upload failed"),
    MEDIA_ID_NULL                                   (452, "Request media id is null"), 
    MEDIA_SET_ACL_FAILURE                           (454, "Media set ACL failed"),
    REQUEST_MEDIA_DOWNLOAD_FAILURE                  (455, "Request media download failed"),
    MEDIA_ACCESS_DENIED                             (456, "Media access denied"),

    // 501-599 : Cell phone registration errors 
    REGISTRATION_FAILURE                            (501, "Registration failure"),
    /**
     * Codes 502 to 505 name specific registration causes, while 501 is the general registration
     * failure.
     */
    INVALID_MSISDN_FORMAT                           (502, "Invalid MSISDN format"),
    TOO_MANY_REGISTRATION_ATTEMPTS                  (503, "Too many registration attempts"),
    WAP_REGISTRATION_FAILURE                        (504, "Incorrect WAP registration parameters"),
    USER_BLOCKED_REGISTERING                        (505, "Registering user is blocked"),

    // 601-699 : Chat interface errors 
    MISSING_REQUEST_PROPERTIES                      (601, "Missing properties in request"),
    /**
     * 602 describes an internal failure fetching carrier properties rather than a problem in the
     * client's request.
     */
    CARRIER_PROPERTY_ERROR                          (602, "Internal error fetching carrier properties"),

    // 901-999 : Send message errors 
    NULL_RECIPIENT_LIST                             (901, "Null recipients"),
    /**
     * 901 to 904 go from the coarsest to the finest recipient problem: a null list, an empty list,
     * an empty element, then an invalid recipient.
     */
    EMPTY_RECIPIENT_LIST                            (902, "Empty recipients list"),
    EMPTY_RECIPIENT_ELEMENT                         (903, "Empty recipient element"),
    INVALID_RECIPIENT                               (904, "Invalid recipient"),

    /**
     * REQUEST_TIMEOUT also uses code 601, which MISSING_REQUEST_PROPERTIES holds, so getCode alone
     * cannot tell the two apart; compare the constants themselves.
     */
    REQUEST_TIMEOUT                                 (601, "Request Timeout"), // TODO verify code & msg
    /**
     * TOO_MANY_CONNECTIONS likewise shares 602 with CARRIER_PROPERTY_ERROR, and both toString
     * results begin with "602: ".
     */
    TOO_MANY_CONNECTIONS                            (602, "User has too many connections"); // TODO verify code & msg

    /**
     * Both fields are final and set once by the constructor, so a constant's code and description
     * never change.
     */
    private final int code;
    private final String description;

    /**
     * Enum constructors are private by language rule, so the explicit modifier changes nothing.
     */
    private MessengerErrorCodes(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        // Joins code and description, e.g. INVALID_MSISDN gives "102: Invalid MSISDN"; use getCode
        // when the number is needed rather than parsing this string.
        return this.code + ": " + this.description;
    }
}
