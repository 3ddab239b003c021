package app.sdk.common.ipc.protocol

import app.activity.tasks.SmallBuckets
import app.bundle.message.Resolution

/**
 * The step ids of a transaction, among the SmallBuckets. The four derived buckets mirror the
 * config steps in SizeBuckets (request, status, confirmation, final confirmation); the card step
 * is the one id besides them that is not an action of its own.
 */
object ActionIds {
    @JvmField val REQUEST: Resolution = SmallBuckets.bucket0
    @JvmField val STATUS: Resolution = SmallBuckets.bucket10
    @JvmField val CARD: Resolution = SmallBuckets.bucket2100
    @JvmField val CONFIRMATION: Resolution = SmallBuckets.bucket20
    @JvmField val FINAL_CONFIRMATION: Resolution = SmallBuckets.bucket30
}
