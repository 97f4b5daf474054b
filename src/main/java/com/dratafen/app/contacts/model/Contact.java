/*
 * Base for a pickable contact that keeps one selected value, an email or a phone number, alongside
 * names supplied by subclasses. getId picks a default selection on demand, and getResult packs the
 * names with that selection. formatPhone is a shared helper that formats numbers for the SIM's
 * country.
 */
package com.dratafen.app.contacts.model;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

public abstract class Contact {
    private String selected = "";

    public static class ContactResult {
        public String firstName;
        public String lastName;
        public String emailOrPhone;
    }

    /**
     * The region is the SIM country ISO in upper case, falling back to US when there is no
     * telephony service or no code. US numbers are formatted directly, while other regions are
     * first converted to E.164, and the method returns null when that conversion fails.
     */
    public static String formatPhone(String phone, Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        String countryCode = "US";

        if (tm != null) {
            countryCode = tm.getSimCountryIso();

            if (countryCode == null || countryCode.isEmpty())
                countryCode = "US";

            countryCode = countryCode.toUpperCase();
        }

        String formattedPhone;

        if (countryCode.equals("US"))
            formattedPhone = PhoneNumberUtils.formatNumber(phone, countryCode);
        else {
            formattedPhone = PhoneNumberUtils.formatNumberToE164(phone, countryCode);

            if (formattedPhone != null)
                formattedPhone = PhoneNumberUtils.formatNumber(formattedPhone, countryCode);
        }

        return formattedPhone;
    }

    /**
     * Clears the selection, then takes the first email or, when there is none, the first phone;
     * with neither the selection stays empty, so getId repeats this on every call.
     */
    private void selectDefault() {
        setSelected("");

        ArrayList<LabelString> emails = getEmails();

        if (emails.size() > 0)
            setSelected(emails.get(0).getValue());
        else {
            ArrayList<LabelString> phones = getPhones();

            if (phones.size() > 0)
                setSelected(phones.get(0).getValue());
        }
    }

    public String getId() {
        // If no entry has been selected, set the default to be email or phone, in that order.
        if (selected.isEmpty())
            selectDefault();

        ContactResult cr = getResult();

        return cr.emailOrPhone;
    }

    public ContactResult getResult() {
        ContactResult cr = new ContactResult();

        cr.firstName = getFirstName();
        cr.lastName = getLastName();
        cr.emailOrPhone = selected;

        return cr;
    }

    public abstract String getSubtitle();

    public abstract String getName();

    protected abstract String getFirstName();

    protected abstract String getLastName();

    public abstract ArrayList<LabelString> getEmails();

    public abstract ArrayList<LabelString> getPhones();

    public abstract Integer getPhotoId();

    public void setSelected(String s) {
        selected = s;
    }
}
