/*
 * Stand-in for Versy's REST backend. Part of the Versy backend stand-in (see VersyBackend): media, resize and places.
 */
package stub.versy;

import io.swagger.client.model.CampaignPayload;
import io.swagger.client.model.Geometry;
import io.swagger.client.model.IMediaUpload;
import io.swagger.client.model.PlaceDetail;
import io.swagger.client.model.RelativePlace;
import io.swagger.client.model.RelativePlacePage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stands in for the media, image resize and places services behind Versy's backend (see
 * VersyBackend): upload requests whose PUT URL points back at the stand-in, the upload itself,
 * downloads, the resize endpoint (which hands the image back unscaled), place discovery and
 * details from the places.json it ships, and the payloads of the campaigns added through
 * VersyBackend.addCampaign (the operator's console; their push is not sent by the stand-in).
 */
final class Assets implements VersyBackend.Handler {

    private final VersyBackend backend;
    private final Store store;
    private final List<RelativePlace> places;
    /** The details of each place, in the order of places. */
    private final List<PlaceDetail> details;

    Assets(VersyBackend backend) throws java.io.IOException {
        this.backend = backend;
        this.store = backend.store;
        InputStream in = Assets.class.getResourceAsStream("places.json");
        try {
            places = Arrays.asList(backend.json.readValue(in, RelativePlace[].class));
        } finally {
            in.close();
        }
        in = Assets.class.getResourceAsStream("places.json");
        try {
            details = Arrays.asList(backend.json.readValue(in, PlaceDetail[].class));
        } finally {
            in.close();
        }
    }

    @Override
    public boolean handle(VersyBackend.Call call) throws Exception {
        if (call.is("GET /media/requestUpload")) {
            String mimeType = call.query("mimeType");
            if (Accounts.isEmpty(mimeType) || !mimeType.contains("/")) {
                throw VersyBackend.invalid("generic", "a mimeType is required");
            }
            Store.Media media = new Store.Media();
            media.id = store.newId("media:") + "-" + VersyBackend.randomToken();
            media.mimeType = mimeType;
            media.ownerId = call.user.id;
            store.media.put(media.id, media);
            IMediaUpload upload = new IMediaUpload();
            upload.setId(media.id);
            upload.setUrl(backend.baseUrl() + "/media/upload/" + media.id);
            upload.setDownloadUrl(downloadUrl(media));
            upload.setMimeType(mimeType);
            call.reply(upload);
        } else if (call.is("PUT /media/upload/{}")) {
            Store.Media media = media(call.arg(0));
            media.data = call.bytes();
            call.ok();
        } else if (call.is("GET /media/download/{}")) {
            Store.Media media = media(call.arg(0));
            if (media.data == null) {
                throw VersyBackend.notFound("not uploaded yet: " + media.id);
            }
            call.send(200, media.data, media.mimeType);
        } else if (call.is("GET /media/get/{}")) {
            call.reply(downloadUrl(media(call.arg(0))));
        } else if (call.is("GET /resize/{}/{}")) {
            if (!call.arg(0).matches("\\d+x\\d+")) {
                throw VersyBackend.invalid("generic", "size must be WIDTHxHEIGHT");
            }
            String prefix = backend.baseUrl() + "/media/download/";
            String url = call.arg(1);
            Store.Media media = url.startsWith(prefix) ? store.media.get(url.substring(prefix.length())) : null;
            if (media == null || media.data == null) {
                throw VersyBackend.notFound(url);
            }
            call.send(200, media.data, media.mimeType);
        } else if (call.is("POST /geo/discover")) {
            final List<Double> point = call.body(Geometry.class).getCoordinates();
            if (point == null || point.size() < 2) {
                throw VersyBackend.invalid("generic", "coordinates are required");
            }
            List<RelativePlace> nearest = new ArrayList<RelativePlace>(places);
            Collections.sort(nearest, new Comparator<RelativePlace>() {
                @Override
                public int compare(RelativePlace a, RelativePlace b) {
                    return Double.compare(kilometres(point, a.getCoordinates()), kilometres(point, b.getCoordinates()));
                }
            });
            int offset = 0;
            try {
                offset = call.query("pagingState") == null ? 0 : Integer.parseInt(call.query("pagingState"));
            } catch (NumberFormatException e) {
                offset = 0;
            }
            offset = Math.min(Math.max(0, offset), nearest.size());
            int end = Math.min(nearest.size(), offset + 10);
            RelativePlacePage page = new RelativePlacePage();
            page.setPlaces(nearest.subList(offset, end));
            page.setPagingState(end < nearest.size() ? String.valueOf(end) : null);
            call.reply(page);
        } else if (call.is("GET /geo/details")) {
            for (int i = 0; i < places.size(); i++) {
                RelativePlace place = places.get(i);
                if (place.getId().equals(call.query("placeId")) && place.getDataSource().equals(call.query("dataSource"))) {
                    call.reply(details.get(i));
                    return true;
                }
            }
            throw VersyBackend.notFound(call.query("dataSource") + " " + call.query("placeId"));
        } else if (call.is("GET /campaign/content/payload/{}")) {
            Store.Campaign campaign = store.campaigns.get(call.arg(0));
            if (campaign == null) {
                throw VersyBackend.notFound("campaign " + call.arg(0));
            }
            CampaignPayload payload = new CampaignPayload();
            payload.setProperties(campaign.properties);
            call.reply(payload);
        } else {
            return false;
        }
        return true;
    }

    private String downloadUrl(Store.Media media) {
        return backend.baseUrl() + "/media/download/" + media.id;
    }

    private Store.Media media(String id) throws VersyBackend.Failure {
        Store.Media media = store.media.get(id);
        if (media == null) {
            throw VersyBackend.notFound(id);
        }
        return media;
    }

    /** Great-circle distance of two [longitude, latitude] points. */
    static double kilometres(List<Double> a, List<Double> b) {
        double lat1 = Math.toRadians(a.get(1));
        double lat2 = Math.toRadians(b.get(1));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.get(0) - a.get(0));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
