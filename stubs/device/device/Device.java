/*
 * Stand-in for the phone: starts the backend stand-in, then the app under Robolectric at its
 * launcher activity, and plays Android's part from there (builds every activity the app starts and
 * gives its SurfaceViews their surfaces, finished ones go away, Back goes back, results go to the
 * caller, the phone's camera and crop apps answer their intents, dialogs show over their activity, the topmost
 * one taking the keys). It reads commands on standard input, one a line, while the app's main thread runs on in
 * real time, and prints the screen after each (a
 * toast with the screen of the command that showed it). When the app's last activity finishes it prints that the app closed and reads on:
 *   tap <id>[#n] | tap "<text>" | tap [<list id>]:<row> | type <id> <text> | back | wait <ms> | shot <file.png> | launch | quit
 * `launch` starts the launcher activity again in the same process, as tapping the app's icon does.
 */
package device;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        backend.Backend server = backend.Backend.start(port);
        server.market.load(backend.Backend.MARKET);
        JUnitCore.runClasses(Device.class).getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(0);
    }

    /** One started activity and the request code its caller waits on (-1: none). */
    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Toasts shown up to the last printed screen. */
    private int toastsSeen;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        // Every permission the manifest requests is granted before the app starts, so no runtime
        // permission prompt ever appears; on Android, dangerous permissions stay denied until the
        // user allows them.
        if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        // two photos the phone's camera took before (one solid colour each), where the pickers find them
        for (int i = 1; i <= 2; i++) {
            java.io.File photo = new java.io.File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "IMG_" + i + ".jpg");
            Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(i == 1 ? 0xFF2DA44E : 0xFF3366CC);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        // a phone has its ANDROID_ID, and its process starts the app's providers before any screen
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1c0a7f93d2b846");
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers)
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        settle();
        print();
        // the user types while the phone runs on: its main thread goes on in real time between commands
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String read; (read = in.readLine()) != null; ) lines.add(read);
            } catch (java.io.IOException ignored) {
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        while (true) {
            String line = lines.poll();
            if (line == null) {
                pass(50);
                continue;
            }
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            try {
                command(line);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle();
            print();
        }
    }

    private void command(String line) throws Exception {
        String[] parts = line.split(" ", 3);
        if (stack.isEmpty() && !parts[0].equals("launch") && !parts[0].equals("wait")) {
            throw new IllegalStateException("the app is closed (launch starts it)");
        }
        switch (parts[0]) {
            case "launch":
                Application app = RuntimeEnvironment.getApplication();
                if (stack.isEmpty()) open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
                break;
            case "tap":
                String spec = line.substring(4).trim();
                if (!spec.startsWith("\"") && spec.matches(".*:\\d+")) { // a row of a list (the window's first one when no id)
                    View list = spec.startsWith(":") ? firstList(window()) : find(spec.substring(0, spec.indexOf(':')));
                    int row = Integer.parseInt(spec.substring(spec.indexOf(':') + 1)) - 1;
                    if (!(list instanceof AbsListView) || row < 0 || row >= ((AbsListView) list).getChildCount())
                        throw new IllegalArgumentException("no such row: " + spec);
                    AbsListView rows = (AbsListView) list;
                    int position = rows.getFirstVisiblePosition() + row;
                    rows.performItemClick(rows.getChildAt(row), position, rows.getItemIdAtPosition(position));
                    break;
                }
                View view = find(spec);
                if (view == null) throw new IllegalArgumentException("no such view: " + line.substring(4));
                while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView))
                    view = (View) view.getParent();
                if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else view.performClick();
                break;
            case "type":
                View field = find(parts[1]);
                if (!(field instanceof TextView)) throw new IllegalArgumentException("no text field: " + parts[1]);
                ((TextView) field).setText(parts.length > 2 ? parts[2] : "");
                break;
            case "enter":
                View input = find(parts[1]);
                if (input == null) throw new IllegalArgumentException("no such view: " + parts[1]);
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            case "back":
                Dialog dialog = dialog();
                // Back calls onBackPressed directly, so no key event is sent: OnKeyListeners and
                // onKeyDown or onKeyUp overrides do not see it, as they would on Android.
                if (dialog != null) dialog.onBackPressed();
                else top().onBackPressed();
                break;
            case "wait":
                pass(Long.parseLong(parts[1]));
                break;
            case "shot":
                View root = window();
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream(parts[1])) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + parts[1]);
                break;
            default:
                throw new IllegalArgumentException("unknown command: " + parts[0]);
        }
    }

    // ---- Android's part: activities ----

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) intent.setComponent(intent.resolveActivity(app.getPackageManager()));
        if (intent.getComponent() == null && phoneApp(intent, requestCode)) return;
        if (intent.getComponent() == null) {
            // An implicit intent nothing resolves is only printed and dropped, and the app never
            // learns of it; on Android, startActivity throws ActivityNotFoundException in the app.
            System.out.println("(no app here handles " + intent + ")");
            return;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.pause();
        // Each intent builds a new activity on top of the stack. Launch modes, task affinity and
        // flags such as FLAG_ACTIVITY_CLEAR_TOP or FLAG_ACTIVITY_NEW_TASK are not applied, unlike
        // on Android.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        // Surfaces are made once, for the SurfaceViews present right after setup. Android also
        // makes them for SurfaceViews added later, and it calls surfaceDestroyed when the window
        // hides, which never happens here.
        showSurfaces(controller.get().getWindow().getDecorView());
        if (!stack.isEmpty()) stack.get(stack.size() - 1).controller.stop();
        stack.add(new Screen(controller, requestCode));
    }

    /**
     * The phone's own camera and crop apps: the camera takes a plain photo into the asked output or
     * records a clip (1 MB, nothing encoded) into its DCIM folder, the crop cuts the middle square of
     * the given image to the asked size; each answers RESULT_OK.
     */
    private boolean phoneApp(Intent intent, int requestCode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bitmap photo;
        if (MediaStore.ACTION_VIDEO_CAPTURE.equals(intent.getAction())) {
            // The clip always goes to the public DCIM folder, even when the intent carries
            // MediaStore.EXTRA_OUTPUT, which a camera app on Android records into. The file holds
            // 1 MiB of zero bytes, not video a player can decode.
            java.io.File clip = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                    android.os.Environment.DIRECTORY_DCIM), "VID_" + System.currentTimeMillis() + ".mp4");
            clip.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(clip)) {
                out.write(new byte[1 << 20]);
            }
            System.out.println("(the phone's camera recorded " + clip + ")");
            // The result reaches the caller at once, while it is still resumed. On Android the
            // caller is paused behind the camera and gets onActivityResult only as it returns.
            if (requestCode >= 0) shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
            return true;
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            photo.eraseColor(Color.rgb(70, 130, 180));
        } else if ("com.android.camera.action.CROP".equals(intent.getAction())) {
            Bitmap image;
            try (InputStream in = app.getContentResolver().openInputStream(intent.getData())) {
                image = BitmapFactory.decodeStream(in);
            }
            int side = Math.min(image.getWidth(), image.getHeight());
            photo = Bitmap.createScaledBitmap(Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                    (image.getHeight() - side) / 2, side, side), intent.getIntExtra("outputX", side), intent.getIntExtra("outputY", side), true);
        } else return false;
        Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        System.out.println("(the phone's " + intent.getAction() + " wrote " + output + ")");
        if (requestCode >= 0) shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().setData(output));
        return true;
    }

    /** The window shows: each SurfaceView's surface is created and sized, and its holder's callbacks hear it. */
    public static void showSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) view).getFakeSurfaceHolder().getCallbacks()) {
                if (cb == view) continue;
                cb.surfaceCreated(holder);
                cb.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) showSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Time passes: the app's clock (the main looper's) and real time (its timers and threads) move together. */
    private void pass(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
            Thread.sleep(Math.min(left, 50));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(left, 50)));
            update();
        }
    }

    private void settle() throws Exception {
        for (int quiet = 0; quiet < 5; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (update()) quiet = 0;
            else {
                quiet++;
                Thread.sleep(30);
            }
            if (stack.isEmpty()) return;
        }
    }

    /** Android's part after the app ran: the activities it started open, finished ones close; true when any did. */
    private boolean update() throws Exception {
        boolean changed = false;
        ShadowActivity.IntentForResult next;
        while (!stack.isEmpty() && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            open(next.intent, next.requestCode);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).activity().isFinishing()) {
                close(i);
                changed = true;
            }
        }
        return changed;
    }

    private void close(int index) throws Exception {
        Screen screen = stack.remove(index);
        boolean wasTop = index == stack.size();
        screen.controller.pause();
        if (wasTop && !stack.isEmpty()) {
            Screen caller = stack.get(stack.size() - 1);
            if (screen.requestCode >= 0) {
                shadowOf(caller.activity()).callOnActivityResult(screen.requestCode,
                        shadowOf(screen.activity()).getResultCode(), shadowOf(screen.activity()).getResultIntent());
            }
            caller.controller.restart().resume();
        }
        screen.controller.stop().destroy();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).activity();
    }

    // ---- the screen ----

    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** The topmost dialog still showing over the top activity (a later one dismissed uncovers an earlier one). */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && dialog.getWindow() != null && (!(owner instanceof Activity) || owner == top())) return dialog;
        }
        return null;
    }

    private View find(String spec) {
        List<View> found = new ArrayList<>();
        int n = 1;
        boolean byText = spec.startsWith("\"");
        String key = byText ? spec.substring(1, spec.lastIndexOf('"')) : spec;
        if (!byText && key.contains("#")) {
            n = Integer.parseInt(key.substring(key.indexOf('#') + 1));
            key = key.substring(0, key.indexOf('#'));
        }
        collect(window(), key, byText, found);
        return found.size() >= n ? found.get(n - 1) : null;
    }

    private static View firstList(View view) {
        if (view instanceof AbsListView && view.getVisibility() == View.VISIBLE) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View list = firstList(((ViewGroup) view).getChildAt(i));
                if (list != null) return list;
            }
        return null;
    }

    private void collect(View view, String key, boolean byText, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (byText ? view instanceof TextView && key.equals(((TextView) view).getText().toString()) : key.equals(idName(view))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), key, byText, found);
        }
    }

    private void print() {
        StringBuilder out = new StringBuilder("==== ");
        CharSequence toast = ShadowToast.shownToastCount() > toastsSeen ? ShadowToast.getTextOfLatestToast() : null;
        toastsSeen = ShadowToast.shownToastCount();
        if (stack.isEmpty()) {
            System.out.println(out.append("(app closed)").append(toast != null ? "\n  toast: " + toast : ""));
            return;
        }
        Activity activity = top();
        out.append(activity.getClass().getSimpleName());
        if (activity instanceof FragmentActivity) {
            String fragments = visibleFragments(((FragmentActivity) activity).getSupportFragmentManager());
            if (!fragments.isEmpty()) out.append(" > ").append(fragments);
        }
        out.append('\n');
        dump(activity.getWindow().getDecorView(), out, "  ");
        Dialog dialog = dialog();
        if (dialog != null) {
            out.append("  [dialog ").append(dialog.getClass().getSimpleName()).append("]\n");
            dump(dialog.getWindow().getDecorView(), out, "    ");
        }
        if (toast != null) out.append("  toast: ").append(toast).append('\n');
        System.out.print(out);
        System.out.flush();
    }

    private String visibleFragments(FragmentManager manager) {
        StringBuilder names = new StringBuilder();
        for (Fragment fragment : manager.getFragments()) {
            if (!fragment.isVisible() || fragment instanceof DialogFragment && !((DialogFragment) fragment).getShowsDialog()) continue;
            if (names.length() > 0) names.append(", ");
            names.append(fragment.getClass().getSimpleName());
            String children = visibleFragments(fragment.getChildFragmentManager());
            if (!children.isEmpty()) names.append(" > ").append(children);
        }
        return names.toString();
    }

    private void dump(View view, StringBuilder out, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = idName(view);
        String text = null;
        if (view instanceof EditText) {
            text = "[" + ((EditText) view).getText() + "]" + (((EditText) view).getText().length() == 0 && ((EditText) view).getHint() != null ? " hint: " + ((EditText) view).getHint() : "");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text = ((TextView) view).getText().toString().replace('\n', ' ');
        }
        if (text != null || id != null && view.isClickable()) {
            out.append(indent).append(id != null ? id : "-");
            if (view instanceof android.widget.CompoundButton) out.append(((android.widget.CompoundButton) view).isChecked() ? " (on)" : " (off)");
            if (text != null) out.append(": ").append(text);
            out.append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            boolean list = view instanceof RecyclerView || view instanceof AbsListView;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (list) out.append(indent).append("  row ").append(i + 1).append(":\n");
                dump(group.getChildAt(i), out, list ? indent + "    " : indent);
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() >>> 24 != 0x7f) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return null;
        }
    }
}
