/*
 * Exposes this app's provider URI for the customerapps table and the names of its two columns;
 * implementing BaseColumns also brings in the standard _id and _count names.
 */
package com.oppo.vistormode.launcher;

import android.net.Uri;
import android.provider.BaseColumns;

public class CustomerSettings {
    
    public static final class CustomerColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://"
                                                       + CustomerProvider.AUTHORITY + "/customerapps");
        public static final String PACKAGE_NAME = "packageName";
        public static final String CLASS_NAME = "className";
    }
    
}
