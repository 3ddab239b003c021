package app.sdk.client.core.marshal

import app.client.request.PrivilegeValue
import app.client.request.RenbezaKeyTypeValue
import app.client.request.TransactionCvmValue
import app.client.request.TransactionStateValue
import app.client.request.TransactionTypeValue
import io.renbeza.client.Privilege
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.domain.TransactionCvm
import io.renbeza.client.domain.TransactionState
import io.renbeza.client.domain.TransactionType

/**
 * Turns a name read from a bundle into a value of one of the enum-like interfaces: the known
 * constant of that name, or else a value holding the unknown name.
 */
object EnumParser {

    /**
     * Throws IllegalArgumentException for a type that has no known constants.
     */
    fun <T> parse(type: Class<T>, name: String): T = type.cast(
        when (type) {
            TransactionType::class.java -> TransactionTypeValue.valuesByName[name] ?: TransactionTypeValue(name)
            TransactionState::class.java -> TransactionStateValue.valuesByName[name] ?: TransactionStateValue(name)
            TransactionCvm::class.java -> TransactionCvmValue.valuesByName[name] ?: TransactionCvmValue(name)
            Privilege::class.java -> PrivilegeValue.valuesByName[name] ?: PrivilegeValue(name)
            RenbezaKeyType::class.java -> RenbezaKeyTypeValue.valuesByName[name] ?: RenbezaKeyTypeValue(name)
            else -> throw IllegalArgumentException(type.name)
        }
    )
}
