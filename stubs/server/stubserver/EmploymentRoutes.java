// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.ContactRoutes.zipLookUp;
import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.OffenderRecords.NOT_FOUND;
import static stubserver.OffenderRecords.body;
import static stubserver.OffenderRecords.copy;
import static stubserver.OffenderRecords.date;
import static stubserver.OffenderRecords.deletes;
import static stubserver.OffenderRecords.id;
import static stubserver.OffenderRecords.name;
import static stubserver.OffenderRecords.number;
import static stubserver.OffenderRecords.owned;
import static stubserver.OffenderRecords.required;
import static stubserver.OffenderRecords.save;
import static stubserver.OffenderRecords.stored;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An offender's employment and the employers' phones: EmploymentInformationClient (list, load
 * with the spinner lists, SaveOnAdd of a record with its first phone, Save) and
 * EmploymentPhoneClient (list by employment record, load, save). A save whose status is DELETED
 * (0) removes the record (an employment record with its phones). Data: employmentRecords and
 * employmentPhones (EmploymentInformationModel and EmploymentPhoneModel as the app sends them,
 * keyed by offenderCode), employmentServiceTypes (offender code -> "F" field or "I" institution)
 * and the reference lists employmentJobStatuses, employmentTypesOfWork,
 * employmentEarningIntervals, employmentReasonsForLeaving, employmentVerificationLevels,
 * employmentPhoneTypes, employmentStates.
 */
public class EmploymentRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        // Newest start date first, records without one last.
        router.route("GET", "offender/{offenderCode}/EmploymentInformation", req -> {
            List<JsonObject> records = store.findAll("employmentRecords", "offenderCode", req.path("offenderCode"));
            records.sort(Comparator.comparing((JsonObject record) -> date(record, "employmentStartDate"),
                    Comparator.nullsLast(Comparator.reverseOrder())));
            JsonArray list = new JsonArray();
            for (JsonObject record : records) {
                JsonObject display = copy(record, "referenceKey", "employer", "employmentStartDate", "employmentEndDate",
                        "psiEmploymentStartDate", "psiEmploymentEndDate");
                display.addProperty("jobStatus", name(store, "employmentJobStatuses", record, "jobStatusReferenceKey"));
                display.addProperty("typeOfWork", name(store, "employmentTypesOfWork", record, "typeOfWorkReferenceKey"));
                list.add(display);
            }
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/EmploymentInformation/{id}", req -> {
            String offenderCode = req.path("offenderCode");
            int id = number(req.path("id"));
            return employmentContainer(store, offenderCode, id == 0 ? null : owned(store, "employmentRecords", offenderCode, id));
        });

        // EmploymentInformationAddEditFragment.SaveRequest: the new record and, when given, its first phone.
        router.route("POST", "offender/{offenderCode}/EmploymentInformationSaveOnAdd", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject request = body(req);
            JsonObject model = request.has("employmentInformation") && request.get("employmentInformation").isJsonObject()
                    ? request.getAsJsonObject("employmentInformation") : null;
            if (model == null) {
                throw new StubError(400, "The record to save is missing.");
            }
            JsonObject phone = request.has("employmentPhone") && request.get("employmentPhone").isJsonObject()
                    ? request.getAsJsonObject("employmentPhone") : null;
            List<String> problems = checkEmployment(model);
            if (phone != null) {
                problems.addAll(checkPhone(phone));
            }
            StubError.refuseIfAny(problems);
            JsonObject record = save(store, "employmentRecords", offenderCode, model, null, req);
            if (phone != null) {
                phone.add("employmentInformationReferenceKey", record.get("referenceKey"));
                save(store, "employmentPhones", offenderCode, phone, null, req);
            }
            return employmentContainer(store, offenderCode, record);
        });

        router.route("POST", "offender/{offenderCode}/EmploymentInformationSave", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = body(req);
            JsonObject stored = stored(store, "employmentRecords", offenderCode, model, NOT_FOUND);
            if (deletes(model, stored, NOT_FOUND)) {
                store.remove("employmentPhones", "employmentInformationReferenceKey.id", id(model, "referenceKey"));
                store.list("employmentRecords").remove(stored);
                return employmentContainer(store, offenderCode, stored);
            }
            List<String> problems = checkEmployment(model);
            StubError.refuseIfAny(problems);
            return employmentContainer(store, offenderCode, save(store, "employmentRecords", offenderCode, model, stored, req));
        });

        router.route("GET", "offender/{offenderCode}/EmploymentPhoneList/{employmentId}", req -> {
            JsonObject record = owned(store, "employmentRecords", req.path("offenderCode"), number(req.path("employmentId")));
            JsonArray list = new JsonArray();
            for (JsonObject phone : store.findAll("employmentPhones", "employmentInformationReferenceKey.id", id(record, "referenceKey"))) {
                JsonObject display = copy(phone, "referenceKey", "phoneNumber");
                display.addProperty("phoneType", name(store, "employmentPhoneTypes", phone, "phoneTypeReferenceKey"));
                list.add(display);
            }
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/EmploymentPhone/{id}", req -> {
            int id = number(req.path("id"));
            return phoneContainer(store, id == 0 ? null : owned(store, "employmentPhones", req.path("offenderCode"), id));
        });

        router.route("POST", "offender/{offenderCode}/EmploymentPhoneSave", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject model = body(req);
            JsonObject stored = stored(store, "employmentPhones", offenderCode, model, NOT_FOUND);
            if (deletes(model, stored, NOT_FOUND)) {
                store.list("employmentPhones").remove(stored);
                return phoneContainer(store, stored);
            }
            Integer employmentId = id(model, "employmentInformationReferenceKey");
            if (employmentId == null) {
                throw new StubError(400, "The phone's employment record is required.");
            }
            owned(store, "employmentRecords", offenderCode, employmentId);
            List<String> problems = checkPhone(model);
            StubError.refuseIfAny(problems);
            return phoneContainer(store, save(store, "employmentPhones", offenderCode, model, stored, req));
        });
    }

    private static List<String> checkEmployment(JsonObject model)
    {
        List<String> problems = new ArrayList<>();
        required(problems, model, "jobStatusReferenceKey", "Job Status");
        OffsetDateTime start = date(model, "employmentStartDate");
        OffsetDateTime end = date(model, "employmentEndDate");
        if (start != null && end != null && end.isBefore(start)) {
            problems.add("The employment end date cannot be before the start date.");
        }
        return problems;
    }

    private static List<String> checkPhone(JsonObject phone)
    {
        List<String> problems = new ArrayList<>();
        required(problems, phone, "phoneTypeReferenceKey", "Phone Type");
        required(problems, phone, "phoneNoBasic", "Phone Number");
        required(problems, phone, "lovReferenceKey", "Level of Verification");
        return problems;
    }

    private static JsonObject employmentContainer(Store store, String offenderCode, JsonObject model)
    {
        String serviceType = Store.text(store.obj("employmentServiceTypes"), offenderCode);
        if (serviceType == null) {
            throw new StubError(404, "The offender " + offenderCode + " was not found.");
        }
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("jobStatusList", references(store, "employmentJobStatuses"));
        answer.add("typeOfWorkList", references(store, "employmentTypesOfWork"));
        answer.add("earningIntervalList", references(store, "employmentEarningIntervals"));
        answer.add("reasonForLeavingList", references(store, "employmentReasonsForLeaving"));
        answer.add("lovList", references(store, "employmentVerificationLevels"));
        answer.add("stateList", references(store, "employmentStates"));
        answer.add("phoneTypeList", references(store, "employmentPhoneTypes"));
        answer.add("phoneLovList", references(store, "employmentVerificationLevels"));
        answer.add("zipCodeSearchList", zipLookUp(store, model));
        answer.addProperty("offenderServiceType", serviceType);
        return answer;
    }

    private static JsonObject phoneContainer(Store store, JsonObject model)
    {
        JsonObject answer = new JsonObject();
        answer.add("model", model);
        answer.add("phoneTypeList", references(store, "employmentPhoneTypes"));
        answer.add("lovList", references(store, "employmentVerificationLevels"));
        return answer;
    }
}
