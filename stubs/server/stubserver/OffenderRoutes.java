// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.fullName;
import static stubserver.MaintenanceRoutes.references;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Offender search and selection, offender information, documents, My Offenders, the offender-number
 * box, zip codes and entered-by staff details: OffenderSearchClient, OffenderInformationClient,
 * DocumentClient, MyOffenderClient, OffenderTextBoxClient, ZipCodeSearchClient and
 * StaffInformationClient.SearchByUserName. Data: offenders, documentsOffender, offenderMyOffenders,
 * offenderStates, offenderCounties, offenderZipCodes; regions, facilities, workUnits, housingUnits,
 * rooms, beds and staff (shared, see MaintenanceRoutes).
 */
public class OffenderRoutes implements Routes
{
    /** The lists that hold documents ({documentToken, fileName, bytes (Base64)}), one per area that keeps them. */
    private static final String[] DOCUMENT_LISTS = {"documentsOffender", "documentsMarkings"};

    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "OffenderSearch", req -> searchSupport(store));
        router.route("POST", "OffenderSearch", req -> search(store, req.json().getAsJsonObject()));
        router.route("GET", "offender/{offenderCode}", req -> information(store, offender(store, req.path("offenderCode"))));

        router.route("POST", "FileManager/downloadDocument", req -> {
            String token = Store.text(req.json().getAsJsonObject(), "documentToken");
            for (String list : DOCUMENT_LISTS) {
                JsonObject document = store.find(list, "documentToken", token);
                if (document != null) {
                    return Base64.getDecoder().decode(Store.text(document, "bytes"));
                }
            }
            throw new StubError(404, "The document " + token + " was not found.");
        });

        // OffenderTextBoxModel; an unknown code answers without "allowed", which the box shows as
        // "Offender Not Found".
        router.route("GET", "OffenderTextBox", req -> {
            String code = req.query("offenderCode");
            JsonObject offender = code == null ? null : store.find("offenders", "offenderCode", code);
            JsonObject box = new JsonObject();
            box.addProperty("offenderCode", code);
            if (offender != null) {
                box.addProperty("offenderName", fullName(offender));
                box.add("safetyAlert", offender.get("safetyAlert"));
                box.add("medicalAlert", offender.get("medicalAlert"));
                box.addProperty("allowed", true);
                if ("true".equals(req.query("showPrimarySupStatus"))) {
                    box.addProperty("supervisionStatus", Store.text(offender, "supervision.status"));
                }
                if ("true".equals(req.query("showPhoneNumber"))) {
                    box.addProperty("residencePhoneNumber", phoneOfType(offender, "r"));
                    box.addProperty("cellularPhoneNumber", phoneOfType(offender, "c"));
                }
            }
            return box;
        });

        router.route("GET", "MyOffender", req -> myOffenders(store, req.user(), "true".equals(req.query("includeNoNextReviewDate"))));

        // {offenderCode, includeNoNextReviewDate}: adds the offender and answers the list.
        router.route("POST", "MyOffender", req -> {
            JsonObject params = req.json().getAsJsonObject();
            String code = Store.text(params, "offenderCode");
            JsonObject offender = offender(store, code);
            for (JsonObject entry : store.findAll("offenderMyOffenders", "loginName", req.user())) {
                if (code.equals(Store.text(entry, "offenderCode"))) {
                    throw new StubError(400, "Offender " + code + " is already in My Offenders.");
                }
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", store.nextId());
            entry.addProperty("loginName", req.user());
            entry.addProperty("offenderCode", Store.text(offender, "offenderCode"));
            store.list("offenderMyOffenders").add(entry);
            return myOffenders(store, req.user(), "true".equals(Store.text(params, "includeNoNextReviewDate")));
        });

        router.route("DELETE", "MyOffender/{id}", req -> {
            String id = req.path("id");
            for (JsonObject entry : store.findAll("offenderMyOffenders", "id", id)) {
                if (req.user().equalsIgnoreCase(Store.text(entry, "loginName"))) {
                    store.list("offenderMyOffenders").remove(entry);
                    return null;
                }
            }
            throw new StubError(404, "My Offenders has no entry " + id + ".");
        });

        router.route("DELETE", "MyOffender", req -> {
            store.remove("offenderMyOffenders", "loginName", req.user());
            return null;
        });

        // ZipCodeSearchLookUpDisplayContainer: the cities of the zip code's first five digits.
        router.route("GET", "zipCodeSearch", req -> {
            String zip = req.query("zipCode") == null ? "" : req.query("zipCode").trim();
            JsonArray list = new JsonArray();
            if (zip.length() >= 5) {
                for (JsonObject entry : store.findAll("offenderZipCodes", "zipCode", zip.substring(0, 5))) {
                    list.add(zipLookUp(store, entry, "offenderStates", "offenderCounties"));
                }
            }
            return container("zipCodeSearchList", list);
        });

        // ZipCodeSearchContainer: zip codes whose city starts with the text, in the state named
        // (name or abbreviation), and every state; no city lists nothing.
        router.route("GET", "zipCodeListSearch", req -> {
            String city = req.query("city") == null ? "" : req.query("city").trim().toLowerCase(Locale.ROOT);
            String state = req.query("state") == null ? "" : req.query("state").trim();
            JsonArray list = new JsonArray();
            for (JsonElement element : store.list("offenderZipCodes")) {
                JsonObject zip = element.getAsJsonObject();
                JsonObject zipState = store.find("offenderStates", "id", Store.text(zip, "stateId"));
                boolean stateMatches = state.isEmpty() || state.equalsIgnoreCase(Store.text(zipState, "name"))
                        || state.equalsIgnoreCase(Store.text(zipState, "abbreviation"));
                if (!city.isEmpty() && stateMatches && Store.text(zip, "city").toLowerCase(Locale.ROOT).startsWith(city)) {
                    JsonObject row = new JsonObject();
                    row.addProperty("city", Store.text(zip, "city"));
                    row.addProperty("zipCode", Store.text(zip, "zipCode"));
                    list.add(row);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("searchList", list);
            answer.add("stateList", references(store, "offenderStates"));
            return answer;
        });

        // StaffInformationModelContainer of the staff member with this user name.
        router.route("GET", "offender/{offenderCode}/StaffInformation", req -> {
            offender(store, req.path("offenderCode"));
            JsonObject staff = store.find("staff", "userName", req.query("userName"));
            if (staff == null) {
                throw new StubError(404, "No staff member has the user name " + req.query("userName") + ".");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("fullName", Store.text(staff, "firstName") + " " + Store.text(staff, "lastName"));
            answer.add("email", staff.get("email"));
            JsonArray workUnits = new JsonArray();
            for (JsonElement id : staff.getAsJsonArray("workUnitIds")) {
                JsonObject workUnit = store.find("workUnits", "id", id.getAsString());
                JsonObject display = new JsonObject();
                display.addProperty("regionName", Store.text(store.find("regions", "id", Store.text(workUnit, "regionId")), "name"));
                display.addProperty("workUnitName", Store.text(workUnit, "name"));
                workUnits.add(display);
            }
            answer.add("workUnitList", workUnits);
            answer.add("businessPhoneList", staffPhones(staff, "b:"));
            answer.add("faxNumberList", staffPhones(staff, "f:"));
            return answer;
        });
    }

    /** OffenderSearchSupportModel: the option lists of the search's spinners. */
    private static JsonObject searchSupport(Store store)
    {
        JsonObject answer = new JsonObject();
        answer.add("regions", references(store, "regions"));
        answer.add("facilities", references(store, "facilities"));
        answer.add("workUnitRegions", references(store, "regions"));
        answer.add("workUnits", references(store, "workUnits"));
        answer.add("states", references(store, "offenderStates"));
        JsonArray staffList = new JsonArray();
        for (JsonElement element : store.list("staff")) {
            staffList.add(MaintenanceRoutes.staffPlusReference(element.getAsJsonObject()));
        }
        answer.add("caseManagerStaff", staffList);
        return answer;
    }

    /**
     * OffenderSearchParametersModel -> OffenderInformationDisplayForOffenderSearch rows. "Address"
     * and "Phone" list each matching address or phone; any other option matches the offender's
     * own details, names by searchType ("Begins With", "Full" or "Soundex", last name only).
     */
    private static JsonArray search(Store store, JsonObject params)
    {
        String option = text(params, "searchOption");
        JsonArray rows = new JsonArray();
        if (option.equalsIgnoreCase("Address")) {
            String address = text(params, "address").toLowerCase(Locale.ROOT);
            String city = text(params, "city").toLowerCase(Locale.ROOT);
            String zip = text(params, "zipCode");
            if (address.isEmpty() && city.isEmpty() && zip.isEmpty()) {
                throw new StubError(400, "Please enter criteria prior to executing a search.");
            }
            boolean openOnly = !text(params, "openAddress").isEmpty();
            for (JsonObject offender : offenders(store)) {
                for (JsonElement element : offender.getAsJsonArray("addresses")) {
                    JsonObject a = element.getAsJsonObject();
                    if ((!openOnly || a.get("open").getAsBoolean())
                            && Store.text(a, "address1").toLowerCase(Locale.ROOT).contains(address)
                            && Store.text(a, "city").toLowerCase(Locale.ROOT).startsWith(city)
                            && (zip.isEmpty() || zip.equals(Store.text(a, "zipCode")))
                            && (text(params, "state").isEmpty() || text(params, "state").equals(Store.text(a, "stateId")))) {
                        JsonObject row = row(store, offender, "Offender Address");
                        row.addProperty("address", addressLine(store, a));
                        rows.add(row);
                    }
                }
            }
        } else if (option.equalsIgnoreCase("Phone")) {
            String phone = text(params, "phone").replaceAll("\\D", "");
            if (phone.isEmpty()) {
                throw new StubError(400, "Please enter criteria prior to executing a search.");
            }
            boolean openOnly = !text(params, "openPhone").isEmpty();
            for (JsonObject offender : offenders(store)) {
                for (JsonElement element : offender.getAsJsonArray("phones")) {
                    JsonObject p = element.getAsJsonObject();
                    if ((!openOnly || p.get("open").getAsBoolean()) && Store.text(p, "number").endsWith(phone)) {
                        JsonObject row = row(store, offender, "Offender Phone");
                        row.addProperty("phone", formatPhone(Store.text(p, "number")));
                        rows.add(row);
                    }
                }
            }
        } else {
            List<String[]> criteria = new ArrayList<>();
            for (String name : new String[] {"offenderCode", "firstName", "middleName", "lastName", "socialSecurityNumber", "correctionValue"}) {
                if (!text(params, name).isEmpty()) {
                    criteria.add(new String[] {name, text(params, name)});
                }
            }
            String[] keys = {"regionReferenceKey", "facilityReferenceKey", "workUnitRegionReferenceKey", "workUnitReferenceKey", "caseManagerReferenceKey"};
            for (String key : keys) {
                if (!text(params, key + ".id").isEmpty()) {
                    criteria.add(new String[] {key, text(params, key + ".id")});
                }
            }
            LocalDate from = date(params, "birthDateStart");
            LocalDate to = date(params, "birthDateEnd");
            if (criteria.isEmpty() && from == null && to == null) {
                throw new StubError(400, "Please enter criteria prior to executing a search.");
            }
            for (JsonObject offender : offenders(store)) {
                LocalDate birthDate = LocalDate.parse(Store.text(offender, "birthDate"));
                boolean match = (from == null || !birthDate.isBefore(from)) && (to == null || !birthDate.isAfter(to));
                for (String[] criterion : criteria) {
                    match &= matches(store, offender, text(params, "searchType"), text(params, "correctionType"), criterion[0], criterion[1]);
                }
                if (match) {
                    rows.add(row(store, offender, "Offender"));
                }
            }
        }
        return rows;
    }

    private static boolean matches(Store store, JsonObject offender, String searchType, String correctionType, String criterion, String value)
    {
        JsonObject workUnit = store.find("workUnits", "id", Store.text(offender, "workUnitId"));
        switch (criterion) {
            case "offenderCode":
                return Store.text(offender, "offenderCode").startsWith(value.trim());
            case "socialSecurityNumber":
                return Store.text(offender, "ssn").replaceAll("\\D", "").equals(value.replaceAll("\\D", ""));
            case "correctionValue":
                String number = Store.text(offender, correctionType.toLowerCase(Locale.ROOT) + "No");
                return number != null && number.equalsIgnoreCase(value.trim());
            case "regionReferenceKey":
                return value.equals(Store.text(store.find("facilities", "id", Store.text(offender, "facilityId")), "regionId"));
            case "facilityReferenceKey":
                return value.equals(Store.text(offender, "facilityId"));
            case "workUnitRegionReferenceKey":
                return value.equals(Store.text(workUnit, "regionId"));
            case "workUnitReferenceKey":
                return value.equals(Store.text(offender, "workUnitId"));
            case "caseManagerReferenceKey":
                return value.equals(Store.text(offender, "caseManagerId")) || value.equals(Store.text(offender, "secondaryCaseManagerId"));
            default:
                String actual = Store.text(offender, criterion);
                if (searchType.equalsIgnoreCase("Soundex")) {
                    return !criterion.equals("lastName") || soundex(actual).equals(soundex(value));
                }
                if (actual == null) {
                    return false;
                }
                return searchType.equalsIgnoreCase("Full") ? actual.equalsIgnoreCase(value.trim())
                        : actual.toLowerCase(Locale.ROOT).startsWith(value.trim().toLowerCase(Locale.ROOT));
        }
    }

    /** One search result row; every offender here may be seen (allowed). */
    private static JsonObject row(Store store, JsonObject offender, String sourceDisplay)
    {
        JsonObject row = new JsonObject();
        row.addProperty("name", fullName(offender));
        row.add("offenderCode", offender.get("offenderCode"));
        row.add("ssn", offender.get("ssn"));
        row.add("birthDate", offender.get("birthDate"));
        row.addProperty("location", location(store, offender));
        row.addProperty("source", "Offender");
        row.addProperty("sourceDisplay", sourceDisplay);
        row.add("safetyAlert", offender.get("safetyAlert"));
        row.add("medicalAlert", offender.get("medicalAlert"));
        row.addProperty("nameAlias", false);
        row.addProperty("ssnAlias", false);
        row.addProperty("birthDateAlias", false);
        row.addProperty("allowed", true);
        return row;
    }

    /** OffenderInformationModel, put together from the offender, its staff, work unit, housing and documents. */
    private static JsonObject information(Store store, JsonObject offender)
    {
        JsonObject supervision = offender.getAsJsonObject("supervision");
        JsonObject model = new JsonObject();
        model.add("offenderCode", offender.get("offenderCode"));
        model.addProperty("offenderName", fullName(offender));
        LocalDate birthDate = LocalDate.parse(Store.text(offender, "birthDate"));
        model.add("birthDate", offender.get("birthDate"));
        model.addProperty("age", Period.between(birthDate, LocalDate.now()).getYears());
        for (String[] field : new String[][] {{"sex", "sex"}, {"race", "race"}, {"ethnicOrigin", "ethnicOrigin"},
                {"ssn", "ssn"}, {"socialSecurityNumberFormat", "ssn"}, {"heightFeetAndInches", "height"},
                {"weightDescription", "weight"}, {"hasTattoos", "hasTattoos"}, {"fbiNo", "fbiNo"}, {"dciNo", "dciNo"},
                {"alerts", "alerts"}, {"emailAddress", "email"}, {"offenderServiceType", "serviceType"}}) {
            model.add(field[0], offender.get(field[1]));
        }
        for (String[] field : new String[][] {{"supervisionStatus", "status"}, {"supervisionModifier", "modifier"},
                {"supervisionLevelAndStartDate", "level"}, {"tddOrSdd", "tddOrSdd"}, {"tddSddDisplay", "tddSddDisplay"},
                {"mpdDisplay", "mpdDisplay"}, {"lsi_rTotalScoreAndSubmittedDate", "lsi"},
                {"jesnessPrimaryClassificationLevelAndSubmittedDate", "jesness"}, {"bopRiskScoreAndRecallDate", "bop"}}) {
            model.add(field[0], supervision.get(field[1]));
        }
        JsonArray specialties = new JsonArray();
        for (JsonElement specialty : supervision.getAsJsonArray("specialties")) {
            JsonObject item = new JsonObject();
            item.add("offenderSpecialty", specialty);
            specialties.add(item);
        }
        model.add("specialties", specialties);
        model.add("supervisionStatusCharges", supervision.has("charges") ? supervision.get("charges") : new JsonArray());

        JsonObject workUnit = store.find("workUnits", "id", Store.text(offender, "workUnitId"));
        model.addProperty("offenderWorkUnitName", Store.text(workUnit, "name"));
        model.addProperty("offenderWorkUnitRegionName", Store.text(store.find("regions", "id", Store.text(workUnit, "regionId")), "name"));
        caseManager(store, model, "caseManager", "primaryCaseManager", Store.text(offender, "caseManagerId"));
        caseManager(store, model, "secondaryCaseManager", "secondaryCaseManager", Store.text(offender, "secondaryCaseManagerId"));

        JsonObject facility = store.find("facilities", "id", Store.text(offender, "facilityId"));
        model.addProperty("facilityName", Store.text(facility, "name"));
        model.addProperty("regionName", facility == null ? null : Store.text(store.find("regions", "id", Store.text(facility, "regionId")), "name"));
        model.addProperty("housingUnitName", Store.text(store.find("housingUnits", "id", Store.text(offender, "housingUnitId")), "name"));
        model.addProperty("roomCode", Store.text(store.find("rooms", "id", Store.text(offender, "roomId")), "name"));
        model.addProperty("bedCode", Store.text(store.find("beds", "id", Store.text(offender, "bedId")), "name"));

        for (JsonElement element : offender.getAsJsonArray("addresses")) {
            JsonObject address = element.getAsJsonObject();
            if (address.get("open").getAsBoolean()) {
                String street = Store.text(address, "address1") + (address.has("address2") ? " " + Store.text(address, "address2") : "");
                model.addProperty("address1AndAddress2", street);
                model.add("city", address.get("city"));
                model.addProperty("state", Store.text(store.find("offenderStates", "id", Store.text(address, "stateId")), "abbreviation"));
                model.add("zipCode", address.get("zipCode"));
                model.addProperty("county", Store.text(store.find("offenderCounties", "id", Store.text(address, "countyId")), "name"));
                break;
            }
        }
        model.addProperty("residencePhoneNumber", phoneOfType(offender, "r"));
        model.addProperty("cellularPhoneNumber", phoneOfType(offender, "c"));

        JsonArray photos = new JsonArray();
        for (JsonElement token : offender.getAsJsonArray("photos")) {
            JsonObject document = store.find("documentsOffender", "documentToken", token.getAsString());
            if (document != null) {
                JsonObject reference = new JsonObject();
                reference.add("documentToken", document.get("documentToken"));
                reference.add("fileName", document.get("fileName"));
                reference.add("originalFileName", document.get("fileName"));
                reference.add("offenderCode", offender.get("offenderCode"));
                reference.addProperty("status", 1);
                photos.add(reference);
            }
        }
        model.add("offenderPhotos", photos);
        return model;
    }

    /** The case manager's name, email, phones (CaseManagerPhoneListModel) and work units. */
    private static void caseManager(Store store, JsonObject model, String prefix, String listPrefix, String staffId)
    {
        JsonObject staff = staffId == null ? null : store.find("staff", "id", staffId);
        if (staff == null) {
            return;
        }
        model.addProperty(prefix + "FullName", Store.text(staff, "firstName") + " " + Store.text(staff, "lastName"));
        model.add(prefix + "Email", staff.get("email"));
        model.add(listPrefix + "Phones", staffPhones(staff, null));
        JsonArray workUnits = new JsonArray();
        for (JsonElement id : staff.getAsJsonArray("workUnitIds")) {
            JsonObject workUnit = store.find("workUnits", "id", id.getAsString());
            workUnits.add(Store.text(store.find("regions", "id", Store.text(workUnit, "regionId")), "name") + " - " + Store.text(workUnit, "name"));
        }
        model.add(listPrefix + "WorkUnits", workUnits);
    }

    /** The staff member's phones of a type ("b:", "f:"; null for all) as CaseManagerPhoneListModel / StaffPhoneDisplayModel. */
    private static JsonArray staffPhones(JsonObject staff, String type)
    {
        JsonArray phones = new JsonArray();
        for (JsonElement element : staff.getAsJsonArray("phones")) {
            JsonObject phone = element.getAsJsonObject();
            if (type == null || type.equals(Store.text(phone, "type"))) {
                JsonObject key = new JsonObject();
                key.add("id", phone.get("id"));
                String ext = Store.text(phone, "ext");
                JsonObject model = new JsonObject();
                model.add("referenceKey", key);
                model.add("phoneTypeAbbreviation", phone.get("type"));
                model.addProperty("phoneNumber", formatPhone(Store.text(phone, "number")) + (ext == null ? "" : " x" + ext));
                model.add("phoneNoBasic", phone.get("number"));
                model.addProperty("phoneNoExt", ext);
                model.addProperty("phoneNoInternational", false);
                model.addProperty("phoneTypeAbbreviationAndPhoneNumber", Store.text(phone, "type") + " " + model.get("phoneNumber").getAsString());
                phones.add(model);
            }
        }
        return phones;
    }

    /** MyOffenderDisplay rows of the user, by name; without the flag only those with a next review date. */
    private static JsonArray myOffenders(Store store, String user, boolean includeNoNextReviewDate)
    {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject entry : store.findAll("offenderMyOffenders", "loginName", user)) {
            JsonObject offender = store.find("offenders", "offenderCode", Store.text(entry, "offenderCode"));
            String next = Store.text(offender, "supervision.nextReviewDate");
            if (next == null && !includeNoNextReviewDate) {
                continue;
            }
            JsonObject key = new JsonObject();
            key.add("id", entry.get("id"));
            JsonObject row = new JsonObject();
            row.add("referenceKey", key);
            row.add("offenderCode", offender.get("offenderCode"));
            row.addProperty("offenderNameFormat", fullName(offender));
            row.addProperty("nextReviewDateFormat", next == null ? "" : Json.shortDate(next));
            row.addProperty("supervisionModifier", Store.text(offender, "supervision.modifier"));
            row.add("safetyAlert", offender.get("safetyAlert"));
            row.add("medicalAlert", offender.get("medicalAlert"));
            row.addProperty("allowed", true);
            rows.add(row);
        }
        rows.sort(Comparator.comparing(row -> Store.text(row, "offenderNameFormat")));
        JsonArray answer = new JsonArray();
        rows.forEach(answer::add);
        return answer;
    }

    /** ZipCodeLookUpInfo of one zip code entry, with its counties, from these state and county lists. */
    static JsonObject zipLookUp(Store store, JsonObject zip, String states, String counties)
    {
        JsonObject state = store.find(states, "id", Store.text(zip, "stateId"));
        JsonObject info = new JsonObject();
        info.add("zipId", zip.get("id"));
        info.add("zipCode", zip.get("zipCode"));
        info.add("cityName", zip.get("city"));
        info.add("stateId", zip.get("stateId"));
        info.add("state", state.get("abbreviation"));
        info.addProperty("cityAndState", Store.text(zip, "city") + ", " + Store.text(state, "abbreviation"));
        JsonArray countyList = new JsonArray();
        for (JsonElement id : zip.getAsJsonArray("countyIds")) {
            countyList.add(MaintenanceRoutes.reference(store.find(counties, "id", id.getAsString())));
        }
        info.add("counties", countyList);
        return info;
    }

    private static JsonObject offender(Store store, String code)
    {
        JsonObject offender = code == null ? null : store.find("offenders", "offenderCode", code);
        if (offender == null) {
            throw new StubError(404, "Offender " + code + " was not found.");
        }
        return offender;
    }

    private static List<JsonObject> offenders(Store store)
    {
        List<JsonObject> all = new ArrayList<>();
        store.list("offenders").forEach(offender -> all.add(offender.getAsJsonObject()));
        return all;
    }

    /** The work unit, or for an offender in a facility the facility and housing unit. */
    private static String location(Store store, JsonObject offender)
    {
        JsonObject facility = store.find("facilities", "id", Store.text(offender, "facilityId"));
        if (facility != null) {
            return Store.text(facility, "name") + " / " + Store.text(store.find("housingUnits", "id", Store.text(offender, "housingUnitId")), "name");
        }
        return Store.text(store.find("workUnits", "id", Store.text(offender, "workUnitId")), "name");
    }

    private static String addressLine(Store store, JsonObject address)
    {
        return Store.text(address, "address1") + ", " + Store.text(address, "city") + ", "
                + Store.text(store.find("offenderStates", "id", Store.text(address, "stateId")), "abbreviation") + " " + Store.text(address, "zipCode");
    }

    /** The first open phone of this type ("r" residence, "c" cellular), formatted, or null. */
    private static String phoneOfType(JsonObject offender, String type)
    {
        for (JsonElement element : offender.getAsJsonArray("phones")) {
            JsonObject phone = element.getAsJsonObject();
            if (type.equals(Store.text(phone, "type")) && phone.get("open").getAsBoolean()) {
                return formatPhone(Store.text(phone, "number"));
            }
        }
        return null;
    }

    /** "5155551001" -> "(515) 555-1001". */
    private static String formatPhone(String digits)
    {
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    /** The text at a dotted path of the request, "" when absent. */
    private static String text(JsonObject params, String path)
    {
        String value = Store.text(params, path);
        return value == null ? "" : value.trim();
    }

    private static LocalDate date(JsonObject params, String field)
    {
        String value = text(params, field);
        return value.isEmpty() ? null : Json.parseDateTime(value).toLocalDate();
    }

    /** American Soundex: the first letter and three digits ("SMITH" and "SMYTHE" -> S530). */
    static String soundex(String name)
    {
        String letters = name == null ? "" : name.toUpperCase(Locale.ROOT).replaceAll("[^A-Z]", "");
        if (letters.isEmpty()) {
            return "";
        }
        String codes = "01230120022455012623010202";
        StringBuilder out = new StringBuilder().append(letters.charAt(0));
        char last = codes.charAt(letters.charAt(0) - 'A');
        for (int i = 1; i < letters.length() && out.length() < 4; i++) {
            char c = letters.charAt(i);
            char code = codes.charAt(c - 'A');
            if (code != '0' && code != last) {
                out.append(code);
            }
            if (c != 'H' && c != 'W') {
                last = code;
            }
        }
        while (out.length() < 4) {
            out.append('0');
        }
        return out.toString();
    }
}
