// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.OffenderRecords.NOT_FOUND;
import static stubserver.OffenderRecords.body;
import static stubserver.OffenderRecords.bool;
import static stubserver.OffenderRecords.copy;
import static stubserver.OffenderRecords.deletes;
import static stubserver.OffenderRecords.flagged;
import static stubserver.OffenderRecords.id;
import static stubserver.OffenderRecords.name;
import static stubserver.OffenderRecords.number;
import static stubserver.OffenderRecords.owned;
import static stubserver.OffenderRecords.required;
import static stubserver.OffenderRecords.save;
import static stubserver.OffenderRecords.stored;

import com.google.gson.JsonArray;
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
 * offenderStates, kept by the offender area); EmploymentRoutes uses it too.
 */
public class ContactRoutes implements Routes
{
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
            JsonObject stored = stored(store, "contactRecords", offenderCode, model, NOT_FOUND);
            if (deletes(model, stored, NOT_FOUND)) {
                store.list("contactRecords").remove(stored);
                return contactContainer(store, offenderCode, stored);
            }
            List<String> missing = new ArrayList<>();
            required(missing, model, "lastName", "Last Name");
            required(missing, model, "relationshipReferenceKey", "Relationship");
            StubError.refuseIfAny(missing);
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
                otherParents.add(MaintenanceRoutes.reference(entry, MaintenanceRoutes.fullName(contact)));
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
        return flagged(store, "contactRecords", offenderCode, "primaryEmergencyContact");
    }
}
