package com.android.bc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import com.android.bc.component.StatementDialog;

import localcloud.LocalCloudServer;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and does the host's part and no more: the
 * application from the manifest, what a phone does before the first activity (HostSupport), the
 * launcher activity from the launch intent, each activity that the screens start in turn; then
 * it prints the screen it reached and writes a PNG of it (target/screen.png). The app's cloud
 * requests go to the local replacement of the cloud API.
 * Run: mvn -q test-compile exec:exec
 */
public class Start {
    public static void main(String[] args) throws Exception {
        // the cloud API's local replacement; the app's HTTP clients are pointed at it
        LocalCloudServer cloud = LocalCloudServer.start(0);
        System.setProperty("bc.cloud.local", cloud.getBaseUrl());
        Result result = JUnitCore.runClasses(Run.class);
        cloud.stop();
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Run {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // the user grants what the app asks for
            String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            shadowOf(app).grantPermissions(permissions);
            HostSupport.start();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = null;
            for (int i = 0; intent != null && i < 8; i++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                System.out.println("== " + cls.getName());
                activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
                shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(5));
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog instanceof StatementDialog && dialog.isShowing()) {
                    // the user reads the terms and privacy statement and agrees
                    print(dialog.getWindow().getDecorView(), "  ");
                    dialog.findViewById(R.id.bottom_button).performClick();
                    shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(5));
                }
                intent = shadowOf(app).getNextStartedActivity();
                if (intent != null && intent.getComponent() == null) {
                    intent = null;
                }
            }
            View decor = activity.getWindow().getDecorView();
            print(decor, "");
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/screen.png");
        }

        private static void print(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (Resources.NotFoundException ignored) {
                    // a view id made at run time
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
