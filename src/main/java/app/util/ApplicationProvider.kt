/*
 * Supplies the Android Application together with the SoftLog inherited from LogProvider.
 */
package app.util

import android.app.Application
import app.log.LogProvider

interface ApplicationProvider : LogProvider {
    val application: Application
}
