/*
 * Drives the app in Robolectric from the launcher activity to the main screen and prints what each
 * screen shows. The launcher's class is read from the package's launch intent rather than named.
 * The network callbacks are fired by hand after setup, and the run then idles the main looper
 * until the launcher shows a dialog. MainActivity is then built with portal slot 1 and its account
 * in preferences. Each menu's list is printed row by row, and both screens are drawn into PNG
 * files.
 */
package com.talrelia.IPTV;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrelia.IPTV.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileOutputStream;

import stubs.StandIns;

/**
 * The app's start (README), not a test: plain `mvn test` leaves it out. It runs the launcher as a
 * device would against the stand-ins, then MainActivity behind the licence check, and prints and
 * saves (target/*.png) what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
public class StartApp {

    @Test
    public void start() throws Exception {
        StandIns.start();
        Context app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the shared application before any activity is
        // built.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is reported as connected before launch. The loop after setup fires whatever
        // callbacks the activity registered while being set up; if none were registered it does
        // nothing.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is loaded by name from the launch intent, so the run follows whichever
        // activity the manifest declares as launcher.
        Activity intro = Robolectric.buildActivity(Activity.class.getClassLoader()
                .loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
        // Blocks until any AlertDialog exists, failing after 20 s. That dialog has its own window,
        // which save draws over the activity.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("== " + launch.getComponent().getShortClassName());
        System.out.println(shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
        save(intro, dialog.getWindow().getDecorView(), "target/screen-intro.png");

        // Set before MainActivity is built, so the new activity finds slot 1 active with its
        // account.
        TestSupport.portalSet(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // getDataLoad is a static flag polled between looper runs. The wait ends once it is true.
        TestSupport.waitFor(MainActivity::getDataLoad);
        System.out.println("== MainActivity: " + ((TextView) main.findViewById(R.id.main_status)).getText());
        // Each click changes what the shared list holds, so the adapter is read again after every
        // click.
        int[] menus = {R.id.main_menu_setting, R.id.main_menu_tv, R.id.main_menu_tvseries, R.id.main_menu_vod};
        ListView list = (ListView) main.findViewById(R.id.main_list);
        for (int menu : menus) {
            main.findViewById(menu).performClick();
            StringBuilder rows = new StringBuilder();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Rows are inflated straight from the adapter with a null convertView, so rows not
                // on screen are read too.
                View row = list.getAdapter().getView(i, null, list);
                rows.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.title)).getText());
            }
            System.out.println(((TextView) main.findViewById(menu)).getText() + ": " + rows);
        }
        // TV is selected last, so the saved screenshot shows its list.
        main.findViewById(R.id.main_menu_tv).performClick();
        save(main, null, "target/screen-main.png");
    }

    /**
     * Lays the decor out at its current size and draws it, then draws over centred on top, because
     * a dialog's view is not part of the activity's decor. Example: a 960x540 decor and a 600x300
     * dialog translate the canvas by 180 and 120.
     */
    private static void save(Activity activity, View over, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(decor.getHeight(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getWidth(), decor.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        if (over != null) {
            canvas.translate((decor.getWidth() - over.getWidth()) / 2f, (decor.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        // The relative path resolves against the working directory, and FileOutputStream fails if
        // target/ is absent there. The stream closes even if compress throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }
}
