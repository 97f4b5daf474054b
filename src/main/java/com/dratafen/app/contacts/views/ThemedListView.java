/*
 * A ListView built through a ContextThemeWrapper with ContactsListViewTheme, so its styling comes
 * from that theme.
 */
package com.dratafen.app.contacts.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.widget.ListView;

import com.dratafen.app.R;

public class ThemedListView extends ListView
{
    public ThemedListView(Context context, AttributeSet attrs)
    {
        super(new ContextThemeWrapper(context, R.style.ContactsListViewTheme), attrs);
    }
}
