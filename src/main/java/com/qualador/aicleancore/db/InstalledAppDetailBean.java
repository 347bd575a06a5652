/*
 * Holds one installed app's details: the package name (the primary key), the app name and two
 * flags are stored as columns of app_detail through ORMLite, while the icon, version and
 * ApplicationInfo live only in memory. The class is also Parcelable, so writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order. The icon and
 * isRemovable are not carried across a Parcel.
 */
package com.qualador.aicleancore.db;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "app_detail")
public class InstalledAppDetailBean implements Parcelable {
	public static final String COLUMN_NAME_APP_NAME = "app_name";
	public static final String COLUMN_NAME_PACKAGE_NAME = "package_name";
	public static final String COLUMN_NAME_IS_DATA_CLEARED = "is_data_cleared";
	public static final String COLUMN_NAME_IS_REMOVED = "is_removed";
	/**
	 * This id is package name
	 */
	@DatabaseField(columnName = COLUMN_NAME_PACKAGE_NAME, id = true, useGetSet = true)
	public String packageName;

	/**
	 * useGetSet = true makes ORMLite read and write app_name through getAppName and setAppName
	 * rather than the field, so changing those accessors changes what is persisted.
	 */
	@DatabaseField(columnName = COLUMN_NAME_APP_NAME, useGetSet = true)
	public String appName;

	/**
	 * The icon has no column, so it is null in any bean loaded from the database.
	 */
	public Drawable appIcon;

	@DatabaseField(columnName = COLUMN_NAME_IS_DATA_CLEARED)
	public boolean isDataCleared = false;

	@DatabaseField(columnName = COLUMN_NAME_IS_REMOVED)
	public boolean hasRemoved = false;

	public String versionName;
	public int versionCode;
	public ApplicationInfo applicationInfo;

	/**
	 * Neither a column nor parcelled, so it is back to true in any bean rebuilt from the database
	 * or from a Parcel.
	 */
	private boolean isRemovable = true;

	public boolean isRemovable() {
		return isRemovable;
	}

	public void setRemovable(boolean isRemovable) {
		this.isRemovable = isRemovable;
	}

	/**
	 * ORMLite needs this no-argument constructor to build beans from rows.
	 */
	public InstalledAppDetailBean() {
		super();
	}

	public InstalledAppDetailBean(String appName, String packageName,
			Drawable appIcon) {
		this.appName = appName;
		this.packageName = packageName;
		this.appIcon = appIcon;
	}

	public InstalledAppDetailBean(String appName, String packageName,
			boolean isDataCleared, boolean hasRemoved) {
		this.appName = appName;
		this.packageName = packageName;
		this.isDataCleared = isDataCleared;
		this.hasRemoved = hasRemoved;
	}

	public boolean isHasRemoved() {
		return hasRemoved;
	}

	public void setHasRemoved(boolean hasRemoved) {
		this.hasRemoved = hasRemoved;
	}

	public boolean isDataCleared() {
		return isDataCleared;
	}

	public void setDataCleared(boolean isDataCleared) {
		this.isDataCleared = isDataCleared;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public ApplicationInfo getApplicationInfo() {
		return applicationInfo;
	}

	public void setApplicationInfo(ApplicationInfo applicationInfo) {
		this.applicationInfo = applicationInfo;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(appName);
		out.writeString(packageName);
		out.writeString(versionName);
		out.writeInt(versionCode);
		out.writeParcelable(applicationInfo, 0);
		// The booleans travel as the ints 1 or 0, and any non-zero value is read back as true.
		out.writeInt(isDataCleared ? 1 : 0);
		out.writeInt(hasRemoved ? 1 : 0);
	}

	public static final Creator<InstalledAppDetailBean> CREATOR = new Creator<InstalledAppDetailBean>() {
		public InstalledAppDetailBean createFromParcel(Parcel in) {
			return new InstalledAppDetailBean(in);
		}

		public InstalledAppDetailBean[] newArray(int size) {
			return new InstalledAppDetailBean[size];
		}
	};

	public InstalledAppDetailBean(Parcel in) {
		appName = in.readString();
		packageName = in.readString();
		versionName = in.readString();
		versionCode = in.readInt();

		// The reading thread's context class loader is passed to readParcelable to create the
		// ApplicationInfo. The read order here mirrors writeToParcel field for field.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		applicationInfo = in.readParcelable(loader);
		isDataCleared = in.readInt() != 0;
		hasRemoved = in.readInt() != 0;
	}

	@Override
	public String toString() {
		// The two parts are joined without a separator, so package "a.b" with version "1.0" gives
		// "Package name: a.bVersion: 1.0".
		String str_name = "Package name: " + packageName;
		String str_version = "Version: " + versionName;
		return str_name + str_version;
	}
}
