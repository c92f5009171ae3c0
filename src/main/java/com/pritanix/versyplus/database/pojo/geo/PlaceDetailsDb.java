/*
 * Holds one cached record of details for a place, keyed by a composite id that joins the data
 * source and the place id with a literal '$'. Each field maps to a database column through ORMLite
 * annotations. The static helpers build that id and split it back into its two parts, so a row's
 * id should come from generateCompositeId with the same values it stores in dataSource and
 * placeId. equals, hashCode and toString cover every persisted field, including the cache
 * timestamp.
 */
package com.pritanix.versyplus.database.pojo.geo;

import com.j256.ormlite.field.DatabaseField;

public final class PlaceDetailsDb {

    ////////////////////////////////////////////////////////////
    // DB Place Details Load Constants
    ////////////////////////////////////////////////////////////

    // regex used to split a composite id; the divider itself is a literal '$'
    private static final String DIVIDER = "\\$";

    /**
     * Column name constants let queries refer to columns by the same strings the annotations below
     * use.
     */
    public static final String PLACE_DETAILS = "place_details";
    public static final String ID = "id";
    public static final String DATA_SOURCE = "data_source";
    public static final String PLACE_ID = "place_id";
    public static final String CACHED_TIMESTAMP = "cached_timestamp";

    /**
     * Primary key holding the composite id, so there is one row per data source and place id pair.
     */
    @DatabaseField(columnName = ID, id = true, canBeNull = false)
    private String id;
    @DatabaseField(columnName = DATA_SOURCE, canBeNull = false)
    private String dataSource;
    @DatabaseField(columnName = PLACE_ID, canBeNull = false)
    private String placeId;
    /**
     * The literal column name is the same text as PLACE_DETAILS.
     */
    @DatabaseField(columnName = "place_details", canBeNull = false)
    private String placeDetails;
    /**
     * equals and hashCode include the cache time, so two copies of the same row cached at
     * different times are not equal.
     */
    @DatabaseField(columnName = CACHED_TIMESTAMP, canBeNull = false)
    private long cachedTimestamp;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDataSource() {
        return dataSource;
    }
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
    public String getPlaceId() {
        return placeId;
    }
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
    public String getPlaceDetails() {
        return placeDetails;
    }
    public void setPlaceDetails(String placeDetails) {
        this.placeDetails = placeDetails;
    }
    public long getCachedTimestamp() {
        return cachedTimestamp;
    }
    public void setCachedTimestamp(long cachedTimestamp) {
        this.cachedTimestamp = cachedTimestamp;
    }

    /**
     * This method will generate the composite id.
     * @param dataSource
     * @param placeId
     * @return {dataSource}+"$"+{placeId}
     */
    public static String generateCompositeId(String dataSource, String placeId){
        // If either part is null the result is null rather than a string holding "null"; for
        // example ("src", "p1") gives "src$p1".
        String toRet = null;
        if(dataSource != null && placeId != null){
            toRet = dataSource+"$"+placeId;
        }
        return toRet;
    }

    /**
     *
     * @param compositeId e.g. {dataSource}+DIVIDER+{placeId}
     * @return data source or null if unable to parse it out
     */
    public static String getDataSourceFromCompositeId(String compositeId){
        String toRet = null;
        if(compositeId != null){
            // split drops trailing empty strings, so an id made only of dividers, such as "$$",
            // yields no parts and the result is null.
            String[] idParts = compositeId.split(DIVIDER);
            if(idParts.length != 0){
                toRet = idParts[0];
            }
        }
        return toRet;
    }

    /**
     *
     * @param compositeId e.g. {dataSource}+DIVIDER+{placeId}
     * @return placeId or null if unable to parse it out
     */
    public static String getPlaceIdFromCompositeId(String compositeId){
        String toRet = null;
        if(compositeId != null){
            String[] idParts = compositeId.split(DIVIDER);
            // Fewer than two parts means there is no divider, so "src" returns null; with
            // "src$p1$x" only "p1" comes back, so parts containing '$' do not round-trip.
            if(idParts.length >= 2){
                toRet = idParts[1];
            }
        }
        return toRet;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Checking getClass rather than using instanceof means an instance never equals an object
        // of another class.
        if (o == null || getClass() != o.getClass()) return false;

        PlaceDetailsDb that = (PlaceDetailsDb) o;

        if (cachedTimestamp != that.cachedTimestamp) return false;
        if (id != null ? !id.equals(that.id) : that.id != null) return false;
        if (dataSource != null ? !dataSource.equals(that.dataSource) : that.dataSource != null)
            return false;
        if (placeId != null ? !placeId.equals(that.placeId) : that.placeId != null) return false;
        return !(placeDetails != null ? !placeDetails.equals(that.placeDetails) : that.placeDetails != null);

    }

    @Override
    public int hashCode() {
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (dataSource != null ? dataSource.hashCode() : 0);
        result = 31 * result + (placeId != null ? placeId.hashCode() : 0);
        result = 31 * result + (placeDetails != null ? placeDetails.hashCode() : 0);
        // Folds the 64-bit timestamp into 32 bits by xoring its high and low halves, the same
        // value Long.hashCode gives.
        result = 31 * result + (int) (cachedTimestamp ^ (cachedTimestamp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "PlaceDetailsDb{" +
                "id=" + id +
                ",dataSource=" + dataSource +
                ",placeId=" + placeId +
                ",placeDetails=" + placeDetails +
                ",cachedTimestamp=" + cachedTimestamp +
                "}";
    }
}
