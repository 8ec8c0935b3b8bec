// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import static stubserver.MaintenanceRoutes.references;
import static stubserver.OffenderRecords.name;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An offender's generic notes: GenericNotesClient (search between two dates, one note with its
 * choice lists, the save that also deletes with status 0) and GenericNotesQuickReadClient (one
 * note of a date range at a time, with the ids of all of them to page through). Notes are listed
 * newest first in both. Data: notes, notesCategories, notesSupervisionLevels, notesOffenders (each
 * offender's service type and current supervision level).
 */
public class NotesRoutes implements Routes
{
    @Override
    public void register(Router router, Store store)
    {
        // GenericNotesListContainer: the notes dated from startDate to endDate (both days
        // included), and the date of the offender's first note of all.
        router.route("GET", "offender/{offenderCode}/genericNotes", req -> {
            List<JsonObject> all = notes(store, req.path("offenderCode"), null, null);
            JsonArray display = new JsonArray();
            for (JsonObject note : notes(store, req.path("offenderCode"), req.query("startDate"), req.query("endDate"))) {
                JsonObject row = new JsonObject();
                row.add("referenceKey", note.get("referenceKey"));
                row.addProperty("noteCategory", name(store, "notesCategories", note, "noteCategoryReferenceKey"));
                row.add("noteDate", note.get("noteDate"));
                row.add("shortNote", note.get("shortNote"));
                display.add(row);
            }
            JsonObject answer = new JsonObject();
            answer.add("display", display);
            answer.add("firstNoteDate", all.isEmpty() ? null : all.get(all.size() - 1).get("noteDate"));
            return answer;
        });

        // GenericNotesModelContainer: the note (none for id 0), the choice lists, and the
        // supervision level to preselect: the note's own, or the offender's current one for a
        // new note.
        router.route("GET", "offender/{offenderCode}/genericNotes/{genericNotesId}", req -> {
            String offenderCode = req.path("offenderCode");
            JsonObject offender = store.find("notesOffenders", "offenderCode", offenderCode);
            JsonObject answer = new JsonObject();
            if ("0".equals(req.path("genericNotesId"))) {
                answer.addProperty("supervisionLevelId", offender == null ? 0 : offender.get("supervisionLevelId").getAsInt());
            } else {
                JsonObject note = note(store, offenderCode, req.path("genericNotesId"));
                String level = Store.text(note, "supervisionLevelReferenceKey.id");
                answer.add("model", view(store, note));
                answer.addProperty("supervisionLevelId", level == null ? 0 : Integer.parseInt(level));
            }
            answer.add("noteCategory", references(store, "notesCategories"));
            answer.add("supervisionLevelList", references(store, "notesSupervisionLevels"));
            JsonObject serviceType = new JsonObject();
            serviceType.addProperty("offenderServiceType", offender == null ? "P" : Store.text(offender, "offenderServiceType"));
            answer.add("offenderServiceType", serviceType);
            return answer;
        });

        // The note as body; status 0 deletes it, a note without a key is added, else it is
        // replaced. A violation's date and comments come as query values and stay with the note.
        router.route("POST", "genericNotes", req -> {
            JsonElement body = req.json();
            if (!body.isJsonObject()) {
                throw new StubError(400, "The note is missing from the request.");
            }
            JsonObject sent = body.getAsJsonObject();
            String offenderCode = Store.text(sent, "offenderCode");
            String id = Store.text(sent, "referenceKey.id");
            boolean adding = id == null || id.equals("0");
            JsonObject stored = adding ? null : note(store, String.valueOf(offenderCode), id);
            JsonObject answer = new JsonObject();
            if ("0".equals(Store.text(sent, "status"))) {
                if (adding) {
                    throw new StubError(400, "A note that was never saved cannot be deleted.");
                }
                store.list("notes").remove(stored);
                stored.addProperty("status", 0);
                answer.add("model", stored);
                return answer;
            }
            List<String> errors = new ArrayList<>();
            if (offenderCode == null) {
                errors.add("Offender is required.");
            }
            if (Store.text(sent, "noteDate") == null) {
                errors.add("Note Date is required.");
            }
            JsonObject category = store.find("notesCategories", "id", Store.text(sent, "noteCategoryReferenceKey.id"));
            if (category == null) {
                errors.add("Note Category is required.");
            }
            if (blank(Store.text(sent, "shortNote")) && blank(Store.text(sent, "extendedNote"))) {
                errors.add("Subject or Chrono is required.");
            }
            StubError.refuseIfAny(errors);
            JsonObject note = sent.deepCopy();
            if (adding) {
                JsonObject key = new JsonObject();
                key.addProperty("id", store.nextId());
                note.add("referenceKey", key);
                store.list("notes").add(note);
            } else {
                store.replace("notes", stored, note);
            }
            note.addProperty("status", 1);
            if (req.query("violationDate") != null) {
                note.addProperty("violationDate", req.query("violationDate"));
                note.addProperty("violationComments", req.query("violationComments"));
            }
            note.add("auditInformation", OffenderRecords.entryAudit(req));
            answer.add("model", view(store, note));
            return answer;
        });

        // One note of the range: the one asked for, or the first (newest) for -1, with the ids of
        // the whole range in order; no model when the range holds no notes.
        router.route("GET", "offender/{offenderCode}/genericNotesQuickRead", req -> {
            List<JsonObject> notes = notes(store, req.path("offenderCode"), req.query("startDate"), req.query("endDate"));
            String current = req.query("currentGenericNoteReferenceKeyId");
            JsonArray keys = new JsonArray();
            JsonObject model = null;
            for (JsonObject note : notes) {
                JsonObject key = new JsonObject();
                key.add("genericNoteId", note.get("referenceKey").getAsJsonObject().get("id"));
                keys.add(key);
                if (model == null && (current == null || current.equals("-1") || current.equals(Store.text(note, "referenceKey.id")))) {
                    model = view(store, note);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("model", model);
            answer.add("genericNoteReferenceKeyList", keys);
            return answer;
        });
    }

    /**
     * The offender's notes, newest first, dated within the range (both days included) where its
     * ends are given. Each date counts as the day it names where it was written.
     */
    private static List<JsonObject> notes(Store store, String offenderCode, String startDate, String endDate)
    {
        LocalDate start = startDate == null || startDate.isEmpty() ? LocalDate.MIN : day(startDate);
        LocalDate end = endDate == null || endDate.isEmpty() ? LocalDate.MAX : day(endDate);
        List<JsonObject> found = store.findAll("notes", "offenderCode", offenderCode);
        found.removeIf(note -> day(Store.text(note, "noteDate")).isBefore(start) || day(Store.text(note, "noteDate")).isAfter(end));
        found.sort(Comparator.comparing((JsonObject note) -> day(Store.text(note, "noteDate")))
                .thenComparing(note -> note.getAsJsonObject("referenceKey").get("id").getAsInt()).reversed());
        return found;
    }

    /** A copy of the note with the names of its category and supervision level. */
    private static JsonObject view(Store store, JsonObject note)
    {
        JsonObject copy = note.deepCopy();
        copy.addProperty("noteCategory", name(store, "notesCategories", note, "noteCategoryReferenceKey"));
        copy.addProperty("supervisionLevel", name(store, "notesSupervisionLevels", note, "supervisionLevelReferenceKey"));
        return copy;
    }

    private static JsonObject note(Store store, String offenderCode, String id)
    {
        for (JsonObject note : store.findAll("notes", "referenceKey.id", id)) {
            if (offenderCode.equalsIgnoreCase(Store.text(note, "offenderCode"))) {
                return note;
            }
        }
        throw new StubError(404, "Offender " + offenderCode + " has no note " + id + ".");
    }

    private static LocalDate day(String text)
    {
        try {
            return Json.parseDateTime(text).toLocalDate();
        } catch (RuntimeException e) {
            throw new StubError(400, "\"" + text + "\" is not a date.");
        }
    }

    private static boolean blank(String text)
    {
        return text == null || text.isBlank();
    }
}
