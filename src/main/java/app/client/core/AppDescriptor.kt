/*
 * Describes the host Android app and this client library for BaseDescriptor's output. API levels
 * and the legacy flag are read once from Build and ApplicationInfo at construction. The app name,
 * app version and installer are loaded lazily through the PackageManager.
 */
package app.client.core

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import io.renbeza.client.Tier
import kotlin.LazyThreadSafetyMode

/**
 * The version of this client library: the SDK version of its descriptor and the version its
 * failures carry.
 */
internal val clientVersion = Version(1, 4, "2", 1)

internal fun getClientVersion(): String = clientVersion.toString()

class AppDescriptor(
    val application: Application,
    appId: String?
) : BaseDescriptor(Tier.LOCAL) {

    val applicationInfo: ApplicationInfo = application.applicationInfo
    // Turns a null or blank id into null, so that BaseDescriptor.app leaves out the id suffix.
    override val appId: String? = if (appId == null || appId.isBlank()) null else appId

    val apiLevel = Build.VERSION.SDK_INT
    val isPreview = Build.VERSION.PREVIEW_SDK_INT == 0
    val targetApi = applicationInfo.targetSdkVersion
    // True when the device is below API 26 or the target is below 23; otherwise true only if a
    // known minSdk is below 23. For example, device 30, target 33 and min 21 give true.
    val legacyApi = if (apiLevel < Build.VERSION_CODES.O || targetApi < Build.VERSION_CODES.M) true else {
        val minApi = minSdkVersion()
        minApi != null && minApi < Build.VERSION_CODES.M
    }

    // Removes every occurrence of the version text from the label, so label "Notes 2.1" with
    // version "2.1" gives "Notes ". PUBLICATION mode lets racing threads compute it, and the first
    // result is kept.
    override val appName: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val name = loadAppName()
        val version = loadAppVersion()
        name.replace(version, "")
    }

    // Removes any occurrence of the app name from the version text, mirroring appName.
    override val appVersion: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val version = loadAppVersion()
        val name = loadAppName()
        version.replace(name, "")
    }

    val packageName: String = application.packageName

    // Falls back to "N/A" when no installer is recorded.
    val installerName: String by lazy {
        application.packageManager.getInstallerPackageName(packageName) ?: "N/A"
    }

    override val sdkName: String = "Renbeza AppSwitch SDK"

    val sdkInfo: Version by lazy(LazyThreadSafetyMode.PUBLICATION) {
        clientVersion
    }

    override val sdkVersion: String by lazy(LazyThreadSafetyMode.PUBLICATION) {
        sdkInfo.toString()
    }

    // Built during construction, which forces sdkVersion, and therefore sdkInfo, at that time.
    override val sdk: String = "$sdkName: $sdkVersion (1)"

    fun loadAppName(): String {
        return applicationInfo
            .loadLabel(application.packageManager)
            .let { if (it.isBlank()) applicationInfo.nonLocalizedLabel else it }
            .toString()
    }

    // Uses a non-blank versionName if there is one, otherwise the version code: longVersionCode on
    // API 28 and later, versionCode below that.
    fun loadAppVersion(): String {
        return application.packageManager
            .getPackageInfo(application.packageName, PackageManager.GET_GIDS)
            .let { packageInfo -> packageInfo.versionName?.takeIf { it.isNotBlank() } ?: if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo.longVersionCode.toString() else packageInfo.versionCode.toString() }
            .toString()
    }

    // ApplicationInfo.minSdkVersion exists only from API 24, so older devices give null.
    fun minSdkVersion(): Int? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) applicationInfo.minSdkVersion else null
}
