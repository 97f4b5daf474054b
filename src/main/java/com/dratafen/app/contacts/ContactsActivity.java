/*
 * Lets the user pick contacts from two sources, recent contacts passed in as JSON in the launching
 * intent and the device contacts provider, and returns the choice to MainActivity as a JSON string
 * in the result intent. onCreate reads the mode, limit, recents and preselected values from the
 * intent extra, fills the adapter and starts a cursor loader. Typing in the search box updates
 * searchFilter, filters recents in memory and restarts the loader, which rebuilds its LIKE query.
 * In single mode a tap goes through an email chooser and finishes at once; in multi mode taps
 * toggle ids up to maxSelected and the Done button builds the result array.
 */
package com.dratafen.app.contacts;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.dratafen.app.MainActivity;
import com.dratafen.app.R;
import com.dratafen.app.contacts.model.Contact;
import com.dratafen.app.contacts.model.LabelString;
import com.dratafen.app.contacts.model.RecentContact;
import com.dratafen.app.contacts.views.ContactMultiItemView;
import com.dratafen.app.contacts.views.DeviceContactItemView;
import com.dratafen.app.contacts.views.RecentContactItemView;
import com.dratafen.app.util.ErasableEditTextView;
import com.dratafen.app.util.DratafenLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ContactAdapter.OnContactModifiedListener {
    /**
     * Holds both the recent list and the device cursor, plus the set of selected ids that multi
     * mode reads and edits.
     */
    private ContactAdapter adapter = null;
    /**
     * Replaced as a whole by parseRecentContacts and sanitizeRecentContactsMulti; filtering gives
     * the adapter either this list or a filtered copy, never changing it.
     */
    private ArrayList<RecentContact> recentContacts = new ArrayList<RecentContact>();
    private ListView contactsListView = null;
    private TextView contactsTitle = null;
    /**
     * The default is overwritten in onCreate, which first sets false and then takes the intent
     * value.
     */
    private boolean multiSelect = true;
    private int maxSelected = 10;
    /**
     * Raw search text; blank after trimming means no filtering in either the loader query or the
     * recent list.
     */
    private String searchFilter = "";

    /**
     * Shared by initLoader and every restartLoader, so restarts replace the one device query
     * rather than adding another.
     */
    private static final int CONTACTS_LOADER_ID = 1;
    /**
     * Builds a {first, last, email} result: no emails gives an empty email, one email is used
     * directly, and more than one opens a dialog listing the emails in order so the tapped index
     * maps back to the list. A JSONException from put is swallowed and the activity stays open
     * with no result.
     */
    private void chooseContactEmailOrPhone(Contact contact) {
        try {
            JSONObject rObject = new JSONObject();
            Contact.ContactResult fields = contact.getResult();
            rObject.put("first", fields.firstName);
            rObject.put("last", fields.lastName);
            if( contact.getEmails().size() == 0 ) {
                rObject.put("email", "");
                selectionDone(rObject);
                return;
            }
            if ( contact.getEmails().size() == 1 ) {
                rObject.put("email", contact.getEmails().get(0).getValue());
                selectionDone(rObject);
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.contact_email_chooser_message));
            String[] options = new String[contact.getEmails().size()];
            int i = 0;
            for( LabelString email: contact.getEmails() ) {
                options[i] = email.toString();
                ++i;
            }
            builder.setItems(options, (dialog, which) -> {
                dialog.dismiss();
                try {
                    // Indexes below the email count pick that email; higher indexes are offset
                    // into the phone list.
                    if(which < contact.getEmails().size()) {
                        rObject.put("email", contact.getEmails().get(which).getValue());
                    } else {
                        int phonePos = which - contact.getEmails().size();
                        rObject.put("phone", contact.getPhones().get(phonePos).getValue());
                    }
                    selectionDone(rObject);
                } catch (JSONException ignored) {}
            });
            builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch ( JSONException ignored ) { }
    }

    /**
     * Builds the device query from searchFilter, matching any word as a substring of the display
     * name. Example: "ann lee" gives "( ( DISPLAY_NAME LIKE ? ) OR ( DISPLAY_NAME LIKE ? ) )" with
     * arguments %ann% and %lee%; a blank filter leaves the selection empty with no arguments.
     */
    private Loader<Cursor> contactsLoader() {
        Uri contentUri = ContactsContract.Contacts.CONTENT_URI; // The device contacts table
        String[] PROJECTION = {
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.PHOTO_ID
        };

        String filter = "";
        String[] selectionArgs = {};

        if( searchFilter.trim().length() > 0 ) {
            StringBuilder queryWhere = new StringBuilder();
            String[] filterWords = searchFilter.trim().split("\\s+");
            ArrayList<String> keyWords = new ArrayList<String>();
            for ( String word: filterWords ) {
                if( word.trim().length() == 0 ) continue;
                if( queryWhere.length() > 0 ) {
                    queryWhere.append(" OR ");
                }
                // Each word is bound as a ? argument rather than written into the clause, so its
                // text is never parsed as SQL.
                queryWhere.append(" ( " + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? ");
                queryWhere.append(" ) ");
                keyWords.add("%" + word.trim() + "%");
            }
            // Only sets the selection if at least one word was added, so the clause and its
            // argument count stay in step.
            if( queryWhere.length() > 0 ) {
                filter = "( " + queryWhere + ")";
                selectionArgs = keyWords.toArray(new String[0]);
            }
        }

        // Returns a new CursorLoader
        return new CursorLoader(
                getApplicationContext(),   // Application context
                contentUri,        // Table to query
                PROJECTION,     // Projection to return
                filter,            // Selection clause matching any search word
                selectionArgs,            // Selection arguments
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE ASC"            // Default sort order
        );
    }

    /**
     * Filters recents by the same any-word rule as the device query, but in memory and
     * case-insensitively.
     */
    private void filterAdapterRecentContacts() {
        ArrayList<RecentContact> matchingRecents = new ArrayList<RecentContact>();
        String[] filterWords = searchFilter.trim().toLowerCase().split("\\s+");
        for( RecentContact recentContact: recentContacts) {
            if( matchContact(recentContact, filterWords) ) {
                matchingRecents.add(recentContact);
            }
        }

        // A blank filter splits to a single empty word, which matchContact skips and so returns
        // false for every contact; this branch shows the full list instead of an empty one.
        if( searchFilter.trim().length() > 0 ) {
            adapter.setRecentContacts(matchingRecents);
        } else {
            adapter.setRecentContacts(recentContacts);
        }
    }

    /**
     * True when any filter word is a substring of any name word; filterWords must already be
     * lowercased. Example: "jo" matches "Mary Johnson" through "johnson".
     */
    private boolean matchContact(RecentContact recentContact, String[] filterWords) {
        String[] nameWords = recentContact.getName().trim().toLowerCase().split("\\s+");
        for( String filterWord: filterWords ) {
            if( filterWord.trim().length() == 0 ) continue;
            for( String nameWord: nameWords ) {
                if( nameWord.contains(filterWord) ) return true;
            }

        }
        return false;
    }

    /**
     * Turns the selected ids into Contact objects, first from recents and then from device rows in
     * the adapter, and returns them as {"contacts":[{first,last,email|phone}]}.
     */
    private void multiSelectionDone() {
        ArrayList<Contact> selectedContactObjects = new ArrayList<Contact>();
        ArrayList<String> selectedContacts = adapter.getSelection();
        Iterator<String> selectedIterator = selectedContacts.iterator();
        while( selectedIterator.hasNext() ) {
            String selected = selectedIterator.next();
            for(RecentContact recent: recentContacts)
                if( selected.equals(recent.getId()) ) {
                    selectedContactObjects.add(recent);
                    // Ids found among the recents are removed from the list returned by
                    // getSelection, so the device pass below cannot add the same contact a second
                    // time.
                    selectedIterator.remove();
                    break;
                }
        }
        for( int i = 0; i < adapter.getCount(); ++i ) {
            Object selectedItem = adapter.getItem(i);
            if( !(selectedItem instanceof Contact) ) {
                continue;
            }
            for( String selected: selectedContacts ) {
                if( ((Contact)selectedItem).getId().equals(selected) ) {
                    selectedContactObjects.add((Contact)selectedItem);
                    // Removing inside the for-each is followed at once by break, so the loop never
                    // advances its iterator after the list changes.
                    selectedContacts.remove(selected);
                    break;
                }
            }
        }
        JSONObject rObject = new JSONObject();
        try {
            JSONArray contacts = new JSONArray();
            for (Contact contact : selectedContactObjects) {
                Contact.ContactResult fields = contact.getResult();
                JSONObject recipient = new JSONObject();
                recipient.put("first", fields.firstName);
                recipient.put("last", fields.lastName);
                // Contacts whose emailOrPhone is empty, or matches neither the email nor the phone
                // pattern, are left out of the array.
                if (!fields.emailOrPhone.isEmpty()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(fields.emailOrPhone).matches()) {
                        recipient.put("email", fields.emailOrPhone);
                        contacts.put(recipient);
                    } else if (Patterns.PHONE.matcher(fields.emailOrPhone).matches()) {
                        recipient.put("phone", fields.emailOrPhone);
                        contacts.put(recipient);
                    }
                }
            }
            rObject.put("contacts", contacts);
        } catch (Exception ignored) {}
        Intent data = new Intent(this, MainActivity.class);
        data.putExtra(MainActivity.INTENT_DATA_MULTI_CONTACTS_SELECTED, rObject.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Makes a RecentContact from each value in the object and drops any with a null or empty id; a
     * JSONException stops the loop but keeps the contacts parsed before it.
     */
    private void parseRecentContacts(JSONObject recentContactsJson) {
        recentContacts = new ArrayList<RecentContact>();
        try {
            Iterator<String> keys = recentContactsJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                RecentContact contact = new RecentContact(getApplicationContext(), this.getContentResolver(), recentContactsJson.getJSONObject(key));
                if( contact.getId() != null && !contact.getId().isEmpty() )
                    recentContacts.add(contact);
            }
        } catch ( JSONException ignored) { }
        // Depends on multiSelect having been set from the intent before this runs, which onCreate
        // does.
        if( multiSelect ) {
            sanitizeRecentContactsMulti();
        }
    }

    /**
     * Removes duplicate ids, compared ignoring case, keeping the first of each and storing a copy
     * made with the RecentContact copy constructor; the nested loop costs quadratic time in the
     * list size.
     */
    private void sanitizeRecentContactsMulti() {
        ArrayList<RecentContact> sanitized = new ArrayList<RecentContact>();
        for( RecentContact contact: recentContacts ) {
            if( contact.getId() == null || contact.getId().isEmpty() ) {
                continue;
            }
            boolean alreadyAdded = false;
            for(RecentContact add: sanitized) {
                if( add.getId().equalsIgnoreCase(contact.getId()) ) {
                    alreadyAdded = true;
                    break;
                }
            }
            if( !alreadyAdded ) {
                sanitized.add(new RecentContact(contact));
            }
        }

        recentContacts = sanitized;
    }

    /**
     * Single-select exit: the JSON goes under INTENT_DATA_CONTACT_SELECTED, unlike the multi key
     * used by multiSelectionDone.
     */
    private void selectionDone(JSONObject rObject) {
        Intent data = new Intent(this, MainActivity.class);
        data.putExtra(MainActivity.INTENT_DATA_CONTACT_SELECTED, rObject.toString());
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateActivityTitle() {
        if( multiSelect ) {
            // Fills the multi title format with the current selection count and the limit, for
            // example 3 and 10.
            contactsTitle.setText(String.format(getString(R.string.title_activity_contacts_multi), adapter.getSelectionCount(), maxSelected));
            return;
        }
        contactsTitle.setText(getString(R.string.title_activity_contacts));
    }

    /**
     * Multi mode toggles the tapped contact's id in the adapter selection; single mode passes the
     * contact to the email chooser. Rows with a null or empty id are ignored in multi mode.
     */
    public void onContactListViewItemClick(View view) {
        if( multiSelect ) {
            // In multi mode every row is expected to be a ContactMultiItemView; any other view
            // would fail this cast.
            ContactMultiItemView multiView = (ContactMultiItemView) view;
            Contact clickedContact = multiView.getContact();
            if( clickedContact.getId() == null || clickedContact.getId().isEmpty() )
                return;
            boolean isSelected = !adapter.inSelection(clickedContact.getId());
            if( isSelected ) {
                // The limit is checked only when adding, so removing always works even above
                // maxSelected.
                int numSelected = adapter.getSelectionCount();
                if( numSelected >= maxSelected ) {
                    new AlertDialog.Builder(ContactsActivity.this)
                    .setTitle(getString(R.string.contact_multi_email_max_selected_title))
                    .setMessage(String.format(getString(R.string.contact_multi_email_max_selected_message), maxSelected))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.contact_multi_email_max_selected_button), (dialog, which) -> {})
                    .show();
                    return;
                }
            }
            if( isSelected ) adapter.addSelection(clickedContact.getId());
            else adapter.removeSelection(clickedContact.getId());
            // Repaints only the rows currently attached to the ListView, updating every row with
            // the same id so a contact shown in more than one row stays consistent.
            for( int i = 0; i < contactsListView.getChildCount(); ++i ) {
                View childView = contactsListView.getChildAt(i);
                if( !(childView instanceof ContactMultiItemView ))
                    continue;
                Contact itemContact = ((ContactMultiItemView) childView).getContact();
                if( clickedContact.getId().equals(itemContact.getId()) ) {
                    ((ContactMultiItemView)contactsListView.getChildAt(i)).setSelected(isSelected);
                }
            }
            updateActivityTitle();
            return;
        }
        Contact selectedContact = null;
        // Views of other types leave selectedContact null and the tap does nothing.
        if( view instanceof RecentContactItemView ) {
            selectedContact = ((RecentContactItemView)view).getContact();
        } else if (view instanceof DeviceContactItemView) {
            selectedContact = ((DeviceContactItemView)view).getContact();
        }
        if( selectedContact != null ) {
            DratafenLog.d("Selected: " + selectedContact.getName());
            chooseContactEmailOrPhone(selectedContact);
        }

    }

    /**
     * Called when a multi row's id changes from oldId to newId. The old id is deselected and its
     * rows unhighlighted; newId is then removed so the click call below sees it as unselected and
     * adds it, still subject to maxSelected. When the ids are equal, the same remove-then-click
     * re-selects that id.
     */
    @Override
    public void onContactModified(ContactMultiItemView view, String newId, String oldId) {
        if( !oldId.equals(newId) ) {
            adapter.removeSelection(oldId);
            for( int i = 0; i < contactsListView.getChildCount(); ++i ) {
                View childView = contactsListView.getChildAt(i);
                if( !(childView instanceof ContactMultiItemView ))
                    continue;
                Contact itemContact = ((ContactMultiItemView) childView).getContact();
                if( oldId.equals(itemContact.getId()) ) {
                    ((ContactMultiItemView)contactsListView.getChildAt(i)).setSelected(false);
                }
            }
        }
        adapter.removeSelection(newId);
        onContactListViewItemClick(view);
    }

    /**
     * The intent is read before the adapter is built because the adapter needs multiSelect and the
     * recents. A missing or malformed extra throws inside the try and leaves the defaults: single
     * mode, limit 10, no recents and no preselection.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        String extraString = getIntent().getStringExtra(MainActivity.INTENT_DATA_CONTACTS);
        JSONObject recentJson = new JSONObject();
        JSONArray selected = new JSONArray();
        maxSelected = 10;
        multiSelect = false;
        try {
            JSONObject recievedObject = new JSONObject(extraString);
            recentJson = recievedObject.optJSONObject("recentContactsJson");
            if( recentJson == null ) {
                recentJson = new JSONObject();
            }
            selected = recievedObject.optJSONArray("selected");
            if( selected == null ) {
                selected = new JSONArray();
            }
            maxSelected = recievedObject.optInt("maxSelected", 10);
            multiSelect = recievedObject.optBoolean("multiSelect", false);
        } catch (Exception ignored) {}
        if( recentJson != null ){
            parseRecentContacts(recentJson);
        }
        // The loader may deliver rows only after the adapter exists; onLoadFinished uses the
        // adapter field assigned just below.
        LoaderManager.getInstance(ContactsActivity.this).initLoader(CONTACTS_LOADER_ID, null, this);
        contactsListView = findViewById(R.id.contactsListView);
        adapter = new ContactAdapter(this, multiSelect);
        adapter.setRecentContacts(recentContacts);

        // Preselected values are trimmed and lowercased; emails are added as they are, phones are
        // first normalized with Contact.formatPhone, and anything else is dropped.
        if( selected != null ) {
            for (int i = 0; i < selected.length(); ++i) {
                String selectedString = selected.optString(i).trim().toLowerCase();
                if (!selectedString.isEmpty()) {
                    if (Patterns.EMAIL_ADDRESS.matcher(selectedString).matches()) {
                        adapter.addSelection(selectedString);
                    } else if (Patterns.PHONE.matcher(selectedString).matches()) {
                        String formatted = Contact.formatPhone(selectedString, getApplicationContext());
                        adapter.addSelection(formatted);
                    }
                }
            }
        }
        adapter.setOnContactModifiedListener(ContactsActivity.this);
        contactsListView.setAdapter(adapter);
        contactsListView.setOnItemClickListener(ContactsActivity.this);
        prepareActions();
        prepareSearchComponents();
        // Must be found before updateActivityTitle, which writes to it.
        contactsTitle = findViewById(R.id.activityTitle);
        updateActivityTitle();
    }

    /**
     * Back finishes without calling setResult, so the caller receives Android's default canceled
     * result; Done only applies in multi mode and is hidden otherwise.
     */
    public void prepareActions() {
        Button backButton = findViewById(R.id.contactsBack);
        backButton.setOnClickListener((view)-> finish());
        View doneButton = findViewById(R.id.contactsDone);
        doneButton.setOnClickListener( (view) -> multiSelectionDone());
        if( !multiSelect ) {
            doneButton.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the search button, the search box's back action and its text watcher to searchFilter.
     */
    public void prepareSearchComponents() {
        ErasableEditTextView contactSearchText = findViewById(R.id.contacts_search);
        Button contactsSearchButton = findViewById(R.id.contactsSearch);
        contactsSearchButton.setOnClickListener( v -> {
            contactSearchText.setVisibility(View.VISIBLE);
            contactSearchText.edit();
        });
        // Kept in a local so the anonymous TextWatcher below can pass the activity, since this
        // there refers to the watcher.
        ContactsActivity contactsActivity = this;
        contactSearchText.setOnBackListener(v -> {
            contactSearchText.setVisibility(View.GONE);
            searchFilter = "";
            filterAdapterRecentContacts();
            // Clearing the filter and restarting the loader brings back the unfiltered recents and
            // the full device list.
            LoaderManager.getInstance(contactsActivity).restartLoader(CONTACTS_LOADER_ID, null, contactsActivity);

        });
        contactSearchText.setTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchFilter = s.toString();
                filterAdapterRecentContacts();
                // Each keystroke discards the running query; onCreateLoader then rebuilds it from
                // the new searchFilter.
                LoaderManager.getInstance(contactsActivity).restartLoader(CONTACTS_LOADER_ID, null, contactsActivity);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The adapter gets the mode with the cursor so it can create rows of the matching view
        // type.
        adapter.setContacts(data, multiSelect);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Reads searchFilter at call time, so every restart reflects the latest text.
        return contactsLoader();
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int pos, long id) {
        // List taps and direct row taps share one handler.
        onContactListViewItemClick(v);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
