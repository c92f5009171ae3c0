/*
 * Adds a required results string column to BaseSearchDb for the content search subclasses, and
 * extends equals, hashCode and toString to cover it.
 */
package com.pritanix.versyplus.database.pojo.search.content;

import com.j256.ormlite.field.DatabaseField;
import com.pritanix.versyplus.database.pojo.search.BaseSearchDb;

public abstract class BaseSearchContentDb extends BaseSearchDb {

	public static final String SEARCH_CONTENT_RESULTS = "search_content_results";

    /**
     * Non-null column, so the table is created with NOT NULL here and the string must be set
     * before a row is saved.
     */
    @DatabaseField(canBeNull = false, columnName = SEARCH_CONTENT_RESULTS)
    protected String searchContentResults;

    public String getSearchContentResults() {
		return searchContentResults;
	}

	public void setSearchContentResults(String searchContentResults) {
		this.searchContentResults = searchContentResults;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
		// Parent fields must match first. The getClass check above keeps by-category and by-tag
		// rows from ever comparing equal.
		if (!super.equals(o))
			return false;

        BaseSearchContentDb that = (BaseSearchContentDb) o;

        if (searchContentResults != null ? !searchContentResults.equals(that.searchContentResults) : that.searchContentResults != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
		int result = super.hashCode();
        // Built on the parent hash with the 31 multiplier. A null results string counts as 0,
        // matching equals, which treats two nulls as equal.
        result = 31 * result + (searchContentResults != null ? searchContentResults.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder buffy = new StringBuilder();
        buffy.append(super.toString());
		// Appended straight after the parent's text, with no separator added here.
		buffy.append("searchContentResults=").append(searchContentResults);
        return buffy.toString();
    }
}
