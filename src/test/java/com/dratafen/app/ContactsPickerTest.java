/*
 * Checks the contact picker from both ends. MainActivity, reached through Apps and the page's
 * bridge, asks for the contacts permission, opens ContactsActivity and passes its result back to
 * the page as a script. ContactsActivity is also built directly with a JSON message in
 * INTENT_DATA_CONTACTS, reading contacts from the DeviceContacts provider installed before each
 * test. The helpers wait for the list to load, lay it out, find rows by trimmed contact name,
 * click them and parse the JSON the picker sets on its result intent.
 */
package com.dratafen.app;

import static com.dratafen.app.Apps.post;
import static com.dratafen.app.WebShellTest.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dratafen.app.contacts.ContactsActivity;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.Contact;
import com.dratafen.app.contacts.model.DeviceContact;
import com.dratafen.app.contacts.model.LabelString;
import com.dratafen.app.contacts.model.RecentContact;
import com.dratafen.app.contacts.views.ContactItemView;
import com.dratafen.app.contacts.views.DeviceContactItemView;
import com.dratafen.app.contacts.views.RecentContactItemView;
import com.dratafen.app.contacts.views.RecentContactMultiItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsPickerTest {
    /**
     * Multi-select message with a limit of 3. Recents a and b share a first name and an email
     * differing only in case, and the expected rows show just one of them, so they are merged; c
     * has only a phone. The preselected email is mixed case, yet it checks the device contact
     * stored in lower case, giving 1 of 3 selected.
     */
    private static final String MULTI = "{\"appMessageId\":\"phone-contacts\",\"multiSelect\":true,\"maxSelected\":3,"
            + "\"recentContactsJson\":{\"a\":{\"first\":\"Rita\",\"last\":\"Recent\",\"email\":\"rita@x.com\"},"
            + "\"b\":{\"first\":\"Rita\",\"email\":\"RITA@x.com\"},\"c\":{\"first\":\"Pat\",\"phonePrefix\":\"1\",\"phoneNumber\":\"2125550199\"}},"
            + "\"selected\":[\"Bob@X.com\"]}";

    @Before
    public void contacts() {
        // Registers the provider before every test, since each test gets a new application; the
        // picker's ContactsContract queries then read its database.
        DeviceContacts.install();
    }

    static ContactsActivity picker(String message) throws Exception {
        Intent intent = new Intent(Apps.app(), ContactsActivity.class).putExtra(MainActivity.INTENT_DATA_CONTACTS, message);
        ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.contactsListView);
        // The list fills in the background; more than 3 items means the device contacts have
        // arrived, not only the section headers.
        Apps.idleUntil(() -> list.getAdapter().getCount() > 3);
        // Without a measure and layout the ListView has no children, and row() finds nothing.
        layout(list);
        return activity;
    }

    static void layout(ListView list) {
        // An exact 480 by 4000 pixels is tall enough to give every row in these tests a child
        // view.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    static List<String> rows(ContactsActivity activity) {
        ListView list = activity.findViewById(R.id.contactsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Null items are section headers and show as "-"; names are trimmed, as row() and
            // tap() compare them.
            rows.add(item == null ? "-" : ((Contact) item).getName().trim());
        }
        return rows;
    }

    static View row(ContactsActivity activity, String name) {
        ListView list = activity.findViewById(R.id.contactsListView);
        layout(list);
        // Child i is paired with adapter item i, which holds only while the list is laid out from
        // position 0 with no scrolling, as layout() leaves it.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item != null && ((Contact) item).getName().trim().equals(name)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    static void tap(ContactsActivity activity, String name) {
        ListView list = activity.findViewById(R.id.contactsListView);
        View row = row(activity, name);
        // Clicks through the list so its item click listener runs, with the row's child index as
        // position and id 0.
        list.performItemClick(row, list.indexOfChild(row), 0);
    }

    static JSONObject result(ContactsActivity activity, String extra) throws Exception {
        // Fails unless the picker set RESULT_OK; the named extra must hold a JSON string, or the
        // parse throws.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return new JSONObject(shadowOf(activity).getResultIntent().getStringExtra(extra));
    }

    @Test
    public void phoneContactsAsksForThePermissionThenOpensThePicker() throws Exception {
        MainActivity main = Apps.startMain();
        post(main, "{\"appMessageId\":\"phone-contacts\"}");
        // Without the grant, the message first makes the activity request READ_CONTACTS.
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        nextStarted();

        // -1 is PackageManager.PERMISSION_DENIED: the activity shows a dialog and starts no
        // picker.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{-1});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted());

        // The shadow application is granted the permission first, so any permission check agrees
        // with the result 0, PERMISSION_GRANTED.
        shadowOf(Apps.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        Intent open = nextStarted();
        assertEquals(ContactsActivity.class.getName(), open.getComponent().getClassName());
        // The page's message reaches the picker unchanged.
        assertEquals("{\"appMessageId\":\"phone-contacts\"}", open.getStringExtra(MainActivity.INTENT_DATA_CONTACTS));
    }

    @Test
    public void singleSelectReturnsTheContactWithItsOnlyChosenOrEmptyEmail() throws Exception {
        ContactsActivity activity = picker("{}");
        // A contact with a single email returns at once, with no chooser.
        tap(activity, "Bob Stone");
        assertEquals("{\"first\":\"Bob\",\"last\":\"Stone\",\"email\":\"bob@x.com\"}",
                result(activity, MainActivity.INTENT_DATA_CONTACT_SELECTED).toString());

        activity = picker("{}");
        tap(activity, "Ana Lee");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The contact with two emails gets a chooser. Its first entry is the work address (stored
        // mixed case with type 2, Email.TYPE_WORK), shown in lower case after its label, as
        // LabelString.toString() builds it.
        assertEquals("Work: ana@work.com", chooser.getListView().getAdapter().getItem(0).toString());
        // Position 1 is the home address; the result's first name joins the given and middle names
        // from the StructuredName row.
        chooser.getListView().performItemClick(null, 1, 1);
        assertEquals("{\"first\":\"Ana Maria\",\"last\":\"Lee\",\"email\":\"ana@home.com\"}",
                result(activity, MainActivity.INTENT_DATA_CONTACT_SELECTED).toString());

        activity = picker("{}");
        tap(activity, "carl Ray");
        // A contact with only a phone still returns, with email as an empty string.
        assertEquals("", result(activity, MainActivity.INTENT_DATA_CONTACT_SELECTED).getString("email"));
    }

    @Test
    public void selectedContactReachesThePageOnTheOwnHost() throws Exception {
        MainActivity main = Apps.startMain();
        shadowOf(Apps.app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        post(main, "{\"appMessageId\":\"phone-contacts\"}");
        Intent open = nextStarted();
        // The result is delivered while a page of the app's own host is loaded; the script then
        // triggers the page's message event with appMessageId selected-contact.
        main.webView.loadUrl("https://www.dratafen.com/h/invite");
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra(MainActivity.INTENT_DATA_CONTACT_SELECTED,
                "{\"first\":\"Bob\",\"last\":\"Stone\",\"email\":\"bob@x.com\"}"));
        assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().startsWith(
                "$('body').trigger('dratafenAppPostMessage2Web', [JSON.stringify({\"appMessageId\":\"selected-contact\",\"first\":\"Bob\""));

        post(main, MULTI);
        open = nextStarted();
        // A cancelled result adds no script: the last one is still the earlier selected-contact.
        shadowOf(main).receiveResult(open, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().contains("selected-contact"));
        // A multi-select result goes out under selected-multi-contact, with the contacts array as
        // the picker returned it.
        shadowOf(main).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra(MainActivity.INTENT_DATA_MULTI_CONTACTS_SELECTED,
                "{\"contacts\":[{\"first\":\"Bob\",\"last\":\"Stone\",\"email\":\"bob@x.com\"}]}"));
        assertTrue(shadowOf(main.webView).getLastEvaluatedJavascript().contains(
                "{\"appMessageId\":\"selected-multi-contact\",\"contacts\":[{\"first\":\"Bob\",\"last\":\"Stone\",\"email\":\"bob@x.com\"}]}"));
    }

    @Test
    public void multiSelectListsRecentsThenSectionsAndKeepsTheSelectionWithinTheLimit() throws Exception {
        ContactsActivity activity = picker(MULTI);
        // Rows are a header, the recents (a and b merged), another header, then the device
        // contacts by name ignoring case, the digit-led name first.
        assertEquals(Arrays.asList("-", "Rita Recent", "Pat", "-", "123 Service", "Ana Lee", "Bob Stone", "carl Ray"), rows(activity));
        ListView list = activity.findViewById(R.id.contactsListView);
        com.dratafen.app.contacts.ContactAdapter adapter = (com.dratafen.app.contacts.ContactAdapter) list.getAdapter();
        // Sections are Recent, # for the digit-led name, then initials. Section 1 starts at
        // position 3, the second header, so a header belongs to the section after it, as
        // getSectionForPosition(3) = 1 confirms; position 6 falls in B, section 3.
        assertArrayEquals(new Object[]{"Recent", "#", "A", "B", "C"}, adapter.getSections());
        assertEquals(0, adapter.getPositionForSection(0));
        assertEquals(3, adapter.getPositionForSection(1));
        assertEquals(5, adapter.getPositionForSection(2));
        assertEquals(7, adapter.getPositionForSection(4));
        assertEquals(0, adapter.getSectionForPosition(2));
        assertEquals(1, adapter.getSectionForPosition(3));
        assertEquals(3, adapter.getSectionForPosition(6));

        TextView title = activity.findViewById(R.id.activityTitle);
        // The preselected email counts as one of the 3.
        assertEquals("1 of 3 selected", title.getText().toString());
        assertTrue(((CheckBox) row(activity, "Bob Stone").findViewById(R.id.contactCheck)).isChecked());

        tap(activity, "Rita Recent");
        tap(activity, "Pat");
        // Two recents bring the count to the limit.
        assertEquals("3 of 3 selected", title.getText().toString());
        tap(activity, "Ana Lee");
        // A fourth pick is refused: the count stays and a dialog opens.
        assertEquals("3 of 3 selected", title.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping a selected row deselects it, leaving room for one more.
        tap(activity, "Pat");
        // Clicking the subtitle opens a chooser of all of that contact's emails and phones, 2 + 1
        // = 3 entries; this is the framework AlertDialog, not appcompat's.
        row(activity, "Ana Lee").findViewById(R.id.contactItemSubtileText).performClick();
        android.app.AlertDialog chooser = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        // Position 2 is the phone. Choosing it also selects the contact and shows the formatted
        // number labelled Mobile (type 2 is Phone.TYPE_MOBILE).
        chooser.getListView().performItemClick(null, 2, 2);
        assertTrue(((CheckBox) row(activity, "Ana Lee").findViewById(R.id.contactCheck)).isChecked());
        assertEquals("Mobile: (212) 555-0100", ((TextView) row(activity, "Ana Lee").findViewById(R.id.contactItemSubtileText)).getText().toString());

        activity.findViewById(R.id.contactsDone).performClick();
        // The result follows row order (recent, then A, then B), not the order of selection, and a
        // contact chosen by phone carries phone instead of email.
        assertEquals("{\"contacts\":[{\"first\":\"Rita\",\"last\":\"Recent\",\"email\":\"rita@x.com\"},"
                + "{\"first\":\"Ana Maria\",\"last\":\"Lee\",\"phone\":\"(212) 555-0100\"},{\"first\":\"Bob\",\"last\":\"Stone\",\"email\":\"bob@x.com\"}]}",
                result(activity, MainActivity.INTENT_DATA_MULTI_CONTACTS_SELECTED).toString());
    }

    @Test
    public void searchFiltersByAnyWordAndBackClearsIt() throws Exception {
        ContactsActivity activity = picker(MULTI);
        // The search button shows the search view.
        activity.findViewById(R.id.contactsSearch).performClick();
        View search = activity.findViewById(R.id.contacts_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        ListView list = activity.findViewById(R.id.contactsListView);

        ((EditText) search.findViewById(R.id.erasable_edit_text_text)).setText("LEE pa");
        Apps.idleUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals(Arrays.asList("-", "Pat", "-", "Ana Lee"), rows(activity));
        // Each word becomes its own %word% LIKE argument to the device query, with its case kept.
        // A row matches on any word, so the recent matches pa and the device contact matches LEE.
        // Recents are filtered too, and the 4 items include both headers.
        assertArrayEquals(new String[]{"%LEE%", "%pa%"}, DeviceContacts.lastSelectionArgs);

        search.findViewById(R.id.erasable_edit_text_back_button).performClick();
        // Back hides the search view and brings back all 8 items.
        Apps.idleUntil(() -> list.getAdapter().getCount() == 8);
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void contactPhotoIsLoadedIntoItsRow() throws Exception {
        ContactsActivity activity = picker("{}");
        View row = row(activity, "Ana Lee");
        ImageView photo = row.findViewById(R.id.contactPhoto);
        // The photo loads in the background, so the test waits until the row shows a bitmap before
        // checking it.
        Apps.idleUntil(() -> showsPhoto(row));
        assertEquals(1, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
    }

    static boolean showsPhoto(View row) {
        ImageView photo = row.findViewById(R.id.contactPhoto);
        return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null;
    }

    @Test
    public void reboundRowsShowTheNewContactsPhotoOrThePlaceholder() throws Exception {
        ContactsActivity activity = picker("{}");
        ImageLoader loader = new ImageLoader(activity.getContentResolver());
        DeviceContact ana = (DeviceContact) ((ContactItemView) row(activity, "Ana Lee")).getContact();
        DeviceContact bob = (DeviceContact) ((ContactItemView) row(activity, "Bob Stone")).getContact();
        RecentContact recentAna = new RecentContact(activity, activity.getContentResolver(), new JSONObject(java.util.Map.of(
                "first", "Ana", "last", "Lee", "phonePrefix", "1", "phoneNumber", "2125550100")));
        RecentContact recentPat = new RecentContact(activity, activity.getContentResolver(), new JSONObject(java.util.Map.of(
                "first", "Pat", "last", "Doe", "phonePrefix", "1", "phoneNumber", "2125550199")));
        List<Runnable> waiting = new ArrayList<>();
        // AsyncTasks are queued on the list instead of running, so the photo loads started by the
        // bindings below all wait until the list is run.
        ShadowPausedAsyncTask.overrideExecutor(waiting::add);

        DeviceContactItemView device = (DeviceContactItemView) View.inflate(activity, R.layout.contact_item, null);
        device.setContact(ana, loader);
        // Binding the same contact twice must still end with its photo shown.
        device.setContact(ana, loader);
        RecentContactItemView recent = (RecentContactItemView) View.inflate(activity, R.layout.recent_contact_item, null);
        // This recent contact carries the device contact's number, and its rows are expected to
        // show that contact's photo.
        recent.setContact(recentAna, loader);
        RecentContactMultiItemView recentMulti = (RecentContactMultiItemView) View.inflate(activity, R.layout.recent_contact_multi_item, null);
        recentMulti.setContact(recentAna, loader);
        // Runs the queued loads; idleUntil then gives their results time to reach the views.
        waiting.forEach(Runnable::run);
        Apps.idleUntil(() -> showsPhoto(device) && showsPhoto(recent) && showsPhoto(recentMulti));
        assertTrue(showsPhoto(device) && showsPhoto(recent) && showsPhoto(recentMulti));

        device.setContact(bob, loader);
        recent.setContact(recentPat, loader);
        recentMulti.setContact(recentPat, loader);
        // Rebinding to contacts without a photo drops the old bitmap at once, before any load
        // runs.
        assertFalse(showsPhoto(device) || showsPhoto(recent) || showsPhoto(recentMulti));
    }

    @Test
    public void backClosesThePickerWithNoResult() throws Exception {
        ContactsActivity activity = picker(MULTI);
        activity.findViewById(R.id.contactsBack).performClick();
        // Back finishes without setting a result, which reads as RESULT_CANCELED.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void recentContactsAndPhonesAreCleanedUp() {
        RecentContact recent = new RecentContact(Apps.app(), Apps.app().getContentResolver(), new JSONObject(java.util.Map.of(
                "first", " Ana ", "last", "Lee", "email", "not-an-email", "phonePrefix", "44", "phoneNumber", "7700 900123")));
        // The first and last names are trimmed and joined with one space.
        assertEquals("Ana Lee", recent.getName());
        // An email that is not an address is dropped.
        assertEquals(0, recent.getEmails().size());
        // The id is +, the prefix, a space, then the number as given.
        assertEquals("+44 7700 900123", recent.getId());
        // A 10-digit number is formatted as area code in parentheses, then exchange and line.
        assertEquals("(212) 555-0100", Contact.formatPhone("2125550100", Apps.app()));
        assertEquals("work: a@b.c", new LabelString("work", "a@b.c").toString());
        assertEquals("a@b.c", new LabelString("", "a@b.c").toString());
    }
}
