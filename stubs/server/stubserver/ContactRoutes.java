// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An offender's contacts: ContactInformationClient (list filtered by contact type, load with the
 * spinner lists, save). A contact's type is the one of its relationship; a save whose status is
 * DELETED (0) removes the record. Data: contactRecords (ContactInformationModel as the app sends
 * it, keyed by offenderCode), contactTypes (value/description) and the reference lists
 * contactRelationships (each with its contactTypeCode), contactStates, contactCountries,
 * contactGenders (value/description), contactMaritalStatuses, contactVerificationLevels,
 * contactGrades. A load's zip look-up list comes from the shared zip data (offenderZipCodes,
 * offenderStates, kept by the offender area). The helpers are shared with EmploymentRoutes.
 */
public class ContactRoutes implements Routes
{
    static final int DELETED = 0;
    static final int ACTIVE = 1;

    @Override
    public void register(Router router, Store store)
    {
        // An empty or absent contactTypeCode ("All") lists every type.
        router.route("GET", "offender/{offenderCode}/contactInformation", req -> {
            String type = req.query("contactTypeCode");
            List<JsonObject> records = new ArrayList<>();
            for (JsonObject record : store.findAll("contactRecords", "offenderCode", req.path("offenderCode"))) {
                if (type == null || type.isBlank() || type.equalsIgnoreCase(Store.text(record, "contactTypeCode"))) {
                    records.add(record);
                }
            }
            records.sort(Comparator.comparing((JsonObject record) -> String.valueOf(Store.text(record, "lastName")).toLowerCase())
                    .thenComparing(record -> String.valueOf(Store.text(record, "firstName")).toLowerCase()));
            JsonArray list = new JsonArray();
            for (JsonObject record : records) {
                JsonObject display = copy(record, "referenceKey", "firstName", "middleName", "lastName", "suffix",
                        "contactOffenderCode", "primaryEmergencyContact", "accomplice", "relationshipReferenceKey");
                display.addProperty("relationship", name(store, "contactRelationships", record, "relationshipReferenceKey"));
                list.add(display);
            }
            JsonObject answer = container("list", list);
            answer.add("contactTypeList", store.list("contactTypes").deepCopy());
            return answer;
        });

        router.route("GET", "offender/{offenderCode}/contactInformation/{id}", req -> {
            String offenderCode = req.path("offenderCode");
            int id = number(req.path("id"));
            return contactContainer(store, offenderCode, id == 0 ? null : owned(store, "contactRecords", offenderCode, id));
        });

        router.route("POST", "offender/{offenderCode}/contactInformation", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = body(req);
            Integer id = id(model, "referenceKey");
            JsonObject stored = id == null ? null : owned(store, "contactRecords", offenderCode, id);
            if (status(model) == DELETED) {
                if (stored == null) {
                    throw new StubError(404, "The record was not found.");
                }
                store.list("contactRecords").remove(stored);
                return contactContainer(store, offenderCode, stored);
            }
            List<String> missing = new ArrayList<>();
            required(missing, model, "lastName", "Last Name");
            required(missing, model, "relationshipReferenceKey", "Relationship");
            if (!missing.isEmpty()) {
                throw new StubError(400, missing);
            }
            JsonObject primary = primaryEmergencyContact(store, offenderCode);
            if (Boolean.TRUE.equals(bool(model, "primaryEmergencyContact")) && primary != null && primary != stored) {
                throw new StubError(400, "A primary emergency contact already exists for this offender.");
            }
            JsonObject relationship = store.find("contactRelationships", "id", id(model, "relationshipReferenceKey"));
            if (relationship == null) {
                throw new StubError(400, "The relationship is not one of the list.");
            }
            JsonObject record = save(store, "contactRecords", offenderCode, model, stored, req);
            record.add("contactTypeCode", relationship.get("contactTypeCode"));
            return contactContainer(store, offenderCode, record);
        });
    }

    private static JsonObject contactContainer(Store store, String offenderCode, JsonObject model)
    {
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("relationships", references(store, "contactRelationships"));
        // The other parent is picked among the offender's other contacts.
        JsonArray otherParents = new JsonArray();
        for (JsonObject contact : store.findAll("contactRecords", "offenderCode", offenderCode)) {
            if (model == null || !contact.get("referenceKey").equals(model.get("referenceKey"))) {
                JsonObject entry = new JsonObject();
                entry.add("id", Store.get(contact, "referenceKey.id"));
                otherParents.add(MaintenanceRoutes.reference(entry, Store.text(contact, "lastName") + ", " + Store.text(contact, "firstName")));
            }
        }
        answer.add("otherParents", otherParents);
        answer.add("states", references(store, "contactStates"));
        answer.add("countryList", references(store, "contactCountries"));
        answer.add("genderList", store.list("contactGenders").deepCopy());
        answer.add("maritalStatusList", references(store, "contactMaritalStatuses"));
        answer.add("lovList", references(store, "contactVerificationLevels"));
        answer.add("esHighestGradeCompletedList", references(store, "contactGrades"));
        answer.add("zipCodeSearchList", zipLookUp(store, model));
        answer.addProperty("primaryEmergencyContactExists", primaryEmergencyContact(store, offenderCode) != null);
        return answer;
    }

    /**
     * The look-up of the record's zip code (ZipCodeLookUpInfo entries, as GET zipCodeSearch gives
     * them) from the shared zip data (offenderZipCodes, offenderStates), so that the form's
     * city/state chooser shows the record's city; empty without a zip code or zip data.
     */
    static JsonArray zipLookUp(Store store, JsonObject model)
    {
        JsonArray list = new JsonArray();
        String zip = model == null ? null : Store.text(model, "zipCode");
        if (zip != null && zip.length() >= 5) {
            for (JsonObject entry : store.findAll("offenderZipCodes", "zipCode", zip.substring(0, 5))) {
                JsonObject state = store.find("offenderStates", "id", Store.text(entry, "stateId"));
                JsonObject info = new JsonObject();
                info.add("zipId", entry.get("id"));
                info.add("zipCode", entry.get("zipCode"));
                info.add("cityName", entry.get("city"));
                info.add("stateId", entry.get("stateId"));
                info.addProperty("state", state == null ? null : Store.text(state, "name"));
                info.addProperty("cityAndState", Store.text(entry, "city") + ", " + (state == null ? "" : Store.text(state, "abbreviation")));
                list.add(info);
            }
        }
        return list;
    }

    private static JsonObject primaryEmergencyContact(Store store, String offenderCode)
    {
        for (JsonObject record : store.findAll("contactRecords", "offenderCode", offenderCode)) {
            if (Boolean.TRUE.equals(bool(record, "primaryEmergencyContact"))) {
                return record;
            }
        }
        return null;
    }

    /** Adds a new record (fresh id, audit of the user) or replaces the stored one, keeping its key and audit. */
    static JsonObject save(Store store, String key, String offenderCode, JsonObject model, JsonObject stored, Req req)
    {
        JsonObject record = model.deepCopy();
        record.addProperty("offenderCode", offenderCode);
        record.addProperty("status", ACTIVE);
        if (stored == null) {
            JsonObject referenceKey = new JsonObject();
            referenceKey.addProperty("id", store.nextId());
            record.add("referenceKey", referenceKey);
            JsonObject audit = new JsonObject();
            audit.addProperty("enteredBy", req.user());
            audit.addProperty("enteredDate", Json.now());
            record.add("auditInformation", audit);
            store.list(key).add(record);
        } else {
            record.add("referenceKey", stored.get("referenceKey"));
            record.add("auditInformation", stored.get("auditInformation"));
            JsonArray list = store.list(key);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == stored) {
                    list.set(i, record);
                }
            }
        }
        return record;
    }

    /** The record with this id that belongs to the offender, else 404. */
    static JsonObject owned(Store store, String key, String offenderCode, int id)
    {
        JsonObject record = store.find(key, "referenceKey.id", id);
        if (record == null || !offenderCode.equalsIgnoreCase(Store.text(record, "offenderCode"))) {
            throw new StubError(404, "The record was not found.");
        }
        return record;
    }

    static JsonObject body(Req req)
    {
        JsonElement body = req.json();
        if (!body.isJsonObject()) {
            throw new StubError(400, "The record to save is missing.");
        }
        return body.getAsJsonObject();
    }

    /** Adds "Caption is required." when the field is absent, blank, or a reference key without an id. */
    static void required(List<String> missing, JsonObject model, String field, String caption)
    {
        JsonElement value = Store.get(model, field);
        boolean empty = value == null
                || (value.isJsonPrimitive() && value.getAsString().isBlank())
                || (value.isJsonObject() && Store.get(value.getAsJsonObject(), "id") == null);
        if (empty) {
            missing.add(caption + " is required.");
        }
    }

    static JsonObject copy(JsonObject record, String... fields)
    {
        JsonObject copy = new JsonObject();
        for (String field : fields) {
            if (record.has(field)) {
                copy.add(field, record.get(field));
            }
        }
        return copy;
    }

    static JsonArray references(Store store, String key)
    {
        return MaintenanceRoutes.references(store, key, null, null);
    }

    /** The name of the reference-list entry that the record's key field points at, or null. */
    static String name(Store store, String list, JsonObject record, String keyField)
    {
        Integer id = id(record, keyField);
        JsonObject entry = id == null ? null : store.find(list, "id", id);
        return entry == null ? null : Store.text(entry, "name");
    }

    static Integer id(JsonObject record, String keyField)
    {
        JsonElement id = Store.get(record, keyField + ".id");
        return id == null ? null : id.getAsInt();
    }

    static Boolean bool(JsonObject record, String field)
    {
        JsonElement value = Store.get(record, field);
        return value == null ? null : value.getAsBoolean();
    }

    static int status(JsonObject model)
    {
        JsonElement status = Store.get(model, "status");
        return status == null ? ACTIVE : status.getAsInt();
    }

    static int number(String text)
    {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new StubError(404, "There is no record " + text + ".");
        }
    }

    static JsonObject container(String field, JsonArray list)
    {
        JsonObject answer = new JsonObject();
        answer.add(field, list);
        return answer;
    }
}
