/*
 * Enum singleton that, on first access to INSTANCE, builds one DatabaseHelper and creates every
 * DAO over that helper's single ConnectionSource, exposing them as public fields and, through
 * getDaos, as an array.
 */
package com.lanleria.torch;

import com.lanleria.torch.data.db.DatabaseHelper;
import com.lanleria.torch.data.db.dao.AndroidContactDao;
import com.lanleria.torch.data.db.dao.BaseDao;
import com.lanleria.torch.data.db.dao.CommandDao;
import com.lanleria.torch.data.db.dao.ConversationDao;
import com.lanleria.torch.data.db.dao.FriendConversationMapDao;
import com.lanleria.torch.data.db.dao.FriendDao;
import com.lanleria.torch.data.db.dao.MessageDao;
import com.lanleria.torch.util.L;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public enum ServiceLocator {
    INSTANCE;

    public final DatabaseHelper databaseHelper;

    public AndroidContactDao androidContactDao;
    public CommandDao commandDao;
    public ConversationDao conversationDao;
    public FriendConversationMapDao friendConversationMapDao;
    public FriendDao friendDao;
    public MessageDao messageDao;

    private ServiceLocator() {
        this.databaseHelper = new DatabaseHelper();

        // The DAOs are built in order inside one try, so if a constructor throws SQLException the
        // error is only logged, and that DAO and all later ones stay null while the instance still
        // finishes initialising.
        try {
            ConnectionSource connectionSource = this.databaseHelper.getConnectionSource();
            this.androidContactDao = new AndroidContactDao(connectionSource);
            this.commandDao = new CommandDao(connectionSource);
            this.conversationDao = new ConversationDao(connectionSource);
            this.friendConversationMapDao = new FriendConversationMapDao(connectionSource);
            this.friendDao = new FriendDao(connectionSource);
            this.messageDao = new MessageDao(connectionSource);
        } catch (SQLException e) {
            L.e(this, e, e.getMessage());
        }
    }

    /**
     * Returns a new array on every call, in a fixed order that differs from the construction
     * order; an entry is null for any DAO that failed to build.
     */
    public BaseDao[] getDaos() {
        return new BaseDao[]{
                androidContactDao,
                conversationDao,
                friendConversationMapDao,
                friendDao,
                messageDao,
                commandDao
        };
    }

}
