/*
 * Defines the persisted fields shared by cached search result pages: a query, the page start,
 * links to the previous and next pages, optional next-page state and a cache timestamp. Each field
 * maps to a column through ORMLite annotations. The fields are protected, so subclasses can add
 * their own columns and extend equals, hashCode and toString on top of these. The static helpers
 * build a composite id of the query and start joined by a literal '$' and parse each part back
 * out. A row's id should be generateCompositeId(query, start) for its own query and start.
 */
package com.pritanix.versyplus.database.pojo.search;

import com.j256.ormlite.field.DatabaseField;
import com.pritanix.versyplus.common.model.ModelUtils;

public abstract class BaseSearchDb {

    ////////////////////////////////////////////////////////////
    // DB Search Load Constants
    ////////////////////////////////////////////////////////////
    // regex used to split a composite id; the divider itself is a literal '$'
    private static final String DIVIDER = "\\$";

    public static final String ID = "id";
    public static final String QUERY = "query";
    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String NEXT_STATE = "next_state";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Primary key holding the composite id, so there is one row per query and start pair.
     */
    @DatabaseField(columnName = ID, id = true, canBeNull = false)
    protected String id;
    @DatabaseField(columnName = QUERY, canBeNull = false)
    protected String query;
    @DatabaseField(columnName = START, canBeNull = false)
    protected long start;
    @DatabaseField(columnName = PREVIOUS, canBeNull = true)
    protected long previous;
    @DatabaseField(columnName = NEXT, canBeNull = true)
    protected long next;
    /**
     * Optional state for fetching the next page. It is nullable in the column and compared
     * null-safely in equals.
     */
    @DatabaseField(columnName = NEXT_STATE, canBeNull = true)
    protected String nextState;
    @DatabaseField(columnName = CACHED_TIMESTAMP, canBeNull = false)
    protected long cachedTimestamp;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getQuery() {
        return query;
    }
    public void setQuery(String query) {
        this.query = query;
    }
    public long getStart() {
        return start;
    }
    public void setStart(long start) {
        this.start = start;
    }
    public long getPrevious() {
        return previous;
    }
    public void setPrevious(long previous) {
        this.previous = previous;
    }
    public long getNext() {
        return next;
    }
    public void setNext(long next) {
        this.next = next;
    }
    public String getNextState() {
        return nextState;
    }
    public void setNextState(String nextState) {
        this.nextState = nextState;
    }

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }
    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    /**
     * This method will generate the composite id.
     * @param query
     * @param start
     * @return {query}+"$"+{start}
     */
    public static String generateCompositeId(String query, long start){
        // ("cafe", 40) gives "cafe$40". A null query yields null instead of a string starting with
        // "null".
        return query == null ? null : query+"$"+start;
    }

    /**
     *
     * @param compositeId e.g. {query}+DIVIDER+{start}
     * @return query or null if unable to parse it out
     */
    public static String getQueryFromCompositeId(String compositeId){
        String toRet = null;
        if(compositeId != null){
            // Splits on the escaped divider. A query containing '$' comes back cut at its first
            // '$', so only queries without it round-trip.
            String[] idParts = compositeId.split(DIVIDER);
            if(idParts.length != 0){
                toRet = idParts[0];
            }
        }
        return toRet;
    }

    /**
     *
     * @param compositeId e.g. {query}+DIVIDER+{start}
     * @return start or ModelUtils.STREAM_NO_SEQ if unable to parse it out
     */
    public static long getStartFromCompositeId(String compositeId){
        long toRet = ModelUtils.STREAM_NO_SEQ;
        if(compositeId != null){
            String[] idParts = compositeId.split(DIVIDER);
            // With no divider there is no start, so the result stays STREAM_NO_SEQ.
            if(idParts.length < 2){
                toRet = ModelUtils.STREAM_NO_SEQ;
            }else{
                try{
                    // "cafe$40" gives 40. A part that is not a number throws, and the catch
                    // returns STREAM_NO_SEQ.
                    toRet = Integer.parseInt(idParts[1]);
                }catch(Exception e){
                    toRet = ModelUtils.STREAM_NO_SEQ;
                }
            }
        }
        return toRet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass makes instances of different subclasses unequal even when their base fields
        // match. Subclass equals methods rely on this when they call it first.
        if (o == null || getClass() != o.getClass()) return false;

        BaseSearchDb that = (BaseSearchDb) o;

        if (cachedTimestamp != that.cachedTimestamp) return false;
        if (next != that.next) return false;
        if (previous != that.previous) return false;
        if (start != that.start) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (query != null ? !query.equals(that.query) : that.query != null) return false;
        return !(nextState != null ? !nextState.equals(that.nextState) : that.nextState != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (query != null ? query.hashCode() : 0);
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (nextState != null ? nextState.hashCode() : 0);
        // Subclasses continue this 31-multiplier chain. Each long is folded by xoring its high and
        // low 32-bit halves.
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // There is no class name or braces, and every field, including the last, ends with a
        // comma, so a subclass can append its own fields straight after.
        StringBuilder buffy = new StringBuilder();
        buffy.append("id=");
        buffy.append(id);
        buffy.append(",");
        buffy.append("query=");
        buffy.append(query);
        buffy.append(",");
        buffy.append("start=");
        buffy.append(start);
        buffy.append(",");
        buffy.append("previous=");
        buffy.append(previous);
        buffy.append(",");
        buffy.append("next=");
        buffy.append(next);
        buffy.append(",");
        buffy.append("nextState=");
        buffy.append(nextState);
        buffy.append(",");
        buffy.append("cachedTimestamp=");
        buffy.append(cachedTimestamp);
        buffy.append(",");
        return buffy.toString();
    }

}
