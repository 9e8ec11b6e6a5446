/*
 * Resizes the image named by the image system property, as an app would, with optional maxWidth
 * and maxHeight and a quality that defaults to 100. It then prints the output path, the decoded
 * dimensions and the size in bytes.
 */
package imagepicker;

import android.graphics.BitmapFactory;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example: resizes -Dimage= as an app would, under Robolectric as the host.
 */
@RunWith(RobolectricTestRunner.class)
public class ResizeExample {
    @Test
    public void resize() {
        String maxWidth = System.getProperty("maxWidth");
        String maxHeight = System.getProperty("maxHeight");
        // An absent bound is passed as null, which leaves that side unconstrained.
        String path = new ImageResizer(1, RuntimeEnvironment.getApplication(), null).resizeImage(
                new File(System.getProperty("image")).getAbsolutePath(),
                maxWidth == null ? null : Double.valueOf(maxWidth),
                maxHeight == null ? null : Double.valueOf(maxHeight),
                Integer.parseInt(System.getProperty("quality", "100")));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, so the dimensions are read without loading any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        System.out.println(path + ": " + options.outWidth + "x" + options.outHeight + ", "
                + new File(path).length() + " bytes");
    }
}
