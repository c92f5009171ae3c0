package com.lanleria.torch;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.lanleria.torch.api.IdentificationCode;
import com.lanleria.torch.api.IdentificationCodeUtils;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookRequest;
import com.pritanix.messenger.model.impl.addressbook.ImportAddressBookResponse;
import com.pritanix.messenger.model.impl.addressbook.friend.SparseUser;
import com.pritanix.messenger.model.impl.event.GetPendingEventRequest;
import com.pritanix.messenger.model.impl.event.GetPendingEventResponse;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaDownloadResponse;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadRequest;
import com.pritanix.messenger.model.impl.media.RequestMediaUploadResponse;
import com.pritanix.messenger.model.impl.message.ClientSendMessage;
import com.pritanix.messenger.model.impl.message.Media;
import com.pritanix.messenger.model.impl.message.send.SendMessageRequest;
import com.pritanix.messenger.model.impl.message.send.SendMessageResponse;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationRequest;
import com.pritanix.messenger.model.impl.register.ConfirmRegistrationResponse;
import com.pritanix.messenger.model.impl.register.RegisterUserRequest;
import com.pritanix.messenger.model.impl.register.RegisterUserResponse;
import com.pritanix.messenger.model.impl.user.GetUserRequest;
import com.pritanix.messenger.model.impl.user.GetUserResponse;
import com.pritanix.messenger.model.impl.user.UpdateUserRequest;
import com.pritanix.messenger.model.impl.user.UpdateUserResponse;
import com.pritanix.messenger.model.media.IMediaUpload;
import com.pritanix.messenger.model.user.IClientUser;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import stub.myriad.MyriadBackend;

/**
 * A second phone, for tests where two users talk: it speaks to the Myriad stand-in as MyriadApi
 * does (POST JSON through the messenger models, TOKEN and PIN once registered) and registers with
 * the code the stand-in texted, encoding its number with IdentificationCodeUtils.
 */
final class OtherPhone {

    /**
     * Request beans with no serializable properties are written as {} instead of throwing, and
     * reply fields that the models lack are skipped rather than failing the read.
     */
    private final ObjectMapper mapper = new ObjectMapper()
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /**
     * Null until register confirms; post checks it to decide whether to send TOKEN and PIN, so the
     * first two register calls go out without them.
     */
    private String token;
    private String pin;
    /**
     * Package-visible so tests can read the backend's id for this user once register has run.
     */
    String userId;

    /**
     * Order matters: registerUser yields the encoded key that, with the code and the number, makes
     * the encoded msisdn for confirmation. The code is read from the backend right after the first
     * call, so the backend must have recorded it by the time its reply came back. Returns this so
     * a test can write new OtherPhone().register(...).
     */
    OtherPhone register(MyriadBackend backend, String msisdn) throws IOException {
        RegisterUserRequest register = new RegisterUserRequest();
        register.setMsisdn(msisdn);
        String encodedKey = post("/register/registerUser", register, RegisterUserResponse.class).getEncodedKey();
        IdentificationCode code = IdentificationCode.from(backend.textedCode(msisdn));

        ConfirmRegistrationRequest confirm = new ConfirmRegistrationRequest();
        confirm.setMsisdn(msisdn);
        confirm.setEncodedMsisdn(IdentificationCodeUtils.getEncodedMsisdn(encodedKey, code, msisdn));
        token = post("/register/confirmRegistration", confirm, ConfirmRegistrationResponse.class).getRegistrationToken();
        // The PIN header is the code's string form, the same code that encoded the number above.
        pin = code.toString();

        GetUserRequest me = new GetUserRequest();
        me.setUserId(msisdn);
        // Looked up by the number, since the id is not known yet; this is the first call sent with
        // TOKEN and PIN.
        userId = post("/user/get", me, GetUserResponse.class).getUser().getId();
        return this;
    }

    /**
     * Returns the whole reply, leaving the test to read the events the backend holds for this
     * user.
     */
    GetPendingEventResponse pending() throws IOException {
        return post("/event/getPending", new GetPendingEventRequest(), GetPendingEventResponse.class);
    }

    /**
     * Returns the id the backend gives the message.
     */
    String send(String conversationId, String text) throws IOException {
        ClientSendMessage message = new ClientSendMessage(text);
        message.setConversationId(conversationId);
        SendMessageRequest request = new SendMessageRequest();
        request.setMessage(message);
        return post("/message/send", request, SendMessageResponse.class).getMessageId();
    }

    /** Imports these contacts (name, number, ...) from this phone's address book, as the app uploads them. */
    OtherPhone addressBook(String... namesAndNumbers) throws IOException {
        List<SparseUser> entries = new ArrayList<>();
        // The varargs are read as pairs, number after name, and an odd count throws
        // ArrayIndexOutOfBoundsException on the last name. Each SparseUser takes the number first
        // and the name second, e.g. ("Ann", "+447700901401") gives SparseUser("+447700901401",
        // "Ann", false).
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            entries.add(new SparseUser(namesAndNumbers[i + 1], namesAndNumbers[i], false));
        }
        ImportAddressBookRequest request = new ImportAddressBookRequest();
        request.setAddressBookEntries(entries);
        // The reply is read only so that an error status surfaces as an IOException; its content
        // is not used.
        post("/user/import/addressbook", request, ImportAddressBookResponse.class);
        return this;
    }

    /** A user, named by id or number, as the stand-in hands them out. */
    IClientUser user(String idOrNumber) throws IOException {
        // Sent with this phone's TOKEN and PIN, so it needs register first; a test can poll it to
        // see what another user sees of someone.
        GetUserRequest request = new GetUserRequest();
        request.setUserId(idOrNumber);
        return post("/user/get", request, GetUserResponse.class).getUser();
    }

    private <B> B post(String path, Object request, Class<B> responseClass) throws IOException {
        // Host and port are fixed, so the backend must have been started on 8086, as the tests do.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:8086" + path).openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "application/json");
        // Before registration no credentials exist; afterwards both headers go on every call.
        if (token != null) {
            connection.setRequestProperty("TOKEN", token);
            connection.setRequestProperty("PIN", pin);
        }
        // Writing the body sends the request. getInputStream then waits for the reply and throws
        // an IOException on an error status, so a failed call ends the test instead of yielding
        // null.
        mapper.writeValue(connection.getOutputStream(), request);
        return mapper.readValue(connection.getInputStream(), responseClass);
    }

    /** Sets the name that others see, as the profile screen does. */
    OtherPhone named(String name) throws IOException {
        UpdateUserRequest update = new UpdateUserRequest();
        update.setDisplayName(name);
        post("/user/update", update, UpdateUserResponse.class);
        return this;
    }

    /** Sends a photo as the app does: an upload URL from /media/request, the file PUT there, then the message with its media id. */
    String sendPhoto(String conversationId, byte[] jpeg) throws IOException {
        RequestMediaUploadRequest request = new RequestMediaUploadRequest();
        request.setMimeType("image/jpeg");
        // The upload carries both the URL to PUT the file to and the media id the message will
        // cite.
        IMediaUpload upload = post("/media/request", request, RequestMediaUploadResponse.class).getMediaUpload();
        HttpURLConnection put = (HttpURLConnection) new URL(upload.getUrl()).openConnection();
        put.setDoOutput(true);
        put.setRequestMethod("PUT");
        // No TOKEN or PIN goes with the PUT; the URL from /media/request is used as it stands.
        put.getOutputStream().write(jpeg);
        // getResponseCode makes the connection send the body and wait for the reply, so the file
        // is stored before the message citing it goes out; the code itself is ignored.
        put.getResponseCode();
        Media media = new Media();
        media.setMediaId(upload.getId());
        media.setMimeType("image/jpeg");
        // Unlike send, this message carries no text, only the media.
        ClientSendMessage message = new ClientSendMessage();
        message.setConversationId(conversationId);
        message.setMedia(media);
        SendMessageRequest send = new SendMessageRequest();
        send.setMessage(message);
        return post("/message/send", send, SendMessageResponse.class).getMessageId();
    }

    /** Downloads a photo sent to this user as the app does (its URL from /media/get/downloadurl, then a GET): its size. */
    int photoSize(String mediaId) throws IOException {
        RequestMediaDownloadRequest request = new RequestMediaDownloadRequest();
        request.setMediaId(mediaId);
        // The download URL is fetched with credentials, but the GET below sends none.
        String url = post("/media/get/downloadurl", request, RequestMediaDownloadResponse.class).getMediaURL();
        HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
        // A status other than 200 gives 0, and a reply without Content-Length gives -1. The body
        // is never read, so the size is the header's, e.g. 2048 for a 2048-byte JPEG served with
        // its length.
        return get.getResponseCode() == 200 ? get.getContentLength() : 0;
    }
}
