package exif;

import android.media.ExifInterface;
import java.io.IOException;

/**
 * The Exif of one file; the framework's ExifInterface reads and writes it.
 */
public final class ExifData extends ExifInterface {
    public ExifData(String path) throws IOException {
        // Throws IOException when the file cannot be opened or read.
        super(path);
    }
}
