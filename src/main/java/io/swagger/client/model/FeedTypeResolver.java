/*
 * Resolves Jackson polymorphic type ids for feed models. When writing, the id is the value's fully
 * qualified class name. When reading, typeFromId maps an incoming class name through
 * classNameMappings to a simple class name in this package, loads it, and falls back to
 * UnknownFeedEntry when nothing loads. Jackson calls init with the declared base type first, and
 * every resolved class is specialized from that stored type.
 */
package io.swagger.client.model;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.util.HashMap;
import java.util.Map;

public class FeedTypeResolver implements TypeIdResolver
{
    /**
     * Simple name of the fallback class, loaded from this package when an id's mapped or raw class
     * name cannot be loaded.
     */
    private static final String UNKNOWN_TYPE = "UnknownFeedEntry";
    /**
     * Package of this resolver; every mapped value and the fallback are loaded as classes in this
     * same package.
     */
    private static final String PACKAGE = FeedTypeResolver.class.getPackage().getName();
    /**
     * Static and shared by all instances. Keys are full class names as received, and values are
     * simple class names in this package. Several keys map to one value, so distinct incoming
     * types land on one local model.
     */
    static Map<String, String> classNameMappings = new HashMap<String, String>();
    static 
    {
        classNameMappings.put("com.pritanix.versy.model.notification.UserFeedNotification", "UserFeedNotification");
        classNameMappings.put("com.pritanix.versy.notification.types.CategoryPendingJoinNotification", "UserAndCategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.notification.types.UserStartedPrivateConversationNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.model.notification.CategoryFeedNotification", "CategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.model.notification.ContentFeedNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.model.bookmark.FeedBookmark", "IFeedBookmark");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.PrivateContentActivityNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.notification.types.UserFollowedContentNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.PublicContentActivityNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.NewKingActivityNotification", "CategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.model.content.UnknownFeedEntry", "UnknownFeedEntry");
        classNameMappings.put("com.pritanix.versy.model.content.IFeedContent", "IFeedContent");
        classNameMappings.put("com.pritanix.versy.model.content.user.UserFeedContent", "IUserFeedContent");
        classNameMappings.put("com.pritanix.versy.notification.types.UserPostedBroadcastFeedContentNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.KingPostedToInterestActivityNotificationV2", "UserCategoryAndContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.MentionActivityNotification", "ContentFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.InterestRecommendationNotification", "MultiCategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.KingPostedToInterestActivityNotification", "UserAndCategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.service.activity.notification.type.PrivateCategoryJoinAcceptedActivityNotification", "CategoryFeedNotification");
        classNameMappings.put("com.pritanix.versy.notification.types.UserInvitedToPrivateConversationNotification", "UserAndContentFeedNotification");
    }
    /**
     * Base type recorded by init; idFromBaseType and typeFromId both read it, so init must have
     * run first.
     */
    private JavaType mBaseType;

    @Override
    public void init(JavaType baseType) {
        mBaseType = baseType;
    }

    @Override
    public JsonTypeInfo.Id getMechanism() {
        // CUSTOM tells Jackson that ids come from this resolver rather than from a built-in
        // scheme.
        return JsonTypeInfo.Id.CUSTOM;
    }

    @Override
    public String idFromValue(Object obj) {
        // Uses the runtime class, so a subclass instance writes its own name; a null obj throws
        // NullPointerException here.
        return idFromValueAndType(obj, obj.getClass());
    }

    @Override
    public String idFromBaseType() {
        // Passes no value, since idFromValueAndType ignores it and reads only the class.
        return idFromValueAndType(null, mBaseType.getRawClass());
    }

    @Override
    public String idFromValueAndType(Object obj, Class<?> clazz)
    {
        // The id written is the full local class name. On read, such a name is not a mapping key,
        // so getMapping returns it unchanged and it loads directly.
        return clazz.getName();
    }

    @Override
    public JavaType typeFromId(DatabindContext context, String type)
    {
        // The context is not used; resolution depends only on the id string.
        return typeFromId(type);
    }

    protected String getMapping(String type)
    {
        // Example: an id mapped to IFeedBookmark becomes PACKAGE + ".IFeedBookmark", while an id
        // with no entry is returned unchanged.
        String outputClassName = classNameMappings.get(type);
        String returnType;
        if (outputClassName == null)
        {
            returnType = type;
        }
        else
        {
            returnType = PACKAGE + '.' + outputClassName;
        }
        return (returnType);
    }

    public JavaType typeFromId(String type)
    {
        Class<?> clazz = null;
        // The mapping runs first, so incoming names become local names before any load attempt.
        String clazzName = getMapping(type);
        try
        {
            // A failed load is swallowed and leaves clazz null, which routes to the fallback
            // below.
            clazz = getClass().getClassLoader().loadClass(clazzName);
        }
        catch (ClassNotFoundException e)
        {
            //return an unknown type
        }
        if (clazz == null)
        {
            //the type was not in the mapping and was not handled, map to an unknown type       
            try
            {
                // Example: an unmapped id naming a class this loader cannot find ends here and
                // becomes this package's UnknownFeedEntry, so unknown feed types still
                // deserialize.
                clazzName = PACKAGE + '.' + UNKNOWN_TYPE;
                clazz = getClass().getClassLoader().loadClass(clazzName);
            }
            catch (ClassNotFoundException e)
            {
                // Reached only when the fallback class itself cannot be loaded; the message names
                // the fallback, not the original id.
                throw new IllegalStateException("cannot find class '" + clazzName + "'");
            }
        }            
        // Narrows the base type from init to the loaded class, so Jackson deserializes into that
        // class.
        return TypeFactory.defaultInstance().constructSpecializedType(mBaseType, clazz);
    }
}
