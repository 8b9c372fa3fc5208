package football.social.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start here (README): MainActivity under Robolectric against the stand-in backend. It
 * prints what a user would see and takes one command a line from standard input:
 * type ID TEXT | click ID-or-visible-text | pick ID N (spinner) | menu TITLE (action bar; "Navigation"
 * opens the navigation list) | row N ID (a view in row N of the list; ID "item" taps the row) |
 * scroll (the shown list, to its last row) | back | wait | quit. Not a test: surefire's name
 * patterns leave it out.
 */
public class StartApp extends AppTestCase {
    private String mLastToast;

    @Test
    public void run() throws Exception {
        start();
        settle(1500);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = "show"; line != null && !line.trim().equals("quit"); line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            try {
                command(words);
            } catch (Exception e) {
                System.out.println("! " + e);
            }
            settle(words[0].equals("wait") ? 3000 : 1500);
            show();
        }
    }

    private void command(String[] words) {
        switch (words[0]) {
            case "type":
                ((TextView) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "click":
                find(words.length > 2 ? words[1] + " " + words[2] : words[1]).performClick();
                break;
            case "pick":
                ((Spinner) find(words[1])).setSelection(Integer.parseInt(words[2]));
                break;
            case "menu":
                String title = words.length > 2 ? words[1] + " " + words[2] : words[1];
                if (title.equals("Navigation")) {
                    shadowOf(activity).clickMenuItem(android.R.id.home);
                }
                Menu menu = shadowOf(activity).getOptionsMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equalsIgnoreCase(title)) {
                        shadowOf(activity).clickMenuItem(menu.getItem(i).getItemId());
                    }
                }
                break;
            case "row":
                AdapterView<?> list = (AdapterView<?>) find(view(R.id.navList).isShown() ? "navList" : "listView");
                int position = Integer.parseInt(words[1]);
                View row = list.getAdapter().getView(position, null, list);
                if (words[2].equals("item")) {
                    list.performItemClick(row, position, list.getAdapter().getItemId(position));
                } else {
                    row.findViewById(id(words[2])).performClick();
                }
                break;
            case "scroll":
                AdapterView<?> shown = (AdapterView<?>) find(view(R.id.navList).isShown() ? "navList" : "listView");
                shown.setSelection(shown.getCount() - 1);
                break;
            case "back":
                List<Dialog> dialogs = dialogs();
                if (dialogs.isEmpty()) {
                    activity.onBackPressed();
                } else {
                    dialogs.get(dialogs.size() - 1).onBackPressed();
                }
                break;
        }
    }

    private void settle(long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
        }
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The dialogs on screen, the top one last. */
    private List<Dialog> dialogs() {
        List<Dialog> dialogs = new ArrayList<Dialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The windows on screen, the top one first. */
    private List<View> roots() {
        List<View> roots = new ArrayList<View>();
        for (Dialog dialog : dialogs()) {
            roots.add(0, dialog.getWindow().getDecorView());
        }
        roots.add(activity.findViewById(android.R.id.content));
        return roots;
    }

    /** The shown view with that id name, or else the shown text or button that says it. */
    private View find(String name) {
        for (View root : roots()) {
            View byId = id(name) == 0 ? null : root.findViewById(id(name));
            if (byId != null && byId.isShown()) {
                return byId;
            }
            View byText = findText(root, name);
            if (byText != null) {
                return byText;
            }
        }
        throw new IllegalArgumentException("nothing on screen called " + name);
    }

    private View findText(View view, String text) {
        if (!view.isShown() || view instanceof AdapterView) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void show() {
        StringBuilder bar = new StringBuilder("== " + activity.getActionBar().getTitle() + " ==");
        if ((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            bar.append("  [menu Navigation]");
        }
        Menu menu = shadowOf(activity).getOptionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                bar.append("  [menu ").append(item.getTitle()).append("]");
            }
        }
        System.out.println(bar);
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            if (i < roots.size() - 1) {
                System.out.println("-- dialog --");
            }
            print(roots.get(i), "  ");
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(mLastToast)) {
            System.out.println("(toast) " + toast);
        }
        mLastToast = toast;
        for (Intent opened; (opened = shadowOf(activity).getNextStartedActivity()) != null; ) {
            String action = opened.getAction() == null ? "" : opened.getAction().replace("android.intent.action.", "") + " ";
            System.out.println("(opens) " + action + (opened.getData() != null ? opened.getData() : opened.getComponent().getClassName()));
        }
    }

    private void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof AbsListView) {
            AdapterView<?> list = (AdapterView<?>) view;
            System.out.println(indent + name + ": " + list.getAdapter().getCount() + " rows");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                System.out.println(indent + " row " + i + ":");
                View row = list.getAdapter().getView(i, null, (ViewGroup) view);
                printRow(row, indent + "   ");
            }
        } else if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            System.out.println(indent + name + ": " + spinner.getAdapter().getCount() + " choices, chosen "
                    + spinner.getSelectedItemPosition());
        } else if (view instanceof EditText) {
            TextView field = (TextView) view;
            System.out.println(indent + name + ": \"" + field.getText() + "\"" + (field.getText().length() == 0 ? " (" + field.getHint() + ")" : ""));
        } else if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "] " + name);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ProgressBar) {
            System.out.println(indent + "(loading)");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    private void printRow(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println(indent + "[" + ((Button) view).getText() + "] " + view.getResources().getResourceEntryName(view.getId()));
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getId() == R.id.videoThumb) {
            System.out.println(indent + "(video) videoThumb");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printRow(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
