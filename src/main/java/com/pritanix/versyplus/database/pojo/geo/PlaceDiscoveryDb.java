/*
 * Holds one cached page of place discovery results for a location, keyed by a composite id of the
 * location and the page start joined with a literal '$'. Each field maps to a column through
 * ORMLite annotations. relativePlacePage holds the page content as text, while previous, next and
 * nextState record how to reach the neighbouring pages. The static helpers build the id and parse
 * the location and start back out, so a row's id should be generateCompositeId(location, start)
 * for the same values it stores. equals, hashCode and toString cover every persisted field.
 */
package com.pritanix.versyplus.database.pojo.geo;

import com.j256.ormlite.field.DatabaseField;
import com.pritanix.versyplus.common.model.ModelUtils;

public final class PlaceDiscoveryDb {

    ////////////////////////////////////////////////////////////
    // DB Place Search Load Constants
    ////////////////////////////////////////////////////////////

    // regex used to split a composite id; the divider itself is a literal '$'
    private static final String DIVIDER = "\\$";

    public static final String RELATIVE_PLACE_PAGE = "relative_place_page";
    public static final String ID = "id";
    public static final String LOCATION = "location";
    public static final String START = "start";
    public static final String PREVIOUS = "previous";
    public static final String NEXT = "next";
    public static final String NEXT_STATE = "next_state";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Primary key holding the composite id, so each location and start pair maps to a single row.
     */
    @DatabaseField(columnName = ID, id = true, canBeNull = false)
    private String id;
    @DatabaseField(columnName = LOCATION, canBeNull = false)
    private String location;
    /**
     * The start of this page, which is also the second half of the composite id.
     */
    @DatabaseField(columnName = START, canBeNull = false)
    private long start;
    @DatabaseField(columnName = PREVIOUS, canBeNull = true)
    private long previous;
    @DatabaseField(columnName = NEXT, canBeNull = true)
    private long next;
    @DatabaseField(columnName = NEXT_STATE, canBeNull = true)
    private String nextState;
    @DatabaseField(columnName = RELATIVE_PLACE_PAGE, canBeNull = false)
    private String relativePlacePage;
    /**
     * equals and hashCode include the cache time, so the same page cached twice at different times
     * compares unequal.
     */
    @DatabaseField(columnName = CACHED_TIMESTAMP, canBeNull = false)
    private long cachedTimestamp;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getLocation() {
        return location;
    }
    public void setLocation(String location) {
        this.location = location;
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
    public String getRelativePlacePage() {
        return relativePlacePage;
    }
    public void setRelativePlacePage(String relativePlacePage) {
        this.relativePlacePage = relativePlacePage;
    }

    public long getCachedTimestamp() {
        return cachedTimestamp;
    }
    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    /**
     * This method will generate the composite id.
     * @param location
     * @param start
     * @return {location}+"$"+{start}
     */
    public static String generateCompositeId(String location, long start){
        // The start is appended as decimal text: ("loc", 20) gives "loc$20" and a negative start
        // gives "loc$-1". A null location gives null.
        return location == null ? null : location+"$"+start;
    }

    /**
     *
     * @param compositeId e.g. {location}+DIVIDER+{start}
     * @return location or null if unable to parse it out
     */
    public static String getLocationFromCompositeId(String compositeId){
        String toRet = null;
        if(compositeId != null){
            // split drops trailing empty strings, so an id made only of dividers yields no parts
            // and the result is null. A location containing '$' comes back cut at its first '$'.
            String[] idParts = compositeId.split(DIVIDER);
            if(idParts.length != 0){
                toRet = idParts[0];
            }
        }
        return toRet;
    }

    /**
     *
     * @param compositeId e.g. {location}+DIVIDER+{start}
     * @return start or ModelUtils.STREAM_NO_SEQ if unable to parse it out
     */
    public static long getStartFromCompositeId(String compositeId){
        // STREAM_NO_SEQ is returned for a null id, a missing divider, or a second part that does
        // not parse as a number.
        long toRet = ModelUtils.STREAM_NO_SEQ;
        if(compositeId != null){
            String[] idParts = compositeId.split(DIVIDER);
            if(idParts.length < 2){
                toRet = ModelUtils.STREAM_NO_SEQ;
            }else{
                try{
                    // "loc$20" yields 20, while "loc$abc" throws NumberFormatException, which the
                    // catch below turns into STREAM_NO_SEQ.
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
        // The getClass check keeps objects of other classes unequal even when their fields match.
        if (o == null || getClass() != o.getClass()) return false;

        PlaceDiscoveryDb placeDb = (PlaceDiscoveryDb) o;

        // Primitive fields compare with !=. The string fields below use a null-safe check in which
        // two nulls count as equal.
        if (cachedTimestamp != placeDb.cachedTimestamp) return false;
        if (next != placeDb.next) return false;
        if (previous != placeDb.previous) return false;
        if (start != placeDb.start) return false;
        if (id != null ? !id.equals(placeDb.id) : placeDb.id != null) return false;
        if (location != null ? !location.equals(placeDb.location) : placeDb.location != null)
            return false;
        if (nextState != null ? !nextState.equals(placeDb.nextState) : placeDb.nextState != null)
            return false;
        return !(relativePlacePage != null ? !relativePlacePage.equals(placeDb.relativePlacePage) : placeDb.relativePlacePage != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (location != null ? location.hashCode() : 0);
        // Each long is folded into 32 bits by xoring its high and low halves, and the running
        // result is multiplied by 31 before the next field is added.
        result = 31 * result + (int) (start ^ (start >>> 32));
        result = 31 * result + (int) (previous ^ (previous >>> 32));
        result = 31 * result + (int) (next ^ (next >>> 32));
        result = 31 * result + (nextState != null ? nextState.hashCode() : 0);
        result = 31 * result + (relativePlacePage != null ? relativePlacePage.hashCode() : 0);
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PlaceDiscoveryDb{" +
                "id=" + id +
                ",location=" + location +
                ",start=" + start +
                ",previous=" + previous +
                ",next=" + next +
                ",nextState=" + nextState +
                ",relativePlacePage=" + relativePlacePage +
                ",cachedTimestamp=" + cachedTimestamp +
                "}";
    }
}
