/*
 * Copies a fixed list of Exif tags from one file's metadata to another's and then writes the
 * target. A tag is set only when the source holds it, so a tag missing from the source leaves the
 * target's own value untouched.
 */
package metadata;

import android.media.ExifInterface;
import exif.ExifData;
import java.io.IOException;

public final class ExifCopier {
    // Tags that stay true after scaling; width and length do not, so they are left out.
    public static final String[] TAGS = {
        ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL, ExifInterface.TAG_DATETIME_DIGITIZED,
        ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_ORIENTATION,
        ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
        ExifInterface.TAG_FLASH, ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE,
        ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
        ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
        ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_GPS_PROCESSING_METHOD,
    };

    public static void copyExif(ExifData from, ExifData to) throws IOException {
        for (String tag : TAGS) {
            String value = from.getAttribute(tag);
            // getAttribute returns null for an absent tag, and skipping that tag keeps whatever
            // value the target already had.
            if (value != null) {
                to.setAttribute(tag, value);
            }
        }
        // Writes the collected changes back to the target file and may throw IOException.
        to.saveAttributes();
    }
}
