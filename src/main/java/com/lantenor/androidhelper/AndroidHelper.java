/*
 * Unity-hosting activity that relays between Unity scripts and the BleManager. Unity calls public
 * methods such as setBlueToothGameObject, openLiangChiBao and TakePhoto, and device work is
 * requested by posting EventBus messages that this activity handles on the main thread while it is
 * started. Results flow back through UnitySendMessage to the game object named by
 * setBlueToothGameObject, so nothing reaches Unity until that name is set. The reflective handle
 * to UnityPlayer.UnitySendMessage is resolved once in onCreate.
 */
package com.lantenor.androidhelper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lantenor.kshow.measure.BleManager;
import com.lantenor.kshow.measure.DeviceListDlgFrag;
import com.lantenor.kshow.message.AddTextMsg;
import com.lantenor.kshow.message.BleConnectStateMsg;
import com.lantenor.kshow.message.ConnectDeviceMsg;
import com.lantenor.kshow.message.ScanDeviceMsg;
import com.unity3d.player.UnityPlayerActivity;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class AndroidHelper extends UnityPlayerActivity {
    private Class<?> _unityPlayerClass;
    private Field _unityPlayerActivityField;
    private Method _unitySendMessageMethod;
    /**
     * Last connection state from BleConnectStateMsg; false until the first such event, and
     * replayed to Unity whenever the game object name is set.
     */
    boolean isConnected;
    Context mContext = null;
    /**
     * Target Unity game object for every message this class sends; while null, messages are only
     * logged.
     */
    private String blueToothGameObject;
    private BleManager bleManager;
    private Rationale mRationale = new Rationale() {
        @Override
        public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
            executor.execute();
        }
    };

    /**
     * Creates the BleManager, then looks up UnityPlayer by reflection; any lookup failure is
     * logged and leaves the method handle null, which turns later sends into log lines instead of
     * exceptions.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        bleManager = new BleManager(this);
        try {
            _unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
            _unityPlayerActivityField = _unityPlayerClass.getField("currentActivity");
            _unitySendMessageMethod = _unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
        } catch (ClassNotFoundException classNotFound) {
            Log.i("AndroidHelper", "could not find UnityPlayer class: " + classNotFound.getMessage());
        } catch (NoSuchFieldException noField) {
            Log.i("AndroidHelper", "could not find currentActivity field: " + noField.getMessage());
        } catch (NoSuchMethodException noMethod) {
            Log.i("AndroidHelper", "could not find UnityPlayer class: " + noMethod.getMessage());
        } catch (Exception unknown) {
            Log.i("AndroidHelper", "unkown exception occurred locating getActivity(): " + unknown.getMessage());
        }
    }

    /**
     * Calls the static UnityPlayer.UnitySendMessage(gameObject, method, msg) reflectively, hence
     * the null receiver; invocation errors are logged and swallowed, so a failed send never
     * reaches the caller.
     */
    public void UnitySendMessage(String method, String msg) {
        if (_unitySendMessageMethod != null && blueToothGameObject != null) {
            try {
                _unitySendMessageMethod.invoke(null, blueToothGameObject, method, msg);
            } catch (IllegalArgumentException illegalArg) {
                Log.i("AndroidHelper", "could not find UnitySendMessage method: " + illegalArg.getMessage());
            } catch (IllegalAccessException illegalAccess) {
                Log.i("AndroidHelper", "could not find UnitySendMessage method: " + illegalAccess.getMessage());
            } catch (InvocationTargetException invocation) {
                Log.i("AndroidHelper", "could not find UnitySendMessage method: " + invocation.getMessage());
            }
        } else {
            Log.i("AndroidHelper", "UnitySendMessage: " + blueToothGameObject + ", " + method + ", " + msg);
        }
    }


    //Toast是一个视图界面，用于向用户显示一些一闪而过的信息，它只会占用必要的空间大小，且不会获得焦点，因而不会影响到用户当前的操作。
    // Toast所显示的时间是有限的，过了一定的时间后就会自动消失
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AndroidHelper.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void InstallApk(Context context, String path, String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context passed in need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android N a file Uri cannot be handed to another app, so a content Uri from
        // FileProvider is used with a read grant; the authority string must match the provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //通过FileProvider创建一个content类型的Uri
            Uri apkUri = FileProvider.getUriForFile(context, "com.lantenor.androidhelper.fileprovider", new File(path, name));//"lantenor.androidhelper.fileprovider 记得 在指定清单配置文件provider 一致
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(path, name)), "application/vnd.android.package-archive");
        }

        context.startActivity(intent);
    }

    /**
     * The string argument is forwarded unchanged as the "type" extra of WebViewActivity.
     */
    public void TakePhoto(String width) {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("type", width);
        startActivity(intent);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Registering in onStart and unregistering in onStop means the Subscribe handlers below only
     * receive events while the activity is started; events posted while stopped are not delivered
     * here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets the Unity receiver, posts a ScanDeviceMsg that onScanDevice turns into
     * bleManager.scan(), then reports the current state, e.g. isConnected true sends
     * ChangeBtnState with "1".
     */
    public void setBlueToothGameObject(String name) {
        blueToothGameObject = name;
        EventBus.getDefault().post(new ScanDeviceMsg());
        if (isConnected) {
            UnitySendMessage("ChangeBtnState", "1");
        } else {
            UnitySendMessage("ChangeBtnState", "0");
        }
    }

    public void openLiangChiBao() {
        DeviceListDlgFrag deviceListDlgFrag = DeviceListDlgFrag.newInstance();
        // The second argument is the fragment tag, taken from the connect_chicken_wing string
        // resource.
        deviceListDlgFrag.show(getFragmentManager(), getResources().getString(R.string.connect_chicken_wing));
    }


    public void startMeasure() {

    }

    /**
     * Forwards each non-null text payload to Unity's ReceiveData; null text is dropped without any
     * message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onAddText(AddTextMsg text) {
        if (text.text != null) {
            UnitySendMessage("ReceiveData",text.text);
        }

    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onScanDevice(ScanDeviceMsg scanDeviceMsg) {
        bleManager.scan();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onConnectDevice(ConnectDeviceMsg connectDeviceMsg) {
        bleManager.connect(connectDeviceMsg.device);
    }

    /**
     * Stores the new state before reporting it, so a later setBlueToothGameObject replays the same
     * value; false sends "0".
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onGetBleConnect(BleConnectStateMsg bleConnectStateMsg) {
        isConnected = bleConnectStateMsg.isConnected;
        if (isConnected) {
            UnitySendMessage("ChangeBtnState", "1");
        } else {
            UnitySendMessage("ChangeBtnState", "0");
        }
    }
}
