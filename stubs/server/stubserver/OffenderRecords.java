// Part of the server stand-in (the real server can't be had here): own code, written from the
// app's client interfaces.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.OffsetDateTime;
import java.util.List;

/**
 * What the routes of an offender's own records share: records kept as the app sends its models,
 * keyed by offenderCode and referenceKey.id, a save whose status is DELETED (0) removing the
 * record, and the reading of the models' fields.
 */
final class OffenderRecords
{
    static final int DELETED = 0;
    static final int ACTIVE = 1;
    static final String NOT_FOUND = "The record was not found.";

    private OffenderRecords() {}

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
            record.add("auditInformation", entryAudit(req));
            store.list(key).add(record);
        } else {
            record.add("referenceKey", stored.get("referenceKey"));
            record.add("auditInformation", stored.get("auditInformation"));
            store.replace(key, stored, record);
        }
        return record;
    }

    /** The AuditInformationModel of a new entry: the user, now. */
    static JsonObject entryAudit(Req req)
    {
        JsonObject audit = new JsonObject();
        audit.addProperty("enteredBy", req.user());
        audit.addProperty("enteredDate", Json.now());
        return audit;
    }

    /** The record with this id that belongs to the offender, else 404 with the message. */
    static JsonObject owned(Store store, String key, String offenderCode, Object id, String message)
    {
        JsonObject record = store.find(key, "referenceKey.id", id);
        if (record == null || !offenderCode.equalsIgnoreCase(Store.text(record, "offenderCode"))) {
            throw new StubError(404, message);
        }
        return record;
    }

    static JsonObject owned(Store store, String key, String offenderCode, int id)
    {
        return owned(store, key, offenderCode, id, NOT_FOUND);
    }

    /** The offender's record that the model's reference key names, or null for a model without one. */
    static JsonObject stored(Store store, String key, String offenderCode, JsonObject model, String message)
    {
        Integer id = id(model, "referenceKey");
        return id == null ? null : owned(store, key, offenderCode, id, message);
    }

    /** Whether the model asks for a delete (status DELETED), which needs a stored record, else 404. */
    static boolean deletes(JsonObject model, JsonObject stored, String message)
    {
        if (status(model) != DELETED) {
            return false;
        }
        if (stored == null) {
            throw new StubError(404, message);
        }
        return true;
    }

    /** The offender's first record whose flag field is true, or null. */
    static JsonObject flagged(Store store, String key, String offenderCode, String field)
    {
        for (JsonObject record : store.findAll(key, "offenderCode", offenderCode)) {
            if (Boolean.TRUE.equals(bool(record, field))) {
                return record;
            }
        }
        return null;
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

    /** The name of the entry of a reference list that the record's key field names, or null. */
    static String name(Store store, String list, JsonObject record, String keyField)
    {
        String id = Store.text(record, keyField + ".id");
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

    /** A record id from the path, else 404. */
    static int number(String text)
    {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new StubError(404, "There is no record " + text + ".");
        }
    }

    /** A date field of the record, or null when it is absent or empty. */
    static OffsetDateTime date(JsonObject record, String field)
    {
        String text = Store.text(record, field);
        return text == null || text.isEmpty() ? null : Json.parseDateTime(text);
    }
}
