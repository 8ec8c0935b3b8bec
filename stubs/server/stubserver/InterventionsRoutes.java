// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.ChargesRoutes.audit;
import static stubserver.ChargesRoutes.by;
import static stubserver.ChargesRoutes.dateTime;
import static stubserver.ChargesRoutes.key;
import static stubserver.ChargesRoutes.name;
import static stubserver.ChargesRoutes.staffName;
import static stubserver.Json.shortDate;
import static stubserver.MaintenanceRoutes.container;
import static stubserver.MaintenanceRoutes.references;
import static stubserver.MaintenanceRoutes.referencesWhere;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * InterventionsClient: an offender's interventions (latest eligibility first) and one intervention
 * with its lists. Data: interventions (each with its needs and the offenders to keep separate),
 * interventionPrograms, interventionClasses, interventionClosureTypes; regions, work units and
 * staff of maintenance.json.
 */
public class InterventionsRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        router.route("GET", "offender/{offenderCode}/interventions", req -> {
            List<JsonObject> interventions = store.findAll("interventions", "offenderCode", req.path("offenderCode"));
            interventions.sort(by((JsonObject intervention) -> Store.text(intervention, "eligibilityDate")).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject intervention : interventions) {
                JsonObject display = new JsonObject();
                display.add("referenceKey", key(intervention.get("id")));
                display.addProperty("intervention", name(store, "interventionPrograms", intervention.get("programId")));
                display.addProperty("regionName", name(store, "regions", intervention.get("regionId")));
                display.addProperty("interventionLocation", Store.text(intervention, "location"));
                display.addProperty("eligibilityDateFormat", shortDate(Store.text(intervention, "eligibilityDate")));
                display.addProperty("startDateFormat", shortDate(Store.text(intervention, "startDate")));
                display.addProperty("endDateFormat", shortDate(Store.text(intervention, "endDate")));
                display.addProperty("interventionClosureType", name(store, "interventionClosureTypes", intervention.get("closureTypeId")));
                list.add(display);
            }
            return container("list", list);
        });

        router.route("GET", "offender/{offenderCode}/interventions/{id}", req -> {
            JsonObject intervention = ChargesRoutes.owned(store, "interventions", req.path("offenderCode"), req.path("id"), "intervention");
            JsonObject workUnit = store.find("workUnits", "id", Store.text(intervention, "referringWorkUnitId"));
            JsonObject model = new JsonObject();
            model.add("referenceKey", key(intervention.get("id")));
            model.addProperty("status", 1);
            model.add("interventionClassReferenceKey", key(intervention.get("classId")));
            model.add("interventionReferenceKey", key(intervention.get("programId")));
            model.add("referringStaffInformationReferenceKey", key(intervention.get("referringStaffId")));
            model.add("referringWorkUnitRegionReferenceKey", key(workUnit.get("regionId")));
            model.add("referringWorkUnitReferenceKey", key(intervention.get("referringWorkUnitId")));
            model.add("feeCsh", intervention.get("serviceHours"));
            model.addProperty("interventionRequired", Store.text(intervention, "required"));
            model.add("facilitator1StaffInformationReferenceKey", key(intervention.get("facilitator1StaffId")));
            model.add("facilitator2StaffInformationReferenceKey", key(intervention.get("facilitator2StaffId")));
            model.add("coordinatorStaffInformationReferenceKey", key(intervention.get("coordinatorStaffId")));
            for (String date : new String[] {"eligibilityDate", "startDate", "endDate"}) {
                model.addProperty(date, dateTime(Store.text(intervention, date)));
            }
            model.add("interventionClosureTypeReferenceKey", key(intervention.get("closureTypeId")));
            model.addProperty("comments", Store.text(intervention, "comments"));
            model.add("auditInformation", audit(intervention));

            JsonArray needs = new JsonArray();
            if (intervention.has("needs")) {
                for (JsonElement element : intervention.getAsJsonArray("needs")) {
                    JsonObject need = element.getAsJsonObject();
                    JsonObject display = new JsonObject();
                    display.add("referenceKey", key(need.get("id")));
                    display.addProperty("need", Store.text(need, "need"));
                    display.addProperty("identifiedDateFormat", shortDate(Store.text(need, "identifiedDate")));
                    display.addProperty("staffFullName", staffName(store, need.get("staffId")));
                    needs.add(display);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("model", model);
            answer.add("feeMoney", intervention.get("fee"));
            answer.add("interventionClassList", references(store, "interventionClasses"));
            answer.add("referringRegionList", references(store, "regions"));
            answer.add("referringWorkUnitList", referencesWhere(store, "workUnits", "regionId", Store.text(workUnit, "regionId")));
            answer.add("interventionClosureTypeList", references(store, "interventionClosureTypes"));
            String[][] staffFields = {{"referringStaffId", "referringStaffList", "referringStaffTitle"},
                    {"facilitator1StaffId", "facilitator1StaffInformationList", "facilitator1StaffTitle"},
                    {"facilitator2StaffId", "facilitator2StaffInformationList", "facilitator2StaffTitle"},
                    {"coordinatorStaffId", "coordinatorStaffInformationList", "coordinatorStaffTitle"}};
            for (String[] field : staffFields) {
                answer.add(field[1], staff(store));
                JsonObject chosen = store.find("staff", "id", Store.text(intervention, field[0]));
                answer.addProperty(field[2], chosen == null ? null : Store.text(chosen, "title"));
            }
            answer.add("keepSeparateList", intervention.has("keepSeparate") ? intervention.get("keepSeparate").deepCopy() : new JsonArray());
            answer.add("threatGroupInvolvementList", new JsonArray());
            answer.add("needsSelectedList", needs);
            answer.add("svpVicinityViolationList", new JsonArray());
            return answer;
        });
    }

    /** Every staff member as a DomainReferenceModel named "Last, First", with the title. */
    private static JsonArray staff(Store store)
    {
        JsonArray list = new JsonArray();
        for (JsonElement element : store.list("staff")) {
            list.add(MaintenanceRoutes.staffReference(element.getAsJsonObject()));
        }
        return list;
    }
}
