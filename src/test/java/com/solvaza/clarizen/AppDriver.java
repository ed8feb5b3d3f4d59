package com.solvaza.clarizen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.solvaza.clarizen.activities.ActionsOverlayViewActivity;
import com.solvaza.clarizen.activities.EntitiesActivity;
import com.solvaza.clarizen.activities.ItemDetailActivity;
import com.solvaza.clarizen.controls.controls.login.LoginLogoControl;
import com.solvaza.clarizen.helpers.ActivitiesDataManager;
import com.solvaza.clarizen.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the part of Android and of the user for tests and the start: it launches activities
 * from the intents the app starts, finishes them and hands results back as the system would,
 * runs the main looper while the app talks to the stand-in server, and taps, types and reads the
 * screen.
 */
public class AppDriver {

    private static StandInServer server;

    /** The server's seed data, put back for every test so that tests don't see each other's changes. */
    private static Object seed;

    /** An activity on the back stack, with who started it and for which request code. */
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();

    /** Intents for other apps (dialer, mail, camera, viewers), in the order they were started. */
    public final List<Intent> externalIntents = new ArrayList<>();

    /** Who started each of those for a result, and with which request code. */
    private final java.util.Map<Intent, Entry> externalCallers = new java.util.IdentityHashMap<>();

    /**
     * A new device: the server's data is back to its seed and the app's process-wide list of open
     * activities and the FileProvider's folders (statics that outlive a Robolectric test) are
     * emptied, and the crash handler an earlier test's screens installed is gone, as in a new process.
     */
    public AppDriver() {
        server().store().restore(seed);
        ((List<?>) ReflectionHelpers.getStaticField(ActivitiesDataManager.class, "openedActivities")).clear();
        ((List<?>) ReflectionHelpers.getStaticField(ActivitiesDataManager.class, "shownViews")).clear();
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // A device's shared storage: mounted, with the public folders (Download, ...) inside it.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(android.os.Environment
                .getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
    }

    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            seed = server.store().snapshot();
        }
        return server;
    }

    /** Launches the manifest's launcher activity, as tapping the app's icon does. */
    public Activity launch() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
    }

    /** Opens a link as tapping it in another app does: Android starts the activity whose intent filter takes it. */
    public Activity openLink(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        return start(intent.setClassName(info.packageName, info.name));
    }

    public Activity start(Intent intent) {
        open(intent, null, -1);
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Activity> T top(Class<T> type) {
        await(() -> type.isInstance(top()), type.getSimpleName() + " on top");
        return (T) top();
    }

    /** Runs the app until it has been quiet for a while. */
    public void settle() {
        int quiet = 0;
        for (int i = 0; quiet < 8 && i < 400; i++) {
            quiet = step() ? 0 : quiet + 1;
        }
    }

    /** Runs the app until the condition holds; fails after about 20 seconds. */
    public void await(BooleanSupplier condition, String what) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                settle();
                return;
            }
            step();
        }
        throw new AssertionError("Timed out waiting for " + what + "; screen shows " + texts());
    }

    /** One turn: the looper runs 50 ms of app time, then started and finished activities are handled. */
    private boolean step() {
        boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        DrawerLayout drawer = top() == null ? null : view(DrawerLayout.class);
        if (drawer != null) {
            drawer.computeScroll(); // a frame drawn: a sliding drawer moves on (Robolectric draws no frames)
        }
        busy |= syncStack();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return busy;
    }

    private boolean syncStack() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry entry = stack.get(i);
            Activity activity = entry.controller.get();
            if (activity.isFinishing() || activity.isDestroyed()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                close(entry, wasTop);
                changed = true;
            }
        }
        Activity top = top();
        ShadowActivity.IntentForResult started;
        while (top != null && (started = shadowOf(top).getNextStartedActivityForResult()) != null) {
            open(started.intent, top, started.requestCode);
            top = top();
            changed = true;
        }
        return changed;
    }

    private void open(Intent intent, Activity caller, int requestCode) {
        Class<? extends Activity> type = activityClass(intent);
        if (type == null) {
            externalIntents.add(intent);
            if (requestCode >= 0) {
                externalCallers.put(intent, new Entry(null, caller, requestCode));
            }
            return;
        }
        Activity below = top();
        if (below != null) {
            stack.get(stack.size() - 1).controller.pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        if (below != null && !below.isFinishing()) {
            stack.get(stack.size() - 1).controller.stop();
        }
        stack.add(new Entry(controller, caller, requestCode));
    }

    /** The other app started for this intent finishes with a result, which Android hands back to the screen that asked. */
    public void answerExternal(Intent intent, int resultCode, Intent data) {
        Entry asked = externalCallers.remove(intent);
        shadowOf(asked.caller).callOnActivityResult(asked.requestCode, resultCode, data);
        settle();
    }

    private void close(Entry entry, boolean wasTop) {
        Activity activity = entry.controller.get();
        if (!activity.isDestroyed()) {
            entry.controller.pause().stop().destroy();
        }
        if (entry.requestCode >= 0 && entry.caller != null && !entry.caller.isDestroyed()) {
            shadowOf(entry.caller).callOnActivityResult(entry.requestCode,
                    shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (wasTop && !stack.isEmpty()) {
            Entry now = stack.get(stack.size() - 1);
            if (!now.controller.get().isFinishing()) {
                now.controller.restart().resume();
            }
        }
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /************************************************************************************************/
    // The user
    /************************************************************************************************/

    /** Opens a module from the navigation panel and waits for its row showing this text. */
    public void openModule(String module, String row) {
        openNavigationPanel();
        tap(scrollTo(module));
        top(EntitiesActivity.class);
        await(() -> find(row) != null, row);
    }

    /** Opens a module from the navigation panel and one of its items. */
    public ItemDetailActivity openItem(String module, String item) {
        openModule(module, item);
        tap(item);
        return top(ItemDetailActivity.class);
    }

    /** Opens the navigation panel, as the hamburger or a swipe from the left edge does. */
    public void openNavigationPanel() {
        await(() -> view(DrawerLayout.class) != null, "a screen with the navigation panel"); // a login may still be landing
        view(DrawerLayout.class).openDrawer(GravityCompat.START, false);
        settle();
    }

    public void back() {
        top().onBackPressed();
        settle();
    }

    /** The user leaves the app: every screen closes at once, before the app runs on. */
    public void leaveApp() {
        for (Entry entry : stack) entry.controller.get().finish();
        syncStack();
    }

    /** Taps the view showing this text, on the top dialog or else on the top activity. */
    public void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("No \"" + text + "\" on screen; it shows " + texts());
        }
        tap(view);
    }

    public void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            ViewParent parent = target.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                settle();
                return;
            }
            target = (View) parent;
        }
        target.performClick();
        settle();
    }

    public void tap(int id) {
        View view = view(id);
        if (view == null) {
            throw new AssertionError("No view " + id + " on screen");
        }
        tap(view);
    }

    /** Long-presses the row and taps the bar's "More". */
    public void overlay(String row) {
        longPress(find(row));
        menu(null);
        top(ActionsOverlayViewActivity.class);
    }

    /** Holds a finger on the list row holding this view. */
    public void longPress(View view) {
        View row = view;
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Drags a list with a finger until its last row shows, then lets go. */
    public void scrollToEnd(android.widget.AbsListView list) {
        scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        list.setSelection(list.getCount() - 1);
        settle();
        scrollState(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
    }

    private static void scrollState(android.widget.AbsListView list, int state) {
        ReflectionHelpers.callInstanceMethod(android.widget.AbsListView.class, list, "reportScrollStateChange",
                ReflectionHelpers.ClassParameter.from(int.class, state));
    }

    /** Scrolls the lists on screen a row at a time until a view showing this text is on screen, and returns it. */
    public View scrollTo(String text) {
        List<View> lists = new ArrayList<>();
        for (View root : roots()) {
            all(root, android.widget.AbsListView.class, lists);
        }
        for (View list : lists) {
            for (int i = 0; find(text) == null && i < ((android.widget.AbsListView) list).getCount(); i++) {
                ((android.widget.AbsListView) list).setSelection(i);
                step();
            }
        }
        settle();
        return find(text);
    }

    /**
     * Taps the floating action button's action with this label: a single button is tapped; a menu
     * is opened and the item with the label tapped, or else its main button again (which runs the
     * menu's first action).
     */
    public void fab(String label) {
        com.github.clans.fab.FloatingActionMenu menu = view(com.github.clans.fab.FloatingActionMenu.class);
        if (menu == null) {
            tap(view(com.github.clans.fab.FloatingActionButton.class));
            return;
        }
        View main = ReflectionHelpers.getField(menu, "mMenuButton");
        tap(main);
        tap(find(label) != null ? find(label) : main);
    }

    /** Sets the date on the date picker dialog on screen and taps its OK button (month 1-12). */
    public void pickDate(int year, int month, int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Pulls the screen's swipe-to-refresh list down and lets go; a disabled one does not move. */
    public void pullToRefresh() {
        android.support.v4.widget.SwipeRefreshLayout layout = view(android.support.v4.widget.SwipeRefreshLayout.class);
        if (layout.isEnabled()) {
            layout.setRefreshing(true);
            ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        }
        settle();
    }

    /** The items of the toolbars on screen (the action bar's and the long-press bar's), with the menu holding each. */
    public java.util.Map<android.view.MenuItem, android.view.Menu> menuItems() {
        java.util.Map<android.view.MenuItem, android.view.Menu> items = new java.util.LinkedHashMap<>();
        for (View root : roots()) {
            List<View> bars = new ArrayList<>();
            all(root, android.support.v7.widget.Toolbar.class, bars);
            for (View bar : bars) {
                android.view.Menu menu = ((android.support.v7.widget.Toolbar) bar).getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible()) items.put(menu.getItem(i), menu);
                }
            }
        }
        return items;
    }

    /** Taps the toolbar item with this title (null: the untitled one, e.g. an icon-only "more"). */
    public void menu(String title) {
        for (java.util.Map.Entry<android.view.MenuItem, android.view.Menu> e : menuItems().entrySet()) {
            CharSequence t = e.getKey().getTitle();
            if (title == null ? t == null || t.length() == 0 : title.contentEquals(t == null ? "" : t)) {
                e.getValue().performIdentifierAction(e.getKey().getItemId(), 0);
                settle();
                return;
            }
        }
        throw new AssertionError("No toolbar item \"" + title + "\" on screen");
    }

    private static void all(View view, Class<? extends View> type, List<View> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    public void type(int id, String text) {
        ((EditText) view(id)).setText(text);
        settle();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        for (View root : roots()) {
            View view = root.findViewById(id);
            if (view != null) {
                return (V) view;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(Class<V> type) {
        for (View root : roots()) {
            View view = find(root, type);
            if (view != null) {
                return (V) view;
            }
        }
        return null;
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public View find(String text) {
        for (View root : roots()) {
            View view = find(root, text);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The empty text view or text field showing this hint (an empty form field's placeholder), or null. */
    public TextView hinted(String hint) {
        for (View root : roots()) {
            List<View> views = new ArrayList<>();
            all(root, TextView.class, views);
            for (View view : views) {
                TextView text = (TextView) view;
                if (text.length() == 0 && text.getHint() != null && hint.contentEquals(text.getHint())) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The texts on screen: the top dialog's, then the top activity's. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : roots()) {
            collect(root, texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.length() > 0 || !(view instanceof EditText) ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                roots.add(dialogs.get(i).getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        return roots;
    }

    /** The names on the list's rows on screen, top to bottom. */
    public List<String> rows() {
        android.widget.ListView list = view(R.id.list_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.primary_field);
            if (name != null) names.add(name.getText().toString());
        }
        return names;
    }

    public String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Installs another app on the device that takes intents matching the filter (a dialer, a mail app, a file viewer). */
    public void installApp(String name, android.content.IntentFilter filter) {
        android.content.ComponentName app = new android.content.ComponentName("com.example." + name, "com.example." + name + ".Main");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, filter);
    }

    /************************************************************************************************/
    // Flows every session test starts with
    /************************************************************************************************/

    /**
     * Points the app at the stand-in server as a user does: ten taps on the login logo open the
     * hidden settings, "Change Server" opens its web page, and a link holding _Application there
     * sets the server.
     */
    public void pointAtServer() {
        View logo = view(LoginLogoControl.class);
        for (int i = 0; i < 10; i++) {
            logo.performClick();
        }
        settle();
        tap("Change Server");
        WebView web = view(R.id.change_server_web);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, server().changeServerLink());
        settle();
    }

    /** From the start: points the app at the server, types the user's credentials and taps Login. */
    public Activity login(String user, String password) {
        launch();
        pointAtServer();
        type(R.id.login_username, user);
        type(R.id.login_password, password);
        tap(R.id.login_button);
        return top();
    }
}
