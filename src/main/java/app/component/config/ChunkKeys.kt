package app.component.config

import app.activity.tasks.ConfigKeys
import app.bundle.message.BundleKey

/**
 * Chunk details of a request: total, current and limit, then the enabled and complete flags,
 * carried by the same five keys as ConfigKeys.MixedKeys.
 */
object ChunkKeys {
    @JvmField val totalKey: BundleKey<Int> = ConfigKeys.MixedKeys.first
    @JvmField val currentKey: BundleKey<Int> = ConfigKeys.MixedKeys.second
    @JvmField val limitKey: BundleKey<Int> = ConfigKeys.MixedKeys.third
    @JvmField val enabledKey: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagOne
    @JvmField val completeKey: BundleKey<Boolean> = ConfigKeys.MixedKeys.flagTwo
}
