/*
 * Holds a fetched place detail beside the timestamp it was cached at, in the same shape as the
 * discovered page wrapper: the constructor sets both fields, getTimestamp serves the cache layer,
 * and equals, hashCode and toString all cover both fields.
 */
package com.pritanix.versyplus.common.type.geo.place;

import com.pritanix.core.common.type.CacheManager;

import io.swagger.client.model.PlaceDetail;

public class CachedPlaceDetails implements CacheManager.CachedTemporalEntity {

    private long timestamp;
    private PlaceDetail placeDetails;

    public CachedPlaceDetails(long timestamp, PlaceDetail placeDetails) {
        this.timestamp = timestamp;
        this.placeDetails = placeDetails;
    }

    public PlaceDetail getPlaceDetails() {
        return placeDetails;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance is never equal
        // to this one.
        if (o == null || getClass() != o.getClass()) return false;

        CachedPlaceDetails that = (CachedPlaceDetails) o;

        if (this.timestamp != that.timestamp ) return false;
        if (this.placeDetails != null ? !this.placeDetails.equals(that.placeDetails) : that.placeDetails != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (int) (this.timestamp ^ (this.timestamp >>> 32));
        // Multiplying by 31 before adding the details hash mixes the two fields, and a null
        // details object adds 0.
        result = 31 * result + (this.placeDetails != null ? this.placeDetails.hashCode() : 0);

        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("CachedPlaceDetails{");
        sb.append("timestamp=").append(timestamp);
        sb.append(",placeDetails=").append(placeDetails);
        sb.append("}");
        return sb.toString();
    }
}
