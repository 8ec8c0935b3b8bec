// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The shared look-ups of the maintenance clients: regions, and by their parent the facilities,
 * work units, housing units, rooms and beds (each answered as DomainReferenceModel), and staff by
 * last name. Data: regions, facilities, workUnits, housingUnits, rooms, beds, staff. The builders of
 * reference models, staff entries and one-field answers here serve the other routes classes too.
 */
public class MaintenanceRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("POST", "Region", req -> references(store, "regions", null, null));
        router.route("POST", "Facility", req -> references(store, "facilities", "regionId", req));
        router.route("POST", "WorkUnit", req -> references(store, "workUnits", "regionId", req));
        router.route("POST", "HousingUnit", req -> container("housingUnitList", references(store, "housingUnits", "facilityId", req)));
        router.route("POST", "Room", req -> container("roomList", references(store, "rooms", "housingUnitId", req)));
        router.route("POST", "Bed", req -> container("bedList", references(store, "beds", "roomId", req)));

        // StaffInformationParametersSupportModel: staff whose last name starts with the text, or the
        // default staff member when no text is given.
        router.route("POST", "StaffInformation", req -> {
            JsonObject params = req.json().getAsJsonObject();
            String text = Store.text(params, "staffInformation");
            String defaultId = Store.text(params, "defaultStaffInformationId");
            JsonArray answer = new JsonArray();
            for (JsonElement element : store.list("staff")) {
                JsonObject staff = element.getAsJsonObject();
                boolean match = text != null && !text.isEmpty()
                        ? Store.text(staff, "lastName").toLowerCase().startsWith(text.trim().toLowerCase())
                        : defaultId != null && defaultId.equals(Store.text(staff, "id"));
                if (match) {
                    answer.add(staffPlusReference(staff));
                }
            }
            return answer;
        });
    }

    /** The entries of a list whose parent id is the one the request names (all of them without a parent). */
    static JsonArray references(Store store, String key, String parentField, Req req)
    {
        String parentId = parentField == null ? null : Store.text(req.json().getAsJsonObject(), parentField);
        JsonArray answer = new JsonArray();
        for (JsonElement element : store.list(key)) {
            JsonObject entry = element.getAsJsonObject();
            if (parentField == null || (parentId != null && parentId.equals(Store.text(entry, parentField)))) {
                answer.add(reference(entry));
            }
        }
        return answer;
    }

    /** Every entry of a list as a DomainReferenceModel. */
    static JsonArray references(Store store, String key)
    {
        return references(store, key, null, null);
    }

    /** The entries of a list whose field has this value (see Store.findAll), as DomainReferenceModels. */
    static JsonArray referencesWhere(Store store, String key, String field, Object value)
    {
        JsonArray answer = new JsonArray();
        for (JsonObject entry : store.findAll(key, field, value)) {
            answer.add(reference(entry));
        }
        return answer;
    }

    /** A DomainReferenceModel: {referenceKey: {id}, name}. */
    static JsonObject reference(JsonObject entry, String name)
    {
        JsonObject key = new JsonObject();
        key.add("id", entry.get("id"));
        JsonObject model = new JsonObject();
        model.add("referenceKey", key);
        model.addProperty("name", name);
        return model;
    }

    /** A DomainReferenceModel named by the entry's name. */
    static JsonObject reference(JsonObject entry)
    {
        return reference(entry, Store.text(entry, "name"));
    }

    /** A staff member as a DomainReferenceModel named "Last, First", with the title. */
    static JsonObject staffReference(JsonObject staff)
    {
        JsonObject model = reference(staff, fullName(staff));
        model.addProperty("title", Store.text(staff, "title"));
        return model;
    }

    /** A staff member as a DomainReferencePlusModel: staffReference with the title as plusDescription too. */
    static JsonObject staffPlusReference(JsonObject staff)
    {
        JsonObject model = staffReference(staff);
        model.addProperty("plusDescription", Store.text(staff, "title"));
        return model;
    }

    /** "Last, First" of a person (staff member, offender, contact). */
    static String fullName(JsonObject person)
    {
        return Store.text(person, "lastName") + ", " + Store.text(person, "firstName");
    }

    /** An answer that holds only the value (a list, a model) under the field. */
    static JsonObject container(String field, JsonElement value)
    {
        JsonObject answer = new JsonObject();
        answer.add(field, value);
        return answer;
    }
}
