/*
 * Tests result delivery and camera lookup through ImageResizer. A result with code 0 or any other
 * code is posted to a main-looper handler and reaches a ResultCallback whose reply removes its
 * ConfigEntry from the ConfigQueue, and a failure also logs its code. Two more tests check that an
 * engine holder sets the queue's callback and that camera characteristics are read by id.
 */
package imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import core.ResultHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import results.ResultCallback;
import settings.ConfigEntry;
import support.Engine;

@RunWith(RobolectricTestRunner.class)
public class ResultsAndCameraTest {
    private final ConfigQueue queue = new ConfigQueue();
    private final ConfigEntry sent = new ConfigEntry(1);

    // The result reaches a kind 11 reply, which acknowledges its entry only on the handler's thread.
    private void deliver(int code) {
        queue.queue.add(sent);
        queue.queue.add(new ConfigEntry(2));
        // The kind 11 ImageResizer is the reply that acknowledges sent, and the kind 3 one below
        // posts the result to the given handler.
        ResultCallback callback = new ResultCallback(new ImageResizer(11, sent, queue));
        new ImageResizer(3, callback, new Handler(Looper.getMainLooper())).onResult(new ResultHolder(code, "ok"));
        // Nothing is acknowledged before the main looper runs, which shows that delivery is posted
        // rather than immediate.
        assertTrue(queue.queue.contains(sent));
        // Runs the posted task, which replies and removes the entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(queue.queue.contains(sent));
    }

    @Test
    public void successIsPostedAndAcknowledged() {
        deliver(0);
        // A success writes nothing under the ResultCallback log tag.
        assertTrue(ShadowLog.getLogsForTag("ResultCallback").isEmpty());
    }

    @Test
    public void failureLogsItsCodeAndIsAcknowledged() {
        deliver(42);
        // The failure's log message must contain its code, 42.
        assertTrue(ShadowLog.getLogsForTag("ResultCallback").get(0).msg.contains("42"));
    }

    @Test
    public void engineHolderRegistersOnTheQueue() {
        new ImageResizer(new Engine(), queue);
        assertNotNull(queue.callback);
    }

    @Test
    public void cameraCharacteristicsAreRead() throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(manager).addCamera("0", characteristics);
        // The two-argument constructor stores the characteristics in primary and the camera id in
        // secondary.
        ImageResizer camera = new ImageResizer(manager, "0");
        assertSame(characteristics, camera.primary);
        assertEquals("0", camera.secondary);
        // An unknown camera id throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new ImageResizer(manager, "9"));
    }
}
