/*
 * Describes one kind of client action: its class, its key, flags, up to three filters, a behavior
 * and extra parameter pairs. The key alone fixes identity, because equals and hashCode compare
 * nothing else, and the key's minor part becomes the priority. Two values come from type checks on
 * the action class. One says whether the action must stay in the background. The other says
 * whether the lazily built parameter map gains two priority entries. The nested filter and
 * behavior types hold plain settings, and their text forms feed the descriptor's cached
 * description.
 */
package app.client.core

import app.activity.tasks.PriorityLevels
import app.bundle.message.BundleKey
import app.bundle.message.Resolution
import io.renbeza.client.Action
import io.renbeza.client.MustRemainInBackground
import io.renbeza.client.Privileges
import io.renbeza.client.ProcessingAction
import kotlin.math.abs

class ActionDescriptor<A : Action<*>> (
        val actionClass: Class<out A>,
        val key: Resolution,
        val persistent: Boolean = true,
        val cancellable: Boolean = true,
        val startFilter: ActionFilter? = null,
        val endFilter: ActionFilter? = null,
        val errorFilter: ActionFilter? = null,
        val behavior: Behavior = Behavior.create(),
        val timeout: Long? = null,
        vararg pairs: Pair<Resolution, Any>,
        val privilegesFactory: ((context: ActionContext<A>) -> Privileges)? = null,
        val resultCallback: ((options: RequestOptionsImpl) -> Unit)? = null
) {

    /**
     * The names the config manager gives the settings: [cacheable] is [persistent], [concurrent] is
     * [cancellable], [sender] (the filter of the action's own argument) is [startFilter], and the
     * [successors] (the steps the app may ask after the start) are the [pairs].
     */
    constructor(
            actionClass: Class<out A>,
            key: Resolution,
            cacheable: Boolean,
            concurrent: Boolean = true,
            timeout: Long? = null,
            behavior: Behavior = Behavior.create(),
            sender: ActionFilter? = null,
            successors: Array<out Pair<Resolution, Any>> = emptyArray()
    ) : this(actionClass, key, cacheable, concurrent, sender, behavior = behavior, timeout = timeout, pairs = *successors)

    val priority = key.minor
    /**
     * True when the action class is MustRemainInBackground or a subtype of it, checked on the
     * class object, not on an instance.
     */
    val mustRemainInBackground = MustRemainInBackground::class.java.isAssignableFrom(actionClass)

    /**
     * Built on first read and then kept. The pairs go in first, in their given order; a key given
     * twice keeps the later value but the position of its first appearance.
     */
    val params: Map<Resolution, Any> by lazy {
        LinkedHashMap<Resolution, Any>().apply {
            for (entry in pairs) this[entry.first] = entry.second

            // Processing actions get two entries after the pairs, so these overwrite any pair with
            // the same keys: the level200 key carrying this priority maps to true, the level150
            // key to false; with priority 7 both copies have minor 7.
            if (ProcessingAction::class.java.isAssignableFrom(actionClass)) {
                this[PriorityLevels.priorityLevels.level200.copy(minor = priority)] = true
                this[PriorityLevels.priorityLevels.level150.copy(minor = priority)] = false
            }
        }
    }

    override fun toString(): String = description.value

    /**
     * Unsynchronized lazy text, built on the first toString and reused. Only non-null filters are
     * listed, in start, end, error order, so a lone level-one inclusive start filter gives key:
     * [1-0:true]: false.
     */
    private val description = lazy(mode = LazyThreadSafetyMode.NONE) {
        val lst = ArrayList<ActionFilter>()
        if(startFilter != null) lst.add(startFilter)
        if(endFilter != null) lst.add(endFilter)
        if(errorFilter != null) lst.add(errorFilter)
        "$key: $lst: $behavior"
    }

    /**
     * Descriptors with equal keys are equal whatever their class, flags or filters, matching
     * hashCode; any other type is rejected before the identity check.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is ActionDescriptor<*>) return false
        if(other === this) return true
        return key.equals(other.key)
    }

    override fun hashCode(): Int = key.hashCode()

    /**
     * A null threshold is stored as 0. The factories differ only in the level they fix: 1, 2 or 3,
     * 0 for a successor, and -1 for none, where exclusive defaults to true and inclusive to false.
     */
    class ActionFilter(val level: Int, threshold: Int? = null, val inclusive: Boolean = true, val exclusive: Boolean = false, val maxLevel: Int? = null, val tag: Version? = null, messageField: BundleKey<*>? = null) {

        companion object {

            fun ofLevelOne(inclusive: Boolean, threshold: Int? = null, maxLevel: Int? = null, tag: Version? = null, messageField: BundleKey<*>? = null) = ActionFilter(level = 1, inclusive = inclusive, threshold = threshold, maxLevel = maxLevel, tag = tag, messageField = messageField)
            fun ofLevelTwo(inclusive: Boolean, threshold: Int? = null, maxLevel: Int? = null, tag: Version? = null, messageField: BundleKey<*>? = null) = ActionFilter(level = 2, inclusive = inclusive, threshold = threshold, maxLevel = maxLevel, tag = tag, messageField = messageField)
            fun ofLevelThree(inclusive: Boolean, threshold: Int? = null, maxLevel: Int? = null, tag: Version? = null, messageField: BundleKey<*>? = null) = ActionFilter(level = 3, inclusive = inclusive, threshold = threshold, maxLevel = maxLevel, tag = tag, messageField = messageField)
            fun ofNone(exclusive: Boolean = true, threshold: Int? = null, inclusive : Boolean = false, maxLevel: Int? = null, tag: Version? = null, messageField: BundleKey<*>? = null) = ActionFilter(level = -1, threshold = threshold, inclusive = inclusive, exclusive = exclusive, maxLevel = maxLevel, tag = tag, messageField = messageField)
            /**
             * The filter of a successor, a step the app asks of a request after it started, such
             * as the choice of a store; level 0.
             */
            fun ofSuccessor(inclusive: Boolean = true, threshold: Int? = null, maxLevel: Int? = null, tag: Version? = null, messageField: BundleKey<*>? = null) = ActionFilter(level = 0, inclusive = inclusive, threshold = threshold, maxLevel = maxLevel, tag = tag, messageField = messageField)

        }

        val threshold: Int = threshold ?: 0

        override fun toString(): String {
            // Positive levels print as they are; zero and negative ones print as ~ and their
            // absolute value, so -1 gives ~1. exclusive never appears. ofLevelTwo(true, 5, 9)
            // yields 2-5:true:<=9.
            val num = if(level > 0) level.toString() else "~" + abs(level)
            var str = "$num-$threshold:$inclusive"
            if(maxLevel != null) str += ":<=$maxLevel"
            if(tag != null) str += ":$tag"
            return str
        }
    }

    /**
     * Both flags default to false in create. toString shows only foreground.
     */
    class Behavior(val foreground: Boolean, val background: Boolean){
        companion object {

            fun create(
                    foreground: Boolean = false,
                    background: Boolean = false
            ): Behavior =
                    Behavior(foreground, background)
        }

        override fun toString(): String {
            return "$foreground"
        }
    }
}
