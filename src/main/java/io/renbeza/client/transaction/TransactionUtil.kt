/*
 * Lower and upper bounds for transaction failure codes, 1000 to 1999.
 */
@file:JvmName("TransactionUtil")
@file:JvmMultifileClass

package io.renbeza.client.transaction

public const val TRANSACTION_FAILURE_CODE_MIN: Int = 1000

public const val TRANSACTION_FAILURE_CODE_MAX: Int = 1999
