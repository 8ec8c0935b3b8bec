// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.OffenderRecords.body;
import static stubserver.OffenderRecords.bool;
import static stubserver.OffenderRecords.copy;
import static stubserver.OffenderRecords.date;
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
 * An offender's addresses and their phones: AddressInformationClient (list, load with the spinner
 * lists, save) and AddressPhoneClient (list by address, load, save). A save whose status is
 * DELETED (0) removes the record. Data: addressRecords, addressPhones (AddressInformationModel and
 * AddressPhoneModel as the app sends them, keyed by offenderCode) and the reference lists
 * addressStates, addressCountries, addressCounties, addressPropertyTypes,
 * addressVerificationLevels, addressPhoneTypes.
 */
public class AddressRoutes implements Routes
{
    private static final String ADDRESS_NOT_FOUND = "The address was not found.";
    private static final String PHONE_NOT_FOUND = "The phone was not found.";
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
                JsonObject display = copy(record, "referenceKey", "address1", "city", "zipCode", "forwardingAddress",
                        "residencyStartDate", "residencyEndDate", "status");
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
            JsonObject stored = stored(store, "addressRecords", offenderCode, model, ADDRESS_NOT_FOUND);
            if (deletes(model, stored, ADDRESS_NOT_FOUND)) {
                store.remove("addressPhones", "addressInformationReferenceKey.id", id(model, "referenceKey"));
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
            StubError.refuseIfAny(missing);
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
            JsonObject stored = stored(store, "addressPhones", offenderCode, model, PHONE_NOT_FOUND);
            if (deletes(model, stored, PHONE_NOT_FOUND)) {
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
            StubError.refuseIfAny(missing);
            return phoneContainer(store, save(store, "addressPhones", offenderCode, model, stored, req));
        });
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
            list.add(OffenderRoutes.zipLookUp(store, entry, "addressStates", "addressCounties"));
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
        return flagged(store, "addressRecords", offenderCode, "forwardingAddress");
    }

    private static JsonObject address(Store store, String offenderCode, int id)
    {
        return owned(store, "addressRecords", offenderCode, id, ADDRESS_NOT_FOUND);
    }

    private static JsonObject phone(Store store, String offenderCode, int id)
    {
        return owned(store, "addressPhones", offenderCode, id, PHONE_NOT_FOUND);
    }

    private static JsonObject newModel(String offenderCode)
    {
        JsonObject model = new JsonObject();
        model.addProperty("offenderCode", offenderCode);
        return model;
    }
}
