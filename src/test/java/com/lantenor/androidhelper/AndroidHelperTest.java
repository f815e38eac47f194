/*
 * Robolectric tests that drive AndroidHelper through its public calls the way Unity would, then
 * check the results. What reached Unity is read back from the "Unity" log tag; toasts, started
 * intents and Bluetooth state are read from Robolectric's shadows. start builds a fresh
 * AndroidHelper and clears the log before each test, and stop tears it down. idle runs queued
 * main-looper work so that posted events and UI changes land before the assertions. One test
 * follows Bluetooth from the scan through the device list and the connection to the notified
 * value; another follows the picture from pick through crop to encoded bytes.
 */
package com.lantenor.androidhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AndroidHelperTest {
    private ActivityController<AndroidHelper> controller;
    private AndroidHelper helper;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(AndroidHelper.class).setup();
        helper = controller.get();
        // Cleared after setup so that nothing logged while creating the activity counts as a
        // message, which lets lastToUnity start at null.
        ShadowLog.clear();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** The last "game object, method, message" that reached the Unity stand-in. */
    private static String lastToUnity() {
        List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("Unity");
        // Null when nothing was sent, which is how the tests assert that no message went out.
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).msg;
    }

    private static void idle() {
        // Runs the main looper's queued work, so main-thread EventBus deliveries, toasts posted
        // from other threads and layout all take effect before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DialogFragment deviceList() {
        // Looks the device list up by the connect_chicken_wing string, the tag AndroidHelper is
        // expected to show it under.
        return (DialogFragment) helper.getFragmentManager().findFragmentByTag(helper.getString(R.string.connect_chicken_wing));
    }

    @Test
    public void startFindsUnitySendMessageAndWaitsForTarget() {
        assertEquals(AndroidHelper.class.getName(), helper.getPackageManager()
                .getLaunchIntentForPackage(helper.getPackageName()).getComponent().getClassName());
        // With no game object set, the message only appears under the "AndroidHelper" tag with
        // null as its target, and nothing reaches Unity.
        helper.UnitySendMessage("ReceiveData", "x");
        assertEquals(null, lastToUnity());
        assertEquals("UnitySendMessage: null, ReceiveData, x", ShadowLog.getLogsForTag("AndroidHelper").get(0).msg);

        helper.setBlueToothGameObject("Ruler");
        helper.UnitySendMessage("ReceiveData", "x");
        assertEquals("Ruler, ReceiveData, x", lastToUnity());
        // Setting up MainActivity must leave it as UnityPlayer.currentActivity.
        assertSame(Robolectric.setupActivity(MainActivity.class), UnityPlayer.currentActivity);
    }

    @Test
    public void showToastFromAnotherThread() throws InterruptedException {
        // Calls showToast from a background thread. The toast only shows after the main looper is
        // idled, so the call must post its work to the main thread.
        Thread caller = new Thread(() -> helper.showToast("Saved"));
        caller.start();
        caller.join();
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installApkOpensInstallerThroughFileProvider() {
        AndroidHelper.InstallApk(helper, helper.getFilesDir().getPath(), "game.apk");
        Intent install = shadowOf(helper).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK under getFilesDir becomes a content URI of the app's FileProvider under its
        // "files" root, not a file URI.
        assertEquals("content://com.lantenor.androidhelper.fileprovider/files/game.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The flags are compared exactly: a new task plus read permission on the content URI.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }

    @Test
    public void takePhotoShowsPhotoAtGivenWidth() {
        // WebViewActivity parses this width from the "type" extra of the intent that starts it.
        helper.TakePhoto("240");
        WebViewActivity photo = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(helper).getNextStartedActivity()).setup().get();
        Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(photo).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888)));
        // Runs layout so that the new layout params become the view's measured size.
        idle();
        ImageView image = (ImageView) photo.findViewById(R.id.imageID);
        assertEquals(240, image.getWidth());
        assertEquals(160, image.getHeight());
    }

    @Test
    public void measuringDeviceIsFoundConnectedAndReadToUnity() {
        shadowOf(helper.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setEnabled(true);
        helper.setBlueToothGameObject("Ruler");
        // Setting the game object reports the disconnected state as 0 straight away, and it has
        // already started a scan, so the single scan callback can be taken here.
        assertEquals("Ruler, ChangeBtnState, 0", lastToUnity());
        BluetoothAdapter.LeScanCallback scan = adapter.getSingleLeScanCallback();

        helper.openLiangChiBao();
        idle();
        BluetoothDevice first = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        BluetoothDevice second = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(second).setName("Ruler B");
        // The first device is reported twice, yet the list must still hold only two rows.
        scan.onLeScan(first, -40, null);
        scan.onLeScan(second, -60, null);
        scan.onLeScan(first, -40, null);
        DialogFragment dialog = deviceList();
        ListView devices = (ListView) dialog.getDialog().findViewById(R.id.lv_devices);
        assertEquals(2, devices.getCount());
        // Row 1 is the second device, because rows keep the order in which devices were first
        // seen.
        View row = devices.getAdapter().getView(1, null, devices);
        assertEquals("Ruler B", ((TextView) row.findViewById(R.id.tv_device_name)).getText().toString());
        assertEquals("66:77:88:99:AA:BB", ((TextView) row.findViewById(R.id.tv_device_address)).getText().toString());

        // After idling, the tap must have dismissed the dialog and stopped the scan.
        devices.performItemClick(row, 1, 1);
        idle();
        assertFalse(dialog.isAdded());
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
        // connectGatt was called on the tapped device, so its first GATT is the one this test
        // drives.
        BluetoothGatt gatt = shadowOf(second).getBluetoothGatts().get(0);
        BluetoothGattCharacteristic value = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Same UUID as BleManager's CLIENT_CONFIG, so discovery writes ENABLE_NOTIFICATION_VALUE
        // to this descriptor.
        BluetoothGattDescriptor config = new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0);
        value.addDescriptor(config);
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(value);
        // Must be discoverable before the connection change, because connecting is what calls
        // discoverServices.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(second).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        // Connected is reported to Unity as 1.
        assertEquals("Ruler, ChangeBtnState, 1", lastToUnity());
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(gatt).getLatestWrittenBytes());

        // As the framework delivers a notification: the value is set, then the callback runs.
        value.setValue("12.5");
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, value, value.getValue());
        idle();
        // The notified string reaches ReceiveData unchanged.
        assertEquals("Ruler, ReceiveData, 12.5", lastToUnity());

        shadowOf(second).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertEquals("Ruler, ChangeBtnState, 0", lastToUnity());
        // A disconnect also closes the GATT.
        assertTrue(shadowOf(gatt).isClosed());
    }

    @Test
    public void scanRefusedWithoutBleOrWithBluetoothOff() {
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        helper.setBlueToothGameObject("Ruler");
        // With FEATURE_BLUETOOTH_LE not set, setting the game object already shows the unsupported
        // toast.
        assertEquals(helper.getString(R.string.not_support_ble), ShadowToast.getTextOfLatestToast());

        shadowOf(helper.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter.setEnabled(false);
        helper.openLiangChiBao();
        idle();
        assertEquals(helper.getString(R.string.bluetooth_not_enable), ShadowToast.getTextOfLatestToast());
        // With Bluetooth off there is a toast and no scan, yet the device list still opens and
        // closes through iv_close.
        assertTrue(adapter.getLeScanCallbacks().isEmpty());
        DialogFragment dialog = deviceList();
        dialog.getDialog().findViewById(R.id.iv_close).performClick();
        idle();
        assertFalse(dialog.isAdded());
    }

    private PictureCutActivity startPicCut(PluginPicCut picCut) {
        picCut.startPicCut();
        // Builds the activity from the intent that startPicCut started, so its onCreate launches
        // the picker.
        return Robolectric.buildActivity(PictureCutActivity.class, shadowOf(helper).getNextStartedActivity()).setup().get();
    }

    @Test
    public void picCutSendsCropToUnityAndNothingWhenCancelled() {
        // The trailing 80 matches the JPEG quality that the expected bytes are made with below.
        PluginPicCut picCut = PluginPicCut.getInstance("Avatar", 300, 200, 3, 2, 80);
        PictureCutActivity cut = startPicCut(picCut);
        // A cancelled pick finishes the activity without sending.
        shadowOf(cut).receiveResult(shadowOf(cut).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(cut.isFinishing());
        assertEquals(null, lastToUnity());

        cut = startPicCut(picCut);
        Intent pick = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(cut).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(cut).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop intent carries exactly the sizes given to getInstance.
        assertEquals("300 200 3 2", crop.getIntExtra("outputX", 0) + " " + crop.getIntExtra("outputY", 0) + " "
                + crop.getIntExtra("aspectX", 0) + " " + crop.getIntExtra("aspectY", 0));

        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        shadowOf(cut).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        assertTrue(cut.isFinishing());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // A limit of 3 keeps everything after the second separator as the payload.
        String[] sent = lastToUnity().split(", ", 3);
        assertEquals("Avatar AfterPictureCut", sent[0] + " " + sent[1]);
        // Unity must receive a JPEG of the same bitmap at quality 80, Base64-encoded.
        assertArrayEquals(jpeg.toByteArray(), Base64.decode(sent[2], Base64.DEFAULT));
    }
}
