// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.OffenderRecords.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * An offender's body markings and their photos: BodyMarkingsClient (the list, one marking with
 * its choice lists) and BodyMarkingsPhotoClient (a marking's photos, one photo, the save that also
 * deletes with status 0). The photo bytes are documents under documentsMarkings, served by POST
 * FileManager/downloadDocument. Data: markings, markingsPhotos, markingsTypes, markingsLocations,
 * markingsColors, markingsQualities, markingsVerificationLevels, documentsMarkings; staff (shared).
 */
public class MarkingsRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/BodyMarkings", req -> {
            JsonArray list = new JsonArray();
            for (JsonObject marking : markings(store, req.path("offenderCode"))) {
                JsonObject row = new JsonObject();
                row.add("referenceKey", marking.get("referenceKey"));
                row.addProperty("bodyMarkingType", name(store, "markingsTypes", marking, "bodyMarkingTypeReferenceKey"));
                row.addProperty("bodyMarkingDescription", Store.text(marking, "bodyMarkingDescription"));
                row.addProperty("bodyMarkingLocation", name(store, "markingsLocations", marking, "bodyMarkingLocationReferenceKey"));
                row.addProperty("bodyMarkingColor", name(store, "markingsColors", marking, "bodyMarkingColorReferenceKey"));
                row.addProperty("bodyMarkingQuality", name(store, "markingsQualities", marking, "bodyMarkingQualityReferenceKey"));
                list.add(row);
            }
            return container("list", list);
        });

        // BodyMarkingsModelContainer: the marking (an empty one for id 0) and its choice lists.
        router.route("GET", "offender/{offenderCode}/bodyMarkings/{bodyMarkingId}", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = "0".equals(req.path("bodyMarkingId")) ? new JsonObject()
                    : marking(store, offenderCode, req.path("bodyMarkingId")).deepCopy();
            model.addProperty("offenderCode", offenderCode);
            JsonArray types = new JsonArray();
            for (JsonElement element : store.list("markingsTypes")) {
                JsonObject type = element.getAsJsonObject();
                JsonObject entry = MaintenanceRoutes.reference(type);
                for (String field : new String[] {"bodyMarkingType", "requireQuality", "requireColors", "requireLocation"}) {
                    entry.add(field, type.get(field));
                }
                types.add(entry);
            }
            JsonArray staff = new JsonArray();
            for (JsonElement element : store.list("staff")) {
                staff.add(MaintenanceRoutes.staffPlusReference(element.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("model", model);
            answer.add("bodyMarkingTypeList", types);
            answer.add("bodyMarkingLocationList", references(store, "markingsLocations"));
            answer.add("bodyMarkingColorList", references(store, "markingsColors"));
            answer.add("bodyMarkingQualityList", references(store, "markingsQualities"));
            answer.add("lovList", references(store, "markingsVerificationLevels"));
            answer.add("staffIdentifyingList", staff);
            return answer;
        });

        // The photos of one of the offender's markings, oldest photo first.
        router.route("GET", "offender/{offenderCode}/BodyMarkingsPhotoList/{bodyMarkingId}", req -> {
            String offenderCode = req.path("offenderCode");
            String markingId = Store.text(marking(store, offenderCode, req.path("bodyMarkingId")), "referenceKey.id");
            JsonArray list = new JsonArray();
            store.findAll("markingsPhotos", "bodyMarkingId", markingId).stream()
                    .filter(photo -> offenderCode.equalsIgnoreCase(Store.text(photo, "offenderCode")))
                    .sorted((a, b) -> userFileDate(a).compareTo(userFileDate(b)))
                    .forEach(photo -> {
                        JsonObject row = new JsonObject();
                        row.add("referenceKey", photo.get("referenceKey"));
                        row.add("DocumentToken", photo.get("documentToken"));
                        row.add("comments", photo.get("comments"));
                        row.add("originalFileName", photo.get("originalFileName"));
                        row.addProperty("userFileDateFormat", Json.shortDate(Store.text(photo, "userFileDate")));
                        list.add(row);
                    });
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/BodyMarkingsPhoto/{offenderFileId}",
                req -> photoModel(photo(store, req.path("offenderCode"), req.path("offenderFileId"))));

        // BodyMarkingsPhotoModel: status 0 deletes the photo (its document with it); any other
        // status stores the photo's details. A photo is only ever added with its document, which
        // this route does not take, so the photo must exist.
        router.route("POST", "offender/{offenderCode}/BodyMarkingsPhotoSave", req -> {
            JsonElement body = req.json();
            JsonElement model = body.isJsonObject() ? Store.get(body.getAsJsonObject(), "model") : null;
            if (model == null || !model.isJsonObject()) {
                throw new StubError(400, "The photo is missing from the request.");
            }
            JsonObject sent = model.getAsJsonObject();
            JsonObject photo = photo(store, req.path("offenderCode"), Store.text(sent, "referenceKey.id"));
            if ("0".equals(Store.text(sent, "status"))) {
                store.list("markingsPhotos").remove(photo);
                store.remove("documentsMarkings", "documentToken", Store.text(photo, "documentToken"));
                JsonObject answer = photoModel(photo);
                answer.getAsJsonObject("model").addProperty("status", 0);
                return answer;
            }
            for (String field : new String[] {"originalFileName", "comments", "userFileDate"}) {
                photo.add(field, sent.get(field));
            }
            photo.addProperty("status", 1);
            photo.add("auditInformation", OffenderRecords.entryAudit(req));
            return photoModel(photo);
        });
    }

    /** The offender's markings that are not deleted. */
    private static List<JsonObject> markings(Store store, String offenderCode)
    {
        List<JsonObject> found = store.findAll("markings", "offenderCode", offenderCode);
        found.removeIf(marking -> "0".equals(Store.text(marking, "status")));
        return found;
    }

    private static JsonObject marking(Store store, String offenderCode, String id)
    {
        for (JsonObject marking : markings(store, offenderCode)) {
            if (String.valueOf(id).equals(Store.text(marking, "referenceKey.id"))) {
                return marking;
            }
        }
        throw new StubError(404, "Offender " + offenderCode + " has no body marking " + id + ".");
    }

    private static JsonObject photo(Store store, String offenderCode, String id)
    {
        return OffenderRecords.owned(store, "markingsPhotos", offenderCode, id, "Offender " + offenderCode + " has no body marking photo " + id + ".");
    }

    /** BodyMarkingsPhotoModel: the photo as a DocumentReference, and the offender code. */
    private static JsonObject photoModel(JsonObject photo)
    {
        JsonObject model = photo.deepCopy();
        model.remove("bodyMarkingId");
        model.add("fileName", photo.get("originalFileName"));
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("offenderCode", photo.get("offenderCode"));
        return answer;
    }

    private static OffsetDateTime userFileDate(JsonObject photo)
    {
        String text = Store.text(photo, "userFileDate");
        return text == null ? OffsetDateTime.MIN : Json.parseDateTime(text);
    }
}
