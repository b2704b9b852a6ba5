/*
 * Stores and reads the calling app's pressure-menu entries through a content provider, where each
 * row is selected by the app's package name plus a unique key and carries a data version string. A
 * single instance, built by the synchronized factory, holds the application context, the package
 * name and a cached version; the version is looked up from the provider on construction and can be
 * replaced with setAppPressureDataVersion. Both insert methods refuse to write until a package
 * name and a non-empty version exist, so a first-time caller must set a version before adding
 * items. Reads rebuild PressureMenuItem objects from cursor rows, and updates write only the
 * non-empty fields of an item.
 */
package com.obtatec.launcher.pressure;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LauncherPressureManager {
    private static final String TAG = "LauncherPressureSensorManager";
    // 表格各个字段定义
    private static final String TABLE_COLUMN_PACKAGE_NAME = "packageName";
    private static final String TABLE_COLUMN_UNIQUE_KEY = "uniqueKey";
    private static final String TABLE_COLUMN_TITLE_NAME = "titleName";
    private static final String TABLE_COLUMN_TITLE_NAME_TYPE = "titleNameType";
    private static final String TABLE_COLUMN_ICON_NAME = "iconName";
    private static final String TABLE_COLUMN_ICON_NAME_TYPE = "iconNameType";
    private static final String TABLE_COLUMN_INTENT_TYPE = "intentType";
    private static final String TABLE_COLUMN_INTENT = "intent";
    private static final String TABLE_COLUMN_POSITION = "position";
    private static final String TABLE_COLUMN_VERSION = "version";

    // 内容提供者的authorities
    private static final String AUTHORITY = "com.obtatec.amisystem.pressure.sensor";
    /**
     * Every query, insert, update and delete below targets this one URI and narrows rows with a
     * packageName selection argument, so rows that belong to other packages are left alone.
     */
    private static final Uri LAUNCHER_PRESSURE_SENSOR_URI = Uri.parse("content://" + AUTHORITY + "/PressureSensor");
    private Context mContext = null;
    private String mPackageName = null;
    /**
     * Cached version: while it is null or empty, getAppPressureDataVersion re-queries the provider
     * on each call, until a non-empty value is found there or set through
     * setAppPressureDataVersion.
     */
    private String mVersion = null;

    /**
     * Lazily created singleton: the Context from the first call is the one used, and contexts
     * passed on later calls are ignored.
     */
    private static LauncherPressureManager sLauncherPressureManager = null;

    private LauncherPressureManager(Context context) {
        // Keeping the application context means the long-lived singleton holds no reference to a
        // shorter-lived context such as an Activity.
        mContext = context.getApplicationContext();
		mPackageName = mContext.getPackageName();
        // Must run after mPackageName is assigned, because the provider lookup filters by package
        // name and returns null without one.
        mVersion = getAppPressureDataVersion();
    }

    /**
     * Synchronized, so two threads calling this at the same time for the first time still end up
     * sharing one instance.
     */
    public synchronized static LauncherPressureManager getLauncherPressureManager(Context context) {
        if (sLauncherPressureManager == null) {
            sLauncherPressureManager = new LauncherPressureManager(context);
        }
        return sLauncherPressureManager;
    }

    /**
     * Returns the cached version and falls back to the provider only while the cache is empty;
     * e.g. with mVersion null and a stored row whose version is "2", the first call caches "2" and
     * later calls skip the query.
     */
    public String getAppPressureDataVersion() {
        if (TextUtils.isEmpty(mVersion)) {
            mVersion = getPressureDataVersionFromLauncher();
        }
        Log.d(TAG, "magh getAppPressureDataVersion mVersion=" + mVersion);
        return mVersion;
    }

    // 根据packageName从Launcher获取自己的pressure数据版本
	private String getPressureDataVersionFromLauncher() {
        String version = null;
		if (TextUtils.isEmpty(mPackageName)) {
            return null;
		}
		ContentResolver resolver = mContext.getContentResolver();
		// A null projection returns all columns, and the package name is passed as a bound
		// selection argument rather than being joined into the selection text.
		Cursor cursor = resolver.query(LAUNCHER_PRESSURE_SENSOR_URI, null, TABLE_COLUMN_PACKAGE_NAME + "=?",
			new String[] { mPackageName }, null);
        // 查询Cursor不为空
		if (cursor == null) {
			return null;
		}

		// Walks this package's rows and returns the first non-empty version, skipping rows whose
		// version is null or empty; the cursor is closed on both the early return and the
		// fall-through.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			version = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_VERSION));
			if (!TextUtils.isEmpty(version)) {
				cursor.close();
				Log.d(TAG, "magh getPressureDataVersionFromLauncher version=" + version);
				return version;
			}
			cursor.moveToNext();
		}
		cursor.close();
		Log.d(TAG, "magh getPressureDataVersionFromLauncher version=null");
		// Also reached when the package has no rows at all, which is the state before anything has
		// been inserted.
		return null;
	}

    // 把新版本的Pressure数据版本写到Launcher中
	public void setAppPressureDataVersion(String newVersion) {
		Log.d(TAG, "magh setAppPressureDataVersion newVersion=" + newVersion);
		// Empty input is ignored, so the cached version is never replaced by an empty value.
		if (TextUtils.isEmpty(newVersion) || TextUtils.isEmpty(mPackageName)) {
			return;
		}
		ContentResolver resolver = mContext.getContentResolver();
		ContentValues contentValue = new ContentValues();
		contentValue.put(TABLE_COLUMN_VERSION, newVersion);
		// 更新本应用所有记录的版本号
		resolver.update(LAUNCHER_PRESSURE_SENSOR_URI, contentValue, TABLE_COLUMN_PACKAGE_NAME + "=?",
            new String[] { mPackageName });
        // The cache is updated even when the update matched no rows, so a new app can set a
        // version before inserting any item and the insert guards will then pass.
        mVersion = newVersion;
	}

    // 判断包名和版本号是否已经存在
    private boolean isPackageNameAndVersionAvailable() {
        // Going through the getter lets a version already stored in the provider be picked up here
        // if the cache is still empty.
        String version = getAppPressureDataVersion();
        if (TextUtils.isEmpty(version)) {
            Log.d(TAG, "magh isPackageNameAndVersionAvailable() false version=NULL");
            return false;
        } else if (TextUtils.isEmpty(mPackageName)) {
            Log.d(TAG, "magh isPackageNameAndVersionAvailable() false mPackageName=NULL");
            return false;
        }
        return true;
    }

    // 插入菜单到表中,如果存在就更新
    public void insertSingleMenuData(PressureMenuItem pressureMenuItem) {
        Log.d(TAG, "magh insertSingleMenuData()  mPackageName = " + mPackageName + " pressureSensorMenuItem="
            + pressureMenuItem);
        if (pressureMenuItem == null) {
            return;
        }

        // 判断包名和版本号是否已经存在
        if (!isPackageNameAndVersionAvailable()) {
            return;
        }
        String uniqueKey = pressureMenuItem.getUniqueKey();
        // Existence check on package plus key: a found row leads to a partial update of that row
        // instead of inserting a second one.
        PressureMenuItem menuItem = getMenuItemData(uniqueKey);
        if (menuItem == null) {
            ContentValues contentValue = new ContentValues();
            contentValue.put(TABLE_COLUMN_PACKAGE_NAME, mPackageName);
            contentValue.put(TABLE_COLUMN_UNIQUE_KEY, pressureMenuItem.getUniqueKey());
            contentValue.put(TABLE_COLUMN_TITLE_NAME, pressureMenuItem.getTitleName());
            contentValue.put(TABLE_COLUMN_TITLE_NAME_TYPE, pressureMenuItem.getTitleNameType());
            contentValue.put(TABLE_COLUMN_ICON_NAME, pressureMenuItem.getIconName());
            contentValue.put(TABLE_COLUMN_ICON_NAME_TYPE, pressureMenuItem.getIconNameType());
            contentValue.put(TABLE_COLUMN_INTENT_TYPE, pressureMenuItem.getIntentType());
            contentValue.put(TABLE_COLUMN_INTENT, pressureMenuItem.getIntent());
            contentValue.put(TABLE_COLUMN_POSITION, pressureMenuItem.getPosition());
            // New rows take the cached manager version, since PressureMenuItem carries no version
            // of its own.
            contentValue.put(TABLE_COLUMN_VERSION, mVersion);

            // 1、获取ContentResolver
            ContentResolver resolver = mContext.getContentResolver();
            // 插入menu信息到表中
            resolver.insert(LAUNCHER_PRESSURE_SENSOR_URI, contentValue);
        } else {
            // 如果数据库有当前的项目，则更新
            updateMenuItem(uniqueKey, pressureMenuItem);
        }
    }

    // 批量插入数据到表中
    public void insertMultipleMenuData(List<PressureMenuItem> pressureMenuData) {
        Log.d(TAG, "magh insertMultipleMenuData()  mPackageName = " + mPackageName + " pressureSensorMenuData="
            + pressureMenuData);
        if (pressureMenuData == null) {
            return;
        }
        // 判断包名和版本号是否已经存在
        if (!isPackageNameAndVersionAvailable()) {
            return;
        }
        // An empty list is a no-op: nothing is deleted and bulkInsert is not called.
        int menuCount = pressureMenuData.size();
        if (menuCount > 0) {
            // 组建插入的ContentValues的集合
            ContentValues[] arrayValues = new ContentValues[menuCount];
            PressureMenuItem menuItem;
            for (int i = 0; i < menuCount; i++) {
                menuItem = pressureMenuData.get(i);
                ContentValues contentValue = new ContentValues();
                contentValue.put(TABLE_COLUMN_PACKAGE_NAME, mPackageName);
                contentValue.put(TABLE_COLUMN_UNIQUE_KEY, menuItem.getUniqueKey());
                contentValue.put(TABLE_COLUMN_TITLE_NAME, menuItem.getTitleName());
                contentValue.put(TABLE_COLUMN_TITLE_NAME_TYPE, menuItem.getTitleNameType());
                contentValue.put(TABLE_COLUMN_ICON_NAME, menuItem.getIconName());
                contentValue.put(TABLE_COLUMN_ICON_NAME_TYPE, menuItem.getIconNameType());
                contentValue.put(TABLE_COLUMN_INTENT_TYPE, menuItem.getIntentType());
                contentValue.put(TABLE_COLUMN_INTENT, menuItem.getIntent());
                contentValue.put(TABLE_COLUMN_POSITION, menuItem.getPosition());
                contentValue.put(TABLE_COLUMN_VERSION, mVersion);
                arrayValues[i] = contentValue;
                // 如果有已经存在的item需要先删除
                deleteMenuItem(menuItem.getUniqueKey());
            }
            // 批量插入菜单数据
            ContentResolver resolver = mContext.getContentResolver();
            resolver.bulkInsert(LAUNCHER_PRESSURE_SENSOR_URI, arrayValues);
        }
    }

    // 删除所有menu
    public void deleteAllMenu() {
        Log.d(TAG, "magh deleteAllMenu mPackageName=" + mPackageName);
        if (TextUtils.isEmpty(mPackageName)) {
            return;
        }
        ContentResolver cr = mContext.getContentResolver();
        // Removes every row of this package, including the version stored on those rows, so a
        // later provider lookup finds no version; the in-memory mVersion is kept, though, so
        // inserts still pass their guard.
        cr.delete(LAUNCHER_PRESSURE_SENSOR_URI, TABLE_COLUMN_PACKAGE_NAME + "=?", new String[] { mPackageName });
    }

    // 删除特定的menu,要求有包名和唯一key
    public void deleteMenuItem(String uniqueKey) {
        Log.d(TAG, "magh deleteMenuItem mPackageName=" + mPackageName + " uniqueKey=" + uniqueKey);
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(uniqueKey)) {
            return;
        }

        ContentResolver resolver = mContext.getContentResolver();
        // Both package and key must match, so a row with the same key under another package is not
        // removed.
        resolver.delete(LAUNCHER_PRESSURE_SENSOR_URI, TABLE_COLUMN_PACKAGE_NAME + "=? and uniqueKey=?", new String[] {
            mPackageName, uniqueKey });
    }

    /**
     * Returns every row of this package as items; null stands for a missing package name, a null
     * cursor or zero rows, so callers must check for null rather than an empty list.
     */
    public List<PressureMenuItem> getMenuData() {
        if (TextUtils.isEmpty(mPackageName)) {
            return null;
        }
        List<PressureMenuItem> pressureMenu = new ArrayList<PressureMenuItem>();
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(LAUNCHER_PRESSURE_SENSOR_URI, null, TABLE_COLUMN_PACKAGE_NAME + "=?",
            new String[] { mPackageName }, null);
        // 1、判断Cursor不为空
        if (cursor == null) {
            return null;
        }
        // 2、遍历Cursor
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PACKAGE_NAME));
            String unique_key = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_UNIQUE_KEY));
            String title_name = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_TITLE_NAME));
            String title_name_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_TITLE_NAME_TYPE));
            String iconName = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ICON_NAME));
            String icon_name_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ICON_NAME_TYPE));
            String intent_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_INTENT_TYPE));
            String intent = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_INTENT));
            // Position is read as text to match PressureMenuItem's String field, whatever type the
            // provider stores it as.
            String position = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_POSITION));
            cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_VERSION));

            PressureMenuItem pressureSensorMenuItem = new PressureMenuItem();
            pressureSensorMenuItem.setUniqueKey(unique_key);
            pressureSensorMenuItem.setTitleName(title_name);
            pressureSensorMenuItem.setTitleNameType(title_name_type);
            pressureSensorMenuItem.setIconName(iconName);
            pressureSensorMenuItem.setIconNameType(icon_name_type);
            pressureSensorMenuItem.setPosition(position);
            pressureSensorMenuItem.setIntentType(intent_type);
            pressureSensorMenuItem.setIntent(intent);
            pressureMenu.add(pressureSensorMenuItem);
            cursor.moveToNext();
        }

        cursor.close();
        Log.d(TAG, "magh  getPressureMenuData() pressureMenu=" + pressureMenu);
        if (pressureMenu.size() == 0) {
            return null;
        } else {
            return  pressureMenu;
        }
    }

    /**
     * Reads only the first matching row; if several rows share this package and key, the rest are
     * ignored.
     */
    public PressureMenuItem getMenuItemData(String uniqueKey) {
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(uniqueKey)) {
            return null;
        }
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(LAUNCHER_PRESSURE_SENSOR_URI, null, TABLE_COLUMN_PACKAGE_NAME
            + "=? and uniqueKey=?", new String[] { mPackageName, uniqueKey }, null);

        // 1、判断Cursor不为空
        if (cursor == null) {
            return null;
        }

        // 2、读取Cursor的第一条记录
        cursor.moveToFirst();
        PressureMenuItem pressureSensorMenuItem = null;
        // Right after moveToFirst, isAfterLast is true only for a cursor with no rows, which is
        // the not-found case.
        if (!cursor.isAfterLast()) {
            cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_PACKAGE_NAME));
            String unique_key = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_UNIQUE_KEY));
            String title_name = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_TITLE_NAME));
            String title_name_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_TITLE_NAME_TYPE));
            String iconName = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ICON_NAME));
            String icon_name_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_ICON_NAME_TYPE));
            String intent_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_INTENT_TYPE));
            String intent = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_INTENT));
            String position = cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_POSITION));
            cursor.getString(cursor.getColumnIndex(TABLE_COLUMN_VERSION));

            pressureSensorMenuItem = new PressureMenuItem();
            pressureSensorMenuItem.setUniqueKey(unique_key);
            pressureSensorMenuItem.setTitleName(title_name);
            pressureSensorMenuItem.setTitleNameType(title_name_type);
            pressureSensorMenuItem.setIconName(iconName);
            pressureSensorMenuItem.setIconNameType(icon_name_type);
            pressureSensorMenuItem.setPosition(position);
            pressureSensorMenuItem.setIntentType(intent_type);
            pressureSensorMenuItem.setIntent(intent);
        } else {
            Log.d(TAG, "magh  getMenuItemData() PressureSensorMenuItem=null");
            cursor.close();
            return null;
        }
        cursor.close();
        Log.d(TAG, "magh  getMenuItemData() PressureSensorMenuItem=" + pressureSensorMenuItem);
        return pressureSensorMenuItem;
    }

    // 更新menuItem
    public void updateMenuItem(String uniqueKey, PressureMenuItem pressureMenuItem) {
        Log.d(TAG, "magh updateMenuItem mPackageName=" + mPackageName + " uniqueKey=" + uniqueKey
            + " pressureSensorMenuItem" + pressureMenuItem);
        // The item itself must be non-null, as its getters are called below without a check.
        if (TextUtils.isEmpty(mPackageName) || TextUtils.isEmpty(uniqueKey)) {
            return;
        }

        ContentResolver resolver = mContext.getContentResolver();
        ContentValues contentValue = new ContentValues();
        // Only non-empty fields are written: an item carrying just a new titleName changes that
        // column and leaves icon, intent and position as stored, so no column can be cleared
        // through this method. The unique key and version columns are never changed here.
        if (!TextUtils.isEmpty(pressureMenuItem.getTitleName())) {
            contentValue.put(TABLE_COLUMN_TITLE_NAME, pressureMenuItem.getTitleName());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getTitleNameType())) {
            contentValue.put(TABLE_COLUMN_TITLE_NAME_TYPE, pressureMenuItem.getTitleNameType());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getIconName())) {
            contentValue.put(TABLE_COLUMN_ICON_NAME, pressureMenuItem.getIconName());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getIconNameType())) {
            contentValue.put(TABLE_COLUMN_ICON_NAME_TYPE, pressureMenuItem.getIconNameType());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getIntentType())) {
            contentValue.put(TABLE_COLUMN_INTENT_TYPE, pressureMenuItem.getIntentType());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getIntent())) {
            contentValue.put(TABLE_COLUMN_INTENT, pressureMenuItem.getIntent());
        }
        if (!TextUtils.isEmpty(pressureMenuItem.getPosition())) {
            contentValue.put(TABLE_COLUMN_POSITION, pressureMenuItem.getPosition());
        }
        Log.d(TAG, "magh  updateMenuItem() contentValue=" + contentValue);
        resolver.update(LAUNCHER_PRESSURE_SENSOR_URI, contentValue, TABLE_COLUMN_PACKAGE_NAME + "=? and uniqueKey=?",
            new String[] { mPackageName, uniqueKey });
    }
}
