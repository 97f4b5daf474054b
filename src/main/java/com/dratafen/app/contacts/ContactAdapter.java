/*
 * Feeds a list view with contacts in up to two sections, each led by a header row: recent contacts
 * held in a list, then device contacts read from a cursor. setContacts walks the cursor once,
 * wrapping each row in a DeviceContact keyed by its row index, and builds the alphabet for a
 * fast-scroll indexer. It can also start a low-priority background task that calls each contact's
 * email and phone getters. getCount, getItem, getItemViewType and the section methods share one
 * layout: the recent block takes size plus one rows when non-empty, then comes the contacts
 * header, then one row per cursor row. In multi-select mode, rows show whether their id is in a
 * selection list the adapter keeps.
 */
package com.dratafen.app.contacts;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Process;
import android.provider.ContactsContract;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dratafen.app.R;
import com.dratafen.app.contacts.imageloader.ImageLoader;
import com.dratafen.app.contacts.model.DeviceContact;
import com.dratafen.app.contacts.model.RecentContact;
import com.dratafen.app.contacts.views.ContactMultiItemView;
import com.dratafen.app.contacts.views.DeviceContactItemView;
import com.dratafen.app.contacts.views.DeviceContactMultiItemView;
import com.dratafen.app.contacts.views.RecentContactItemView;
import com.dratafen.app.contacts.views.RecentContactMultiItemView;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * The four type values 0 to 3 must stay distinct and below TYPE_COUNT, because list views
     * require every view type to lie between 0 and getViewTypeCount() minus one.
     */
    private static final int TYPE_COUNT = 4;
    private static final int TYPE_RECENT_CONTACT = 1;
    private static final int TYPE_CONTACT = 2;
    private static final int TYPE_SECTION_HEADER_RECENT_CONTACT = 0;
    private static final int TYPE_SECTION_HEADER_CONTACT = 3;
    private final boolean multiSelect;
    private final ImageLoader imageLoader;
    private final ContactsActivity context;
    /**
     * Ids of selected contacts. addSelection keeps out duplicates and null or empty ids, and
     * getSelection hands out this same list.
     */
    private final ArrayList<String> selection = new ArrayList<>();
    private ArrayList<RecentContact> recentContacts = null;
    private Cursor contactsCursor = null;
    private NumbersGroupedAlphabetIndexer alphabetIndexer = null;
    /**
     * Keys are 0-based cursor row indexes, so in the contacts section list position p maps to key
     * p minus the recent block minus one. Every setContacts call replaces the map with a new one.
     */
    private ArrayMap<Integer, DeviceContact> deviceContactsByPosition = new ArrayMap<>();
    /**
     * The prefetch task started by the latest setContacts call, if any. It is cancelled and
     * dropped when contacts are replaced.
     */
    PrefetchDeviceContactsData async = null;

    /**
     * The listener is handed to row views as they are bound, so rows already bound keep the
     * listener they had.
     */
    public void setOnContactModifiedListener(final OnContactModifiedListener listener) {
        this.onContactModifiedListener = listener;
    }


    private ContactAdapter.OnContactModifiedListener onContactModifiedListener;


    /**
     * The activity serves both as the source of the content resolver and strings and as the target
     * that multi-select rows report clicks to.
     */
    public ContactAdapter(final ContactsActivity context, final boolean multiSelect) {

        this.context = context;
        this.multiSelect = multiSelect;
        this.imageLoader = new ImageLoader(context.getContentResolver());

    }

    /**
     * Returns without binding when the position holds no DeviceContact or the view is another
     * class, leaving the inflated row empty.
     */
    private void loadContactItemView(final View convertView, final int position) {

        Object obj = this.getItem(position);
        if (!(obj instanceof DeviceContact) || !(convertView instanceof DeviceContactItemView)) {
            return;
        }

        ((DeviceContactItemView) convertView).setContact((DeviceContact) obj, this.imageLoader);
    }

    private void loadContactMultiItemView(final View convertView, final int position) {

        Object obj = this.getItem(position);
        if (!(obj instanceof DeviceContact) || !(convertView instanceof DeviceContactMultiItemView)) {
            return;
        }

        final DeviceContactMultiItemView deviceContactMultiItemView =
                (DeviceContactMultiItemView) convertView;
        final DeviceContact contact = (DeviceContact) obj;

        // The click is reported for the whole row, not the clicked child view
        deviceContactMultiItemView.setContact(contact, this.imageLoader, clickedView -> this.context.onContactListViewItemClick(convertView), this.onContactModifiedListener);
        // Selected state is set on every bind because a reused view may still show the state of
        // the contact it held before.
        convertView.setSelected(this.inSelection(contact.getId()));
    }

    private void loadRecentContactItemView(final View convertView, final int position) {

        Object obj = this.getItem(position);
        if (!(obj instanceof RecentContact) || !(convertView instanceof RecentContactItemView)) {
            return;
        }

        ((RecentContactItemView) convertView).setContact((RecentContact) obj, this.imageLoader);
    }

    /**
     * Binds like loadContactMultiItemView, except the recent row view gets no click or
     * contact-modified callbacks.
     */
    private void loadRecentContactMultiItemView(final View convertView, final int position) {

        Object obj = this.getItem(position);
        if (!(obj instanceof RecentContact) || !(convertView instanceof RecentContactMultiItemView)) {
            return;
        }

        final RecentContactMultiItemView recentContactMultiItemView =
                (RecentContactMultiItemView) convertView;
        final RecentContact contact = (RecentContact) obj;

        recentContactMultiItemView.setContact(contact, this.imageLoader);
        convertView.setSelected(this.inSelection(contact.getId()));
    }

    /**
     * Ignores null or empty ids and ids already present. The linear scan keeps the list free of
     * duplicates.
     */
    public void addSelection(final String id) {

        if (id == null || id.isEmpty()) {
            return;
        }

        for (String selection : this.selection) {
            if (selection.equals(id)) {
                return;
            }
        }

        this.selection.add(id);
    }

    @Override
    public int getCount() {

        // Each non-empty section adds one header row. For example, 3 recents and 10 cursor rows
        // give 4 + 11 = 15, while a null or empty section adds nothing.
        int count = 0;

        // RecentContact separator
        if (this.recentContacts != null && this.recentContacts.size() > 0) {
            count += this.recentContacts.size() + 1;
        }

        // Contact separator
        if (this.contactsCursor != null && this.contactsCursor.getCount() > 0) {
            count += this.contactsCursor.getCount() + 1;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {

        if (position < 0) {
            return null;
        }

        // Example with 3 recents: recentContactCount is 4, so position 0 is the Recents header
        // (null) and positions 1 to 3 return recents 0 to 2. Position 4 shifts to 0, the Contacts
        // header, and position 6 shifts to 2 and returns map key 1.
        final int recentContactCount = (this.recentContacts != null && this.recentContacts.size() > 0) ?
                this.recentContacts.size() + 1 :
                0;

        if (position < recentContactCount) {
            return position == 0 ?
                    null :
                    this.recentContacts.get(position - 1);
        }

        position -= recentContactCount;

        // This check runs even when no cursor is set, so with no recents, position 0 is always
        // read as the contacts header.
        if (position == 0) {
            return null;
        }

        return this.deviceContactsByPosition.get(position - 1);
    }

    @Override
    public long getItemId(final int position) {

        return position;
    }

    @Override
    public int getItemViewType(final int position) {

        // RecentContact
        final int recentContactCount = (this.recentContacts != null && this.recentContacts.size() > 0) ?
                this.recentContacts.size() + 1 :
                0;

        // Mirrors getItem's layout, so every position for which getItem returns null maps to a
        // header type.
        if (position < recentContactCount) {
            return position == 0 ?
                    TYPE_SECTION_HEADER_RECENT_CONTACT :
                    TYPE_RECENT_CONTACT;
        }

        // Contact
        if (position - recentContactCount == 0) {
            return TYPE_SECTION_HEADER_CONTACT;
        }

        return TYPE_CONTACT;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {

        // Until both setContacts and setRecentContacts have run, every jump goes to the top. With
        // recents present, section 0 is the Recents section, which starts at position 0.
        if (this.contactsCursor == null ||
                this.recentContacts == null ||
                this.alphabetIndexer == null ||
                (this.recentContacts.size() > 0 && sectionIndex == 0)) {
            return 0;
        }

        // Shifts the index into the indexer's own numbering, which has no Recents entry.
        if (this.recentContacts.size() > 0) {
            sectionIndex -= 1;
        }

        // The indexer returns a cursor row. The recents count and one for the Recents header turn
        // it into a list position, and one more skips the Contacts header, except for the first
        // letter, whose jump lands on the header itself. Example with 3 recents: sectionIndex 2
        // becomes indexer section 1, and if that returns row 5, the result is 1+5+3+1 = 10, the
        // position getItem maps to key 5.
        return (sectionIndex == 0 ? 0 : 1) +
                this.alphabetIndexer.getPositionForSection(sectionIndex) +
                this.recentContacts.size() +
                (this.recentContacts.size() > 0 ? 1 : 0);
    }

    @Override
    public int getSectionForPosition(int position) {

        if (this.contactsCursor == null ||
                this.recentContacts == null ||
                this.alphabetIndexer == null) {
            return 0;
        }

        // Unlike getCount, this count is never null-guarded, because the check above has already
        // returned.
        final int recentContactCount = this.recentContacts.size() +
                (this.recentContacts.size() > 0 ? 1 : 0);

        if (position < recentContactCount) {
            return 0;
        }

        // The contacts header belongs to the first letter section, which is 1 when a Recents
        // section exists and 0 otherwise.
        if (position == recentContactCount) {
            return this.recentContacts.size() > 0 ? 1 : 0;
        }

        // Example with 3 recents: position 10 loses 4 + 1 and becomes cursor row 5. The indexer's
        // section for row 5 is then raised by one for the Recents entry.
        position -= recentContactCount + 1;

        return this.alphabetIndexer.getSectionForPosition(position) + (this.recentContacts.size() > 0 ? 1 : 0);
    }

    @Override
    public Object[] getSections() {

        if (this.alphabetIndexer == null) {
            return new String[0];
        }

        Object[] sections = this.alphabetIndexer.getSections();

        // The Recents label is put first under the same condition the two position methods use to
        // count a Recents section, keeping all three indices aligned.
        if (this.recentContacts != null && this.recentContacts.size() > 0) {
            String[] rcSections = new String[sections.length + 1];
            rcSections[0] = this.context.getString(R.string.contact_section_recents);
            System.arraycopy(sections, 0, rcSections, 1, sections.length);

            return rcSections;
        }

        return sections;
    }

    @Override
    public int getViewTypeCount() {

        return TYPE_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Every row gets a freshly inflated view, except multi-select device contacts, which reuse
        // convertView when it already has the right class.
        switch (getItemViewType(position)) {
            case TYPE_RECENT_CONTACT:
                if (this.multiSelect) { // Multi select
                    convertView = View.inflate(this.context.getApplicationContext(), R.layout.recent_contact_multi_item, null);
                    this.loadRecentContactMultiItemView(convertView, position);
                } else { // Single select
                    convertView = View.inflate(this.context.getApplicationContext(), R.layout.recent_contact_item, null);
                    this.loadRecentContactItemView(convertView, position);
                }
                break;

            case TYPE_CONTACT:
                if (this.multiSelect) { // Multi select
                    // Reuse is safe here because loadContactMultiItemView rewrites both the
                    // contact data and the selected state.
                    if (!(convertView instanceof DeviceContactMultiItemView)) {
                        convertView = View.inflate(this.context.getApplicationContext(), R.layout.contact_multi_item, null);
                    }
                    this.loadContactMultiItemView(convertView, position);
                } else { // Single select
                    convertView = View.inflate(this.context.getApplicationContext(), R.layout.contact_item, null);
                    this.loadContactItemView(convertView, position);
                }
                break;

            case TYPE_SECTION_HEADER_RECENT_CONTACT:
                convertView = View.inflate(this.context.getApplicationContext(), R.layout.contact_separator, null);
                final TextView textViewRc = convertView.findViewById(R.id.contactSeparator);
                textViewRc.setText(R.string.contact_section_recents);
                break;

            case TYPE_SECTION_HEADER_CONTACT:
                convertView = View.inflate(this.context.getApplicationContext(), R.layout.contact_separator, null);
                final TextView textView = convertView.findViewById(R.id.contactSeparator);
                textView.setText(R.string.contact_section_contacts);
                break;
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isEnabled(final int position) {

        // Header rows are neither clickable nor selectable.
        switch (getItemViewType(position)) {
            case TYPE_SECTION_HEADER_CONTACT:
            case TYPE_SECTION_HEADER_RECENT_CONTACT:
                return false;
            default:
                return true;
        }
    }

    public boolean inSelection(final String id) {

        if (id == null || id.isEmpty()) {
            return false;
        }

        for (String selection : this.selection) {
            if (selection.equals(id)) {
                return true;
            }
        }

        return false;
    }

    public void removeSelection(final String id) {

        if (id == null || id.isEmpty()) {
            return;
        }

        // Only the first match is removed. The break is required because continuing the for-each
        // over the changed ArrayList would throw ConcurrentModificationException.
        for (String selection : this.selection) {
            if (selection.equals(id)) {
                this.selection.remove(selection);
                break;
            }
        }
    }

    public void setContacts(final Cursor cursor, boolean prefetchData) {

        // Requests cancellation of any earlier prefetch. The fresh map means an earlier task still
        // holds only the old contact set.
        if (async != null) {
            async.cancel(true);
            async = null;
        }
        deviceContactsByPosition = new ArrayMap<>();
        final StringBuilder indexer = new StringBuilder();
        int indexOfContact = 0;
        // The cursor must be non-null and is read from its first row each time. Each row's
        // DeviceContact goes in under the 0-based key that getItem looks up.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            final DeviceContact contact = new DeviceContact(this.context.getApplicationContext(), this.context.getContentResolver(), cursor);
            this.deviceContactsByPosition.put(indexOfContact++, contact);
            final int index = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
            final String name = index >= 0 ? cursor.getString(index) : null;
            // The initial is the uppercased first character. A null or empty name yields a space,
            // which is not alphabetic and so becomes "#", as do digits and symbols. Each initial
            // joins the alphabet once, in order of first appearance, so "Anna", "Ben", "bo", ""
            // give "AB#".
            String name_first = name == null || name.isEmpty() ? " " : name.substring(0, 1).toUpperCase();

            if (!Character.isAlphabetic(name_first.toCharArray()[0])) {
                name_first = "#";
            }

            if (!indexer.toString().contains(name_first)) {
                indexer.append(name_first);
            }
            cursor.moveToNext();
        }
        // The indexer gets the alphabet built above and the display-name column, and the cursor is
        // attached after construction.
        this.alphabetIndexer = new NumbersGroupedAlphabetIndexer(null, cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME), indexer.toString());
        this.alphabetIndexer.setCursor(cursor);
        this.contactsCursor = cursor;
        if (prefetchData) {
            // The task gets the same map this adapter reads from, wrapped so it passes as one
            // AsyncTask argument.
            async = new PrefetchDeviceContactsData();
            async.execute(new DeviceContacts(deviceContactsByPosition));
        }
        this.notifyDataSetChanged();
    }

    public void setRecentContacts(ArrayList<RecentContact> recentContacts) {

        // Replacing null with an empty list makes recentContacts non-null, which the section
        // methods need before they return anything but 0.
        if (recentContacts == null) {
            recentContacts = new ArrayList<>();
        }

        this.recentContacts = recentContacts;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made by callers change the adapter's selection.
     */
    public ArrayList<String> getSelection() {

        return this.selection;
    }

    public int getSelectionCount() {

        return this.selection.size();
    }

    /**
     * Groups every non-letter initial under one entry. When both the word's first character and
     * the alphabet letter are non-alphabetic, they compare as equal; otherwise the uppercased
     * first character is compared with the letter as raw chars. So "42 Street" against "#" gives
     * 0, and "bob" against "A" gives a positive result.
     */
    protected static class NumbersGroupedAlphabetIndexer extends AlphabetIndexer {
        NumbersGroupedAlphabetIndexer(Cursor cursor, int sortedColumnIndex, CharSequence alphabet) {
            super(cursor, sortedColumnIndex, alphabet);
        }

        @Override
        protected int compare(String word, String letter) {
            // An empty name becomes a space, which is non-alphabetic and so falls under "#",
            // matching how setContacts builds the alphabet.
            word = word.isEmpty() ?
                    " " :
                    word.substring(0, 1).toUpperCase();

            if (!Character.isAlphabetic(word.toCharArray()[0]) && !Character.isAlphabetic(letter.toCharArray()[0])) {
                return 0;
            }

            return Character.compare(word.toCharArray()[0], letter.toCharArray()[0]);
        }
    }

    /**
     * Holds the map reference itself, so the background task walks the adapter's map rather than a
     * copy.
     */
    private static class DeviceContacts {
        private final ArrayMap<Integer, DeviceContact> deviceContacts;

        public DeviceContacts(final ArrayMap<Integer, DeviceContact> deviceContactsByPosition) {
            deviceContacts = deviceContactsByPosition;
        }

        public ArrayMap<Integer, DeviceContact> getDeviceContacts() {
            return deviceContacts;
        }
    }

    /**
     * Calls getEmails and getPhones on each contact and discards the results. Priority drops to
     * the lowest during the loop and is then restored, because AsyncTask threads are pooled and
     * reused by other tasks. The task always reports true, and nothing is done with that on
     * completion.
     */
    private static class PrefetchDeviceContactsData extends AsyncTask<DeviceContacts, Void, Boolean> {

        @Override
        protected Boolean doInBackground(DeviceContacts... deviceContactSets) {
            int threadPrio = Process.getThreadPriority(Process.myTid());
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);
            for (DeviceContacts deviceContactSet : deviceContactSets) {
                for (DeviceContact contact : deviceContactSet.getDeviceContacts().values()) {
                    contact.getEmails();
                    contact.getPhones();
                }
            }
            Process.setThreadPriority(threadPrio);
            return true;
        }

        @Override
        protected void onPostExecute(final Boolean prefetchedSuccessfully) {
        }
    }

    /**
     * loadContactMultiItemView passes this listener to each multi-select device contact row view
     * it binds.
     */
    public interface OnContactModifiedListener {
        void onContactModified(ContactMultiItemView contactMultiItemView, String id, String contactVisibleName);
    }
}
