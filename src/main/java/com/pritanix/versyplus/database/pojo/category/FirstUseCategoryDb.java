/*
 * ORMLite entity with two non-null string columns, the category id as primary key and the category
 * text; equality and hash use both.
 */
package com.pritanix.versyplus.database.pojo.category;

import com.j256.ormlite.field.DatabaseField;

/**
 * ORMLite row that stores one first use category as a string, keyed by the category id.
 */
public final class FirstUseCategoryDb {

    public static final String ID = "id";
    public static final String ICATEGORY = "icategory";

    /**
     * id = true makes this the primary key, so there is at most one row per category id.
     */
    @DatabaseField(canBeNull = false, columnName = ID, id = true)
    private String id;
    /**
     * canBeNull = false makes the column NOT NULL; the category text must be set before a row is
     * stored.
     */
    @DatabaseField(canBeNull = false, columnName = ICATEGORY)
    private String iCategory;

    /**
     * ORMLite needs this no-argument constructor to create rows when reading the table.
     */
    public FirstUseCategoryDb() {}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getICategory() {
        return iCategory;
    }

    public void setICategory(String iCategory) {
        this.iCategory = iCategory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        FirstUseCategoryDb that = (FirstUseCategoryDb) o;

        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (iCategory != null ? !iCategory.equals(that.iCategory) : that.iCategory != null) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = (id != null ? id.hashCode() : 0);
        result = 31 * result + (iCategory != null ? iCategory.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "FirstUseCategoryDb{" + "id=" + id + "," + "iCategory=" + iCategory + "}";
    }
}
