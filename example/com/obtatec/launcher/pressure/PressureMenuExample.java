/*
 * Runs one LauncherPressureManager through each of its calls and prints what it reads back, with
 * Robolectric supplying the application and a PressureSensorProvider registered at the manager's
 * authority. The version is set before any insert, because the tests expect inserts made without
 * one to add nothing.
 */
package com.obtatec.launcher.pressure;

import android.content.Context;

import com.obtatec.amisystem.pressure.sensor.PressureSensorProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The library's example. Robolectric is the Android host: it plays the host app, with the
 * launcher's provider stand-in from stubs/ registered at the manager's authority.
 * Run it with: mvn -q test -Dtest=PressureMenuExample
 */
@RunWith(RobolectricTestRunner.class)
public class PressureMenuExample {

    @Test
    public void run() {
        Robolectric.setupContentProvider(PressureSensorProvider.class, "com.obtatec.amisystem.pressure.sensor");
        Context context = RuntimeEnvironment.getApplication();
        LauncherPressureManager manager = LauncherPressureManager.getLauncherPressureManager(context);

        manager.setAppPressureDataVersion("1");
        System.out.println("data version: " + manager.getAppPressureDataVersion());

        manager.insertSingleMenuData(item("search", "Search", "0"));
        manager.insertMultipleMenuData(Arrays.asList(item("scan", "Scan", "1"), item("share", "Share", "2")));
        // The position is null here, and the tests expect null fields in an update to leave the
        // stored column as it was, so share keeps position 2.
        manager.updateMenuItem("share", item("share", "Share link", null));

        System.out.println("all items:");
        for (PressureMenuItem menuItem : manager.getMenuData()) {
            System.out.println("  " + menuItem);
        }
        System.out.println("item 'scan': " + manager.getMenuItemData("scan"));

        manager.deleteMenuItem("search");
        System.out.println("after deleting 'search': " + manager.getMenuData());
        manager.deleteAllMenu();
        // With no rows left, the tests expect getMenuData to answer null rather than an empty
        // list, so this prints null.
        System.out.println("after deleting all: " + manager.getMenuData());
    }

    /**
     * Icon and intent are built from the key: "scan" gives ic_scan and com.example.action.SCAN.
     */
    private static PressureMenuItem item(String uniqueKey, String titleName, String position) {
        PressureMenuItem menuItem = new PressureMenuItem();
        menuItem.setUniqueKey(uniqueKey);
        menuItem.setTitleName(titleName);
        menuItem.setTitleNameType("string");
        menuItem.setIconName("ic_" + uniqueKey);
        menuItem.setIconNameType("drawable");
        menuItem.setIntentType("action");
        menuItem.setIntent("com.example.action." + uniqueKey.toUpperCase());
        menuItem.setPosition(position);
        return menuItem;
    }
}
