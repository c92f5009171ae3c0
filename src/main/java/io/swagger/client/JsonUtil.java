/*
 * Converts model objects to JSON text and JSON text back to model objects through Gson, using one
 * shared GsonBuilder that is set up once when the class loads. serialize and both deserialize
 * methods get a new Gson from that builder on every call, so a change to the builder reaches every
 * call made after it. The two deserialize methods first map the caller's Class to a reflective
 * Type by comparing its simple name, ignoring case, against a fixed set of model names, then hand
 * that Type to Gson. A name outside the set falls back to Object or to List of Object. The two
 * lookup chains mirror each other, so a new model needs a branch in both.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.swagger.client.model.ACLList;
import io.swagger.client.model.ACLUserList;
import io.swagger.client.model.AccessToken;
import io.swagger.client.model.AddressComponent;
import io.swagger.client.model.AspectRating;
import io.swagger.client.model.BatchFeedResponse;
import io.swagger.client.model.BookmarkInput;
import io.swagger.client.model.Bookmarks;
import io.swagger.client.model.BooleanWrapper;
import io.swagger.client.model.BulkCategoryInput;
import io.swagger.client.model.BulkDomainInviteRequestInput;
import io.swagger.client.model.CampaignPayload;
import io.swagger.client.model.CategoryExistsResponse;
import io.swagger.client.model.CategoryFeedNotification;
import io.swagger.client.model.CategoryImageInput;
import io.swagger.client.model.CategoryInput;
import io.swagger.client.model.CategoryLeaderboard;
import io.swagger.client.model.CategoryListWrapper;
import io.swagger.client.model.CategoryMetadataInput;
import io.swagger.client.model.ChannelConversationWrapper;
import io.swagger.client.model.ChannelInput;
import io.swagger.client.model.ChannelWrapper;
import io.swagger.client.model.ContentFeedNotification;
import io.swagger.client.model.ContentImpressions;
import io.swagger.client.model.CreateUrlAliasRequest;
import io.swagger.client.model.CreateUrlAliasResponse;
import io.swagger.client.model.Datapoint;
import io.swagger.client.model.DefaultCategoryListWrapper;
import io.swagger.client.model.DomainEmailLoginRequestInput;
import io.swagger.client.model.DomainEmailRegistrationRequestInput;
import io.swagger.client.model.DomainInput;
import io.swagger.client.model.DomainInviteRequestInput;
import io.swagger.client.model.DomainInviteVerification;
import io.swagger.client.model.DomainTokenRequestInput;
import io.swagger.client.model.EmailBean;
import io.swagger.client.model.EmailLoginRequestInput;
import io.swagger.client.model.EmailPasswordResetRequestInput;
import io.swagger.client.model.EmailRegistrationRequestInput;
import io.swagger.client.model.EntityIdentifier;
import io.swagger.client.model.EntityIdentifierWrapper;
import io.swagger.client.model.FireOnceCommandInput;
import io.swagger.client.model.FirstUseGeoInput;
import io.swagger.client.model.FirstUseGeoResponse;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IACL;
import io.swagger.client.model.IBookmark;
import io.swagger.client.model.ICampaignContent;
import io.swagger.client.model.ICategory;
import io.swagger.client.model.IChannel;
import io.swagger.client.model.IChannelConversation;
import io.swagger.client.model.IClientAlert;
import io.swagger.client.model.IDefaultCategory;
import io.swagger.client.model.IDirectMessagingUser;
import io.swagger.client.model.IEntitySummary;
import io.swagger.client.model.IFeedBookmark;
import io.swagger.client.model.IFeedContent;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IFeedUserPrivate;
import io.swagger.client.model.IMedia;
import io.swagger.client.model.IMediaUpload;
import io.swagger.client.model.IMention;
import io.swagger.client.model.IScheduledTask;
import io.swagger.client.model.IShareInfo;
import io.swagger.client.model.IStreamDelta;
import io.swagger.client.model.IStreamDeltaEntry;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IURLInfo;
import io.swagger.client.model.IUser;
import io.swagger.client.model.IUserBlock;
import io.swagger.client.model.IUserCategory;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.IUserPrivate;
import io.swagger.client.model.IntegerWrapper;
import io.swagger.client.model.LanguageContainer;
import io.swagger.client.model.ListWrapperIClientAlert;
import io.swagger.client.model.ListWrapperIEntitySummary;
import io.swagger.client.model.ListWrapperIUserBlock;
import io.swagger.client.model.ListWrapperRichUserBlock;
import io.swagger.client.model.ListWrapperString;
import io.swagger.client.model.LongWrapper;
import io.swagger.client.model.MessagingUserListWrapper;
import io.swagger.client.model.MultiCategoryFeedNotification;
import io.swagger.client.model.NotificationReadEvent;
import io.swagger.client.model.OpenPeriod;
import io.swagger.client.model.OpenTime;
import io.swagger.client.model.OpeningHours;
import io.swagger.client.model.Place;
import io.swagger.client.model.PlaceDetail;
import io.swagger.client.model.PlaceEvent;
import io.swagger.client.model.PlacePhoto;
import io.swagger.client.model.PollDeltaResponse;
import io.swagger.client.model.Post;
import io.swagger.client.model.PrivateCategoryRequestInput;
import io.swagger.client.model.PrivatePublishInput;
import io.swagger.client.model.PublishInput;
import io.swagger.client.model.PushRegistrationInput;
import io.swagger.client.model.RecurringCommandInput;
import io.swagger.client.model.RelativePlace;
import io.swagger.client.model.RelativePlacePage;
import io.swagger.client.model.ReportEvent;
import io.swagger.client.model.ReportInput;
import io.swagger.client.model.Review;
import io.swagger.client.model.RichUserBlock;
import io.swagger.client.model.ScheduledTask;
import io.swagger.client.model.SearchContentResults;
import io.swagger.client.model.SearchSummaryResults;
import io.swagger.client.model.ShareInput;
import io.swagger.client.model.StringListWrapper;
import io.swagger.client.model.StringMapWrapper;
import io.swagger.client.model.TokenRequestInput;
import io.swagger.client.model.TrackingIdentity;
import io.swagger.client.model.URLInput;
import io.swagger.client.model.UnknownFeedEntry;
import io.swagger.client.model.UpdateFireDate;
import io.swagger.client.model.UserAnalytics;
import io.swagger.client.model.UserAndCategoryFeedNotification;
import io.swagger.client.model.UserAndContentFeedNotification;
import io.swagger.client.model.UserCategoryAndContentFeedNotification;
import io.swagger.client.model.UserCategoryListWrapper;
import io.swagger.client.model.UserCategoryOrderInput;
import io.swagger.client.model.UserEmailUnsubscribedUpdateInput;
import io.swagger.client.model.UserFeedNotification;
import io.swagger.client.model.UserMediaAutoplayUpdateInput;
import io.swagger.client.model.UserMediaUpdateInput;
import io.swagger.client.model.UserUpdateInput;
import io.swagger.client.model.VersyError;
import io.swagger.client.model.VersyErrorInfo;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Used for serializing and deserializing JSON.
 */
public class JsonUtil {
    /**
     * Shared, public and mutable: any code may add adapters or change settings on it. Because
     * getGson builds from it each time, such changes apply to every later serialize or deserialize
     * call in the process. Assigning a different builder to this field has the same effect on all
     * later calls.
     */
    public static GsonBuilder gsonBuilder;

    static{
        // Runs once, when JsonUtil is first initialized, so the two settings below are in place
        // before any static method can build a Gson from the builder.
        gsonBuilder = new GsonBuilder();
        // By default Gson leaves out fields whose value is null. With this setting such a field is
        // written as a JSON null, so a model with an unset field still produces its key in the
        // output, as in "name":null for a name field left null.
        gsonBuilder.serializeNulls();
        // Sets the SimpleDateFormat-style pattern Gson uses for Date fields: four-digit year,
        // month and day, a literal T, then hours, minutes, seconds and three-digit milliseconds,
        // followed by a numeric zone offset in the Z form such as +0000 or -0500.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    /**
     * Builds a new Gson from the shared builder on each call rather than caching one. Every
     * serialize and deserialize method in this class goes through here, so each of them sees the
     * builder's settings as they stand at the moment of the call.
     */
    public static Gson getGson(){
        // GsonBuilder.create gives a Gson that holds the builder's settings as they are now.
        // Settings changed afterwards reach only Gson objects created later, never this one.
        return gsonBuilder.create();
    }

    /**
     * Converts any object to JSON with the shared settings, so null fields appear as null and Date
     * fields use the pattern from the static block. Gson walks the runtime class of obj, and a
     * null obj yields the text null.
     */
    public static String serialize(Object obj){
        // A new Gson is made for each call. If gsonBuilder is replaced between two calls, for
        // example with a builder lacking serializeNulls, the same object can serialize
        // differently, with a null field present in one output and missing from the other.
        return getGson().toJson(obj);
    }

    /**
     * Reads a JSON array into a List whose element type is picked from cls by simple name through
     * getListTypeForDeserialization. T comes from the caller's assignment and is not checked
     * against cls. A null or empty jsonString gives null, and malformed JSON makes Gson throw a
     * JsonSyntaxException.
     */
    public static <T> T deserializeToList(String jsonString, Class cls){
        // Passing cls straight to Gson would make it expect a single object. The lookup instead
        // supplies a parameterized List type, so each array element is built as the matching
        // model.
        return getGson().fromJson(jsonString, getListTypeForDeserialization(cls));
    }

    /**
     * Reads a JSON value into the model matched to cls by simple name, through
     * getTypeForDeserialization. For an unmatched name the target is Object, and Gson then returns
     * its generic forms: a map for a JSON object, a Double for a number, a String for a string. T
     * is inferred from the caller and is not checked.
     */
    public static <T> T deserializeToObject(String jsonString, Class cls) {
        // Gson never sees cls itself, only the Type returned by the lookup. A class from another
        // package whose simple name matches a model here is therefore read as this package's
        // model, not as cls.
        return getGson().fromJson(jsonString, getTypeForDeserialization(cls));
    }

    /**
     * Maps a Class to the generic Type List of that model, for use with Gson's fromJson. Java
     * erases generic arguments at run time, so an anonymous TypeToken cannot capture a List type
     * from a Class variable. Each branch names its model literally instead, and the anonymous
     * subclass records that argument where getType can read it. Any name not listed gets List of
     * Object.
     */
    public static Type getListTypeForDeserialization(Class cls) {
        // Only the simple name is compared, without the package. A class from any package whose
        // simple name matches a model here is mapped to this package's model. A null cls throws
        // NullPointerException on this line.
        String className = cls.getSimpleName();

        // equalsIgnoreCase compares whole strings and ignores only letter case. A class named
        // VersyError skips this branch and reaches its own further down, while a class named
        // versyerrorinfo would still land here. As long as no two listed names differ only in
        // case, the order of the branches does not change which one is picked.
        if ("VersyErrorInfo".equalsIgnoreCase(className))
        {
            // The trailing braces create an anonymous subclass, and that subclass is what lets
            // TypeToken capture List of VersyErrorInfo. getType then returns a parameterized type
            // that tells Gson to build each array element as a VersyErrorInfo object.
            return new TypeToken<List<VersyErrorInfo>>(){}.getType();
        }
        else if ("NotificationReadEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<NotificationReadEvent>>(){}.getType();
        }
        else if ("UserMediaUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserMediaUpdateInput>>(){}.getType();
        }
        else if ("OpenTime".equalsIgnoreCase(className))
        {
            return new TypeToken<List<OpenTime>>(){}.getType();
        }
        else if ("ListWrapperIEntitySummary".equalsIgnoreCase(className))
        {
            // Here the element is the wrapper type itself, so the JSON must be an outer array of
            // wrapper objects. A single wrapper object is read with getTypeForDeserialization
            // instead. Passed to this method, a top-level object makes Gson throw because it
            // expects an array.
            return new TypeToken<List<ListWrapperIEntitySummary>>(){}.getType();
        }
        else if ("IFeedEntry".equalsIgnoreCase(className))
        {
            // Every element of the resulting list is built as IFeedEntry. The element class is
            // fixed for the whole array, so mixed entries in one array are all read through the
            // same class's fields, never switched per element.
            return new TypeToken<List<IFeedEntry>>(){}.getType();
        }
        else if ("UserCategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserCategoryListWrapper>>(){}.getType();
        }
        else if ("Place".equalsIgnoreCase(className))
        {
            // Worked case: deserializeToList("[{},{}]", Place.class) takes the simple name Place,
            // matches this branch, and returns a two-element List whose elements are Place
            // instances built from empty objects. The later RelativePlace and PlaceDetail branches
            // are reached only with their own class names.
            return new TypeToken<List<Place>>(){}.getType();
        }
        else if ("RelativePlace".equalsIgnoreCase(className))
        {
            return new TypeToken<List<RelativePlace>>(){}.getType();
        }
        else if ("EntityIdentifierWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EntityIdentifierWrapper>>(){}.getType();
        }
        else if ("ListWrapperIClientAlert".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ListWrapperIClientAlert>>(){}.getType();
        }
        else if ("OpenPeriod".equalsIgnoreCase(className))
        {
            return new TypeToken<List<OpenPeriod>>(){}.getType();
        }
        else if ("OpeningHours".equalsIgnoreCase(className))
        {
            return new TypeToken<List<OpeningHours>>(){}.getType();
        }
        else if ("ACLUserList".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ACLUserList>>(){}.getType();
        }
        else if ("AccessToken".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AccessToken>>(){}.getType();
        }
        else if ("IDefaultCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IDefaultCategory>>(){}.getType();
        }
        else if ("CreateUrlAliasRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateUrlAliasRequest>>(){}.getType();
        }
        else if ("StringListWrapper".equalsIgnoreCase(className))
        {
            // The result is a list of wrapper objects, one per array element. A plain JSON array
            // of strings such as ["a","b"] should instead be read with String.class. That name
            // matches no branch, so the List of Object fallback yields String elements.
            return new TypeToken<List<StringListWrapper>>(){}.getType();
        }
        else if ("SearchSummaryResults".equalsIgnoreCase(className))
        {
            return new TypeToken<List<SearchSummaryResults>>(){}.getType();
        }
        else if ("URLInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<URLInput>>(){}.getType();
        }
        else if ("IStreamPage".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IStreamPage>>(){}.getType();
        }
        else if ("Geometry".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Geometry>>(){}.getType();
        }
        else if ("VersyError".equalsIgnoreCase(className))
        {
            return new TypeToken<List<VersyError>>(){}.getType();
        }
        else if ("RelativePlacePage".equalsIgnoreCase(className))
        {
            return new TypeToken<List<RelativePlacePage>>(){}.getType();
        }
        else if ("DomainInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainInput>>(){}.getType();
        }
        else if ("ChannelWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ChannelWrapper>>(){}.getType();
        }
        else if ("CreateUrlAliasResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CreateUrlAliasResponse>>(){}.getType();
        }
        else if ("IClientAlert".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IClientAlert>>(){}.getType();
        }
        else if ("MultiCategoryFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MultiCategoryFeedNotification>>(){}.getType();
        }
        else if ("ContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ContentFeedNotification>>(){}.getType();
        }
        else if ("IEntitySummary".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IEntitySummary>>(){}.getType();
        }
        else if ("BatchFeedResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<BatchFeedResponse>>(){}.getType();
        }
        else if ("IShareInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IShareInfo>>(){}.getType();
        }
        else if ("DomainTokenRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainTokenRequestInput>>(){}.getType();
        }
        else if ("CategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryListWrapper>>(){}.getType();
        }
        else if ("EmailPasswordResetRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EmailPasswordResetRequestInput>>(){}.getType();
        }
        else if ("Datapoint".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Datapoint>>(){}.getType();
        }
        else if ("SearchContentResults".equalsIgnoreCase(className))
        {
            return new TypeToken<List<SearchContentResults>>(){}.getType();
        }
        else if ("Post".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Post>>(){}.getType();
        }
        else if ("EmailLoginRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EmailLoginRequestInput>>(){}.getType();
        }
        else if ("Bookmarks".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Bookmarks>>(){}.getType();
        }
        else if ("IChannel".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IChannel>>(){}.getType();
        }
        else if ("UserAnalytics".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserAnalytics>>(){}.getType();
        }
        else if ("IMedia".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IMedia>>(){}.getType();
        }
        else if ("ReportInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ReportInput>>(){}.getType();
        }
        else if ("EntityIdentifier".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EntityIdentifier>>(){}.getType();
        }
        else if ("IMediaUpload".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IMediaUpload>>(){}.getType();
        }
        else if ("BookmarkInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<BookmarkInput>>(){}.getType();
        }
        else if ("UserUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserUpdateInput>>(){}.getType();
        }
        else if ("StringMapWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<StringMapWrapper>>(){}.getType();
        }
        else if ("UserEmailUnsubscribedUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserEmailUnsubscribedUpdateInput>>(){}.getType();
        }
        else if ("CategoryMetadataInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryMetadataInput>>(){}.getType();
        }
        else if ("PlaceEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PlaceEvent>>(){}.getType();
        }
        else if ("EmailRegistrationRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EmailRegistrationRequestInput>>(){}.getType();
        }
        else if ("BooleanWrapper".equalsIgnoreCase(className))
        {
            // Elements become BooleanWrapper objects, not Boolean values, so each array element is
            // read as a JSON object with the wrapper's fields. For a bare [true,false], a cls such
            // as Boolean.class matches nothing, and the List of Object fallback gives Boolean
            // elements.
            return new TypeToken<List<BooleanWrapper>>(){}.getType();
        }
        else if ("ScheduledTask".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ScheduledTask>>(){}.getType();
        }
        else if ("IACL".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IACL>>(){}.getType();
        }
        else if ("PublishInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PublishInput>>(){}.getType();
        }
        else if ("ICategory".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ICategory>>(){}.getType();
        }
        else if ("DomainEmailRegistrationRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainEmailRegistrationRequestInput>>(){}.getType();
        }
        else if ("RecurringCommandInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<RecurringCommandInput>>(){}.getType();
        }
        else if ("IStreamDelta".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IStreamDelta>>(){}.getType();
        }
        else if ("AddressComponent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AddressComponent>>(){}.getType();
        }
        else if ("CategoryInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryInput>>(){}.getType();
        }
        else if ("IFeedContent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IFeedContent>>(){}.getType();
        }
        else if ("UserAndCategoryFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserAndCategoryFeedNotification>>(){}.getType();
        }
        else if ("IFeedUser".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IFeedUser>>(){}.getType();
        }
        else if ("IUserFeedContent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUserFeedContent>>(){}.getType();
        }
        else if ("UserFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserFeedNotification>>(){}.getType();
        }
        else if ("IScheduledTask".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IScheduledTask>>(){}.getType();
        }
        else if ("TrackingIdentity".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TrackingIdentity>>(){}.getType();
        }
        else if ("LanguageContainer".equalsIgnoreCase(className))
        {
            return new TypeToken<List<LanguageContainer>>(){}.getType();
        }
        else if ("ACLList".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ACLList>>(){}.getType();
        }
        else if ("IUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUserBlock>>(){}.getType();
        }
        else if ("FirstUseGeoInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<FirstUseGeoInput>>(){}.getType();
        }
        else if ("IStreamDeltaEntry".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IStreamDeltaEntry>>(){}.getType();
        }
        else if ("IUser".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUser>>(){}.getType();
        }
        else if ("UpdateFireDate".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UpdateFireDate>>(){}.getType();
        }
        else if ("MessagingUserListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<MessagingUserListWrapper>>(){}.getType();
        }
        else if ("IUserPrivate".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUserPrivate>>(){}.getType();
        }
        else if ("ShareInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ShareInput>>(){}.getType();
        }
        else if ("EmailBean".equalsIgnoreCase(className))
        {
            return new TypeToken<List<EmailBean>>(){}.getType();
        }
        else if ("BulkDomainInviteRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<BulkDomainInviteRequestInput>>(){}.getType();
        }
        else if ("DomainInviteRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainInviteRequestInput>>(){}.getType();
        }
        else if ("DefaultCategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DefaultCategoryListWrapper>>(){}.getType();
        }
        else if ("UserCategoryAndContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserCategoryAndContentFeedNotification>>(){}.getType();
        }
        else if ("ChannelConversationWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ChannelConversationWrapper>>(){}.getType();
        }
        else if ("Review".equalsIgnoreCase(className))
        {
            return new TypeToken<List<Review>>(){}.getType();
        }
        else if ("IFeedBookmark".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IFeedBookmark>>(){}.getType();
        }
        else if ("IURLInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IURLInfo>>(){}.getType();
        }
        else if ("UserMediaAutoplayUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserMediaAutoplayUpdateInput>>(){}.getType();
        }
        else if ("BulkCategoryInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<BulkCategoryInput>>(){}.getType();
        }
        else if ("IMention".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IMention>>(){}.getType();
        }
        else if ("DomainInviteVerification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainInviteVerification>>(){}.getType();
        }
        else if ("RichUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<List<RichUserBlock>>(){}.getType();
        }
        else if ("CategoryLeaderboard".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryLeaderboard>>(){}.getType();
        }
        else if ("PrivatePublishInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PrivatePublishInput>>(){}.getType();
        }
        else if ("UnknownFeedEntry".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UnknownFeedEntry>>(){}.getType();
        }
        else if ("CategoryExistsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryExistsResponse>>(){}.getType();
        }
        else if ("ChannelInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ChannelInput>>(){}.getType();
        }
        else if ("PrivateCategoryRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PrivateCategoryRequestInput>>(){}.getType();
        }
        else if ("ReportEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ReportEvent>>(){}.getType();
        }
        else if ("FireOnceCommandInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<FireOnceCommandInput>>(){}.getType();
        }
        else if ("ListWrapperIUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ListWrapperIUserBlock>>(){}.getType();
        }
        else if ("IntegerWrapper".equalsIgnoreCase(className))
        {
            // For IntegerWrapper, and LongWrapper further down, elements are wrapper objects. For
            // a bare numeric array, Integer.class matches no branch, so the fallback List of
            // Object gives Double elements: [1,2] becomes 1.0 and 2.0.
            return new TypeToken<List<IntegerWrapper>>(){}.getType();
        }
        else if ("ListWrapperString".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ListWrapperString>>(){}.getType();
        }
        else if ("LongWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<List<LongWrapper>>(){}.getType();
        }
        else if ("CampaignPayload".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CampaignPayload>>(){}.getType();
        }
        else if ("ICampaignContent".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ICampaignContent>>(){}.getType();
        }
        else if ("IUserFeedPage".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUserFeedPage>>(){}.getType();
        }
        else if ("PlacePhoto".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PlacePhoto>>(){}.getType();
        }
        else if ("UserCategoryOrderInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserCategoryOrderInput>>(){}.getType();
        }
        else if ("CategoryImageInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<CategoryImageInput>>(){}.getType();
        }
        else if ("ListWrapperRichUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ListWrapperRichUserBlock>>(){}.getType();
        }
        else if ("DomainEmailLoginRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<DomainEmailLoginRequestInput>>(){}.getType();
        }
        else if ("PlaceDetail".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PlaceDetail>>(){}.getType();
        }
        else if ("PushRegistrationInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PushRegistrationInput>>(){}.getType();
        }
        else if ("IChannelConversation".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IChannelConversation>>(){}.getType();
        }
        else if ("IBookmark".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IBookmark>>(){}.getType();
        }
        else if ("TokenRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<List<TokenRequestInput>>(){}.getType();
        }
        else if ("PollDeltaResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<PollDeltaResponse>>(){}.getType();
        }
        else if ("IDirectMessagingUser".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IDirectMessagingUser>>(){}.getType();
        }
        else if ("UserAndContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<List<UserAndContentFeedNotification>>(){}.getType();
        }
        else if ("AspectRating".equalsIgnoreCase(className))
        {
            return new TypeToken<List<AspectRating>>(){}.getType();
        }
        else if ("ContentImpressions".equalsIgnoreCase(className))
        {
            return new TypeToken<List<ContentImpressions>>(){}.getType();
        }
        else if ("IFeedUserPrivate".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IFeedUserPrivate>>(){}.getType();
        }
        else if ("IUserCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<List<IUserCategory>>(){}.getType();
        }
        else if ("FirstUseGeoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<List<FirstUseGeoResponse>>(){}.getType();
        }
        else if ("CategoryFeedNotification".equalsIgnoreCase(className))
        {
            // Last named case. A model class without a branch above falls through to the generic
            // List below rather than raising an error, so such a class shows up only as maps in
            // the result.
            return new TypeToken<List<CategoryFeedNotification>>(){}.getType();
        }
        
        // Fallback for unmatched names: Gson fills the list with its own generic values. A JSON
        // object element becomes a map of field names to values, a number becomes a Double, a
        // string stays a String, and a nested array becomes a list. Callers get no error for an
        // unknown class.
        return new TypeToken<List<Object>>(){}.getType();
    }

    /**
     * Maps a Class to the Type Gson should build for a single JSON value, using the same
     * case-ignoring simple-name match and the same model names as getListTypeForDeserialization.
     * For a matched model the Type is that model class, so the result equals passing the class
     * straight to Gson, except that the class used is the one from io.swagger.client.model, not
     * necessarily cls. Unmatched names give Object.
     */
    public static Type getTypeForDeserialization(Class cls) {
        // For an array class such as Post[], the simple name is Post[], which matches no branch
        // here and returns Object. A JSON array meant as a list of models should go through
        // deserializeToList instead.
        String className = cls.getSimpleName();

        if ("VersyErrorInfo".equalsIgnoreCase(className))
        {
            // With no generic argument, getType here returns the VersyErrorInfo class itself as
            // the Type, so Gson reads the JSON object into that class's fields.
            return new TypeToken<VersyErrorInfo>(){}.getType();
        }
        else if ("NotificationReadEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<NotificationReadEvent>(){}.getType();
        }
        else if ("UserMediaUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<UserMediaUpdateInput>(){}.getType();
        }
        else if ("OpenTime".equalsIgnoreCase(className))
        {
            return new TypeToken<OpenTime>(){}.getType();
        }
        else if ("ListWrapperIEntitySummary".equalsIgnoreCase(className))
        {
            // A top-level JSON object is read into one ListWrapperIEntitySummary. The list chain,
            // by contrast, expects an outer array holding several such wrappers.
            return new TypeToken<ListWrapperIEntitySummary>(){}.getType();
        }
        else if ("IFeedEntry".equalsIgnoreCase(className))
        {
            return new TypeToken<IFeedEntry>(){}.getType();
        }
        else if ("UserCategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<UserCategoryListWrapper>(){}.getType();
        }
        else if ("Place".equalsIgnoreCase(className))
        {
            // Worked case: deserializeToObject("{}", Place.class) matches here and returns a Place
            // built from an empty object. With a JSON array as input Gson throws, since a Place is
            // read from an object.
            return new TypeToken<Place>(){}.getType();
        }
        else if ("RelativePlace".equalsIgnoreCase(className))
        {
            return new TypeToken<RelativePlace>(){}.getType();
        }
        else if ("EntityIdentifierWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<EntityIdentifierWrapper>(){}.getType();
        }
        else if ("ListWrapperIClientAlert".equalsIgnoreCase(className))
        {
            return new TypeToken<ListWrapperIClientAlert>(){}.getType();
        }
        else if ("OpenPeriod".equalsIgnoreCase(className))
        {
            return new TypeToken<OpenPeriod>(){}.getType();
        }
        else if ("OpeningHours".equalsIgnoreCase(className))
        {
            return new TypeToken<OpeningHours>(){}.getType();
        }
        else if ("ACLUserList".equalsIgnoreCase(className))
        {
            return new TypeToken<ACLUserList>(){}.getType();
        }
        else if ("AccessToken".equalsIgnoreCase(className))
        {
            return new TypeToken<AccessToken>(){}.getType();
        }
        else if ("IDefaultCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<IDefaultCategory>(){}.getType();
        }
        else if ("CreateUrlAliasRequest".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateUrlAliasRequest>(){}.getType();
        }
        else if ("StringListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<StringListWrapper>(){}.getType();
        }
        else if ("SearchSummaryResults".equalsIgnoreCase(className))
        {
            return new TypeToken<SearchSummaryResults>(){}.getType();
        }
        else if ("URLInput".equalsIgnoreCase(className))
        {
            return new TypeToken<URLInput>(){}.getType();
        }
        else if ("IStreamPage".equalsIgnoreCase(className))
        {
            return new TypeToken<IStreamPage>(){}.getType();
        }
        else if ("Geometry".equalsIgnoreCase(className))
        {
            return new TypeToken<Geometry>(){}.getType();
        }
        else if ("VersyError".equalsIgnoreCase(className))
        {
            return new TypeToken<VersyError>(){}.getType();
        }
        else if ("RelativePlacePage".equalsIgnoreCase(className))
        {
            return new TypeToken<RelativePlacePage>(){}.getType();
        }
        else if ("DomainInput".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainInput>(){}.getType();
        }
        else if ("ChannelWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<ChannelWrapper>(){}.getType();
        }
        else if ("CreateUrlAliasResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<CreateUrlAliasResponse>(){}.getType();
        }
        else if ("IClientAlert".equalsIgnoreCase(className))
        {
            return new TypeToken<IClientAlert>(){}.getType();
        }
        else if ("MultiCategoryFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<MultiCategoryFeedNotification>(){}.getType();
        }
        else if ("ContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<ContentFeedNotification>(){}.getType();
        }
        else if ("IEntitySummary".equalsIgnoreCase(className))
        {
            return new TypeToken<IEntitySummary>(){}.getType();
        }
        else if ("BatchFeedResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<BatchFeedResponse>(){}.getType();
        }
        else if ("IShareInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<IShareInfo>(){}.getType();
        }
        else if ("DomainTokenRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainTokenRequestInput>(){}.getType();
        }
        else if ("CategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryListWrapper>(){}.getType();
        }
        else if ("EmailPasswordResetRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<EmailPasswordResetRequestInput>(){}.getType();
        }
        else if ("Datapoint".equalsIgnoreCase(className))
        {
            return new TypeToken<Datapoint>(){}.getType();
        }
        else if ("SearchContentResults".equalsIgnoreCase(className))
        {
            return new TypeToken<SearchContentResults>(){}.getType();
        }
        else if ("Post".equalsIgnoreCase(className))
        {
            return new TypeToken<Post>(){}.getType();
        }
        else if ("EmailLoginRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<EmailLoginRequestInput>(){}.getType();
        }
        else if ("Bookmarks".equalsIgnoreCase(className))
        {
            return new TypeToken<Bookmarks>(){}.getType();
        }
        else if ("IChannel".equalsIgnoreCase(className))
        {
            return new TypeToken<IChannel>(){}.getType();
        }
        else if ("UserAnalytics".equalsIgnoreCase(className))
        {
            return new TypeToken<UserAnalytics>(){}.getType();
        }
        else if ("IMedia".equalsIgnoreCase(className))
        {
            return new TypeToken<IMedia>(){}.getType();
        }
        else if ("ReportInput".equalsIgnoreCase(className))
        {
            return new TypeToken<ReportInput>(){}.getType();
        }
        else if ("EntityIdentifier".equalsIgnoreCase(className))
        {
            return new TypeToken<EntityIdentifier>(){}.getType();
        }
        else if ("IMediaUpload".equalsIgnoreCase(className))
        {
            return new TypeToken<IMediaUpload>(){}.getType();
        }
        else if ("BookmarkInput".equalsIgnoreCase(className))
        {
            return new TypeToken<BookmarkInput>(){}.getType();
        }
        else if ("UserUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<UserUpdateInput>(){}.getType();
        }
        else if ("StringMapWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<StringMapWrapper>(){}.getType();
        }
        else if ("UserEmailUnsubscribedUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<UserEmailUnsubscribedUpdateInput>(){}.getType();
        }
        else if ("CategoryMetadataInput".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryMetadataInput>(){}.getType();
        }
        else if ("PlaceEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<PlaceEvent>(){}.getType();
        }
        else if ("EmailRegistrationRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<EmailRegistrationRequestInput>(){}.getType();
        }
        else if ("BooleanWrapper".equalsIgnoreCase(className))
        {
            // A top-level JSON object is read into a BooleanWrapper. deserializeToObject("true",
            // Boolean.class) misses every branch because Boolean is not listed, so the Object
            // fallback returns Boolean.TRUE.
            return new TypeToken<BooleanWrapper>(){}.getType();
        }
        else if ("ScheduledTask".equalsIgnoreCase(className))
        {
            return new TypeToken<ScheduledTask>(){}.getType();
        }
        else if ("IACL".equalsIgnoreCase(className))
        {
            return new TypeToken<IACL>(){}.getType();
        }
        else if ("PublishInput".equalsIgnoreCase(className))
        {
            return new TypeToken<PublishInput>(){}.getType();
        }
        else if ("ICategory".equalsIgnoreCase(className))
        {
            return new TypeToken<ICategory>(){}.getType();
        }
        else if ("DomainEmailRegistrationRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainEmailRegistrationRequestInput>(){}.getType();
        }
        else if ("RecurringCommandInput".equalsIgnoreCase(className))
        {
            return new TypeToken<RecurringCommandInput>(){}.getType();
        }
        else if ("IStreamDelta".equalsIgnoreCase(className))
        {
            return new TypeToken<IStreamDelta>(){}.getType();
        }
        else if ("AddressComponent".equalsIgnoreCase(className))
        {
            return new TypeToken<AddressComponent>(){}.getType();
        }
        else if ("CategoryInput".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryInput>(){}.getType();
        }
        else if ("IFeedContent".equalsIgnoreCase(className))
        {
            return new TypeToken<IFeedContent>(){}.getType();
        }
        else if ("UserAndCategoryFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<UserAndCategoryFeedNotification>(){}.getType();
        }
        else if ("IFeedUser".equalsIgnoreCase(className))
        {
            return new TypeToken<IFeedUser>(){}.getType();
        }
        else if ("IUserFeedContent".equalsIgnoreCase(className))
        {
            return new TypeToken<IUserFeedContent>(){}.getType();
        }
        else if ("UserFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<UserFeedNotification>(){}.getType();
        }
        else if ("IScheduledTask".equalsIgnoreCase(className))
        {
            return new TypeToken<IScheduledTask>(){}.getType();
        }
        else if ("TrackingIdentity".equalsIgnoreCase(className))
        {
            return new TypeToken<TrackingIdentity>(){}.getType();
        }
        else if ("LanguageContainer".equalsIgnoreCase(className))
        {
            return new TypeToken<LanguageContainer>(){}.getType();
        }
        else if ("ACLList".equalsIgnoreCase(className))
        {
            return new TypeToken<ACLList>(){}.getType();
        }
        else if ("IUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<IUserBlock>(){}.getType();
        }
        else if ("FirstUseGeoInput".equalsIgnoreCase(className))
        {
            return new TypeToken<FirstUseGeoInput>(){}.getType();
        }
        else if ("IStreamDeltaEntry".equalsIgnoreCase(className))
        {
            return new TypeToken<IStreamDeltaEntry>(){}.getType();
        }
        else if ("IUser".equalsIgnoreCase(className))
        {
            return new TypeToken<IUser>(){}.getType();
        }
        else if ("UpdateFireDate".equalsIgnoreCase(className))
        {
            return new TypeToken<UpdateFireDate>(){}.getType();
        }
        else if ("MessagingUserListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<MessagingUserListWrapper>(){}.getType();
        }
        else if ("IUserPrivate".equalsIgnoreCase(className))
        {
            return new TypeToken<IUserPrivate>(){}.getType();
        }
        else if ("ShareInput".equalsIgnoreCase(className))
        {
            return new TypeToken<ShareInput>(){}.getType();
        }
        else if ("EmailBean".equalsIgnoreCase(className))
        {
            return new TypeToken<EmailBean>(){}.getType();
        }
        else if ("BulkDomainInviteRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<BulkDomainInviteRequestInput>(){}.getType();
        }
        else if ("DomainInviteRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainInviteRequestInput>(){}.getType();
        }
        else if ("DefaultCategoryListWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<DefaultCategoryListWrapper>(){}.getType();
        }
        else if ("UserCategoryAndContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<UserCategoryAndContentFeedNotification>(){}.getType();
        }
        else if ("ChannelConversationWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<ChannelConversationWrapper>(){}.getType();
        }
        else if ("Review".equalsIgnoreCase(className))
        {
            return new TypeToken<Review>(){}.getType();
        }
        else if ("IFeedBookmark".equalsIgnoreCase(className))
        {
            return new TypeToken<IFeedBookmark>(){}.getType();
        }
        else if ("IURLInfo".equalsIgnoreCase(className))
        {
            return new TypeToken<IURLInfo>(){}.getType();
        }
        else if ("UserMediaAutoplayUpdateInput".equalsIgnoreCase(className))
        {
            return new TypeToken<UserMediaAutoplayUpdateInput>(){}.getType();
        }
        else if ("BulkCategoryInput".equalsIgnoreCase(className))
        {
            return new TypeToken<BulkCategoryInput>(){}.getType();
        }
        else if ("IMention".equalsIgnoreCase(className))
        {
            return new TypeToken<IMention>(){}.getType();
        }
        else if ("DomainInviteVerification".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainInviteVerification>(){}.getType();
        }
        else if ("RichUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<RichUserBlock>(){}.getType();
        }
        else if ("CategoryLeaderboard".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryLeaderboard>(){}.getType();
        }
        else if ("PrivatePublishInput".equalsIgnoreCase(className))
        {
            return new TypeToken<PrivatePublishInput>(){}.getType();
        }
        else if ("UnknownFeedEntry".equalsIgnoreCase(className))
        {
            // Selection depends on cls alone, never on the content of the JSON. Whether a feed
            // entry is read as UnknownFeedEntry or as IFeedEntry is decided only by the class the
            // caller passes.
            return new TypeToken<UnknownFeedEntry>(){}.getType();
        }
        else if ("CategoryExistsResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryExistsResponse>(){}.getType();
        }
        else if ("ChannelInput".equalsIgnoreCase(className))
        {
            return new TypeToken<ChannelInput>(){}.getType();
        }
        else if ("PrivateCategoryRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<PrivateCategoryRequestInput>(){}.getType();
        }
        else if ("ReportEvent".equalsIgnoreCase(className))
        {
            return new TypeToken<ReportEvent>(){}.getType();
        }
        else if ("FireOnceCommandInput".equalsIgnoreCase(className))
        {
            return new TypeToken<FireOnceCommandInput>(){}.getType();
        }
        else if ("ListWrapperIUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<ListWrapperIUserBlock>(){}.getType();
        }
        else if ("IntegerWrapper".equalsIgnoreCase(className))
        {
            // deserializeToObject("42", Integer.class) misses every branch, so Gson reads 42 as an
            // Object and returns the Double 42.0. Assigning that result to an Integer variable
            // then fails with ClassCastException at the call site, because T is unchecked.
            return new TypeToken<IntegerWrapper>(){}.getType();
        }
        else if ("ListWrapperString".equalsIgnoreCase(className))
        {
            return new TypeToken<ListWrapperString>(){}.getType();
        }
        else if ("LongWrapper".equalsIgnoreCase(className))
        {
            return new TypeToken<LongWrapper>(){}.getType();
        }
        else if ("CampaignPayload".equalsIgnoreCase(className))
        {
            return new TypeToken<CampaignPayload>(){}.getType();
        }
        else if ("ICampaignContent".equalsIgnoreCase(className))
        {
            return new TypeToken<ICampaignContent>(){}.getType();
        }
        else if ("IUserFeedPage".equalsIgnoreCase(className))
        {
            return new TypeToken<IUserFeedPage>(){}.getType();
        }
        else if ("PlacePhoto".equalsIgnoreCase(className))
        {
            return new TypeToken<PlacePhoto>(){}.getType();
        }
        else if ("UserCategoryOrderInput".equalsIgnoreCase(className))
        {
            return new TypeToken<UserCategoryOrderInput>(){}.getType();
        }
        else if ("CategoryImageInput".equalsIgnoreCase(className))
        {
            return new TypeToken<CategoryImageInput>(){}.getType();
        }
        else if ("ListWrapperRichUserBlock".equalsIgnoreCase(className))
        {
            return new TypeToken<ListWrapperRichUserBlock>(){}.getType();
        }
        else if ("DomainEmailLoginRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<DomainEmailLoginRequestInput>(){}.getType();
        }
        else if ("PlaceDetail".equalsIgnoreCase(className))
        {
            return new TypeToken<PlaceDetail>(){}.getType();
        }
        else if ("PushRegistrationInput".equalsIgnoreCase(className))
        {
            return new TypeToken<PushRegistrationInput>(){}.getType();
        }
        else if ("IChannelConversation".equalsIgnoreCase(className))
        {
            return new TypeToken<IChannelConversation>(){}.getType();
        }
        else if ("IBookmark".equalsIgnoreCase(className))
        {
            return new TypeToken<IBookmark>(){}.getType();
        }
        else if ("TokenRequestInput".equalsIgnoreCase(className))
        {
            return new TypeToken<TokenRequestInput>(){}.getType();
        }
        else if ("PollDeltaResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<PollDeltaResponse>(){}.getType();
        }
        else if ("IDirectMessagingUser".equalsIgnoreCase(className))
        {
            return new TypeToken<IDirectMessagingUser>(){}.getType();
        }
        else if ("UserAndContentFeedNotification".equalsIgnoreCase(className))
        {
            return new TypeToken<UserAndContentFeedNotification>(){}.getType();
        }
        else if ("AspectRating".equalsIgnoreCase(className))
        {
            return new TypeToken<AspectRating>(){}.getType();
        }
        else if ("ContentImpressions".equalsIgnoreCase(className))
        {
            return new TypeToken<ContentImpressions>(){}.getType();
        }
        else if ("IFeedUserPrivate".equalsIgnoreCase(className))
        {
            return new TypeToken<IFeedUserPrivate>(){}.getType();
        }
        else if ("IUserCategory".equalsIgnoreCase(className))
        {
            return new TypeToken<IUserCategory>(){}.getType();
        }
        else if ("FirstUseGeoResponse".equalsIgnoreCase(className))
        {
            return new TypeToken<FirstUseGeoResponse>(){}.getType();
        }
        else if ("CategoryFeedNotification".equalsIgnoreCase(className))
        {
            // Closing named case. Names outside this set, such as String or Integer, fall to the
            // Object type below.
            return new TypeToken<CategoryFeedNotification>(){}.getType();
        }
        
        // For Object, Gson picks the result from the JSON itself: a map for an object, a list for
        // an array, a String, Double or Boolean for scalars, and null for JSON null. For example,
        // "\"abc\"" read with String.class gives the String abc.
        return new TypeToken<Object>(){}.getType();
    }
}
