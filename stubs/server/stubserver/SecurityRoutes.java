// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.fullName;
import static stubserver.MaintenanceRoutes.reference;
import static stubserver.OffenderRecords.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * Security standards: NonToxinClient and ToxinClient over each offender's stored non-toxin checks
 * (securityNonToxinChecks: {nonToxin: NonToxinModel, staff, reasons}) and toxin tests
 * (securityToxinTests: {toxin: ToxinModel, staff, substances}). Reference data: securityOffenders
 * (service type, supervision statuses, approved destinations), securityReasons, the non-toxin type
 * and subtype trees per work unit, securityUnsatisfactoryReasons (id 1 is "Other"), the toxin
 * types, UA samples, tested-by values, substances and substance panels (by region and work unit);
 * regions, work units, the housing tree and staff come from the maintenance data.
 */
public class SecurityRoutes implements Routes
{
    private static final String CHECKS = "securityNonToxinChecks";
    private static final String TESTS = "securityToxinTests";

    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/nonToxin", req -> list(store, req, CHECKS, "nonToxin", record -> {
            JsonObject row = row(record.getAsJsonObject("nonToxin"));
            row.addProperty("securityStandardNonToxinType", name(store, "securityNonToxinTypes", record, "nonToxin.securityStandardNonToxinTypeReferenceKey"));
            row.addProperty("securityStandardNonToxinSubtype", name(store, "securityNonToxinSubtypes", record, "nonToxin.securityStandardNonToxinSubtypeReferenceKey"));
            return row;
        }));
        router.route("GET", "offender/{offenderCode}/nonToxin/{id}/defaultRegionId/{regionId}/defaultWorkUnitId/{workUnitId}",
                req -> nonToxin(store, req.path("offenderCode"), number(req.path("id")), number(req.path("regionId")), number(req.path("workUnitId"))));
        router.route("GET", "workUnitId/{workUnitId}/includenonToxinTypeId/{typeId}",
                req -> nonToxinTypes(store, number(req.path("workUnitId")), number(req.path("typeId"))));
        router.route("GET", "workUnitId/{workUnitId}/loadNonToxinSubtype", req -> {
            int workUnitId = number(req.path("workUnitId"));
            int typeId = number(req.query("nonToxinTypeId"));
            JsonObject type = store.find("securityNonToxinTypes", "id", typeId);
            boolean offered = type != null && (typeId == number(req.query("includenonToxinTypeId"))
                    || ids(type.getAsJsonArray("workUnitIds")).contains(workUnitId));
            JsonObject answer = new JsonObject();
            answer.add("securityStandardNonToxinSubtypeList", offered ? subtypes(store, typeId) : new JsonArray());
            answer.addProperty("isGeneralOrAdminstrativeServiceType", general(store, workUnitId));
            return answer;
        });
        router.route("POST", "offender/{offenderCode}/nonToxin", req -> {
            JsonObject body = req.json().getAsJsonObject();
            JsonObject record = save(store, req, CHECKS, "nonToxin", body.getAsJsonObject("securityStandardsNonToxin"), "ViolationComments",
                    "conductedDate", "securityStandardNonToxinTypeReferenceKey.id", "securityStandardNonToxinSubtypeReferenceKey.id", "satisfactory");
            record.add("staff", links(store, body.get("securityStandardsNonToxinStaffList"), record.get("staff"), "staffInformationReferenceKey"));
            record.add("reasons", links(store, body.get("securityStandardsNonToxinUnsatisfactoryReasonList"), record.get("reasons"),
                    "securityStandardUnsatisfactoryReasonReferenceKey", "otherDescription"));
            return nonToxin(store, req.path("offenderCode"), number(Store.text(record, "nonToxin.referenceKey.id")), 0, 0);
        });

        router.route("GET", "offender/{offenderCode}/toxin", req -> list(store, req, TESTS, "toxin", record -> {
            JsonObject row = row(record.getAsJsonObject("toxin"));
            row.addProperty("securityStandardToxinType", name(store, "securityToxinTypes", record, "toxin.securityStandardToxinTypeReferenceKey"));
            row.addProperty("securityStandardToxinUaSample", name(store, "securityToxinUaSamples", record, "toxin.securityStandardToxinUaSampleReferenceKey"));
            boolean retest = false;
            List<String> results = new ArrayList<>();
            for (JsonElement element : record.getAsJsonArray("substances")) {
                JsonObject substance = element.getAsJsonObject();
                retest |= "true".equals(Store.text(substance, "retestRequested"));
                String result = Store.text(substance, "retestResult");
                if (result != null && !result.isEmpty()) {
                    results.add(name(store, "securitySubstances", substance, "securityStandardSubstanceReferenceKey")
                            + ": " + (result.equals("P") ? "Positive" : "Negative"));
                }
            }
            row.addProperty("retestRequestedFormat", retest ? "Yes" : "No");
            row.addProperty("retestResultsFormat", String.join(", ", results));
            return row;
        }));
        router.route("GET", "offender/{offenderCode}/toxin/{id}/defaultRegionId/{regionId}/defaultWorkUnitId/{workUnitId}/defaultStaffInformationId/{staffId}",
                req -> toxin(store, req.path("offenderCode"), number(req.path("id")), number(req.path("regionId")), number(req.path("workUnitId"))));
        router.route("GET", "regionId/{regionId}/workUnitId/{workUnitId}",
                req -> panels(store, number(req.path("regionId")), number(req.path("workUnitId"))));
        router.route("GET", "substancePanelId", req -> {
            JsonObject panel = store.find("securitySubstancePanels", "id", req.query("substancePanelId"));
            if (panel == null) {
                throw new StubError(404, "There is no substance panel " + req.query("substancePanelId") + ".");
            }
            JsonArray answer = new JsonArray();
            for (JsonElement id : panel.getAsJsonArray("substanceIds")) {
                JsonObject substance = new JsonObject();
                substance.add("securityStandardSubstanceReferenceKey", key(id));
                substance.add("securityStandardSubstancePanelReferenceKey", key(panel.get("id")));
                answer.add(substance(store, substance, null));
            }
            return answer;
        });
        router.route("POST", "offender/{offenderCode}/toxin", req -> {
            JsonObject body = req.json().getAsJsonObject();
            JsonObject record = save(store, req, TESTS, "toxin", body.getAsJsonObject("securityStandardsToxin"), "ViolationComment",
                    "conductedDate", "securityStandardToxinTypeReferenceKey.id", "satisfactory");
            record.add("staff", links(store, body.get("securityStandardToxinStaffCollectingList"), record.get("staff"), "staffInformationReferenceKey"));
            record.add("substances", links(store, body.get("securityStandardsToxinSubstanceList"), record.get("substances"),
                    "securityStandardSubstanceReferenceKey", "securityStandardSubstancePanelReferenceKey", "level", "result",
                    "retestLevel", "retestRequested", "retestResult"));
            return toxin(store, req.path("offenderCode"), number(Store.text(record, "toxin.referenceKey.id")), 0, 0);
        });
    }

    /** NonToxinModelContainer for a check (id 0: a new one in the default region and work unit). */
    private static JsonObject nonToxin(Store store, String offenderCode, int id, int regionId, int workUnitId)
    {
        JsonObject offender = offender(store, offenderCode);
        JsonObject record = id > 0 ? record(store, CHECKS, "nonToxin", offenderCode, id) : null;
        JsonObject model = record == null ? new JsonObject() : record.getAsJsonObject("nonToxin").deepCopy();
        if (record != null) {
            regionId = number(Store.text(model, "regionReferenceKey.id"));
            workUnitId = number(Store.text(model, "workUnitReferenceKey.id"));
        }
        JsonObject answer = common(store, offender, regionId, workUnitId);
        answer.add("securityStandardsNonToxin", model);
        if (record != null) {
            String entryType = Store.text(model, "entryType");
            model.addProperty("entryTypeDisplay", "MOB".equals(entryType) ? "Mobile" : "WEB".equals(entryType) ? "Web" : entryType);
            answer.add("securityStandardNonToxinSubtypeList", subtypes(store, number(Store.text(model, "securityStandardNonToxinTypeReferenceKey.id"))));
        }
        answer.add("securityStandardNonToxinTypeList", nonToxinTypes(store, workUnitId, number(Store.text(model, "securityStandardNonToxinTypeReferenceKey.id"))));
        answer.add("offenderApprovedDestinationList", references(offender.getAsJsonArray("approvedDestinations"), entry -> true));
        answer.add("staffConductingList", staff(store, offenderCode, record, "nonToxin", "securityStandardsNonToxinReferenceKey"));
        JsonArray reasons = new JsonArray();
        for (JsonElement element : store.list("securityUnsatisfactoryReasons")) {
            JsonObject reason = element.getAsJsonObject();
            JsonObject chosen = record == null ? null : find(record.getAsJsonArray("reasons"), "securityStandardUnsatisfactoryReasonReferenceKey.id", Store.text(reason, "id"));
            JsonObject plus = active(new JsonObject());
            plus.add("referenceKey", chosen == null ? null : chosen.get("referenceKey"));
            plus.add("securityStandardUnsatisfactoryReasonReferenceKey", key(reason.get("id")));
            plus.add("securityStandardUnsatisfactoryReason", reason.get("name"));
            plus.add("otherDescription", chosen == null ? null : chosen.get("otherDescription"));
            plus.addProperty("offenderCode", offenderCode);
            reasons.add(plus);
        }
        answer.add("unsatisfactoryReasonList", reasons);
        answer.add("housingRegionList", references(store.list("regions"), entry -> true));
        // The offender's current housing is the bed the offender data keeps for the offender.
        JsonObject housed = store.find("offenders", "offenderCode", offenderCode);
        String currentBedId = housed == null ? null : Store.text(housed, "bedId");
        answer.addProperty("hasCurrentHousing", currentBedId != null);
        if (currentBedId != null) {
            housing(store, answer, currentBedId, "current", "currentRegionId");
        }
        String bedId = Store.text(model, "bedReferenceKey.id");
        if (bedId != null) {
            housing(store, answer, bedId, "", "housingRegionId");
        }
        answer.addProperty("entryType", "MOB");
        return answer;
    }

    /** ToxinModelContainer for a test (id 0: a new one in the default region and work unit). */
    private static JsonObject toxin(Store store, String offenderCode, int id, int regionId, int workUnitId)
    {
        JsonObject offender = offender(store, offenderCode);
        JsonObject record = id > 0 ? record(store, TESTS, "toxin", offenderCode, id) : null;
        JsonObject model = record == null ? new JsonObject() : record.getAsJsonObject("toxin").deepCopy();
        if (record != null) {
            regionId = number(Store.text(model, "regionReferenceKey.id"));
            workUnitId = number(Store.text(model, "workUnitReferenceKey.id"));
        }
        JsonObject answer = common(store, offender, regionId, workUnitId);
        answer.add("securityStandardsToxin", model);
        JsonArray types = new JsonArray();
        for (JsonElement element : store.list("securityToxinTypes")) {
            JsonObject type = reference(element.getAsJsonObject());
            type.add("uaSampleApplicable", element.getAsJsonObject().get("uaSampleApplicable"));
            types.add(type);
        }
        answer.add("securityStandardToxinTypeList", types);
        JsonObject type = store.find("securityToxinTypes", "id", Store.text(model, "securityStandardToxinTypeReferenceKey.id"));
        answer.addProperty("uaSampleApplicable", type != null && "true".equals(Store.text(type, "uaSampleApplicable")));
        answer.add("securityStandardToxinUaSampleList", references(store.list("securityToxinUaSamples"), entry -> true));
        answer.add("testedByList", store.list("securityToxinTestedBy").deepCopy());
        JsonArray staff = new JsonArray();
        for (JsonElement element : store.list("staff")) {
            staff.add(MaintenanceRoutes.staffReference(element.getAsJsonObject()));
        }
        answer.add("testedByStaffList", staff);
        answer.add("substancePanel", panels(store, regionId, workUnitId));
        answer.add("securityStandardSubstanceList", references(store.list("securitySubstances"), entry -> true));
        JsonArray substances = new JsonArray();
        if (record != null) {
            for (JsonElement element : record.getAsJsonArray("substances")) {
                JsonObject substance = substance(store, element.getAsJsonObject().deepCopy(), offenderCode);
                substance.add("securityStandardsToxinReferenceKey", key(id));
                substance.add("originalRetestRequested", substance.get("retestRequested"));
                substance.add("originalRetestResult", substance.get("retestResult"));
                substances.add(substance);
            }
        }
        answer.add("securityStandardsToxinSubstanceList", substances);
        answer.add("securityStandardToxinStaffCollectingList", staff(store, offenderCode, record, "toxin", "securityStandardsToxinReferenceKey"));
        return answer;
    }

    /** What both containers hold: regions, work units, supervision statuses, reasons, service type, default date. */
    private static JsonObject common(Store store, JsonObject offender, int regionId, int workUnitId)
    {
        String region = String.valueOf(regionId);
        JsonObject answer = new JsonObject();
        answer.add("regionList", references(store.list("regions"), entry -> true));
        answer.add("workUnitList", references(store.list("workUnits"), entry -> region.equals(Store.text(entry, "regionId"))));
        answer.add("supervisionStatusList", references(offender.getAsJsonArray("supervisionStatuses"), entry -> true));
        answer.add("primarySupervisionStatusId", offender.get("primarySupervisionStatusId"));
        answer.add("securityStandardReasonList", references(store.list("securityReasons"), entry -> true));
        answer.add("offenderServiceType", offender.get("serviceType"));
        answer.addProperty("isGeneralOrAdminstrativeServiceType", general(store, workUnitId));
        answer.addProperty("defaultDateTime", Json.now());
        return answer;
    }

    /** A list container: the offender's records conducted between the dates (either may be absent), newest first. */
    private static JsonObject list(Store store, Req req, String key, String field, Function<JsonObject, JsonObject> row)
    {
        String offenderCode = req.path("offenderCode");
        offender(store, offenderCode);
        LocalDate start = req.query("startDate") == null ? null : Json.parseDateTime(req.query("startDate")).toLocalDate();
        LocalDate end = req.query("endDate") == null ? null : Json.parseDateTime(req.query("endDate")).toLocalDate();
        List<JsonObject> records = store.findAll(key, field + ".offenderCode", offenderCode);
        Function<JsonObject, OffsetDateTime> conducted = record -> Json.parseDateTime(Store.text(record, field + ".conductedDate"));
        records.sort(Comparator.comparing(conducted).reversed());
        JsonArray display = new JsonArray();
        for (JsonObject record : records) {
            LocalDate date = conducted.apply(record).toLocalDate();
            if ((start == null || !date.isBefore(start)) && (end == null || !date.isAfter(end))) {
                display.add(row.apply(record));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("display", display);
        answer.addProperty("firstConductedDate", records.isEmpty() ? null : Store.text(records.get(records.size() - 1), field + ".conductedDate"));
        return answer;
    }

    private static JsonObject row(JsonObject model)
    {
        JsonObject row = new JsonObject();
        row.add("referenceKey", model.get("referenceKey"));
        row.add("conductedDate", model.get("conductedDate"));
        row.add("satisfactory", model.get("satisfactory"));
        return row;
    }

    /**
     * Stores the model sent (new without a reference key, else over the offender's record with
     * that id), keeping the entry audit; answers the stored record. The violation comments box
     * takes new text only: what is sent there is added to the original violation comments.
     */
    private static JsonObject save(Store store, Req req, String key, String field, JsonObject model, String violation, String... required)
    {
        String offenderCode = req.path("offenderCode");
        offender(store, offenderCode);
        List<String> missing = new ArrayList<>();
        for (String path : required) {
            if (model == null || Store.get(model, path) == null) {
                missing.add(path.replace(".id", "") + " is required.");
            }
        }
        StubError.refuseIfAny(missing);
        int id = number(Store.text(model, "referenceKey.id"));
        JsonObject record;
        JsonObject audit;
        String original = null;
        if (id > 0) {
            record = record(store, key, field, offenderCode, id);
            audit = record.getAsJsonObject(field).getAsJsonObject("auditInformation");
            original = Store.text(record.getAsJsonObject(field), "original" + violation);
        } else {
            id = store.nextId();
            record = new JsonObject();
            store.list(key).add(record);
            audit = OffenderRecords.entryAudit(req);
        }
        model = model.deepCopy();
        model.add("referenceKey", key(id));
        model.addProperty("offenderCode", offenderCode);
        model.addProperty("status", 1);
        model.add("auditInformation", audit);
        String added = Store.text(model, violation.substring(0, 1).toLowerCase() + violation.substring(1));
        model.remove(violation.substring(0, 1).toLowerCase() + violation.substring(1));
        model.addProperty("original" + violation, added == null || added.isBlank() ? original : original == null ? added : original + "\n" + added);
        record.add(field, model);
        return record;
    }

    /**
     * The active entries sent (status 1, one per key), each with the named fields and the link id
     * it had before or a new one.
     */
    private static JsonArray links(Store store, JsonElement sent, JsonElement before, String keyField, String... fields)
    {
        JsonArray stored = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonElement element : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
            JsonObject item = element.getAsJsonObject();
            String id = Store.text(item, keyField + ".id");
            String status = Store.text(item, "status");
            if (id == null || (status != null && !status.equals("1")) || !seen.add(id)) {
                continue;
            }
            JsonObject old = before == null ? null : find(before.getAsJsonArray(), keyField + ".id", id);
            JsonObject link = new JsonObject();
            link.add("referenceKey", old != null ? old.get("referenceKey") : key(store.nextId()));
            link.add(keyField, key(item.get(keyField).getAsJsonObject().get("id")));
            for (String field : fields) {
                if (item.has(field)) {
                    link.add(field, item.get(field));
                }
            }
            stored.add(link);
        }
        return stored;
    }

    /** SecurityStandardsToxinStaffPlus entries for the record's staff (none for a new record). */
    private static JsonArray staff(Store store, String offenderCode, JsonObject record, String field, String recordKeyField)
    {
        JsonArray answer = new JsonArray();
        if (record != null) {
            for (JsonElement element : record.getAsJsonArray("staff")) {
                JsonObject plus = active(element.getAsJsonObject().deepCopy());
                JsonObject member = store.find("staff", "id", Store.text(plus, "staffInformationReferenceKey.id"));
                plus.addProperty("fullName", fullName(member));
                plus.add("firstName", member.get("firstName"));
                plus.add("lastName", member.get("lastName"));
                plus.addProperty("offenderCode", offenderCode);
                plus.add(recordKeyField, record.getAsJsonObject(field).get("referenceKey"));
                answer.add(plus);
            }
        }
        return answer;
    }

    /** A SecurityStandardsToxinSubstancePlusModel: the entry with its substance's name, active. */
    private static JsonObject substance(Store store, JsonObject entry, String offenderCode)
    {
        entry.addProperty("securityStandardSubstance", name(store, "securitySubstances", entry, "securityStandardSubstanceReferenceKey"));
        entry.addProperty("offenderCode", offenderCode);
        return active(entry);
    }

    private static JsonArray nonToxinTypes(Store store, int workUnitId, int includeTypeId)
    {
        return references(store.list("securityNonToxinTypes"), type -> number(Store.text(type, "id")) == includeTypeId
                || ids(type.getAsJsonArray("workUnitIds")).contains(workUnitId));
    }

    /** NonToxinSubtypeValueDisplay entries of a type, every flag given (false when the data lacks it). */
    private static JsonArray subtypes(Store store, int typeId)
    {
        JsonArray answer = new JsonArray();
        for (JsonObject subtype : store.findAll("securityNonToxinSubtypes", "typeId", typeId)) {
            JsonObject display = active(new JsonObject());
            display.add("referenceKey", key(subtype.get("id")));
            display.add("securityStandardNonToxinTypeReferenceKey", key(subtype.get("typeId")));
            display.add("securityStandardNonToxinSubtype", subtype.get("name"));
            for (String flag : new String[] {"fieldApplicable", "residentialApplicable", "institutionApplicable",
                    "unsatisfactoryReasonApplicable", "housingApplicable", "approvedDestinationApplicable"}) {
                display.addProperty(flag, "true".equals(Store.text(subtype, flag)));
            }
            answer.add(display);
        }
        return answer;
    }

    private static JsonArray panels(Store store, int regionId, int workUnitId)
    {
        return references(store.findAll("securitySubstancePanels", "regionId", regionId),
                panel -> ids(panel.getAsJsonArray("workUnitIds")).contains(workUnitId));
    }

    private static boolean general(Store store, int workUnitId)
    {
        return ids(store.list("securityGeneralOrAdministrativeWorkUnitIds")).contains(workUnitId);
    }

    /**
     * A housing place stored as its bed: the bed, room, unit, facility and region ids and the lists
     * they are chosen from, under names with the prefix (the current housing's, or the check's own).
     */
    private static void housing(Store store, JsonObject answer, String bedId, String prefix, String regionField)
    {
        JsonObject bed = store.find("beds", "id", bedId);
        JsonObject room = store.find("rooms", "id", Store.text(bed, "roomId"));
        JsonObject unit = store.find("housingUnits", "id", Store.text(room, "housingUnitId"));
        JsonObject facility = store.find("facilities", "id", Store.text(unit, "facilityId"));
        answer.add(prefixed(prefix, "bedId"), bed.get("id"));
        answer.add(prefixed(prefix, "roomId"), room.get("id"));
        answer.add(prefixed(prefix, "housingUnitId"), unit.get("id"));
        answer.add(prefixed(prefix, "facilityId"), facility.get("id"));
        answer.add(regionField, facility.get("regionId"));
        answer.add(prefixed(prefix, "bedList"), children(store, "beds", "roomId", room));
        answer.add(prefixed(prefix, "roomList"), children(store, "rooms", "housingUnitId", unit));
        answer.add(prefixed(prefix, "housingUnitList"), children(store, "housingUnits", "facilityId", facility));
        answer.add(prefixed(prefix, "facilityList"), MaintenanceRoutes.referencesWhere(store, "facilities", "regionId", Store.text(facility, "regionId")));
    }

    private static String prefixed(String prefix, String name)
    {
        return prefix.isEmpty() ? name : prefix + Character.toUpperCase(name.charAt(0)) + name.substring(1);
    }

    private static JsonObject offender(Store store, String offenderCode)
    {
        JsonObject offender = store.find("securityOffenders", "offenderCode", offenderCode);
        if (offender == null) {
            throw new StubError(404, "There is no offender " + offenderCode + ".");
        }
        return offender;
    }

    private static JsonObject record(Store store, String key, String field, String offenderCode, int id)
    {
        for (JsonObject record : store.findAll(key, field + ".referenceKey.id", id)) {
            if (offenderCode.equals(Store.text(record, field + ".offenderCode"))) {
                return record;
            }
        }
        throw new StubError(404, "Offender " + offenderCode + " has no record " + id + ".");
    }

    private static JsonArray children(Store store, String key, String parentField, JsonObject parent)
    {
        return MaintenanceRoutes.referencesWhere(store, key, parentField, Store.text(parent, "id"));
    }

    /** DomainReferenceModels of the entries that pass the test. */
    private static JsonArray references(Iterable<? extends JsonElement> entries, Predicate<JsonObject> test)
    {
        JsonArray answer = new JsonArray();
        for (JsonElement element : entries) {
            if (test.test(element.getAsJsonObject())) {
                answer.add(reference(element.getAsJsonObject()));
            }
        }
        return answer;
    }

    private static JsonObject find(JsonArray list, String field, String value)
    {
        for (JsonElement element : list) {
            if (value != null && value.equals(Store.text(element.getAsJsonObject(), field))) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject active(JsonObject object)
    {
        object.addProperty("status", 1);
        object.addProperty("statusDescription", "Active");
        return object;
    }

    private static Set<Integer> ids(JsonArray numbers)
    {
        Set<Integer> ids = new HashSet<>();
        numbers.forEach(number -> ids.add(number.getAsInt()));
        return ids;
    }

    private static JsonObject key(Object id)
    {
        JsonObject key = new JsonObject();
        if (id instanceof JsonElement) {
            key.add("id", (JsonElement) id);
        } else {
            key.addProperty("id", (Number) id);
        }
        return key;
    }

    /** A whole number from text; 0 for none. */
    private static int number(String text)
    {
        return text == null || text.isEmpty() ? 0 : Integer.parseInt(text);
    }
}
