/*
 * Explains why notifications are needed before the permission is requested. The yes button
 * launches the system prompt, and the screen closes whatever the answer; the no button closes it
 * without asking.
 */
package com.dratafen.app.firebase;

import android.Manifest;
import android.os.Bundle;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dratafen.app.R;

public class NotificationsRationaleActivity extends AppCompatActivity {

    private final ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * The launcher is registered in the constructor, before onCreate, which meets the rule that
     * registration must happen before the activity is started.
     */
    public NotificationsRationaleActivity() {
        requestPermissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(),
                        isGranted -> NotificationsRationaleActivity.this.finish()
                );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_rationale);
        Button notificationsRationaleYesButton =
                NotificationsRationaleActivity.this.findViewById(R.id.notifications_rationale_yes_button);
        notificationsRationaleYesButton.setOnClickListener(v -> {
            requestPermissionLauncher.launch(
                    Manifest.permission.POST_NOTIFICATIONS
            );
        });
        Button notificationsRationaleNoButton =
                NotificationsRationaleActivity.this.findViewById(R.id.notifications_rationale_no_button);
        notificationsRationaleNoButton.setOnClickListener(v -> {
            NotificationsRationaleActivity.this.finish();
        });
    }
}
