/*
 * Checks LauncherPressureManager against a PressureSensorProvider that Robolectric registers
 * afresh for each test. Rows are read back straight through the ContentResolver, so stored columns
 * are seen apart from the manager's own getters. Helpers build managers with a version and two
 * items, write raw rows for any package, and flatten rows or item lists into strings for one-line
 * asserts. The tests cover the version stamp, insert, update and delete, the rule that nothing is
 * added without a version, and merge versus replace on existing keys. They also cover isolation
 * from other packages' rows, ignored empty keys and versions, and null answers when no rows match.
 */
package com.obtatec.launcher.pressure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obtatec.amisystem.pressure.sensor.PressureSensorProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherPressureManagerTest {
    private static final String AUTHORITY = "com.obtatec.amisystem.pressure.sensor";
    /**
     * The provider ignores the Uri and uses its single table, so only the authority has to match.
     */
    private static final Uri URI = Uri.parse("content://" + AUTHORITY + "/PressureSensor");
    private static final String OTHER_PACKAGE = "com.example.other";

    private Context context;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        // Clears the static instance by reflection, so an instance cached by an earlier test
        // cannot carry into this one.
        Field instance = LauncherPressureManager.class.getDeclaredField("sLauncherPressureManager");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each registration creates a new provider whose onCreate makes an empty in-memory table,
        // so every test starts with no rows.
        Robolectric.setupContentProvider(PressureSensorProvider.class, AUTHORITY);
        context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
    }

    private LauncherPressureManager manager() {
        return LauncherPressureManager.getLauncherPressureManager(context);
    }

    private LauncherPressureManager managerWithVersion(String version) {
        LauncherPressureManager manager = manager();
        manager.setAppPressureDataVersion(version);
        return manager;
    }

    private LauncherPressureManager managerWithItemsAB() {
        LauncherPressureManager manager = managerWithVersion("1");
        manager.insertMultipleMenuData(Arrays.asList(item("a", "A", "icon"), item("b", "B", "icon")));
        return manager;
    }

    private static PressureMenuItem item(String uniqueKey, String titleName, String iconName) {
        PressureMenuItem menuItem = new PressureMenuItem();
        menuItem.setUniqueKey(uniqueKey);
        menuItem.setTitleName(titleName);
        menuItem.setIconName(iconName);
        // Each column gets its own value, so that two swapped columns show.
        menuItem.setTitleNameType("string");
        menuItem.setIconNameType("drawable");
        menuItem.setIntentType("action");
        menuItem.setIntent("open." + uniqueKey);
        menuItem.setPosition("3");
        return menuItem;
    }

    /**
     * Writes through the resolver and bypasses the manager, so a test can place rows before a
     * manager exists or under another package; columns not given stay null.
     */
    private void putRow(String packageName, String uniqueKey, String titleName, String version) {
        ContentValues values = new ContentValues();
        values.put("packageName", packageName);
        values.put("uniqueKey", uniqueKey);
        values.put("titleName", titleName);
        values.put("version", version);
        resolver.insert(URI, values);
    }

    /** Each of the package's rows as "uniqueKey:titleName:version", read straight from the provider. */
    private String rows(String packageName) {
        StringBuilder rows = new StringBuilder();
        // Sorting by rowid gives insertion order, so a row removed and added again moves to the
        // end: a at rowid 1 and b at 2, then a re-added at 3, reads as b then a.
        try (Cursor cursor = resolver.query(URI, null, "packageName=?", new String[] { packageName }, "rowid")) {
            while (cursor.moveToNext()) {
                // A space goes only between entries, so no rows gives the empty string that the
                // delete tests compare with.
                rows.append(rows.length() == 0 ? "" : " ").append(cursor.getString(cursor.getColumnIndex("uniqueKey")))
                    .append(':').append(cursor.getString(cursor.getColumnIndex("titleName")))
                    .append(':').append(cursor.getString(cursor.getColumnIndex("version")));
            }
        }
        return rows.toString();
    }

    private String ownRows() {
        return rows(context.getPackageName());
    }

    private static String keys(List<PressureMenuItem> menuItems) {
        StringBuilder keys = new StringBuilder();
        for (PressureMenuItem menuItem : menuItems) {
            keys.append(keys.length() == 0 ? "" : " ").append(menuItem.getUniqueKey());
        }
        return keys.toString();
    }

    /**
     * The row is written before the manager is first fetched, so the version has to come from the
     * provider and not from a setter.
     */
    @Test
    public void managerPicksUpVersionHeldByProvider() {
        putRow(context.getPackageName(), "a", "A", "7");
        assertEquals("7", manager().getAppPressureDataVersion());
    }

    @Test
    public void setVersionStampsRowsAndIsReadBack() {
        LauncherPressureManager manager = managerWithVersion("1");
        manager.insertSingleMenuData(item("a", "A", "icon"));
        // Changing the version is expected to restamp rows already stored, not only later ones.
        manager.setAppPressureDataVersion("2");
        assertEquals("2", manager.getAppPressureDataVersion());
        assertEquals("a:A:2", ownRows());
    }

    @Test
    public void insertSingleMenuDataAddsRowWithVersion() {
        LauncherPressureManager manager = managerWithVersion("1");
        manager.insertSingleMenuData(item("a", "A", "icon"));
        assertEquals("a:A:1", ownRows());
        // Compared by toString, so every field toString prints must read back as it was stored.
        assertEquals(item("a", "A", "icon").toString(), manager.getMenuItemData("a").toString());
    }

    @Test
    public void insertMultipleMenuDataAddsEveryItem() {
        managerWithItemsAB();
        assertEquals("a:A:1 b:B:1", ownRows());
    }

    @Test
    public void getMenuDataReadsAllItems() {
        List<PressureMenuItem> menuItems = managerWithItemsAB().getMenuData();
        assertEquals("a b", keys(menuItems));
        assertEquals(item("a", "A", "icon").toString(), menuItems.get(0).toString());
    }

    @Test
    public void getMenuItemDataReadsOneByKey() {
        LauncherPressureManager manager = managerWithItemsAB();
        assertEquals(item("b", "B", "icon").toString(), manager.getMenuItemData("b").toString());
    }

    @Test
    public void updateMenuItemChangesOnlyThatItem() {
        LauncherPressureManager manager = managerWithItemsAB();
        // The replacement has a null icon, and the expected read-back keeps "icon", so null fields
        // leave their columns alone.
        manager.updateMenuItem("b", item("b", "B2", null));
        assertEquals("a:A:1 b:B2:1", ownRows());
        assertEquals(item("b", "B2", "icon").toString(), manager.getMenuItemData("b").toString());
    }

    @Test
    public void deleteMenuItemRemovesOnlyThatItem() {
        LauncherPressureManager manager = managerWithItemsAB();
        manager.deleteMenuItem("a");
        assertEquals("b:B:1", ownRows());
    }

    @Test
    public void deleteAllMenuRemovesEveryItem() {
        LauncherPressureManager manager = managerWithItemsAB();
        manager.deleteAllMenu();
        assertEquals("", ownRows());
    }

    @Test
    public void nothingIsAddedWithoutVersion() {
        LauncherPressureManager manager = manager();
        // No version was set on this fresh manager, and both insert paths are expected to skip the
        // write.
        manager.insertSingleMenuData(item("a", "A", "icon"));
        manager.insertMultipleMenuData(Arrays.asList(item("b", "B", "icon")));
        assertEquals("", ownRows());
    }

    @Test
    public void insertingExistingKeyUpdatesNonEmptyFieldsOnly() {
        LauncherPressureManager manager = managerWithVersion("1");
        manager.insertSingleMenuData(item("a", "A", "icon"));
        // Inserting an existing key merges: the empty icon leaves "icon" in place while the new
        // title is taken.
        manager.insertSingleMenuData(item("a", "A2", ""));
        assertEquals("a:A2:1", ownRows());
        assertEquals("icon", manager.getMenuItemData("a").getIconName());
    }

    @Test
    public void batchReplacesRowsWhoseKeysExist() {
        LauncherPressureManager manager = managerWithItemsAB();
        // Unlike the single insert, the batch replaces the whole row, so the null icon reads back
        // null.
        manager.insertMultipleMenuData(Arrays.asList(item("a", "A2", null)));
        assertEquals("b:B:1 a:A2:1", ownRows());
        assertNull(manager.getMenuItemData("a").getIconName());
    }

    @Test
    public void rowsOfAnotherPackageAreNeverTouched() {
        // The other package uses the same key a, so the final check fails if any call below
        // matches on key without the package.
        putRow(OTHER_PACKAGE, "a", "Other", "9");
        LauncherPressureManager manager = manager();
        // With only another package's rows present, every read is expected to answer null.
        assertNull(manager.getAppPressureDataVersion());
        assertNull(manager.getMenuData());
        assertNull(manager.getMenuItemData("a"));

        manager.setAppPressureDataVersion("1");
        manager.insertSingleMenuData(item("a", "A", "icon"));
        manager.insertMultipleMenuData(Arrays.asList(item("a", "A2", "icon")));
        manager.updateMenuItem("a", item("a", "A3", "icon"));
        assertEquals("A3", manager.getMenuItemData("a").getTitleName());
        assertEquals("a", keys(manager.getMenuData()));
        manager.deleteMenuItem("a");
        manager.deleteAllMenu();
        assertEquals("a:Other:9", rows(OTHER_PACKAGE));
    }

    @Test
    public void emptyKeyOrVersionIsIgnored() {
        LauncherPressureManager manager = managerWithVersion("1");
        manager.insertSingleMenuData(item("a", "A", "icon"));
        // The empty version, the null key in update and delete, and the null key in the read are
        // each expected to change nothing.
        manager.setAppPressureDataVersion("");
        manager.updateMenuItem(null, item("a", "A2", "icon"));
        manager.deleteMenuItem(null);
        assertNull(manager.getMenuItemData(null));
        assertEquals("1", manager.getAppPressureDataVersion());
        assertEquals("a:A:1", ownRows());
    }

    @Test
    public void readingWithoutRowsAnswersNull() {
        LauncherPressureManager manager = managerWithVersion("1");
        // Empty results are expected as null rather than an empty list.
        assertNull(manager.getMenuData());
        assertNull(manager.getMenuItemData("a"));
    }
}
