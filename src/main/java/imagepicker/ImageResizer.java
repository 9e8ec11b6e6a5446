/*
 * Packs several unrelated roles into one class: each constructor sets kind, and primary and
 * secondary hold whatever objects that role needs. Image resizing reads an image's bounds and
 * computes a target size that keeps the aspect ratio. It then decodes the image with a
 * power-of-two sample size, and saveBitmap scales, compresses and writes the result into the cache
 * dir before Exif data is copied across. As a message handler it decodes incoming bytes with its
 * channel's codec and passes them on, with a kind-12 instance of itself as the reply, which
 * encodes the answer with the same codec. getFactory picks an InstanceFactory for a type,
 * preferring a no-argument constructor (kind 7), then defaults by collection or map interface,
 * with EnumSet served by the kind-8 branch of create.
 */
package imagepicker;

import access.Accessor;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;
import binarymessages.ReplyCallback;
import channels.BinaryMessageHandler;
import channels.BinaryReply;
import channels.MessageCodec;
import channels.MessageHandler;
import channels.MessageReply;
import core.Checks;
import core.ResultHolder;
import exif.ExifData;
import metadata.ExifCopier;
import reflection.InstanceFactory;
import reflection.TypeSupport;
import results.ResultCallback;
import serialization.ConstructionException;
import settings.ConfigEntry;
import support.CollectionFactory;
import support.Engine;
import support.Helpers;
import support.Registry;
import tasks.FailureTask;
import types.TypeRef;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("deprecation")
public final class ImageResizer implements InstanceFactory, BinaryMessageHandler, MessageReply {
    public static Registry registry;
    // Selects which role this instance plays.
    public int kind;
    /**
     * Role-specific object fixed at construction, such as a lock, handler, reflective constructor,
     * Context, creator map or color array; each method casts it to the type its role needs.
     */
    public final Object primary;
    /**
     * Second role-specific object; unlike primary it is not final, and some constructors leave it
     * null.
     */
    public Object secondary;

    /**
     * Default role (kind 5) starts with a fresh lock and an insertion-ordered map.
     */
    public ImageResizer() {
        kind = 5;
        primary = new ReentrantLock();
        secondary = new LinkedHashMap<>();
    }

    @Override
    public final void onMessage(ByteBuffer message, ReplyCallback callback) {
        // The reply wrapper gets this instance as its secondary, so its reply can reach back to
        // this channel's codec.
        try {
            ((MessageHandler) primary).onMessage(
                    ((MessageCodec) ((MessageChannel) secondary).codec).decodeMessage(message),
                    new ImageResizer(this, callback, 12));
        } catch (RuntimeException e) {
            // A RuntimeException from the codec or handler is logged under the channel's name and
            // answered with null, so the caller still gets a reply.
            Log.e("BasicMessageChannel#" + ((MessageChannel) secondary).name, "Failed to handle message", e);
            callback.reply(null);
        }
    }

    @Override
    public final void reply(Object message) {
        switch (kind) {
            // Kind 11 treats primary as a config entry and secondary as the queue holding it; the
            // entry is removed, and an error naming its generation is logged when other entries
            // remain.
            case 11:
                {
                    ((ConfigQueue) secondary).queue.remove(primary);
                    if (!((ConfigQueue) secondary).queue.isEmpty()) {
                        Log.e("SettingsChannel",
                                "The queue becomes empty after removing config generation "
                                + ((ConfigEntry) primary).generation);
                    }
                    return;
                }
            // Other kinds, such as the 12 built in onMessage, encode with the codec of the channel
            // held by the outer instance and pass the bytes to the wrapped reply.
            default:
                ((BinaryReply) primary).reply(
                        ((MessageCodec) ((MessageChannel) ((ImageResizer) secondary).secondary).codec).encodeMessage(message));
                return;
        }
    }

    @Override
    public final Object create() {
        switch (kind) {
            case 7:
                try {
                    // Passing null as the varargs array calls the constructor with no arguments.
                    return ((Constructor) primary).newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke " + primary + " with no args", e);
                } catch (InvocationTargetException e) {
                    // Unwraps the exception thrown inside the constructor so callers see the real
                    // cause.
                    throw new RuntimeException("Failed to invoke " + primary + " with no args",
                            e.getTargetException());
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            default:
                {
                    // Kind 8: for a hypothetical EnumSet<Color> the argument Color.class yields
                    // the empty EnumSet.noneOf(Color.class), while a raw EnumSet or a non-class
                    // argument throws ConstructionException.
                    Type enumSetType = (Type) primary;
                    if (!(enumSetType instanceof ParameterizedType)) {
                        throw new ConstructionException("Invalid EnumSet type: " + enumSetType);
                    }
                    Type elementType = ((ParameterizedType) enumSetType).getActualTypeArguments()[0];
                    if (!(elementType instanceof Class)) {
                        throw new ConstructionException("Invalid EnumSet type: " + enumSetType);
                    }
                    return EnumSet.noneOf((Class) elementType);
                }
        }
    }

    /**
     * Looks up the creator map by full type and then by raw type, handing each result to
     * Helpers.verify, then tries a no-argument constructor, then interface defaults, and finally a
     * MessageChannel.
     */
    public final InstanceFactory getFactory(TypeRef typeRef) {
        Type type = typeRef.type;
        Helpers.verify(((Map) primary).get(type));
        Map creators = (Map) primary;
        Class rawType = typeRef.rawType;
        Helpers.verify(creators.get(rawType));
        InstanceFactory factory = null;
        ImageResizer constructorFactory = null;
        try {
            // Throws NoSuchMethodException for interfaces and for classes such as EnumSet that
            // have no no-argument constructor, which sends them to the defaults below.
            AccessibleObject declaredConstructor = rawType.getDeclaredConstructor();
            // The Accessor in secondary opens non-public constructors so create can call them.
            if (!declaredConstructor.isAccessible()) {
                ((Accessor) secondary).makeAccessible(declaredConstructor);
            }
            constructorFactory = new ImageResizer(this, declaredConstructor, 7);
        } catch (NoSuchMethodException e) {
            // No no-argument constructor; fall back to the defaults below.
        }
        if (constructorFactory != null) {
            return constructorFactory;
        }
        // Subtypes are tested before their supertypes: SortedSet and EnumSet come before Set
        // because both are Sets, and a plain List falls through to CollectionFactory(7).
        if (Collection.class.isAssignableFrom(rawType)) {
            if (SortedSet.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(4);
            } else if (EnumSet.class.isAssignableFrom(rawType)) {
                factory = new ImageResizer(this, type, 8);
            } else if (Set.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(5);
            } else if (Queue.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(6);
            } else {
                factory = new CollectionFactory(7);
            }
        } else if (Map.class.isAssignableFrom(rawType)) {
            // ConcurrentNavigableMap is tested first because it is both a ConcurrentMap and a
            // SortedMap.
            if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(8);
            } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(0);
            } else if (SortedMap.class.isAssignableFrom(rawType)) {
                factory = new CollectionFactory(1);
            } else if (type instanceof ParameterizedType
                    && !String.class.isAssignableFrom(TypeSupport.rawType(
                            TypeSupport.normalize(((ParameterizedType) type).getActualTypeArguments()[0])))) {
                // Maps whose key type is not a String
                factory = new CollectionFactory(2);
            } else {
                // Raw Map and maps keyed by String, e.g. Map<String, Object>, land here;
                // Map<Integer, String> took the branch above.
                factory = new CollectionFactory(3);
            }
        }
        if (factory != null) {
            return factory;
        }
        // Types with no usable constructor and no collection or map match fall back to a
        // MessageChannel built from this instance and both types.
        return new MessageChannel(this, rawType, type);
    }

    /**
     * Posts to the Handler in secondary so the callback runs on that handler's thread: code 0
     * delivers the value, and any other code goes to a FailureTask.
     */
    public final void onResult(ResultHolder result) {
        int code = result.code;
        if (code == 0) {
            ((Handler) secondary).post(new ResultTask(this, (ResultCallback) primary, result.value, 1));
        } else {
            ((Handler) secondary).post(new FailureTask(this, (ResultCallback) primary, code));
        }
    }

    /**
     * Returns the original path when bounds can't be read, when no limit is set and quality is at
     * least 100, or when decoding fails; otherwise it returns the path of a scaled copy.
     */
    public final String resizeImage(final String path, final Double maxWidth, final Double maxHeight, final int quality) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final float width = options.outWidth;
        final float height = options.outHeight;

        Checks.checkFinite(width, "width");
        Checks.checkFinite(height, "height");

        // BitmapFactory reports -1 dimensions when it can't read the file.
        if (width == -1.0F || height == -1.0F) {
            return path;
        }

        if (maxWidth == null && maxHeight == null && quality >= 100) {
            return path;
        }
        File file;
        String scaledPath;
        try {
            // The last path segment becomes the base of the cached file name.
            final String[] pathParts = path.split("/");
            final String imageName = pathParts[pathParts.length - 1];

            double w = width;
            double h = height;

            final double ratio = w / h;
            final boolean hasMaxWidth = maxWidth != null;
            final boolean hasMaxHeight = maxHeight != null;

            // Each limit is rounded and never enlarges: with width 4000 and maxWidth 5000, the
            // target stays 4000.
            double targetWidth = hasMaxWidth ? Math.min(w, Math.round(maxWidth.doubleValue())) : w;
            double targetHeight = hasMaxHeight ? Math.min(h, Math.round(maxHeight.doubleValue())) : h;

            boolean shouldDownscaleWidth = hasMaxWidth && maxWidth.doubleValue() < w;
            boolean shouldDownscaleHeight = hasMaxHeight && maxHeight.doubleValue() < h;

            final boolean shouldDownscale = shouldDownscaleWidth || shouldDownscaleHeight;

            // For 4000x3000 with maxWidth 1000 and maxHeight 500 (ratio 1.333), the height derived
            // from the width is 750, which exceeds 500, so the width becomes round(500*1.333)=667,
            // giving 667x500; with only maxWidth 1000, 750 fits under 3000, giving 1000x750.
            if (shouldDownscale) {
                final double downscaledWidth = targetHeight * ratio;
                final double downscaledHeight = targetWidth / ratio;
                if (downscaledHeight > targetHeight) {
                    targetWidth = Math.round(downscaledWidth);
                } else {
                    targetHeight = Math.round(downscaledHeight);
                }
            }
            float scaledWidth = (float) targetWidth;
            float scaledHeight = (float) targetHeight;
            Checks.checkFinite(scaledWidth, "width");
            Checks.checkFinite(scaledHeight, "height");

            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            int requestedWidth = (int) scaledWidth;
            int requestedHeight = (int) scaledHeight;
            int outHeight = options.outHeight;
            int outWidth = options.outWidth;
            int sampleSize;
            // Stays 1 when the image is no larger than the target, e.g. when only quality is
            // lowered.
            if (outHeight <= requestedHeight && outWidth <= requestedWidth) {
                sampleSize = 1;
            } else {
                // For 4000x3000 with target 1000x750 the halves are 2000 and 1500; size 2 gives
                // 1000 and 750, size 4 gives 500 and 375, so the loop stops at 4 and the decode
                // stays at or above the target.
                int halfHeight = outHeight / 2;
                int halfWidth = outWidth / 2;
                // Doubles the sample size while both halves still cover the requested size.
                for (sampleSize = 1; halfHeight / sampleSize >= requestedHeight && halfWidth / sampleSize >= requestedWidth; sampleSize *= 2) {}
            }
            sampleOptions.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(path, sampleOptions);
            // A null bitmap means decoding failed, so the original path is returned rather than
            // throwing.
            if (bitmap == null) {
                return path;
            }
            file = saveBitmap(bitmap, (double) scaledWidth, (double) scaledHeight, quality, imageName);
            scaledPath = file.getPath();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        try {
            // Exif is copied only after the file exists, and failures are only logged, so the
            // scaled image is returned even without its metadata.
            ExifCopier.copyExif(new ExifData(path), new ExifData(scaledPath));
        } catch (Exception e) {
            Log.e("ImageResizer", "Error preserving Exif data on selected image: " + e);
        }
        return file.getPath();
    }

    /**
     * Scales exactly to w by h without filtering, compresses in memory, and writes
     * scaled_<filename> into the Context's cache dir, replacing any earlier file of that name;
     * fractions of w and h are truncated.
     */
    public final File saveBitmap(Bitmap bitmap, Double w, Double h, int quality, String filename) throws IOException {

        // Resize the bitmap with a specific width and height
        Bitmap bitmapToSave = Bitmap.createScaledBitmap(bitmap, w.intValue(), h.intValue(), false);

        String imageName = "/scaled_" + filename;

        // Compress the bitmap to a byte array
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // Determine the compression format based on transparency
        boolean hasAlpha = bitmapToSave.hasAlpha();

        // Bitmaps with alpha are saved as PNG, whose lossless encoding ignores quality; the rest
        // are saved as JPEG at the given quality.
        if (hasAlpha) {
            Log.d("ImageResizer", "image_picker: compressing is not supported for type PNG. Returning the image with original quality");
        }

        bitmapToSave.compress(hasAlpha ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, quality, outputStream);

        File file = new File(((Context) primary).getCacheDir(), imageName);

        // Create directory if it doesn't exist
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // try-with-resources closes the stream even when the write fails.
        try (FileOutputStream fileOutput = new FileOutputStream(file)) {
            fileOutput.write(outputStream.toByteArray());
        }

        return file;
    }

    @Override
    public final String toString() {
        // Kind 9 prints the creator map; other kinds use Object's default.
        switch (kind) {
            case 9:
                return ((Map) primary).toString();
            default:
                return super.toString();
        }
    }

    /**
     * Two colors paired with stops 0 and 1.
     */
    public ImageResizer(int firstColor, int secondColor) {
        kind = 2;
        primary = new int[]{firstColor, secondColor};
        secondary = new float[]{0.0F, 1.0F};
    }

    /**
     * Three colors paired with stops 0, 0.5 and 1.
     */
    public ImageResizer(int firstColor, int middleColor, int lastColor) {
        kind = 2;
        primary = new int[]{firstColor, middleColor, lastColor};
        secondary = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Takes kind first, while the constructor below takes the same fields in reverse order with
     * kind last, so argument order matters.
     */
    public ImageResizer(int kind, Object primary, Object secondary) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Points the queue's callback back at this instance, linking the two both ways.
     */
    public ImageResizer(Engine engine, ConfigQueue configQueue) {
        kind = 14;
        primary = engine;
        secondary = configQueue;
        configQueue.callback = new ResultCallback(this);
    }

    /**
     * Reads the camera characteristics eagerly, so a CameraAccessException surfaces at
     * construction.
     */
    public ImageResizer(CameraManager manager, String cameraId) throws CameraAccessException {
        kind = 16;
        secondary = cameraId;
        primary = manager.getCameraCharacteristics(cameraId);
    }

    /**
     * Rejects a null view at once; secondary stays null.
     */
    public ImageResizer(TextView textView) {
        kind = 0;
        Objects.requireNonNull(textView);
        primary = textView;
    }

    public ImageResizer(Object secondary, Object primary, int kind) {
        this.kind = kind;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * stops must hold at least as many Float values as colors holds Integers, or the copy loop
     * throws.
     */
    public ImageResizer(ArrayList colors, ArrayList stops) {
        kind = 2;
        int size = colors.size();
        primary = new int[size];
        secondary = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) primary)[i] = (Integer) colors.get(i);
            ((float[]) secondary)[i] = (Float) stops.get(i);
        }
    }

    /**
     * Pairs the creator map with the default Accessor that getFactory uses to open constructors.
     */
    public ImageResizer(HashMap creators) {
        kind = 9;
        secondary = Accessor.DEFAULT;
        primary = creators;
    }

    /**
     * Kind 13 keeps the channel in secondary and the handler in primary, the layout onMessage
     * expects.
     */
    public ImageResizer(MessageChannel channel, MessageHandler handler) {
        this(channel, handler, 13);
    }
}
