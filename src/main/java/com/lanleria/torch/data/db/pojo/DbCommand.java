/*
 * Stores a Command object as one row of the command table, with a database-generated long key and
 * a caller-set string that must be unique. The Command itself goes into a single column through
 * Java serialization, and equality is decided by the unique string.
 */
package com.lanleria.torch.data.db.pojo;

import com.lanleria.torch.command.Command;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * DbCommand provide the following functionality
 *
 * 1. Command model for DAO
 * 2. Define the schema for the Command
 * 3. Getter, setter for Command Database Object
 *
 *
 */


@DatabaseTable(tableName = "command")
public class DbCommand {

    public static final String COMMAND_UNIQUE_ID = "command_unique_id";
    public static final String COMMAND_ID = "command_id";
    public static final String ID = "id";

    /**
     * The database assigns this value when the row is created, and the class offers no setter for
     * it.
     */
    @DatabaseField(allowGeneratedIdInsert = false, columnName = ID, generatedId = true)
    private long id;

    /**
     * Unique, non-null and indexed: creating a second row with the same string fails at the
     * database.
     */
    @DatabaseField(canBeNull = false, index = true, columnName = COMMAND_UNIQUE_ID, unique = true)
    private String commandUniqueId;

    @DatabaseField(columnName = COMMAND_ID)
    private long commandId;

    /**
     * Written as a serialized blob, so Command must be Serializable, and stored rows are read back
     * through Java deserialization.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private Command command;

    public DbCommand() {

    }

    public long getId() {
        return id;
    }

    public Command getCommand() {
        return command;
    }

    public void setCommand(Command command) {
        this.command = command;
    }

    public String getCommandUniqueId() {
        return commandUniqueId;
    }

    public void setCommandUniqueId(String commandUniqueId) {
        this.commandUniqueId = commandUniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DbCommand dbCommand = (DbCommand) o;

        if (commandUniqueId != null ? !commandUniqueId.equals(dbCommand.commandUniqueId) : dbCommand.commandUniqueId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return commandUniqueId != null ? commandUniqueId.hashCode() : 0;
    }
}
