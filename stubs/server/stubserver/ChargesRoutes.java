// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.Json.shortDate;
import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.fullName;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.MaintenanceRoutes.referencesWhere;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Charges and supervision statuses (chargeinformation): ChargesClient (the charge list in the
 * chosen order, one charge with its lists, the jurisdictions of a type) and what
 * SupervisionStatusService, SupervisionChargeService and SupervisionSpecialtyService fetch (the
 * statuses, a status's charges and specialties, one status, one charge on a status, one specialty).
 * Data: charges, chargesOrderByList, chargesCrimeCodes, chargesJurisdictionTypes,
 * chargesJurisdictions, chargesEndReasons, supervisionStatuses (each with its charges, linking a
 * charge by chargeId, and its specialties), supervisionStatusTypes, supervisionChangeReasons,
 * supervisionSpecialtyTypes; work units and staff of maintenance.json. Data dates are
 * "yyyy-MM-dd" (date-times "yyyy-MM-ddTHH:mm:ss"); records end when they have an endDate.
 */
public class ChargesRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/charges", req -> chargeList(store, req.path("offenderCode"), req.query("orderByOption")));
        router.route("GET", "offender/{offenderCode}/charges/{id}", req -> charge(store, req.path("offenderCode"), req.path("id")));

        // The jurisdictions of a type, and the one named by includeJurisdictionCdId whatever its type.
        router.route("GET", "loadJurisdictionCd", req -> {
            String type = req.query("jurisdictionCdType");
            if (type == null || store.find("chargesJurisdictionTypes", "value", type) == null) {
                throw new StubError(400, "There is no jurisdiction type " + type + ".");
            }
            String include = req.query("includeJurisdictionCdId");
            JsonArray list = new JsonArray();
            for (JsonElement element : store.list("chargesJurisdictions")) {
                JsonObject jurisdiction = element.getAsJsonObject();
                if (type.equalsIgnoreCase(Store.text(jurisdiction, "type")) || Store.text(jurisdiction, "id").equals(include)) {
                    list.add(MaintenanceRoutes.reference(jurisdiction));
                }
            }
            return container("jurisdictionCdList", list);
        });

        router.route("GET", "offender/{offenderCode}/supervisionStatus", req -> statusList(store, req.path("offenderCode")));
        router.route("GET", "offender/{offenderCode}/supervisionStatus/children/{id}", req -> {
            JsonObject status = owned(store, "supervisionStatuses", req.path("offenderCode"), req.path("id"), "supervision status");
            JsonArray charges = new JsonArray();
            for (JsonElement link : status.getAsJsonArray("charges")) {
                charges.add(supervisionCharge(store, link.getAsJsonObject()));
            }
            JsonArray specialties = new JsonArray();
            for (JsonElement specialty : status.getAsJsonArray("specialties")) {
                specialties.add(specialtyDisplay(store, specialty.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("chargeList", charges);
            answer.add("specialtyList", specialties);
            return answer;
        });
        router.route("GET", "offender/{offenderCode}/supervisionStatus/{id}", req -> status(store, req.path("offenderCode"), req.path("id")));
        router.route("GET", "offender/{offenderCode}/ChargeInformation/{id}", req -> {
            JsonObject link = child(store, req.path("offenderCode"), "charges", req.path("id"), "charge on a supervision status");
            return container("model", chargeOnStatus(store, link));
        });
        router.route("GET", "offender/{offenderCode}/SpecialtyInformation/{id}", req -> {
            JsonObject specialty = child(store, req.path("offenderCode"), "specialties", req.path("id"), "specialty");
            return specialty(store, req.path("offenderCode"), specialty);
        });
    }

    // ----- charges -----

    /** ChargesListContainer: active and inactive charges, each in the chosen order (the first of the list when none is given). */
    private static JsonObject chargeList(Store store, String offenderCode, String option)
    {
        JsonArray orderBy = store.list("chargesOrderByList");
        String chosen = option != null ? option : Store.text(orderBy.get(0).getAsJsonObject(), "value");
        Comparator<JsonObject> order = switch (chosen) {
            case "1" -> by(charge -> Store.text(charge, "causeNumber"));
            case "2" -> by(charge -> Store.text(charge, "offenseDate"));
            case "3" -> by(charge -> name(store, "chargesJurisdictions", charge.get("jurisdictionId")));
            case "4" -> by((JsonObject charge) -> charge.get("commitmentIndicator").getAsInt())
                    .thenComparing(by(charge -> charge.get("sequenceNo").getAsInt()));
            default -> throw new StubError(400, "There is no order by option " + option + ".");
        };
        List<JsonObject> charges = store.findAll("charges", "offenderCode", offenderCode);
        charges.sort(order.thenComparing(by(charge -> charge.get("id").getAsInt())));
        JsonArray active = new JsonArray();
        JsonArray inactive = new JsonArray();
        for (JsonObject charge : charges) {
            (charge.get("active").getAsBoolean() ? active : inactive).add(chargeDisplay(store, charge));
        }
        JsonObject answer = new JsonObject();
        answer.add("chargeActiveDisplay", active);
        answer.add("chargeInactiveDisplay", inactive);
        answer.add("orderByList", orderBy.deepCopy());
        return answer;
    }

    private static JsonObject chargeDisplay(Store store, JsonObject charge)
    {
        JsonObject convicting = store.find("chargesCrimeCodes", "id", Store.text(charge, "convictingCrimeCodeId"));
        JsonObject mandatory = store.find("chargesCrimeCodes", "id", Store.text(charge, "mandatoryMinimumCrimeCodeId"));
        JsonObject status = statusOf(store, charge);
        boolean openSdd = bool(charge, "openSdd");
        JsonObject display = new JsonObject();
        display.add("referenceKey", key(charge.get("id")));
        display.addProperty("offenseDate", dateTime(Store.text(charge, "offenseDate")));
        display.addProperty("jurisdictionCd", name(store, "chargesJurisdictions", charge.get("jurisdictionId")));
        display.addProperty("causeNumber", Store.text(charge, "causeNumber"));
        display.addProperty("chargeCountDisplay", Store.text(charge, "count"));
        display.addProperty("convictingCrimeCodeClassAbbreviation", Store.text(convicting, "class"));
        display.addProperty("statusDisplay", charge.get("active").getAsBoolean() ? "A" : "I");
        display.addProperty("convictingCrimeCodeYearAndDesc", codeName(convicting) + " " + Store.text(convicting, "description"));
        display.addProperty("tddDisplay", shortDate(Store.text(charge, "tdd")));
        display.addProperty("tddSddDisplay", shortDate(Store.text(charge, openSdd || !charge.has("tdd") ? "sdd" : "tdd")));
        display.addProperty("mpdDisplay", shortDate(Store.text(charge, "mpd")));
        display.addProperty("mandatoryMinimumCrimeCodeAndDesc", mandatory == null ? null : codeName(mandatory) + " " + Store.text(mandatory, "description"));
        display.addProperty("supervisionStatus", status == null ? null : name(store, "supervisionStatusTypes", status.get("typeId")));
        display.addProperty("chargeEndReason", name(store, "chargesEndReasons", charge.get("endReasonId")));
        display.addProperty("openSdd", openSdd);
        display.addProperty("publicRecord", bool(charge, "publicRecord"));
        display.addProperty("publicRecordDescription", bool(charge, "publicRecord") ? "Public record" : "Not a public record");
        return display;
    }

    /** ChargesModelContainer: the charge (chargeDisplay) with its lists; id 0 gives a new charge's. */
    private static JsonObject charge(Store store, String offenderCode, String id)
    {
        JsonObject charge = id.equals("0") ? Json.GSON.fromJson("{\"active\": true}", JsonObject.class)
                : owned(store, "charges", offenderCode, id, "charge");
        JsonObject status = statusOf(store, charge);
        JsonObject model = new JsonObject();
        model.addProperty("status", 1);
        model.add("referenceKey", key(charge.get("id")));
        model.add("auditInformation", audit(charge));
        model.addProperty("offenderCode", offenderCode);
        model.addProperty("causeNumber", Store.text(charge, "causeNumber"));
        model.addProperty("offenseDate", dateTime(Store.text(charge, "offenseDate")));
        model.addProperty("arrestDate", dateTime(Store.text(charge, "arrestDate")));
        model.add("originalCrimeCdReferenceKey", key(charge.get("originalCrimeCodeId")));
        model.add("convictingCrimeCdReferenceKey", key(charge.get("convictingCrimeCodeId")));
        model.add("enhancedCrimeCdReferenceKey", key(charge.get("enhancedCrimeCodeId")));
        model.add("mandatoryMinimumCrimeCdReferenceKey", key(charge.get("mandatoryMinimumCrimeCodeId")));
        model.add("jurisdictionCdReferenceKey", key(charge.get("jurisdictionId")));
        model.addProperty("jurisdictionCdType", Store.text(charge, "jurisdictionType"));
        for (String date : new String[] {"sdd", "tdd", "mpd"}) {
            model.addProperty(date, dateTime(Store.text(charge, date)));
            model.addProperty(date + "Display", shortDate(Store.text(charge, date)));
        }
        model.add("chargeCount", charge.get("count"));
        model.addProperty("leadCharge", bool(charge, "leadCharge"));
        model.addProperty("mostSeriousCharge", bool(charge, "mostSeriousCharge"));
        model.add("supervisionStatusReferenceKey", status == null ? null : key(status.get("id")));
        model.add("endReasonReferenceKey", key(charge.get("endReasonId")));
        model.add("originalEndReasonReferenceKey", key(charge.get("endReasonId")));
        model.addProperty("openSdd", bool(charge, "openSdd"));
        model.addProperty("psiComment", Store.text(charge, "psiComment"));
        model.addProperty("comments", Store.text(charge, "comments"));
        model.addProperty("originalStatus", charge.get("active").getAsBoolean() ? "1" : "-1");

        JsonArray behaviors = new JsonArray();
        if (charge.has("behaviorCodes")) {
            for (JsonElement code : charge.getAsJsonArray("behaviorCodes")) {
                JsonObject behavior = new JsonObject();
                behavior.addProperty("status", 1);
                behavior.add("behaviorCode", code);
                behaviors.add(behavior);
            }
        }
        TreeSet<String> causeNumbers = new TreeSet<>();
        for (JsonObject other : store.findAll("charges", "offenderCode", offenderCode)) {
            if (Store.text(other, "causeNumber") != null) {
                causeNumbers.add(Store.text(other, "causeNumber"));
            }
        }
        JsonArray existing = new JsonArray();
        for (String causeNumber : causeNumbers) {
            JsonObject entry = new JsonObject();
            entry.addProperty("causeNumber", causeNumber);
            existing.add(entry);
        }

        JsonObject answer = new JsonObject();
        answer.add("chargeDisplay", model);
        answer.add("selectedBehaviorCodeList", behaviors);
        answer.add("originalCrimeCdList", crimeCodes(store, "offense"));
        answer.add("convictingCrimeCdList", crimeCodes(store, "offense"));
        answer.add("enhancedCrimeCdList", crimeCodes(store, "enhancement"));
        answer.add("mandatoryMinimumCrimeCdList", crimeCodes(store, "mandatoryMinimum"));
        answer.add("jurisdictionCdList", referencesWhere(store, "chargesJurisdictions", "type", Store.text(charge, "jurisdictionType")));
        answer.add("existingCauseNumberList", existing);
        answer.add("jurisdictionCdTypeList", store.list("chargesJurisdictionTypes").deepCopy());
        answer.addProperty("openSentence", bool(charge, "openSdd"));
        answer.addProperty("isTiedToTimeComp", bool(charge, "tiedToTimeComp"));
        answer.add("supervisionStatusId", status == null ? null : status.get("id"));
        answer.add("chargeEndReasonList", references(store, "chargesEndReasons"));
        answer.addProperty("displaySentenceInfo", charge.has("sdd") || charge.has("tdd"));
        return answer;
    }

    /** CrimeCodeDomainReferencePlus entries of one category. */
    private static JsonArray crimeCodes(Store store, String category)
    {
        JsonArray list = new JsonArray();
        for (JsonObject code : store.findAll("chargesCrimeCodes", "category", category)) {
            JsonObject entry = MaintenanceRoutes.reference(code, codeName(code));
            entry.addProperty("crimeCodeClass", Store.text(code, "class"));
            entry.addProperty("offenseDescription", Store.text(code, "description"));
            entry.addProperty("offenseTypeSubTypeDisplay", Store.text(code, "typeSubtype"));
            entry.addProperty("enhancedApplicable", bool(code, "enhancedApplicable"));
            entry.addProperty("mandatoryMinimumApplicable", bool(code, "mandatoryMinimumApplicable"));
            list.add(entry);
        }
        return list;
    }

    private static String codeName(JsonObject code)
    {
        return Store.text(code, "code") + " (" + Store.text(code, "year") + ")";
    }

    // ----- supervision statuses -----

    /** SupervisionStatusListContainer: open statuses, newest start first; closed ones, latest end first. */
    private static JsonObject statusList(Store store, String offenderCode)
    {
        List<JsonObject> open = new ArrayList<>();
        List<JsonObject> closed = new ArrayList<>();
        for (JsonObject status : store.findAll("supervisionStatuses", "offenderCode", offenderCode)) {
            (status.has("endDate") ? closed : open).add(status);
        }
        open.sort(by((JsonObject status) -> Store.text(status, "startDate")).reversed());
        closed.sort(by((JsonObject status) -> Store.text(status, "endDate")).reversed());
        JsonObject answer = new JsonObject();
        answer.add("openList", statusDisplays(store, open));
        answer.add("closedList", statusDisplays(store, closed));
        return answer;
    }

    private static JsonArray statusDisplays(Store store, List<JsonObject> statuses)
    {
        JsonArray list = new JsonArray();
        for (JsonObject status : statuses) {
            boolean tdd = "T".equals(Store.text(status, "tddOrSdd"));
            JsonObject display = new JsonObject();
            display.add("referenceKey", key(status.get("id")));
            display.addProperty("supervisionModifier", Store.text(status, "modifier"));
            display.addProperty("supervisionStatus", name(store, "supervisionStatusTypes", status.get("typeId")));
            display.addProperty("primarySupervisionStatusDescription", bool(status, "primary") ? "Yes" : "No");
            display.addProperty("tddOrSdd", Store.text(status, "tddOrSdd"));
            display.addProperty("tddSddDisplay", latest(store, status, tdd ? "tdd" : "sdd"));
            display.addProperty("startDate", dateTime(Store.text(status, "startDate")));
            display.addProperty("endDate", dateTime(Store.text(status, "endDate")));
            display.addProperty("workUnitName", name(store, "workUnits", status.get("workUnitId")));
            display.addProperty("caseManagerFullName", staffName(store, status.get("caseManagerId")));
            display.addProperty("changeReason", name(store, "supervisionChangeReasons", status.get("changeReasonId")));
            list.add(display);
        }
        return list;
    }

    /** SupervisionStatusModelContainer. */
    private static JsonObject status(Store store, String offenderCode, String id)
    {
        JsonObject status = owned(store, "supervisionStatuses", offenderCode, id, "supervision status");
        JsonObject model = new JsonObject();
        model.add("referenceKey", key(status.get("id")));
        model.addProperty("offenderCode", offenderCode);
        model.add("supervisionStatusReferenceKey", key(status.get("typeId")));
        model.addProperty("primarySupervisionStatus", bool(status, "primary"));
        model.addProperty("tddorsdd", Store.text(status, "tddOrSdd"));
        for (String date : new String[] {"tdd", "mpd", "sdd"}) {
            model.addProperty(date + "Display", latest(store, status, date));
        }
        model.addProperty("startDate", dateTime(Store.text(status, "startDate")));
        model.addProperty("endDate", dateTime(Store.text(status, "endDate")));
        model.add("changeReasonReferenceKey", key(status.get("changeReasonId")));
        model.addProperty("comments", Store.text(status, "comments"));
        model.addProperty("status", 1);
        model.add("auditInformation", audit(status));
        JsonObject answer = new JsonObject();
        answer.add("supervisionStatusList", references(store, "supervisionStatusTypes"));
        answer.add("changeReasonList", references(store, "supervisionChangeReasons"));
        answer.add("model", model);
        return answer;
    }

    /** The latest of a date of the status's charges, as MM/dd/yyyy, or null. */
    private static String latest(Store store, JsonObject status, String field)
    {
        String latest = null;
        for (JsonElement link : status.getAsJsonArray("charges")) {
            String date = Store.text(linkedCharge(store, link.getAsJsonObject()), field);
            if (date != null && (latest == null || date.compareTo(latest) > 0)) {
                latest = date;
            }
        }
        return shortDate(latest);
    }

    /** SupervisionChargeDisplay: a charge as it stands on a status (its id is the link's). */
    private static JsonObject supervisionCharge(Store store, JsonObject link)
    {
        JsonObject charge = linkedCharge(store, link);
        JsonObject convicting = store.find("chargesCrimeCodes", "id", Store.text(charge, "convictingCrimeCodeId"));
        JsonObject display = new JsonObject();
        display.addProperty("status", 1);
        display.add("referenceKey", key(link.get("id")));
        display.addProperty("tdd", dateTime(Store.text(charge, "tdd")));
        display.addProperty("sdd", dateTime(Store.text(charge, "sdd")));
        display.addProperty("openSdd", bool(charge, "openSdd"));
        display.addProperty("tddDisplay", shortDate(Store.text(charge, "tdd")));
        display.addProperty("tddSddDisplay", shortDate(Store.text(charge, charge.has("tdd") ? "tdd" : "sdd")));
        display.addProperty("causeNumber", Store.text(charge, "causeNumber"));
        display.addProperty("chargeCount", Store.text(charge, "count"));
        display.addProperty("publicRecord", bool(charge, "publicRecord"));
        display.addProperty("convictingCrimeCodeClassAbbreviation", Store.text(convicting, "class"));
        display.addProperty("offenseDateFormat", shortDate(Store.text(charge, "offenseDate")));
        display.addProperty("convictingOffenseDescription", Store.text(convicting, "description"));
        display.addProperty("startDateFormat", shortDate(Store.text(link, "startDate")));
        display.addProperty("endDateFormat", shortDate(Store.text(link, "endDate")));
        display.addProperty("jurisdictionCd", name(store, "chargesJurisdictions", charge.get("jurisdictionId")));
        display.addProperty("commitmentIndicatorSequenceNoDisplay", sequence(charge));
        display.addProperty("chargeStatusDisplay", charge.get("active").getAsBoolean() ? "A" : "I");
        return display;
    }

    /** SupervisionChargeModel. */
    private static JsonObject chargeOnStatus(Store store, JsonObject link)
    {
        JsonObject charge = linkedCharge(store, link);
        JsonObject convicting = store.find("chargesCrimeCodes", "id", Store.text(charge, "convictingCrimeCodeId"));
        JsonObject model = new JsonObject();
        model.addProperty("status", 1);
        model.add("referenceKey", key(link.get("id")));
        model.add("auditInformation", audit(charge));
        model.addProperty("offenderCode", Store.text(charge, "offenderCode"));
        model.addProperty("startDate", dateTime(Store.text(link, "startDate")));
        model.addProperty("endDate", dateTime(Store.text(link, "endDate")));
        model.addProperty("offenseDate", dateTime(Store.text(charge, "offenseDate")));
        model.addProperty("arrestDate", dateTime(Store.text(charge, "arrestDate")));
        model.addProperty("sdd", dateTime(Store.text(charge, "sdd")));
        model.addProperty("convictingCrimeCodeAndYear", codeName(convicting));
        model.addProperty("convictingOffenseDescription", Store.text(convicting, "description"));
        model.addProperty("convictingCrimeCodeClass", Store.text(convicting, "class"));
        JsonObject type = store.find("chargesJurisdictionTypes", "value", Store.text(charge, "jurisdictionType"));
        model.addProperty("jurisdictionCdTypeDescription", Store.text(type, "description"));
        model.addProperty("jurisdictionCd", name(store, "chargesJurisdictions", charge.get("jurisdictionId")));
        model.addProperty("causeNumber", Store.text(charge, "causeNumber"));
        model.addProperty("chargeCountDisplay", Store.text(charge, "count"));
        model.addProperty("commitmentIndicatorSequenceNoDisplay", sequence(charge));
        model.addProperty("active", charge.get("active").getAsBoolean() ? "Yes" : "No");
        model.addProperty("mostSeriousChargeDescription", bool(charge, "mostSeriousCharge") ? "Yes" : "No");
        model.addProperty("leadChargeDescription", bool(charge, "leadCharge") ? "Yes" : "No");
        model.addProperty("comments", Store.text(charge, "comments"));
        model.addProperty("openSdd", bool(charge, "openSdd"));
        model.addProperty("tddDisplay", shortDate(Store.text(charge, "tdd")));
        return model;
    }

    private static JsonObject specialtyDisplay(Store store, JsonObject specialty)
    {
        JsonObject display = new JsonObject();
        display.addProperty("status", 1);
        display.add("referenceKey", key(specialty.get("id")));
        display.addProperty("statusDescription", specialty.has("endDate") ? "Inactive" : "Active");
        display.addProperty("offenderSpecialty", name(store, "supervisionSpecialtyTypes", specialty.get("typeId")));
        display.addProperty("workUnitName", name(store, "workUnits", specialty.get("workUnitId")));
        display.addProperty("endDate", dateTime(Store.text(specialty, "endDate")));
        display.addProperty("startDateFormat", shortDate(Store.text(specialty, "startDate")));
        display.addProperty("endDateFormat", shortDate(Store.text(specialty, "endDate")));
        return display;
    }

    /** SupervisionSpecialtyModelContainer: the work unit lists are those of the work unit's region. */
    private static JsonObject specialty(Store store, String offenderCode, JsonObject specialty)
    {
        JsonObject workUnit = store.find("workUnits", "id", Store.text(specialty, "workUnitId"));
        String regionId = Store.text(workUnit, "regionId");
        JsonObject model = new JsonObject();
        model.add("referenceKey", key(specialty.get("id")));
        model.addProperty("status", 1);
        model.addProperty("offenderCode", offenderCode);
        model.add("offenderSpecialtyReferenceKey", key(specialty.get("typeId")));
        model.add("workUnitReferenceKey", key(specialty.get("workUnitId")));
        model.add("regionReferenceKey", key(workUnit.get("regionId")));
        model.addProperty("startDate", dateTime(Store.text(specialty, "startDate")));
        model.addProperty("endDate", dateTime(Store.text(specialty, "endDate")));
        model.addProperty("comments", Store.text(specialty, "comments"));
        model.add("changeReasonReferenceKey", key(specialty.get("changeReasonId")));
        model.add("auditInformation", audit(specialty));
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("specialtyList", references(store, "supervisionSpecialtyTypes"));
        answer.add("workUnitRegionList", references(store, "regions"));
        answer.add("workUnitList", referencesWhere(store, "workUnits", "regionId", regionId));
        answer.add("changeReasonList", references(store, "supervisionChangeReasons"));
        return answer;
    }

    /** The status that a charge stands on (an open one before a closed one), or null. */
    private static JsonObject statusOf(Store store, JsonObject charge)
    {
        JsonObject found = null;
        for (JsonObject status : store.findAll("supervisionStatuses", "offenderCode", Store.text(charge, "offenderCode"))) {
            for (JsonElement link : status.getAsJsonArray("charges")) {
                if (Store.text(link.getAsJsonObject(), "chargeId").equals(Store.text(charge, "id"))
                        && (found == null || !status.has("endDate"))) {
                    found = status;
                }
            }
        }
        return found;
    }

    private static JsonObject linkedCharge(Store store, JsonObject link)
    {
        return store.find("charges", "id", Store.text(link, "chargeId"));
    }

    /** The entry with this id of the list (charges or specialties) of one of the offender's statuses; 404 when none. */
    private static JsonObject child(Store store, String offenderCode, String list, String id, String what)
    {
        for (JsonObject status : store.findAll("supervisionStatuses", "offenderCode", offenderCode)) {
            for (JsonElement entry : status.getAsJsonArray(list)) {
                if (Store.text(entry.getAsJsonObject(), "id").equals(id)) {
                    return entry.getAsJsonObject();
                }
            }
        }
        throw new StubError(404, "The offender has no " + what + " " + id + ".");
    }

    private static String sequence(JsonObject charge)
    {
        return Store.text(charge, "commitmentIndicator") + "-" + Store.text(charge, "sequenceNo");
    }

    // ----- shared by the charges, interventions and movements routes -----

    /** The record of the list with this id that belongs to the offender; 404 when there is none. */
    static JsonObject owned(Store store, String list, String offenderCode, String id, String what)
    {
        JsonObject record = store.find(list, "id", id);
        if (record == null || !offenderCode.equals(Store.text(record, "offenderCode"))) {
            throw new StubError(404, "The offender has no " + what + " " + id + ".");
        }
        return record;
    }

    /** A ReferenceKey {id}, or JSON null for no id. */
    static JsonElement key(JsonElement id)
    {
        if (id == null || id.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        JsonObject key = new JsonObject();
        key.add("id", id);
        return key;
    }

    /** The name of the entry of a list with this id, or null. */
    static String name(Store store, String list, JsonElement id)
    {
        return id == null || id.isJsonNull() ? null : Store.text(store.find(list, "id", id.getAsString()), "name");
    }

    /** "Last, First" of a staff member (maintenance.json), or null. */
    static String staffName(Store store, JsonElement id)
    {
        JsonObject staff = id == null || id.isJsonNull() ? null : store.find("staff", "id", id.getAsString());
        return staff == null ? null : fullName(staff);
    }

    /** AuditInformationModel from a record's enteredBy and enteredDate. */
    static JsonObject audit(JsonObject record)
    {
        JsonObject audit = new JsonObject();
        audit.addProperty("enteredBy", Store.text(record, "enteredBy"));
        audit.addProperty("enteredDate", dateTime(Store.text(record, "enteredDate")));
        return audit;
    }

    static boolean bool(JsonObject record, String field)
    {
        return record.has(field) && record.get(field).getAsBoolean();
    }

    /** A data date as the app's date-time text, or null. */
    static String dateTime(String date)
    {
        return date == null ? null : Json.dateTime(Json.parseDateTime(date));
    }

    /** Orders by a key, records without one last. */
    static <T extends Comparable<T>> Comparator<JsonObject> by(Function<JsonObject, T> key)
    {
        return Comparator.comparing(key, Comparator.nullsLast(Comparator.naturalOrder()));
    }
}
