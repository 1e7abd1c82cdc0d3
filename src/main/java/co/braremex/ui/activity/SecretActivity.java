/*
 * A hidden settings menu: one ListActivity that swaps between three string lists. The level field
 * records which list is shown, and both onListItemClick and onBackPressed switch on it. Root
 * entries pick the API server from a fixed list and store it as the application's "api_server"
 * extra, list the "DEFAULT" SharedPreferences in a dialog, or open the sub list or the test list.
 * Pressing back on a sub list restores the root list, and only pressing back at the root closes
 * the screen.
 */
package co.braremex.ui.activity;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import co.braremex.R;
import co.braremex.app.BridgeApplication;
import co.braremex.tool.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class SecretActivity extends ListActivity {
    private final String tag = SecretActivity.class.getSimpleName();
    /**
     * Application-wide holder through which the chosen API server is read and written.
     */
    private final BridgeApplication app = BridgeApplication.getInstance();

    private ArrayList<String> menuItems;
    private ArrayList<String> subMenuItems;
    private ArrayList<String> testMenuItems;
    private ArrayAdapter<String> adapter;

    /**
     * These are final and set from constants, which lets them serve as case labels in the switches
     * below.
     */
    private final int levelRoot = 0;
    private final int levelDefault = 1;
    private final int levelTest = 2;

    /**
     * Dialog choices. The index picked in the dialog indexes into this array.
     */
    private final String[] apiServers = new String[] {
            "apis.app.example",
            "us1.apis.app.example",
            "dev.apis.app.example",
    };
    /**
     * Choice preselected in the dialog. If the stored server matches no entry, it keeps its last
     * value, which starts at 0.
     */
    private int selectedServer = 0;

    /**
     * Starts at root, matching the adapter set in initMenu.
     */
    private int level = levelRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        AppUtils.applyStatusBarColor(this, getWindow());
        initMenu();
    }

    private void initMenu() {
        menuItems = new ArrayList<>();
        subMenuItems = new ArrayList<>();
        testMenuItems = new ArrayList<>();

        menuItems.add("Api Server");
        menuItems.add("Default SP");

        menuItems.add("GER mode");
        menuItems.add("KSB mode");

        subMenuItems.add("test1");
        subMenuItems.add("test2");

        testMenuItems.add("test");

        // The root list is shown first, so the level starts at levelRoot.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuItems);
        setListAdapter(adapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // At root, back closes the activity. From any other level, it rebuilds the root adapter
        // and resets the level instead.
        switch (level) {
            case levelRoot:
                super.onBackPressed();
                break;
            default:
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, menuItems);
                setListAdapter(adapter);
                level = levelRoot;
                break;
        }
    }

    @Override
    protected void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        switch (level) {
            case levelRoot:
                handleMainItem(position);
                break;
            case levelDefault:
                handleDefaultItem(position);
                break;
            case levelTest:
                handleTestItem(position);
                break;
            default:
                break;
        }
    }

    /**
     * Positions follow the order of menuItems: 0 Api Server, 1 Default SP, 2 GER mode, 3 KSB mode.
     */
    public void handleMainItem(int position) {
        switch (position) {
            case 0:
                // api server change
                for (int i=0; i<apiServers.length; i++) {
                    if (apiServers[i].equals(app.getStringExtra("api_server"))) {
                        selectedServer = i;
                        break;
                    }
                }
                Toast.makeText(app, "current api server : " + app.getStringExtra("api_server"), Toast.LENGTH_SHORT).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select Api Server");
                builder.setSingleChoiceItems(apiServers, selectedServer, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedServer = which;
                        // Picking an entry stores the host at once; there is no separate confirm
                        // step.
                        app.putExtra("api_server", apiServers[which]);
                        Toast.makeText(getApplicationContext(), apiServers[which], Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case 1:
                // default sp
                Map<String, ?> defaultPrefs = app.getApplicationContext().getSharedPreferences("DEFAULT", Context.MODE_PRIVATE).getAll();
                String[] items = new String[defaultPrefs.size()];
                int index = 0;
                for(Map.Entry<String, ?> element: defaultPrefs.entrySet()) {
                    // Each line reads key[Type]: value. For example, a Boolean key "a" holding
                    // true becomes "a[Boolean]: true".
                    items[index] = element.getKey() + "[" + element.getValue().getClass().getSimpleName() + "]: " + element.getValue();
                    index++;
                }
                // getAll gives no fixed order. Sorting the strings orders them by key, since each
                // starts with its key.
                Arrays.sort(items);
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle("Default SP");
                alert.setItems(items, null);
                alert.show();
                break;
            case 2:
                // "GER mode" opens the sub list, whose clicks go to handleDefaultItem.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subMenuItems);
                setListAdapter(adapter);
                level = levelDefault;
                break;
            case 3:
                // "KSB mode" opens the test list, whose clicks go to handleTestItem.
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, testMenuItems);
                setListAdapter(adapter);
                level = levelTest;
                break;
            default:
                break;
        }
    }

    public void handleDefaultItem(int position) {
        // There are no cases, so every click at this level does nothing.
        switch (position) {

            default:
                break;
        }
    }

    public void handleTestItem(int position) {
        switch (position) {
            case 0:
                // test
                startActivity(new Intent(this, AlbumActivity.class));
                break;
            default:
                break;
        }
    }
}
