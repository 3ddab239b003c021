/*
 * Manager whose actions are transaction actions of any result type.
 */
package io.renbeza.client.transaction

import io.renbeza.client.Manager

interface TransactionManager : Manager<TransactionAction<*>>
