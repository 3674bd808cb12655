/*
 * Answers whether visitor mode is on, read from an integer system setting that counts as on only
 * when it equals 1. It can also check whether a phone number is on the private contacts list that
 * the contacts provider exposes. The two-argument check reads the setting and scans the private
 * list's min_match column, and returns true only when both hold.
 */
package com.oppo.vistormode;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;

public class VisitorMode {
    /**
     * Index 0 is valid because the query projection holds a single column, min_match.
     */
    private static final int PRIVATE_CONTACT_COLUMN_INDEX = 0;
    /**
     * intent action to set visitor mode on
     **/
    public static final String VISITOR_MODE_ON = "com.oppo.ACTION_VISITOR_MODE_ON";
    /**
     * intent action to set visitor mode off
     **/
    public static final String VISITOR_MODE_OFF = "com.oppo.ACTION_VISITOR_MODE_OFF";
    /**
     * visitor mode db entry string
     **/
    public static final String VISTOR_MODE_STATE = "oppo_vistor_mode_state";

    /**
     * The only column the private-number query asks for; its position must stay in step with
     * PRIVATE_CONTACT_COLUMN_INDEX.
     */
    private static final String[] ALL_PRIVATE_NUMBER_MIN_MATCH_PROJECTION = {
        "min_match"
    };

    /**
     * Columns and URI of the private contacts data.
     */
    public interface PrivateContactsColumns {
        static final String PRIVATE_CONTACTS_TABLE = "oppo_private_contacts";
        static final String PRIVATE_CONTACT_ID = "private_contacts_id";
        /**
         * Content URI made by appending the table name plus "_data" to the contacts authority URI.
         */
        static final Uri PRIVATE_LIST_DATA_CONTENT_URI =
        Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                PrivateContactsColumns.PRIVATE_CONTACTS_TABLE +
                "_data");
    }

    // Compares the caller-id min match of the number with the stored private numbers.
    private static boolean isPrivateNumber(Context context, String number) {
        // Reduces the number to its caller-ID min-match form, so it compares against the stored
        // min-match values rather than against full numbers that may be formatted differently.
        String minNumber = PhoneNumberUtils.toCallerIDMinMatch(number);

        Cursor cursor = context.getContentResolver().query(
                PrivateContactsColumns.PRIVATE_LIST_DATA_CONTENT_URI,
                ALL_PRIVATE_NUMBER_MIN_MATCH_PROJECTION, null, null, null);

        // A null cursor from the resolver is treated as no match.
        if (cursor != null) {
            cursor.moveToFirst();
            int count = cursor.getCount();
            // Scans every stored private number in turn; the cursor is closed on both the match
            // path and the no-match path.
            for (int i = 0; i < count; i++) {
                String strNumber = cursor.getString(PRIVATE_CONTACT_COLUMN_INDEX);
                // minNumber is the receiver, so a null stored value just compares unequal.
                if (minNumber.equals(strNumber)) {
                    cursor.close();
                    return true;
                }
                cursor.moveToNext();
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Check whether visitor mode is on, read from the system settings, and the
     * number belongs to a private contact.
     * @param context 
     * @param number
     * @return true of false.
     */
    public static boolean isVisitorMode(Context context, String number) {
        // A missing setting defaults to 0, which counts as off.
        int oppoVistorModeState = Settings.System.getInt(context.getContentResolver(),
                VISTOR_MODE_STATE, 0);
        // The private-number lookup runs even when the setting is off, so every call queries the
        // provider.
        boolean isPrivateNumber = isPrivateNumber(context, number);
        return (oppoVistorModeState == 1 && isPrivateNumber);
    }

    /**
     * Checks the setting alone, with no contact lookup.
     */
    public static boolean isVisitorMode(Context context) {
        int oppoVistorModeState = Settings.System.getInt(context.getContentResolver(),
                VISTOR_MODE_STATE, 0);
        return oppoVistorModeState == 1;
    }
}
