/*
 * A dialog that gathers scan results into a list and turns a tap into a connect request, talking
 * to the Bluetooth side only through EventBus. Starting the dialog registers it for events and
 * posts ScanDeviceMsg. Each BluetoothDevice posted after that is added on the main thread unless
 * it is already listed. Tapping a row posts ConnectDeviceMsg for that device and dismisses the
 * dialog; stopping unregisters it, so devices reported while it is not started are not added.
 */
package com.lantenor.kshow.measure;

import android.app.DialogFragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lantenor.androidhelper.R;
import com.lantenor.kshow.message.ConnectDeviceMsg;
import com.lantenor.kshow.message.ScanDeviceMsg;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Lists the devices that the scan finds while it is shown; tapping one connects it.
 */
public class DeviceListDlgFrag extends DialogFragment {
    /**
     * Built in onCreateView, which runs before onStart registers for devices, so onDeviceFound
     * does not see it null.
     */
    private ArrayAdapter<BluetoothDevice> mAdapter;

    public static DeviceListDlgFrag newInstance() {
        return new DeviceListDlgFrag();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dlg_frag_device_list, container, false);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mAdapter = new ArrayAdapter<BluetoothDevice>(getActivity(), R.layout.item_device_list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one, so only the name and the
                // address are bound again.
                View item = convertView != null ? convertView : inflater.inflate(R.layout.item_device_list, parent, false);
                ((TextView) item.findViewById(R.id.tv_device_name)).setText(getItem(position).getName());
                ((TextView) item.findViewById(R.id.tv_device_address)).setText(getItem(position).getAddress());
                return item;
            }
        };
        ListView lvDevices = (ListView) view.findViewById(R.id.lv_devices);
        lvDevices.setAdapter(mAdapter);
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The device comes from the adapter at the tapped position. The request is posted
                // before dismiss, which stops the dialog and so unregisters it.
                EventBus.getDefault().post(new ConnectDeviceMsg(mAdapter.getItem(position)));
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers before asking for a scan, so devices reported as soon as the scan starts reach
        // onDeviceFound.
        EventBus.getDefault().register(this);
        EventBus.getDefault().post(new ScanDeviceMsg());
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onDeviceFound(BluetoothDevice device) {
        // getPosition compares with equals, which for BluetoothDevice goes by address. A device
        // the scan reports again is therefore listed once, as in the test where one address seen
        // twice gives one row.
        if (mAdapter.getPosition(device) < 0) {
            mAdapter.add(device);
        }
    }
}
