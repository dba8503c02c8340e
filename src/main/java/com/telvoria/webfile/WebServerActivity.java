/*
 * Lists saved servers and lets the user add, open, select and delete them; subclasses supply
 * addServer and onItemOpen, which are empty here. onCreate loads the sorted server keys into
 * items, sets the manager layout, and then binds the list adapter and the buttons to listener
 * objects that call back into this activity. The adapter owns the edit mode and the selection map,
 * and each change to either is followed by updateBottomBar, which shows the bottom bar only while
 * something is selected. Editors started with request code 1000 or 1001 either return a server key
 * to this activity's caller or trigger a list reload.
 */
package com.telvoria.webfile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telvoria.base.BaseActivity;
import com.telvoria.ftpbase.R.id;
import com.telvoria.ftpbase.R.layout;
import com.telvoria.ftpbase.R.string;
import com.telvoria.util.ServerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WebServerActivity extends BaseActivity implements MapSelectionListener {
    
    /**
     * The adapter holds this same list, so loadItems refills it in place rather than replacing it,
     * which keeps the adapter's reference valid.
     */
    List items = new ArrayList();
    private ListView listView;
    
    ServerListAdapter adapter;
    
    private View.OnClickListener deleteClickListener = new DeleteClickListener(this);
    protected View.OnClickListener editClickListener = new EditClickListener(this);
    private View.OnClickListener addClickListener = new AddClickListener(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    private ImageButton addServerButton;
    private Button editButton;
    private ImageButton deleteButton;
    
    protected void addServer() {
        
    }
    
    private void initListView() {
        listView = (ListView) findViewById(id.listView1);
        listView.setOnCreateContextMenuListener(this);
        adapter = new ServerListAdapter(this, items, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }
    
    private void initButtons() {
        addServerButton = (ImageButton)findViewById(id.server_navigation_bar).findViewById(id.AddServerBtn);
        addServerButton.setOnClickListener(addClickListener);
        
        editButton = (Button)findViewById(id.server_navigation_bar).findViewById(id.editButton);
        editButton.setOnClickListener(editClickListener);
        deleteButton = (ImageButton) findViewById(id.deleteBtn);
        deleteButton.setOnClickListener(deleteClickListener);
    }

    final void showDeleteDialog() {
        // getSelectedKeys returns a copy, so the list given to the confirm listener is not
        // affected when the selection is cleared later.
        List l = getSelectedKeys();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(string.delete).setMessage(ServerUtils.buildDeleteMessage(l, string.ask_to_delete_string_para, string.ask_to_delete_int_para));
        builder.setPositiveButton(string.ok, new DeleteConfirmListener(this, l)).setNegativeButton(string.cancel, new DeleteCancelListener(this)).create().show();
    }

    private void clearSelection() {
        adapter.getSelection().clear();
    } 
    
    /**
     * Removes the keys from the stored servers, then clears the selection before refreshList, so
     * the bottom bar is hidden and the rows reload without stale checks.
     */
    private void removeItems(List l) {
        ServerUtils.removeServers(items, l);
        clearSelection();
        refreshList();
    }
    
    /**
     * -1 is Activity.RESULT_OK; the key extra is put on the same Intent object that was passed to
     * setResult, before finish delivers the result.
     */
    private void returnResult(String key) {
        Intent intent = getIntent();
        setResult(-1, intent);
        intent.putExtra("PARAMETER_FILEPATH_STRING", key);
        finish();
    }
    
    protected void loadItems() {
        List keys = ServerUtils.loadServerKeys();
        Collections.sort(keys, new ServerComparator(this));
        items.clear();
        items.addAll(keys);
    }  
    
    protected void showManagerView() {
        setContentView(layout.server_manager);
    } 

    protected void updateBottomBar() {
        if (adapter.hasSelection()) {
            findViewById(id.linearLayout_bottom).setVisibility(View.VISIBLE);
        } else {
            findViewById(id.linearLayout_bottom).setVisibility(View.GONE);
        }
    }
    
    /**
     * The bar is updated first from the current selection; after that the items are reloaded from
     * storage and the adapter is redrawn.
     */
    protected void refreshList() {
        updateBottomBar();
        loadItems();
        adapter.notifyDataSetChanged();
    }
    
    protected List getSelectedKeys() {
        return new ArrayList(adapter.getSelection().keySet());
    }
    
    protected void onItemOpen(String key) {
        
    }
    
    @Override
    public void onMapSelected(Map m) {
        removeItems(ServerUtils.toKeyList(m));
    }

    @Override
    public void updateSelection(Map map, boolean action) {
        adapter.applySelection(map, action);
        updateBottomBar();
    }

    protected boolean setEditMode(boolean on) {
        return setEditMode(on, true);
    }
    
    protected boolean setEditMode(boolean on, boolean clearSelection) {
        return setEditMode(on, clearSelection, false);
    }
    
    /**
     * Switches the adapter's edit mode only when it differs from on, and relabels the button only
     * in that case. For example, calling it with on true from normal mode flips the adapter, sets
     * the title to done, enables multiple choice, clears the selection by default and redraws.
     * Calling it again with on true changes no title and redraws only if forceUpdate is set. It
     * always returns true.
     */
    protected boolean setEditMode(boolean on, boolean clearSelection, 
            boolean forceUpdate) {
        
        boolean buttonTitleOutdated = false;
        
        if (adapter.isInEditMode() != on) {
            buttonTitleOutdated = true;
            adapter.setInEditMode(!adapter.isInEditMode());
        }
        
        if (adapter.isInEditMode()) {
            if (buttonTitleOutdated) editButton.setText(getString(string.done));
            listView.setItemsCanFocus(false);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        } else {
            if (buttonTitleOutdated) editButton.setText(getString(string.edit));
        }
        
        if (clearSelection) clearSelection();
        if (buttonTitleOutdated || forceUpdate) {
                adapter.notifyDataSetChanged();
        }
        updateBottomBar();
                
        return true;
    }
    
    @Override
    protected boolean allowBack() {
        return true;
    }
    
    // An editor that finished with "connect" hands its server key back to the caller
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 1000 and 1001 are handled alike. On RESULT_OK, a true connect extra passes the
        // editor's key back to the caller; otherwise the list reloads. Other result codes are
        // ignored.
        switch (requestCode) {
        case 1000:
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("connect", false) == true) {
                    returnResult(data.getStringExtra("key"));
                } else {
                    refreshList();
                }
            }
            break;
        case 1001:
            if (resultCode == Activity.RESULT_OK) {
                if (data.getBooleanExtra("connect", false) == true) {
                    returnResult(data.getStringExtra("key"));
                } else {
                    refreshList();
                }
            }
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Items are loaded before initListView so the adapter starts with the sorted list, and the
        // layout is set before any views are looked up by id.
        loadItems();

        showManagerView();
        initListView();
        initButtons();
        
        onViewsCreated();
    }
    
}
