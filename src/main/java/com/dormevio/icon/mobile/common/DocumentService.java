/*
 * Loads documents by token, serving them from the local documents table when present and otherwise
 * downloading and storing them. getDocument queries the table by id. On a miss it calls
 * getRemoteDocument, whose success handler inserts the new row and then invokes the caller's
 * Callback. Insert and update statements are compiled once per database connection and cached in
 * maps keyed by that connection. Their bindings are cleared before each reuse. Columns follow
 * allColumns, and the document token is stored in the id column.
 */
package com.dormevio.icon.mobile.common;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dormevio.icon.mobile.validation.ValidationExceptionDialog;
import com.dormevio.web.AndroidInterceptor;
import com.dormevio.web.Call;
import com.dormevio.web.ClientFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

@SuppressWarnings("unused")
public class DocumentService extends DataServiceBase {

    /**
     * Callback base for downloads. Validation errors show a dialog using the service context.
     * General errors and failed-call errors are ignored, so the caller's Callback is never invoked
     * in those cases.
     */
    @SuppressWarnings("all")
    public abstract class ErrorHandlingCallback<T> implements com.dormevio.web.Callback<T> {
        @Override
        public void error(final Throwable t) {

        }

        @Override
        public void validationError(final ValidationException ve) {
            ValidationExceptionDialog.show(context, ve);
        }

        @Override
        public void webServiceCallFailedExceptionError(WebServiceCallFailedException e) {
        }
    }

    private static final String TAG = DocumentService.class.getName();

    /**
     * This column order fixes the parameter positions in bindInsertArgs, the indexes read in
     * fromCursor, and the SET list of the update statement.
     */
    private static String[] allColumns = new String[]{ "id", "type", "offenderCode", "bytes", "size", "accessedDate", "enteredDate" };

    /**
     * Holds one compiled statement per connection, so a different SQLiteDatabase object gets its
     * own statement.
     */
    private final HashMap<SQLiteDatabase, SQLiteStatement> insertStatements = new HashMap<>();
    private final HashMap<SQLiteDatabase, SQLiteStatement> updateStatements = new HashMap<>();
    private UtilityService utilityService;

    public DocumentService(Context context) {
        super(context);
        utilityService = UtilityService.getInstance(context);
    }

    /**
     * Positions 1 to 7 follow allColumns: the token is bound to id, and both dates are written as
     * ISO 8601 strings.
     */
    private void bindInsertArgs(SQLiteStatement stmt, DocumentModel d) {
        stmt.clearBindings();
        stmt.bindString(1, d.documentToken);
        stmt.bindString(2, d.type);
        stmt.bindString(3, d.offenderCode);
        stmt.bindBlob(4, d.bytes);
        stmt.bindLong(5, d.size);
        stmt.bindString(6, ISODateTimeFormat.dateTime().print(d.accessedDate));
        stmt.bindString(7, ISODateTimeFormat.dateTime().print(d.enteredDate));
    }

    /**
     * Matches getUpdateStatement: five SET values in column order, then the token for WHERE id.
     * enteredDate is left unchanged.
     */
    public void bindUpdateArgs(SQLiteStatement stmt, DocumentModel d) {
        stmt.clearBindings();
        stmt.bindString(1, d.type);
        stmt.bindString(2, d.offenderCode);
        stmt.bindBlob(3, d.bytes);
        stmt.bindLong(4, d.size);
        stmt.bindString(5, ISODateTimeFormat.dateTime().print(d.accessedDate));
        stmt.bindString(6, d.documentToken);
    }

    /**
     * Reads columns by index in allColumns order. The dates are parsed back from ISO strings,
     * keeping their stored offset.
     */
    private DocumentModel fromCursor(Cursor c) {
        DocumentModel d = new DocumentModel();
        d.documentToken = c.getString(0);
        d.type = c.getString(1);
        d.offenderCode = c.getString(2);
        d.bytes = c.getBlob(3);
        d.size = c.getInt(4);
        d.accessedDate = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(c.getString(5));
        d.enteredDate = ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(c.getString(6));

        return d;
    }

    private SQLiteStatement getInsertStatement(SQLiteDatabase db) {
        SQLiteStatement stmt;
        if (insertStatements.containsKey(db)) {
            stmt = insertStatements.get(db);
        } else {
            final List<String> allColumnsList = Arrays.asList(allColumns);
            final String[] placeholders = new String[allColumnsList.size()];
            Arrays.fill(placeholders, "?");

            // With seven columns this yields seven ? placeholders, one for each value bound in
            // bindInsertArgs.
            final String sql =
                    "INSERT INTO documents (\n  " + TextUtils.join(", ", allColumnsList) + "\n) VALUES (\n  " +
                    TextUtils.join(", ", placeholders) + "\n)\n";
            Logger.debug(TAG, "getInsertStatement: %s", sql);
            stmt = db.compileStatement(sql);
            insertStatements.put(db, stmt);
        }
        return stmt;
    }

    public SQLiteStatement getUpdateStatement(SQLiteDatabase db) {
        SQLiteStatement stmt;
        if (updateStatements.containsKey(db)) {
            stmt = updateStatements.get(db);
        } else {
            final List<String> allColumnsList = Arrays.asList(allColumns);
            // subList(1, size - 1) drops id and enteredDate, leaving type, offenderCode, bytes,
            // size and accessedDate as five "= ?" assignments; the sixth ? is for id.
            final String sql =
                    "UPDATE documents SET\n  " +
                            TextUtils.join(" = ?,\n", allColumnsList.subList(1, allColumnsList.size() - 1)) + " = ?\nWHERE \n  id = ?\n";
            Logger.warn(TAG, "getUpdateStatement: %s", sql);
            stmt = db.compileStatement(sql);
            updateStatements.put(db, stmt);
        }
        return stmt;
    }

    /**
     * Wraps a single insert in a transaction. endTransaction rolls back unless
     * setTransactionSuccessful was reached, so an exception from executeInsert leaves no partial
     * row.
     */
    private void insert(DocumentModel d) {
        final SQLiteDatabase db = getConnection();

        db.beginTransaction();

        try {
            insert(db, Arrays.asList(d));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The caller owns the transaction, and the cached statement is rebound for each entry.
     */
    private void insert(SQLiteDatabase db, List<DocumentModel> l) {
        SQLiteStatement stmt = null;

        stmt = getInsertStatement(db);

        for (DocumentModel entry : l) {
            bindInsertArgs(stmt, entry);
            stmt.executeInsert();
        }
    }

    public interface Callback {
        void onDocumentLoaded(final DocumentModel d);
    }

    public class RemoteDocumentJsonBody
    {
        String documentToken;
        String fileName;
    }

    private DocumentClient getDocumentClient(String jsonBody)
    {
        return new ClientFactory.Builder()
                .baseUrl(utilityService.getRootURL())
                .addSuccessInterceptor(new AndroidInterceptor(context))
                .body(jsonBody)
                .context(context)
                .build()
                .create(DocumentClient.class);
    }

    /**
     * Builds the JSON body, starts the download and returns newDocumentModel at once. Its fields
     * are filled only when success runs, so the model passed to callback is the one to use.
     */
    private DocumentModel getRemoteDocument(final DocumentReference documentReference, final Callback callback)
    {

        // Build the request body
        final RemoteDocumentJsonBody remoteDocumentJsonBody = new RemoteDocumentJsonBody();
        remoteDocumentJsonBody.documentToken = documentReference.documentToken;
        remoteDocumentJsonBody.fileName = documentReference.fileName;
        String jsonBody = JsonService.getInstance().toJson(remoteDocumentJsonBody);
        RequestBody jsonRequestbody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);

        // Create a documentModel to store our response into.
        final DocumentModel newDocumentModel = new DocumentModel();

        // Build and invoke the client.
        DocumentClient client = getDocumentClient(jsonBody);
        Call<ResponseBody> call = client.downloadDocument(jsonRequestbody);
        call.enqueue(
            new ErrorHandlingCallback<ResponseBody>()
            {
                @Override
                public void success(final ResponseBody responseBody)
                {
                    try {

                        // If reading the bytes throws IOException, the stack trace is printed and
                        // neither insert nor callback runs. On success the row is inserted before
                        // callback, so a later getDocument for this token is served from the
                        // table.
                        byte[] bytes = utilityService.getBytesFromResponse(responseBody);

                        // Store the byte array and metadata in the documentModel.
                        newDocumentModel.documentToken = documentReference.documentToken;
                        newDocumentModel.bytes = bytes;
                        // The downloaded row gets fixed offenderCode and type values, and the
                        // current time for both dates.
                        newDocumentModel.offenderCode = "0000000";
                        newDocumentModel.type = "photo";
                        newDocumentModel.size = bytes.length;
                        newDocumentModel.accessedDate = new DateTime();
                        newDocumentModel.enteredDate = new DateTime();

                        // Persist this image.
                        insert(newDocumentModel);

                        // Invoke the callback being passed in with our new documentModel.
                        callback.onDocumentLoaded(newDocumentModel);

                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        );

        return newDocumentModel;
    }

    /**
     * Returns without calling back when the reference or its token is null. A local hit calls
     * callback synchronously with the stored model. A miss starts a download, and the callback
     * runs from its success handler.
     */
    public void getDocument(final DocumentReference documentReference, final Callback callback) {
        if (documentReference == null || documentReference.documentToken == null) {
            return;
        }

        final List<String> pkl = new ArrayList<>(1);
        pkl.add(documentReference.documentToken);

        net.sqlcipher.Cursor c = null;
        DocumentModel d = null;

        try {
            c = getConnection().query(
                    "documents",
                    allColumns,
                    "id = ?",
                    pkl.toArray(new String[pkl.size()]),
                    null,
                    null,
                    null);

            // If more than one row matched, the loop leaves d holding the last one. With no rows,
            // d stays null.
            c.moveToFirst();
            while (!c.isAfterLast()) {
                d = fromCursor(c);
                c.moveToNext();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if(d == null) {
            try {
                // Any exception thrown while starting the download is caught and dropped, and the
                // callback is not called.
                getRemoteDocument(documentReference, callback);
            } catch (Exception ex) {
            }
        }
        else {
            callback.onDocumentLoaded(d);
        }
    }
}
