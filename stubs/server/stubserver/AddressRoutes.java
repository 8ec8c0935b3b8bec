// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An offender's addresses and their phones: AddressInformationClient (list, load with the spinner
 * lists, save) and AddressPhoneClient (list by address, load, save). A save whose status is
 * DELETED (0) removes the record. Data: addressRecords, addressPhones (AddressInformationModel and
 * AddressPhoneModel as the app sends them, keyed by offenderCode) and the reference lists
 * addressStates, addressCountries, addressCounties, addressPropertyTypes,
 * addressVerificationLevels, addressPhoneTypes.
 */
public class AddressRoutes implements Routes
{
    private static final int DELETED = 0;
    private static final int ACTIVE = 1;
    private static final int USA = 1153;
    private static final int IOWA = 1015;
    private static final int NO_PHONE = 1005;

    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/addressInformation", req -> {
            List<JsonObject> records = store.findAll("addressRecords", "offenderCode", req.path("offenderCode"));
            records.sort(Comparator.comparing((JsonObject record) -> date(record, "residencyStartDate"),
                    Comparator.nullsLast(Comparator.reverseOrder())));
            JsonArray list = new JsonArray();
            for (JsonObject record : records) {
                JsonObject display = new JsonObject();
                for (String field : new String[] {"referenceKey", "address1", "city", "zipCode", "forwardingAddress",
                        "residencyStartDate", "residencyEndDate", "status"}) {
                    display.add(field, record.get(field));
                }
                display.addProperty("state", name(store, "addressStates", record, "stateReferenceKey"));
                display.addProperty("county", name(store, "addressCounties", record, "countyReferenceKey"));
                list.add(display);
            }
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/addressInformation/{id}", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = number(req.path("id")) == 0 ? newModel(offenderCode) : address(store, offenderCode, number(req.path("id")));
            return addressContainer(store, offenderCode, model);
        });

        router.route("POST", "offender/{offenderCode}/addressInformation", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = body(req);
            Integer id = id(model, "referenceKey");
            JsonObject stored = id == null ? null : address(store, offenderCode, id);
            if (status(model) == DELETED) {
                if (stored == null) {
                    throw new StubError(404, "The address was not found.");
                }
                for (JsonObject phone : store.findAll("addressPhones", "addressInformationReferenceKey.id", id)) {
                    store.list("addressPhones").remove(phone);
                }
                store.list("addressRecords").remove(stored);
                return addressContainer(store, offenderCode, stored);
            }
            List<String> missing = new ArrayList<>();
            required(missing, model, "address1", "Address 1");
            if (!Boolean.TRUE.equals(bool(model, "homeless"))) {
                required(missing, model, "countryReferenceKey", "Country");
                required(missing, model, "city", "City");
                if (Integer.valueOf(USA).equals(id(model, "countryReferenceKey"))) {
                    required(missing, model, "stateReferenceKey", "State");
                    if (Integer.valueOf(IOWA).equals(id(model, "stateReferenceKey"))) {
                        required(missing, model, "countyReferenceKey", "County");
                    }
                }
            }
            if (!missing.isEmpty()) {
                throw new StubError(400, missing);
            }
            JsonObject forwarding = forwarding(store, offenderCode);
            if (Boolean.TRUE.equals(bool(model, "forwardingAddress")) && forwarding != null && forwarding != stored) {
                throw new StubError(400, "A forwarding address already exists for this offender.");
            }
            return addressContainer(store, offenderCode, save(store, "addressRecords", offenderCode, model, stored, req));
        });

        router.route("GET", "offender/{offenderCode}/AddressPhoneList/{addressId}", req -> {
            JsonObject address = address(store, req.path("offenderCode"), number(req.path("addressId")));
            JsonArray list = new JsonArray();
            for (JsonObject phone : store.findAll("addressPhones", "addressInformationReferenceKey.id", id(address, "referenceKey"))) {
                JsonObject display = new JsonObject();
                display.add("referenceKey", phone.get("referenceKey"));
                display.add("phoneNumber", phone.get("phoneNumber"));
                display.addProperty("phoneType", name(store, "addressPhoneTypes", phone, "phoneTypeReferenceKey"));
                display.add("status", phone.get("status"));
                list.add(display);
            }
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/AddressPhone/{id}", req -> {
            String offenderCode = req.path("offenderCode");
            int id = number(req.path("id"));
            return phoneContainer(store, id == 0 ? newModel(offenderCode) : phone(store, offenderCode, id));
        });

        router.route("POST", "offender/{offenderCode}/AddressPhoneSave", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = body(req);
            Integer id = id(model, "referenceKey");
            JsonObject stored = id == null ? null : phone(store, offenderCode, id);
            if (status(model) == DELETED) {
                if (stored == null) {
                    throw new StubError(404, "The phone was not found.");
                }
                store.list("addressPhones").remove(stored);
                return phoneContainer(store, stored);
            }
            Integer addressId = id(model, "addressInformationReferenceKey");
            if (addressId == null) {
                throw new StubError(400, "The phone's address is required.");
            }
            address(store, offenderCode, addressId);
            List<String> missing = new ArrayList<>();
            required(missing, model, "phoneTypeReferenceKey", "Phone type");
            if (!Integer.valueOf(NO_PHONE).equals(id(model, "phoneTypeReferenceKey"))) {
                required(missing, model, "phoneNoBasic", "Phone number");
            }
            required(missing, model, "lovReferenceKey", "Level of verification");
            if (!missing.isEmpty()) {
                throw new StubError(400, missing);
            }
            return phoneContainer(store, save(store, "addressPhones", offenderCode, model, stored, req));
        });
    }

    /** Adds a new record (fresh id, audit of the user) or replaces the stored one, keeping its key and audit. */
    private static JsonObject save(Store store, String key, String offenderCode, JsonObject model, JsonObject stored, Req req)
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
            list.set(indexOf(list, stored), record);
        }
        return record;
    }

    private static JsonObject addressContainer(Store store, String offenderCode, JsonObject model)
    {
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("states", references(store, "addressStates"));
        answer.add("countryList", references(store, "addressCountries"));
        answer.add("countyList", references(store, "addressCounties"));
        answer.add("propertyList", references(store, "addressPropertyTypes"));
        answer.add("lovList", references(store, "addressVerificationLevels"));
        answer.add("zipCodeSearchList", zipChoices(store, model));
        JsonObject forwarding = forwarding(store, offenderCode);
        if (forwarding != null) {
            JsonObject owner = new JsonObject();
            owner.addProperty("addressId", id(forwarding, "referenceKey"));
            owner.addProperty("offenderCd", offenderCode);
            owner.addProperty("forwardingAddress", Store.text(forwarding, "address1"));
            answer.add("forwardingAddress", owner);
        }
        return answer;
    }

    /**
     * The city/state choices of a stored US zip code, as the zip look-up gives them, so that the
     * form can show the stored city. The zip codes are the offender area's (offenderZipCodes:
     * id, zipCode, city, stateId, countyIds); none are given while that data is absent.
     */
    private static JsonArray zipChoices(Store store, JsonObject model)
    {
        JsonArray list = new JsonArray();
        String zip = model == null ? null : Store.text(model, "zipCode");
        if (zip == null || zip.length() < 5 || !Integer.valueOf(USA).equals(id(model, "countryReferenceKey"))) {
            return list;
        }
        for (JsonObject entry : store.findAll("offenderZipCodes", "zipCode", zip.substring(0, 5))) {
            JsonObject state = store.find("addressStates", "id", Store.text(entry, "stateId"));
            JsonObject info = new JsonObject();
            info.add("zipId", entry.get("id"));
            info.add("zipCode", entry.get("zipCode"));
            info.add("cityName", entry.get("city"));
            info.add("stateId", entry.get("stateId"));
            info.add("state", state.get("abbreviation"));
            info.addProperty("cityAndState", Store.text(entry, "city") + ", " + Store.text(state, "abbreviation"));
            JsonArray counties = new JsonArray();
            for (JsonElement countyId : entry.getAsJsonArray("countyIds")) {
                JsonObject county = store.find("addressCounties", "id", countyId.getAsString());
                counties.add(MaintenanceRoutes.reference(county, Store.text(county, "name")));
            }
            info.add("counties", counties);
            list.add(info);
        }
        return list;
    }

    private static JsonObject phoneContainer(Store store, JsonObject model)
    {
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("phoneTypeList", references(store, "addressPhoneTypes"));
        answer.add("lovList", references(store, "addressVerificationLevels"));
        return answer;
    }

    /** The offender's address that is marked as the forwarding one, or null. */
    private static JsonObject forwarding(Store store, String offenderCode)
    {
        for (JsonObject record : store.findAll("addressRecords", "offenderCode", offenderCode)) {
            if (Boolean.TRUE.equals(bool(record, "forwardingAddress"))) {
                return record;
            }
        }
        return null;
    }

    private static JsonObject address(Store store, String offenderCode, int id)
    {
        return owned(store, "addressRecords", offenderCode, id, "The address was not found.");
    }

    private static JsonObject phone(Store store, String offenderCode, int id)
    {
        return owned(store, "addressPhones", offenderCode, id, "The phone was not found.");
    }

    /** The record with this id that belongs to the offender, else 404. */
    private static JsonObject owned(Store store, String key, String offenderCode, int id, String message)
    {
        JsonObject record = store.find(key, "referenceKey.id", id);
        if (record == null || !offenderCode.equalsIgnoreCase(Store.text(record, "offenderCode"))) {
            throw new StubError(404, message);
        }
        return record;
    }

    private static JsonObject newModel(String offenderCode)
    {
        JsonObject model = new JsonObject();
        model.addProperty("offenderCode", offenderCode);
        return model;
    }

    private static JsonObject body(Req req)
    {
        JsonElement body = req.json();
        if (!body.isJsonObject()) {
            throw new StubError(400, "The record to save is missing.");
        }
        return body.getAsJsonObject();
    }

    private static void required(List<String> missing, JsonObject model, String field, String caption)
    {
        JsonElement value = Store.get(model, field);
        boolean empty = value == null
                || (value.isJsonPrimitive() && value.getAsString().isBlank())
                || (value.isJsonObject() && Store.get(value.getAsJsonObject(), "id") == null);
        if (empty) {
            missing.add(caption + " is required.");
        }
    }

    private static JsonArray references(Store store, String key)
    {
        return MaintenanceRoutes.references(store, key, null, null);
    }

    /** The name of the reference-list entry that the record's key field points at, or null. */
    private static String name(Store store, String list, JsonObject record, String keyField)
    {
        Integer id = id(record, keyField);
        JsonObject entry = id == null ? null : store.find(list, "id", id);
        return entry == null ? null : Store.text(entry, "name");
    }

    private static Integer id(JsonObject record, String keyField)
    {
        JsonElement id = Store.get(record, keyField + ".id");
        return id == null ? null : id.getAsInt();
    }

    private static Boolean bool(JsonObject record, String field)
    {
        JsonElement value = Store.get(record, field);
        return value == null ? null : value.getAsBoolean();
    }

    private static int status(JsonObject model)
    {
        JsonElement status = Store.get(model, "status");
        return status == null ? ACTIVE : status.getAsInt();
    }

    private static OffsetDateTime date(JsonObject record, String field)
    {
        String text = Store.text(record, field);
        return text == null ? null : Json.parseDateTime(text);
    }

    private static int number(String text)
    {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new StubError(404, "There is no record " + text + ".");
        }
    }

    private static int indexOf(JsonArray list, JsonObject record)
    {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == record) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject container(String field, JsonArray list)
    {
        JsonObject answer = new JsonObject();
        answer.add(field, list);
        return answer;
    }
}
