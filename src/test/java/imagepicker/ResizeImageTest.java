/*
 * Tests resizeImage on 400x300 images written to the app's files directory. Scaling keeps the
 * aspect ratio and selected Exif tags and writes to the cache directory under a scaled_ prefix,
 * and large images are decoded with sampling. An input with no bounds or with no image comes back
 * unchanged, alpha keeps PNG output, and nothing is upscaled.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResizeImageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ImageResizer resizer = new ImageResizer(1, context, null);

    /**
     * Writes a solid 400x300 bitmap in the given format, so every test knows the size of its
     * source.
     */
    private String write(String name, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return save(name, bitmap, format);
    }

    private String save(String name, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        File file = new File(context.getFilesDir(), name);
        // try-with-resources closes the stream, so the file is complete before it is read back.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        }
        return file.getPath();
    }

    private static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the header, which fills in width, height and MIME type without creating a
        // bitmap.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void scalesToMaxWidthKeepingRatioAndExif() throws IOException {
        String path = write("photo.jpg", Color.BLUE, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
        exif.saveAttributes();

        // The width is capped at 100 and the height is free, so 400x300 scales by 100/400 = 0.25
        // to 100x75.
        String scaled = resizer.resizeImage(path, 100.0, null, 80);

        // The output goes to the cache directory, named scaled_ followed by the source name.
        assertEquals(new File(context.getCacheDir(), "scaled_photo.jpg").getPath(), scaled);
        assertEquals(100, bounds(scaled).outWidth);
        assertEquals(75, bounds(scaled).outHeight);
        ExifInterface copied = new ExifInterface(scaled);
        assertEquals("Maker", copied.getAttribute(ExifInterface.TAG_MAKE));
        assertEquals("6", copied.getAttribute(ExifInterface.TAG_ORIENTATION));
    }

    @Test
    public void decodesLargeImageAtReducedSampleSize() throws IOException {
        // One-pixel stripes: a sampled decode blends them to grey, a full decode keeps one stripe.
        Bitmap stripes = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                stripes.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        String path = save("stripes.jpg", stripes, Bitmap.CompressFormat.JPEG);
        // Reads the red channel at an interior pixel of the 100x75 result; a value between 64 and
        // 192 is grey rather than black or white.
        int grey = Color.red(BitmapFactory.decodeFile(resizer.resizeImage(path, 100.0, null, 100)).getPixel(50, 37));
        assertTrue("grey " + grey, grey > 64 && grey < 192);
    }

    @Test
    public void returnsOriginalPathWithNothingToDoOrNoImage() throws IOException {
        String path = write("photo.jpg", Color.BLUE, Bitmap.CompressFormat.JPEG);
        // With neither bound set, the input path comes back unchanged.
        assertEquals(path, resizer.resizeImage(path, null, null, 100));
        File text = new File(context.getFilesDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        // A file that does not decode as an image is also returned as it is.
        assertEquals(text.getPath(), resizer.resizeImage(text.getPath(), 100.0, null, 80));
    }

    @Test
    public void keepsAlphaAsPngAndNeverUpscales() throws IOException {
        // 0x80FF0000 is half-transparent red, so the result must stay PNG to keep its alpha.
        String png = write("clear.png", 0x80FF0000, Bitmap.CompressFormat.PNG);
        assertEquals("image/png", bounds(resizer.resizeImage(png, 100.0, null, 80)).outMimeType);
        String jpg = write("photo.jpg", Color.BLUE, Bitmap.CompressFormat.JPEG);
        // Bounds of 1000 exceed 400x300, so the size must stay at 400x300.
        BitmapFactory.Options kept = bounds(resizer.resizeImage(jpg, 1000.0, 1000.0, 80));
        assertEquals(400, kept.outWidth);
        assertEquals(300, kept.outHeight);
    }
}
