package com.dormevio.icon.mobile.common;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * DataServiceBase provides a base class for services that will read/write to the database.
 */
class DataServiceBase
{
    /**
     * The context.
     */
    Context context;
    /**
     * The utility service.
     */
    private UtilityService utilityService;
    private OpenHelper ownedOpenHelper;
    private DataService dataService;

    /**
     * Constructor.  Hooks up the database helper and utility service.
     *
     * @param context
     */
    public DataServiceBase(Context context) {
        this.context = context;
        this.utilityService = UtilityService.getInstance(context);
        this.ownedOpenHelper = new OpenHelper(context, Open -> {
        });
    }

    private boolean inTransaction() {
        return getConnection().inTransaction();
    }

    /**
     * Commits an open transaction.
     * If there is no open transaction, does nothing.
     */
    public void commitTransaction() {
        // Marking the transaction successful before ending it is what keeps its changes.
        if (inTransaction()) {
            getConnection().setTransactionSuccessful();
            getConnection().endTransaction();
        }
    }

    /**
     * Gets a connection to the database.
     *
     * @return a SQLiteDatabase connection.
     */
    public SQLiteDatabase getConnection() {
        // Needs a mobile session, whose cacheDatabasePassword opens the database. Without a
        // session, a reauthentication exception is thrown.
        MobileSession session = utilityService.getMobileSession();

        if (session == null) {
            throw WebServiceCallFailedException.throwRequiresReauthenticationException();
        }

        return ownedOpenHelper.getWritableDatabase(context, session.cacheDatabasePassword);
    }

    public void rollbackTransaction() {
        if (inTransaction()) {
            // Ending without setTransactionSuccessful rolls the changes back.
            getConnection().endTransaction();
        }
    }

    /**
     * Starts a database transaction.
     * If there is already a transaction started, does nothing, and returns false.
     * If there is not a transaction already started, begins a new one, and returns true.
     *
     * @return true if a new transaction was started, otherwise false
     */
    public boolean startTransaction() {
        // Start a new transaction only if there isn't already one
        if (inTransaction()) {
            // Nested callers get false. Only the caller that got true should commit or roll back.
            return false;
        }
        getConnection().beginTransaction();
        return true;
    }
}
