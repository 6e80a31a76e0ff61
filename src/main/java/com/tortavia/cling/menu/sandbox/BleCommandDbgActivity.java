/*
 * Debug screen that sends numbered BLE commands through communicatorService. A number can be typed
 * and sent with a button, or chosen by tapping a named row, which sends its list position plus
 * one. Because of that mapping, the order of entries in buildCommandList decides which number each
 * label sends. sendBleCommand is the single path to the device, and it drops commands when no
 * service is bound or the number is not positive.
 */
package com.tortavia.cling.menu.sandbox;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.tortavia.cling.R;
import com.tortavia.cling.baseview.NavigationBarView;
import com.tortavia.cling.util.ClingCommonUtil;
import com.tortavia.cling.util.LogUtil;
import com.tortavia.cling.util.baseactivity.ClingBleBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BleCommandDbgActivity extends ClingBleBaseActivity
{
    private final String logTag = BleCommandDbgActivity.class.getSimpleName();


    private EditText commandInput;
    /**
     * These arrays run in parallel for SimpleAdapter: the value under the key "command" in each
     * row map goes into the text view with the matching id.
     */
    private final String[] commandKeys = new String[] {"command"};
    private final int[] commandViewIds = new int[] {
            R.id.Txtv_Sandbox_Ble_Item_Command_Name
    };

    protected void initCommonHeadView() {
    }

    @Override
    protected void findNavigationBar() {
        navigationBar = (NavigationBarView) findViewById(R.id.cling_sandbox_ble_command_navigation_bar_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        LogUtil.traceEntry(logTag);

        // These flags are assigned only after super.onCreate has returned.
        this.needNetworkService = false;
        reconnectOnResume = true;


        if (navigationBar != null)
        {
            navigationBar.setNavTitle("Dbg Ble Command");
        }

        commandInput = (EditText) findViewById(R.id.cling_sandbox_ble_command_edittext_cmd);
        // The default "1" matches the first list row.
        commandInput.setText("1");
        Button cmd_send_button = (Button) findViewById(R.id.cling_sandbox_ble_command_btn_upload);
        cmd_send_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Empty input is ignored. Input that is not a number ends the click without any
                // message. A negative number parses but is rejected by sendBleCommand. For
                // example, typing "5" sends the same command as tapping the fifth row.
                if (communicatorService != null)
                {
                    String inputText = commandInput.getText().toString();
                    if (inputText != null && inputText.length() > 0)
                    {
                        int command;
                        try {
                            command = Integer.valueOf(inputText);
                        } catch (NumberFormatException e) {
                            return;
                        }

                        sendBleCommand(command);
                    }
                }
            }
        });

        ListView cmd_listview = (ListView)findViewById(R.id.cling_sandbox_ble_command_listv_cmds);
        ArrayList<Map<String,Object>> data = buildCommandList();
        // Create the adapter for the ListView
        SimpleAdapter commandAdapter = new SimpleAdapter(this,
                data,
                R.layout.view_sandbox_ble_cmd_listitem,
                commandKeys,
                commandViewIds);
        cmd_listview.setAdapter(commandAdapter);
        cmd_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are zero-based, so the first row sends command 1.
                sendBleCommand(position + 1);
            }
        });
        // Returning false lets the list still handle its scroll and item clicks after the keyboard
        // is hidden.
        cmd_listview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                ClingCommonUtil.hideKeyboard(BleCommandDbgActivity.this, commandInput);
                return false;
            }
        });
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void setActivityContentLayout() {
        setContentView(R.layout.activity_sandbox_ble_command);
    }

    /**
     * Every command is sent with a one-byte, zero-filled array and 0 as its third argument,
     * whatever the command number is.
     */
    private void sendBleCommand(int command)
    {
        if (communicatorService != null && command > 0) {
                LogUtil.debug(logTag, "sending cmd " + command);
                communicatorService.sendCommand(command, new byte[1], 0);
        }
    }
    /**
     * Holds 28 rows, and row n sends command n. For example, "FINANCE DATA" is the 28th row and
     * sends 28. Inserting or removing a row shifts the number sent by every row after it.
     */
    private ArrayList<Map<String,Object>> buildCommandList()
    {
        ArrayList<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

        // Each row gets a new map because the list keeps references to the maps. Reusing one map
        // would make every row show the last label.
        Map<String,Object> cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "LOAD FILE LIST");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "FILE READ");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "FILE WRITE");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "FILE DELETE");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "LOAD DEVICE INFO");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "TIME");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "AUTH PHASE0");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "AUTH PHASE1");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "AUTH PHASE2");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "FORCE AUTH");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "STREAMING MODE");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "DISK FORMAT");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "RESETUSER");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "REBOOT");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "START OTA");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "DISCONNECT");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "WEATHER FORCAST");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "USER REMINDER");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SIMULATION MODE");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "LOAD DAILY ACTIVITY TOTAL");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SET ANCS");
        data.add(cmsMap);


        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "DEVICE SETUP");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SET SMART NOTIFICATION");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SET OTA DEBUG");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SET DEVICE LANGUAGE");
        data.add(cmsMap);


        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "SET USER PROFILE");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "NEW USER REMINDER");
        data.add(cmsMap);

        cmsMap = new HashMap<String, Object>();
        cmsMap.put(commandKeys[0], "FINANCE DATA");
        data.add(cmsMap);

        return data;
    }
}
