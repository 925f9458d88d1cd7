/*
 * Describes one action that an app offers: an id, icon and name resource ids in a named package,
 * and enabled and visible flags. To cross a Parcel, it copies every field into a Bundle under
 * fixed string keys and writes that Bundle, and the Parcel constructor reads the fields back from
 * it. Only resource ids are stored, so the icon and name are looked up from the package's
 * resources through a Context when asked for. equals and hashCode both use all six fields, so
 * equal objects hash the same.
 */
package com.samsung.android.sdk.professionalaudio.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SapaActionInfo
  implements Parcelable
{
  private static final String ACTION_ID = "action_id";
  /**
   * Rebuilds instances through the Parcel constructor, which reads the Bundle written by
   * writeToParcel.
   */
  public static final Parcelable.Creator<SapaActionInfo> CREATOR = new Parcelable.Creator<SapaActionInfo>()
  {
    public SapaActionInfo createFromParcel(Parcel parcel)
    {
      return new SapaActionInfo(parcel);
    }
    
    public SapaActionInfo[] newArray(int size)
    {
      return new SapaActionInfo[size];
    }
  };
  private static final String ENABLED = "enabled";
  private static final String ICON_RES = "icon_res";
  private static final String NAME_RES = "name_res";
  private static final String PACKAGE = "package";
  private static final String VISIBLE = "visible";
  private String mId;
  private int mIconResId;
  private boolean mIsEnabled;
  private boolean mIsVisible;
  private int mNameResId;
  /**
   * One Bundle is kept for the object's lifetime, and each write puts the six keys into it again.
   * If the object came from a parcel, any other entries in that Bundle are written back out with
   * it.
   */
  private Bundle mParcelInfo;
  private String mPackageName;
  
  public SapaActionInfo(Parcel parcel)
  {
    readFromParcel(parcel);
  }
  
  public SapaActionInfo(String id, int iconResId, String packageName)
  {
    this.mParcelInfo = new Bundle();
    this.mId = id;
    this.mIconResId = iconResId;
    this.mIsEnabled = true;
    this.mPackageName = packageName;
    this.mIsVisible = true;
    // A name id of zero means no name, and getName then returns null.
    this.mNameResId = 0;
  }
  
  public SapaActionInfo(String id, int iconResId, String packageName, boolean isEnabled, boolean isVisible)
  {
    this(id, iconResId, packageName);
    this.mIsEnabled = isEnabled;
    this.mIsVisible = isVisible;
  }
  
  private void readFromParcel(Parcel parcel)
  {
    this.mParcelInfo = parcel.readBundle();
    // Sets the loader before the first get so that Bundle values are unparceled with this class's
    // loader.
    this.mParcelInfo.setClassLoader(getClass().getClassLoader());
    // A missing key gives the Bundle default: null for strings, 0 for ids and false for flags, so
    // such an action reads back as disabled and hidden.
    this.mId = this.mParcelInfo.getString(ACTION_ID);
    this.mIconResId = this.mParcelInfo.getInt(ICON_RES);
    this.mNameResId = this.mParcelInfo.getInt(NAME_RES);
    this.mIsEnabled = this.mParcelInfo.getBoolean(ENABLED);
    this.mPackageName = this.mParcelInfo.getString(PACKAGE);
    this.mIsVisible = this.mParcelInfo.getBoolean(VISIBLE);
  }
  
  public int describeContents()
  {
    return 0;
  }
  
  public boolean equals(Object object)
  {
    if (this == object) {
      return true;
    }
    if (object == null) {
      return false;
    }
    if (!(object instanceof SapaActionInfo)) {
      return false;
    }
    SapaActionInfo other = (SapaActionInfo)object;
    if (this.mIconResId != other.mIconResId) {
      return false;
    }
    if (this.mNameResId != other.mNameResId) {
      return false;
    }
    if (this.mId == null)
    {
      if (other.mId != null) {
        return false;
      }
    }
    else if (!this.mId.equals(other.mId)) {
      return false;
    }
    if (this.mIsEnabled != other.mIsEnabled) {
      return false;
    }
    if (this.mIsVisible != other.mIsVisible) {
      return false;
    }
    if (this.mPackageName == null)
    {
      if (other.mPackageName != null) {
        return false;
      }
    }
    else if (!this.mPackageName.equals(other.mPackageName)) {
      return false;
    }
    return true;
  }
  
  public final Drawable getIcon(Context context)
    throws PackageManager.NameNotFoundException
  {
    // Throws NameNotFoundException when no installed package has mPackageName, and that call also
    // fails when the package name is null.
    return context.getPackageManager().getResourcesForApplication(this.mPackageName).getDrawable(this.mIconResId);
  }
  
  public final String getId()
  {
    return this.mId;
  }
  
  public final String getName(Context context)
    throws PackageManager.NameNotFoundException
  {
    // The zero check skips the resource lookup, so an action with no name never touches the
    // PackageManager.
    if (this.mNameResId != 0) {
      return context.getPackageManager().getResourcesForApplication(this.mPackageName).getString(this.mNameResId);
    }
    return null;
  }
  
  public int hashCode()
  {
    int packageHash = 0;
    int idHash = 0;
    if (this.mId != null) {
      idHash = this.mId.hashCode();
    }
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    int enabledHash = this.mIsEnabled ? 1231 : 1237;
    int visibleHash = this.mIsVisible ? 1231 : 1237;
    if (this.mPackageName != null) {
      packageHash = this.mPackageName.hashCode();
    }
    // Folds the fields with multiplier 31 in this order: icon and id, then enabled, visible, name
    // and package. With all ids and names zero or null and both flags true, the steps are 961,
    // then 31022, 962913, 29850303, and 925359393.
    return ((((idHash + (this.mIconResId + 31) * 31) * 31 + enabledHash) * 31 + visibleHash) * 31 + this.mNameResId) * 31 + packageHash;
  }
  
  public final boolean isEnabled()
  {
    return this.mIsEnabled;
  }
  
  public final boolean isVisible()
  {
    return this.mIsVisible;
  }
  
  public final void setEnabled(boolean isEnabled)
  {
    this.mIsEnabled = isEnabled;
  }
  
  public final void setIcon(int iconResId)
  {
    this.mIconResId = iconResId;
  }
  
  public final void setName(int nameResId)
  {
    this.mNameResId = nameResId;
  }
  
  public final void setVisible(boolean isVisible)
  {
    this.mIsVisible = isVisible;
  }
  
  /**
   * The flags argument is not used, and writing the same Bundle every time keeps the layout fixed
   * for readFromParcel.
   */
  public void writeToParcel(Parcel parcel, int flags)
  {
    this.mParcelInfo.putString(ACTION_ID, this.mId);
    this.mParcelInfo.putInt(ICON_RES, this.mIconResId);
    this.mParcelInfo.putInt(NAME_RES, this.mNameResId);
    this.mParcelInfo.putBoolean(ENABLED, this.mIsEnabled);
    this.mParcelInfo.putString(PACKAGE, this.mPackageName);
    this.mParcelInfo.putBoolean(VISIBLE, this.mIsVisible);
    parcel.writeBundle(this.mParcelInfo);
  }
}
