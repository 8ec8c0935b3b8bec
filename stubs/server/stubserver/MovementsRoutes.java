// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.ChargesRoutes.audit;
import static stubserver.ChargesRoutes.bool;
import static stubserver.ChargesRoutes.by;
import static stubserver.ChargesRoutes.dateTime;
import static stubserver.ChargesRoutes.key;
import static stubserver.ChargesRoutes.name;
import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.MaintenanceRoutes.referencesWhere;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * MovementsClient: an offender's movements (newest first) with the commitment indicator, and one
 * movement with its lists; id 0 gives a new movement's lists. The commitment indicator counts the
 * offender's movements flagged newCommitment (up to the movement, for one movement). The from and
 * to places are facilities of maintenance.json; the region and facility ids of a movement are 0
 * where it has no such place. The region and facility look-ups themselves are MaintenanceRoutes'.
 * Data: movements, movementCodes (the category, and whether the from and to places apply; an
 * applicable place is required), movementCategories.
 */
public class MovementsRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/movements", req -> {
            List<JsonObject> movements = store.findAll("movements", "offenderCode", req.path("offenderCode"));
            movements.sort(by((JsonObject movement) -> Store.text(movement, "date")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject movement : movements) {
                JsonObject code = store.find("movementCodes", "id", Store.text(movement, "codeId"));
                JsonObject display = new JsonObject();
                display.add("referenceKey", key(movement.get("id")));
                display.addProperty("movementCode", Store.text(code, "number"));
                display.addProperty("movementDate", dateTime(Store.text(movement, "date")));
                display.addProperty("movementDescriptionFormat", Store.text(code, "description"));
                display.addProperty("movementFrom", name(store, "facilities", movement.get("fromFacilityId")));
                display.addProperty("movementTo", name(store, "facilities", movement.get("toFacilityId")));
                display.addProperty("iconAutomated", bool(movement, "automated"));
                list.add(display);
            }
            JsonObject answer = container("list", list);
            answer.addProperty("commitmentIndicator", String.valueOf(commitments(store, req.path("offenderCode"), null)));
            return answer;
        });

        router.route("GET", "offender/{offenderCode}/movement/{id}", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject movement = req.path("id").equals("0") ? new JsonObject()
                    : ChargesRoutes.owned(store, "movements", offenderCode, req.path("id"), "movement");
            JsonObject model = new JsonObject();
            model.addProperty("offenderCode", offenderCode);
            if (movement.has("id")) {
                model.add("referenceKey", key(movement.get("id")));
                model.addProperty("status", 1);
                model.addProperty("movementDate", dateTime(Store.text(movement, "date")));
                model.addProperty("originalMovementDate", dateTime(Store.text(movement, "date")));
                model.add("movementCodeReferenceKey", key(movement.get("codeId")));
                model.add("movementFromReferenceKey", key(movement.get("fromFacilityId")));
                model.add("movementToReferenceKey", key(movement.get("toFacilityId")));
                model.addProperty("commitmentIndicator", String.valueOf(commitments(store, offenderCode, Store.text(movement, "date"))));
                model.addProperty("newCommitment", bool(movement, "newCommitment"));
                model.addProperty("originalNewCommitment", bool(movement, "newCommitment"));
                model.addProperty("paroleOrSpecialSentence", Store.text(movement, "paroleOrSpecialSentence"));
                model.addProperty("comments", Store.text(movement, "comments"));
                model.add("auditInformation", audit(movement));
            }
            JsonArray codes = new JsonArray();
            for (JsonElement element : store.list("movementCodes")) {
                JsonObject code = element.getAsJsonObject();
                JsonObject entry = MaintenanceRoutes.reference(code, Store.text(code, "number") + " - " + Store.text(code, "description"));
                entry.addProperty("movementDescription", Store.text(code, "description"));
                entry.add("movementCodeNumber", code.get("number"));
                for (String side : new String[] {"From", "To"}) {
                    boolean applies = bool(code, side.toLowerCase());
                    for (String place : new String[] {"region", "facility"}) {
                        entry.addProperty(place + side + "Applicable", applies);
                        entry.addProperty(place + side + "Required", applies);
                    }
                }
                codes.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("model", model);
            answer.add("movementCodeList", codes);
            answer.add("movementCategoryList", store.list("movementCategories").deepCopy());
            for (String side : new String[] {"From", "To"}) {
                JsonObject facility = store.find("facilities", "id", Store.text(movement, side.toLowerCase() + "FacilityId"));
                String regionId = facility == null ? "0" : Store.text(facility, "regionId");
                answer.add("region" + side + "List", references(store, "regions"));
                answer.add("facility" + side + "List", referencesWhere(store, "facilities", "regionId", regionId));
                answer.addProperty("region" + side + "Id", Integer.parseInt(regionId));
                answer.addProperty("facility" + side + "Id", facility == null ? 0 : facility.get("id").getAsInt());
            }
            return answer;
        });
    }

    /** How many of the offender's movements up to this date (all without one) began a new commitment. */
    private static int commitments(Store store, String offenderCode, String until)
    {
        int count = 0;
        for (JsonObject movement : store.findAll("movements", "offenderCode", offenderCode)) {
            if (bool(movement, "newCommitment") && (until == null || Store.text(movement, "date").compareTo(until) <= 0)) {
                count++;
            }
        }
        return count;
    }
}
