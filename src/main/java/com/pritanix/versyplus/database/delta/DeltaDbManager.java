/*
 * A single shared instance holds two size-bounded, synchronized maps. One maps an id to the latest
 * DeltaValue recorded by addDelta or addNotificationDelta, stamped with the current time. The
 * other marks ids as hidden. The apply methods walk a cached page and patch, in place through
 * DeltaValue, every object whose id has a delta, but only when the page's lastTouched is earlier
 * than that delta's timestamp. A page fetched after the edit is therefore left alone. Each apply
 * method returns the page object it was given, or null when given null, and reset empties both
 * maps.
 */
package com.pritanix.versyplus.database.delta;

import android.text.TextUtils;

import com.pritanix.core.common.util.LRUCache;
import com.pritanix.versyplus.common.log.L;
import com.pritanix.versyplus.common.model.LocalIStreamPage;
import com.pritanix.versyplus.common.model.LocalIUserFeedPage;
import com.pritanix.versyplus.common.model.LocalSearchContentResults;
import com.pritanix.versyplus.common.model.ModelUtils;
import com.pritanix.versyplus.database.DatabaseVersyApplication;
import com.pritanix.versyplus.database.R;

import io.swagger.client.model.ICategory;
import io.swagger.client.model.IFeedEntry;
import io.swagger.client.model.IFeedUser;
import io.swagger.client.model.IStreamPage;
import io.swagger.client.model.IUserFeedContent;
import io.swagger.client.model.IUserFeedPage;
import io.swagger.client.model.SearchContentResults;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps recent deltas and hidden content ids in in-memory LRU caches and applies
 * deltas newer than a page's timestamp to streams, feeds and search results.
 */
public final class DeltaDbManager {
    /**
     * Keys can be content, user, category or notification ids, and all of them share this one map.
     * A later delta for the same id replaces the earlier value together with its timestamp.
     */
    private Map<String,DeltaValue> deltaCacheMap;
    /**
     * Used as a set: the key and the value are both the hidden id.
     */
    private Map<String,String> hiddenContentMap;
    /**
     * Created lazily by getInstance, which is synchronized so that only one instance is ever
     * built.
     */
    private static DeltaDbManager instance;

    /**
     * Read from the app resources when the class is initialized. DatabaseVersyApplication.instance
     * must already be set before this class is first used, or class initialization throws.
     */
    private static final int DELTA_CACHE_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.delta_cache_max_entries);
    private static final int DELTA_HIDDEN_MAX_ENTRIES = DatabaseVersyApplication.instance.getResources().getInteger(R.integer.delta_hidden_max_entries);

    private DeltaDbManager() {
        // The synchronizedMap wrapper makes each single get, put, containsKey and clear run under
        // the wrapper's lock. The size bounds come from the resource values above.
        deltaCacheMap = Collections.synchronizedMap(new LRUCache<String,DeltaValue>(DELTA_CACHE_MAX_ENTRIES));
        hiddenContentMap = Collections.synchronizedMap(new LRUCache<String,String>(DELTA_HIDDEN_MAX_ENTRIES));
    }

    /**
     * Example: a page cached with lastTouched 1000 and a delta for one entry recorded at 1500 gets
     * that delta applied, while a page refreshed at 2000 keeps the server's values. Entries with
     * an empty id or no delta are skipped. The page is still returned if its stream page or entry
     * list is null or empty.
     */
    public LocalIStreamPage applyVersyStreamDeltas(long lastTouched,LocalIStreamPage localIStreamPage) {
        LocalIStreamPage localStreamPageWithDeltas = null;
        if (localIStreamPage != null) {
            IStreamPage iStreamPage = localIStreamPage.getIStreamPage();
            if (iStreamPage != null) {
                List<IFeedEntry> iFeedEntryList = iStreamPage.getEntries();
                if (iFeedEntryList != null && !iFeedEntryList.isEmpty()) {
                    for (IFeedEntry iFeedEntry : iFeedEntryList) {
                        IUserFeedContent iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntry);
                        String id = iUserFeedContent.getId();
                        if (!TextUtils.isEmpty(id)) {
                            DeltaValue deltaValue = deltaCacheMap.get(id);
                            if(deltaValue != null) {
                                // The comparison is strict, so a delta whose timestamp equals the
                                // page's lastTouched is not applied.
                                if(lastTouched < deltaValue.timestamp) {
                                    DeltaValue.applyDelta(iUserFeedContent, deltaValue);

                                    L.d("Delta-Versy","DeltaDbManager.applyVersyStreamDeltas - apply delta to entry content id: "+id);
                                }
                            }
                        }
                    }
                }
            }

            // The page is changed in place; the returned reference is the same object that was
            // passed in.
            localStreamPageWithDeltas = localIStreamPage;
        }

        return localStreamPageWithDeltas;
    }

    /**
     * Each entry can be patched twice under the same lastTouched rule. The first patch is keyed by
     * the notification id and goes through applyNotificationDelta. The second is keyed by the
     * entry's content id and goes through applyDelta.
     */
    public LocalIStreamPage applyVersyNotificationsDeltas(long lastTouched,LocalIStreamPage localIStreamPage) {
        LocalIStreamPage localStreamPageWithDeltas = null;
        if (localIStreamPage != null) {
            IStreamPage iStreamPage = localIStreamPage.getIStreamPage();
            if (iStreamPage != null) {
                List<IFeedEntry> iFeedEntryList = iStreamPage.getEntries();
                if (iFeedEntryList != null && !iFeedEntryList.isEmpty()) {
                    for (IFeedEntry iFeedEntry : iFeedEntryList) {
                        String notificationId = ModelUtils.getNotificationId(iFeedEntry);
                        if(!TextUtils.isEmpty(notificationId)) {
                            // apply notification delta
                            DeltaValue deltaValue = deltaCacheMap.get(notificationId);
                            if(deltaValue != null) {
                                if(lastTouched < deltaValue.timestamp) {
                                    DeltaValue.applyNotificationDelta(iFeedEntry, deltaValue);

                                    L.d("Delta-Versy","DeltaDbManager.applyVersyNotificationsDeltas - apply delta to notification, notifId: "+notificationId);
                                }
                            }
                        }

                        // A null content is skipped, so the notification patch above still applies
                        // to entries that have no content.
                        IUserFeedContent iUserFeedContent = ModelUtils.getIUserFeedContent(iFeedEntry);
                        if(iUserFeedContent != null) {
                            String id = iUserFeedContent.getId();
                            if (!TextUtils.isEmpty(id)) {
                                DeltaValue deltaValue = deltaCacheMap.get(id);
                                if(deltaValue != null) {
                                    if(lastTouched < deltaValue.timestamp) {
                                        DeltaValue.applyDelta(iUserFeedContent, deltaValue);

                                        L.d("Delta-Versy","DeltaDbManager.applyVersyNotificationsDeltas - apply delta to entry content, contentId: "+id);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            localStreamPageWithDeltas = localIStreamPage;
        }

        return localStreamPageWithDeltas;
    }

    /**
     * Only the page's content list is walked. No parent object is patched here, unlike in
     * applyContentFeedDeltas.
     */
    public LocalIUserFeedPage applyMyBroadcastFeedDeltas(long lastTouched,LocalIUserFeedPage localIUserFeedPage) {
        LocalIUserFeedPage localIUserFeedPageWithDeltas = null;
        if (localIUserFeedPage != null) {
            IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();
            if (iUserFeedPage != null) {
                List<IUserFeedContent> iUserFeedContentList = iUserFeedPage.getContent();
                if (iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
                    for (IUserFeedContent iUserFeedContent : iUserFeedContentList) {
                        String id = iUserFeedContent.getId();
                        if (!TextUtils.isEmpty(id)) {
                            DeltaValue deltaValue = deltaCacheMap.get(id);
                            if (deltaValue != null) {
                                if (lastTouched < deltaValue.timestamp) {
                                    DeltaValue.applyDelta(iUserFeedContent, deltaValue);

                                    L.d("Delta-Versy","DeltaDbManager.applyMyBroadcastFeedDeltas - apply delta to child content id: "+id);
                                }
                            }
                        }
                    }
                }
            }

            localIUserFeedPageWithDeltas = localIUserFeedPage;
        }

        return localIUserFeedPageWithDeltas;
    }

    /**
     * Patches three levels of the page in turn, each looked up by its own id in the same delta
     * map. These are the ultimate parent user, the parent content found by
     * ModelUtils.getParentContent, and every child content.
     */
    public LocalIUserFeedPage applyContentFeedDeltas(long lastTouched,LocalIUserFeedPage localIUserFeedPage) {
        LocalIUserFeedPage localIUserFeedPageWithDeltas = null;
        if (localIUserFeedPage != null) {
            IUserFeedPage iUserFeedPage = localIUserFeedPage.getIUserFeedPage();
            if (iUserFeedPage != null) {
                IFeedUser iUltimateParent = iUserFeedPage.getUltimateParent();
                if(iUltimateParent != null) {
                    String id = iUltimateParent.getId();
                    if (!TextUtils.isEmpty(id)) {
                        DeltaValue deltaValue = deltaCacheMap.get(id);
                        if (deltaValue != null) {
                            if (lastTouched < deltaValue.timestamp) {
                                DeltaValue.applyDelta(iUltimateParent, deltaValue);

                                L.d("Delta-Versy","DeltaDbManager.applyContentFeedDeltas - apply delta to ultimate parent id: "+id);
                            }
                        }
                    }
                }

                // This runs even when the ultimate parent was null or had no delta.
                IUserFeedContent iParentContent = ModelUtils.getParentContent(iUserFeedPage);
                if(iParentContent != null) {
                    String id = iParentContent.getId();
                    if (!TextUtils.isEmpty(id)) {
                        DeltaValue deltaValue = deltaCacheMap.get(id);
                        if (deltaValue != null) {
                            if (lastTouched < deltaValue.timestamp) {
                                DeltaValue.applyDelta(iParentContent, deltaValue);

                                L.d("Delta-Versy","DeltaDbManager.applyContentFeedDeltas - apply delta to parent content id: "+id);
                            }
                        }
                    }
                }

                List<IUserFeedContent> iUserFeedContentList = iUserFeedPage.getContent();
                if (iUserFeedContentList != null && !iUserFeedContentList.isEmpty()) {
                    for (IUserFeedContent iUserFeedContent : iUserFeedContentList) {
                        String id = iUserFeedContent.getId();
                        if (!TextUtils.isEmpty(id)) {
                            DeltaValue deltaValue = deltaCacheMap.get(id);
                            if (deltaValue != null) {
                                if (lastTouched < deltaValue.timestamp) {
                                    DeltaValue.applyDelta(iUserFeedContent, deltaValue);

                                    L.d("Delta-Versy","DeltaDbManager.applyContentFeedDeltas - apply delta to child content id: "+id);
                                }
                            }
                        }
                    }
                }
            }

            localIUserFeedPageWithDeltas = localIUserFeedPage;
        }

        return localIUserFeedPageWithDeltas;
    }

    /**
     * Only the results' category is patched; the content items inside the results are not touched
     * here.
     */
    public LocalSearchContentResults applySearchContentResultsDeltas(long lastTouched,LocalSearchContentResults localSearchContentResults) {
        LocalSearchContentResults localSearchContentResultsWithDeltas = null;
        if (localSearchContentResults != null) {
            SearchContentResults searchContentResults = localSearchContentResults.getSearchContentResults();
            if (searchContentResults != null) {
                 ICategory iCategory = searchContentResults.getCategory();
                if (iCategory != null) {
                    String id = iCategory.getId();
                    if (!TextUtils.isEmpty(id)) {
                        DeltaValue deltaValue = deltaCacheMap.get(id);
                        if (deltaValue != null) {
                            if (lastTouched < deltaValue.timestamp) {
                                DeltaValue.applyDelta(iCategory, deltaValue);

                                L.d("Delta-Versy","DeltaDbManager.applySearchContentResultsDeltas - apply delta to category id: "+id);
                            }
                        }
                    }
                }
            }

            localSearchContentResultsWithDeltas = localSearchContentResults;
        }

        return localSearchContentResultsWithDeltas;
    }

    /**
     * Null ids are ignored, but an empty id is stored, whereas addDelta skips empty ids. Hidden
     * marks carry no timestamp and stay until they are evicted or reset is called.
     */
    public void setContentHidden(String id) {
        if(id != null) {
            hiddenContentMap.put(id, id);

            L.d("Delta-Versy","DeltaDbManager.setContentHidden - contentId: "+id+", list: "+hiddenContentMap);
        }
    }

    /**
     * Only reports membership. Filtering pages is left to the caller.
     */
    public boolean isContentHidden(String id) {
        boolean result = false;
        if(id != null) {
            result = hiddenContentMap.containsKey(id);
        }
        return result;
    }


    /**
     * Snapshots the content at the current wall-clock time. Any page whose lastTouched is earlier
     * will take this snapshot when an apply method runs over it. Content with a null or empty id
     * is dropped.
     */
    public void addDelta(IUserFeedContent iUserFeedContent) {
        if(iUserFeedContent != null) {
            String id = iUserFeedContent.getId();
            if(!TextUtils.isEmpty(id)) {
                DeltaValue deltaValue = DeltaValue.fromIUserFeedContent(System.currentTimeMillis(), iUserFeedContent);
                deltaCacheMap.put(id, deltaValue);

                L.d("Delta-Versy","DeltaDbManager.addDelta (IUserFeedContent) - deltaCacheMap - size: "+deltaCacheMap.size()+", map: "+deltaCacheMap);
            }
        }
    }

    /**
     * Stores a user delta. Because users share the map with content, categories and notifications,
     * it replaces any earlier delta stored under the same id.
     */
    public void addDelta(IFeedUser iFeedUser) {
        if(iFeedUser != null) {
            String id = iFeedUser.getId();
            if(!TextUtils.isEmpty(id)) {
                DeltaValue deltaValue = DeltaValue.fromIFeedUser(System.currentTimeMillis(), iFeedUser);
                deltaCacheMap.put(id, deltaValue);

                L.d("Delta-Versy", "DeltaDbManager.addDelta (IFeedUser) - deltaCacheMap - size: "+deltaCacheMap.size()+", map: "+deltaCacheMap);
            }
        }
    }

    /**
     * Stores a category delta; applySearchContentResultsDeltas reads it back.
     */
    public void addDelta(ICategory iCategory) {
        if(iCategory != null) {
            String id = iCategory.getId();
            if(!TextUtils.isEmpty(id)) {
                DeltaValue deltaValue = DeltaValue.fromICategory(System.currentTimeMillis(), iCategory);
                deltaCacheMap.put(id, deltaValue);

                L.d("Delta-Versy", "DeltaDbManager.addDelta (ICategory) - deltaCacheMap - size: "+deltaCacheMap.size()+", map: "+deltaCacheMap);
            }
        }
    }

    /**
     * Keyed by the notification id from ModelUtils, not the content id, so a notification and its
     * content keep separate deltas.
     */
    public void addNotificationDelta(IFeedEntry iFeedEntry) {
        if(iFeedEntry != null) {
            String id = ModelUtils.getNotificationId(iFeedEntry);
            if(!TextUtils.isEmpty(id)) {
                DeltaValue deltaValue = DeltaValue.fromNotification(System.currentTimeMillis(), iFeedEntry);
                deltaCacheMap.put(id, deltaValue);

                L.d("Delta-Versy", "DeltaDbManager.addNotificationDelta (IFeedEntry[Notification]) - deltaCacheMap - size: "+deltaCacheMap.size()+", map: "+deltaCacheMap);
            }
        }
    }

    /**
     * Clears deltas and hidden marks together and always returns true.
     */
    public boolean reset() {
        deltaCacheMap.clear();
        hiddenContentMap.clear();
        return true;
    }

    /**
     * Lazy creation under the class lock. The first call also triggers the static resource reads,
     * because it initializes the class.
     */
    public static synchronized DeltaDbManager getInstance() {
        if (instance == null) {
            instance = new DeltaDbManager();
        }
        return instance;
    }

}
