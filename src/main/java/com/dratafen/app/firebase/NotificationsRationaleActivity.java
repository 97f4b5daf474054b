package com.dratafen.app.firebase;

import android.Manifest;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.result.c_2;
import androidx.appcompat.app.d_2;

import com.dratafen.app.R;

/**
 * Shown when the system says a rationale is due. It closes on "No", or once the permission result
 * comes back.
 */
public class NotificationsRationaleActivity extends d_2 {

    private final c_2<String> requestPermissionLauncher;

    /**
     * The launcher is created in the constructor so it is registered before onCreate, as activity
     * result launchers require.
     */
    public NotificationsRationaleActivity() {
        requestPermissionLauncher =
                registerForActivityResult(
                        new f.c_2(),
                        isGranted -> NotificationsRationaleActivity.this.finish()
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_rationale);
        Button notificationsRationaleYesButton =
                NotificationsRationaleActivity.this.findViewById(R.id_2.notifications_rationale_yes_button);
        notificationsRationaleYesButton.setOnClickListener(v -> {
            // The screen closes whatever the answer, through the result callback.
            requestPermissionLauncher.b(
                    Manifest.permission.POST_NOTIFICATIONS
            );
        });
        Button notificationsRationaleNoButton =
                NotificationsRationaleActivity.this.findViewById(R.id_2.notifications_rationale_no_button);
        notificationsRationaleNoButton.setOnClickListener(v -> {
            NotificationsRationaleActivity.this.finish();
        });
    }
}
