/*
 * Looks up activities, services or broadcast receivers through the application's PackageManager
 * behind one shared interface. Each nested subclass binds the three abstract operations to the
 * PackageManager calls for its kind: reading ComponentInfo from a ResolveInfo, fetching it by
 * ComponentName, and querying by intent. isExported builds only on the by-name lookup, so it works
 * the same way for every kind.
 */
package app.component.resolve

import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ComponentInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import app.util.ApplicationProvider

abstract class ComponentLookup<T>(val context: ApplicationProvider, clazz: Class<T>) {

  /**
   * Returns null when the ResolveInfo describes another kind of component, since only the field
   * for the resolved kind is set.
   */
  abstract fun getComponentInfo(info: ResolveInfo): ComponentInfo?
  @Throws(PackageManager.NameNotFoundException::class)
  abstract fun getComponentInfo(className: ComponentName, flags: Int): ComponentInfo
  abstract fun queryComponents(intent: Intent, flags: Int): List<ResolveInfo>

  class ActivityLookup(context: ApplicationProvider): ComponentLookup<Activity>(context, Activity::class.java) {
    override fun getComponentInfo(info: ResolveInfo): ComponentInfo? {
      return info.activityInfo
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getComponentInfo(className: ComponentName, flags: Int): ComponentInfo {
      return this.context.application.packageManager.getActivityInfo(className, flags)
    }

    override fun queryComponents(intent: Intent, flags: Int): List<ResolveInfo> {
      return this.context.application.packageManager.queryIntentActivities(intent, flags)
    }
  }

  class ServiceLookup(context: ApplicationProvider): ComponentLookup<Service>(context, Service::class.java) {
    override fun getComponentInfo(info: ResolveInfo): ComponentInfo? {
      return info.serviceInfo
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getComponentInfo(className: ComponentName, flags: Int): ComponentInfo {
      return this.context.application.packageManager.getServiceInfo(className, flags)
    }

    override fun queryComponents(intent: Intent, flags: Int): List<ResolveInfo> {
      return this.context.application.packageManager.queryIntentServices(intent, flags)
    }
  }

  class ReceiverLookup(context: ApplicationProvider): ComponentLookup<BroadcastReceiver>(context, BroadcastReceiver::class.java) {
    override fun getComponentInfo(info: ResolveInfo): ComponentInfo? {
      // ResolveInfo reports broadcast receivers in activityInfo, so this subclass reads the same
      // field as ActivityLookup.
      return info.activityInfo
    }

    @Throws(PackageManager.NameNotFoundException::class)
    override fun getComponentInfo(className: ComponentName, flags: Int): ComponentInfo {
      return this.context.application.packageManager.getReceiverInfo(className, flags)
    }

    override fun queryComponents(intent: Intent, flags: Int): List<ResolveInfo> {
      return this.context.application.packageManager.queryBroadcastReceivers(intent, flags)
    }
  }

  @Suppress("DEPRECATION")
  fun isExported(className: ComponentName): Boolean {
    try {
      // GET_DISABLED_COMPONENTS (MATCH_DISABLED_COMPONENTS from N) keeps disabled components
      // findable, so the answer reflects the manifest rather than the current enabled state.
      val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PackageManager.MATCH_ALL or PackageManager.MATCH_DISABLED_COMPONENTS
      } else {
        PackageManager.MATCH_DEFAULT_ONLY or PackageManager.GET_DISABLED_COMPONENTS
      }

      // An unknown component throws NameNotFoundException, which, like any other exception, ends
      // in false, so false means either not exported or not found.
      return getComponentInfo(className, flags).exported
    } catch (ignored: Exception) {
      return false
    }
  }

  override fun toString(): String {
    // Each known subclass maps to a fixed string, and any other subclass gets the last one.
    return when (this) {
      is ActivityLookup -> "__2F20E244495972534D7BCC7B9956CD3F__"
      is ServiceLookup -> "__2ECF5CD0FFF1E4A991429A541FC63931__"
      else -> "__F380ECC672F3B97DE36B8992979D2B03__"
    }
  }

  companion object
}
