/*
 * Runs once during the upgrade to version 4. It indexes every stored Android contact by mobile
 * number, then walks every friend. When a contact shares the friend's number, it links the two and
 * saves both. Friends without a matching contact are left untouched.
 */
package com.lanleria.torch.data.db;

import android.database.sqlite.SQLiteDatabase;

import com.lanleria.torch.data.AndroidContactStatus;
import com.lanleria.torch.data.ContactType;
import com.lanleria.torch.data.db.dao.AndroidContactDao;
import com.lanleria.torch.data.db.dao.FriendDao;
import com.lanleria.torch.data.db.pojo.DbAndroidContact;
import com.lanleria.torch.data.db.pojo.DbFriend;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Links each friend to the Android contact with the same mobile number and marks
 * both as {@link ContactType#EBoth}.
 */
class UpdateToVersion4 {
    public static void update(final SQLiteDatabase sqLiteDatabase, final ConnectionSource connectionSource) {

        AndroidContactDao androidContactDao;
        FriendDao friendDao;

        try {
            androidContactDao = new AndroidContactDao(connectionSource);
            friendDao = new FriendDao(connectionSource);
        } catch (SQLException e) {
            L.e(DatabaseUpdateHelper.class, e, "An issue occurred while creating the internal DAOs", true, true);
            return;
        }

        try {
            // Retrieve all Android contacts
            List<DbAndroidContact> contacts = androidContactDao.queryForAll();

            // Store map of mobile numbers to Android contact objects for retrieval later
            Map<String, DbAndroidContact> contactMap = new HashMap<>(contacts.size());
            for (DbAndroidContact androidContact : contacts) {
                // A later contact with the same number replaces an earlier one, so only the last
                // contact for each number can be linked. A null number is a valid HashMap key, so
                // a friend and a contact that both have null numbers can match.
                contactMap.put(androidContact.getMobileNumber(), androidContact);
            }

            // Retrieve all friends
            List<DbFriend> friends = friendDao.queryForAll();
            for (DbFriend friend : friends) {
                String mobileNumber = friend.getMobileNumber();
                if (contactMap.containsKey(mobileNumber)) {
                    DbAndroidContact androidContact = contactMap.get(mobileNumber);

                    L.d(UpdateToVersion4.class, "Merging " + androidContact + " with " + friend);

                    friend.setAndroidContact(androidContact);
                    friend.setContactType(ContactType.EBoth);
                    androidContact.setContactType(ContactType.EBoth);

                    androidContact.setStatus(AndroidContactStatus.EAndroidContactImported);

                    // The contact is saved before the friend that now refers to it.
                    androidContactDao.createOrUpdate(androidContact);
                    friendDao.createOrUpdate(friend);
                }
            }
        } catch (SQLException e) {
            // Any SQLException ends the loop and leaves the remaining friends unlinked; the error
            // is only logged.
            L.e(UpdateToVersion4.class, e, e.getMessage());
        }
    }
}
