/*
 * ORMLite entity that keeps one user category as text under its category id; both columns are
 * non-null and both take part in equality and hashing.
 */
package com.pritanix.versyplus.database.pojo.category;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row that stores one category of the user as a string, keyed by the category id.
 */
public final class UserCategoryDb {

    public static final String ID = "id";
    public static final String IUSER_CATEGORY = "iuser_category";

    /**
     * Primary key of the table, so there is one row per category id.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    /**
     * Declared NOT NULL, so storing a row without the category text is rejected by the database.
     */
    @DatabaseField(canBeNull = false, columnName = IUSER_CATEGORY)
    private String iUserCategory;

    /**
     * Required by ORMLite to create an instance before filling its fields from a row.
     */
    public UserCategoryDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIUserCategory() {
        return iUserCategory;
    }

    public void setIUserCategory(String iUserCategory) {
        this.iUserCategory = iUserCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserCategoryDb that = (UserCategoryDb) o;

        // Both the id and the stored text must match, so an updated copy of the same category is
        // not equal to the old one.
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (iUserCategory != null ? !iUserCategory.equals(that.iUserCategory) : that.iUserCategory != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (iUserCategory != null ? iUserCategory.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UserCategoryDb{" + "id=" + id + "," + "iUserCategory=" + iUserCategory + "}";
    }
}
