/*
 * Carries an action type with up to three raw arguments and acts as the default handler for a
 * request's lifecycle. Most callbacks forward to whatever handler ClientUtil.requestHandler finds
 * in the client options, and do nothing when it finds none. Success and callback events throw
 * unless a subclass overrides them. The arg accessors type-check arguments and record failures as
 * bits in invalid, and onRequest stores the request code; both feed the text built for toString.
 */
package io.renbeza.client

import app.util.Describer

open class ActionDelegate(
        internal val type: Class<out Action<*>>,
        private val firstArg: Any?,
        private val secondArg: Any?,
        private val thirdArg: Any? = null
) {

    constructor(type: Class<out Action<*>>, arg: Any?) : this(type, arg, null, null)

    /**
     * Set by onRequest and shown in every description; it stays null until a request has arrived.
     */
    private var requestCode: Long? = null

    /**
     * Bit mask of failed argument checks: 1 for the first, 2 for the second and 4 for the third.
     * Bits are only ever added here, never cleared.
     */
    internal var invalid = 0x00
        private set

    open fun onRequest(request: Request) {
        requestCode = request.requestCode
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onRequest(request)
    }

    open fun onRequestOptions(request: Request, options: RequestOptions) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onRequestOptions(request, options)
    }

    open val processingUpdates: Boolean
        get() = false

    open fun onProcessing(request: Request, update: String?) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onProcessing(request, update)
    }

    open fun onAbort(request: Request, aborted: Boolean, failure: Failure?) {
        ClientUtil.requestHandler(request.manager.client.clientOptions, this)?.onAbort(request, aborted, failure)
    }

    /**
     * Throws unless overridden, so a subclass must handle each callback it receives.
     */
    open fun onCallback(request: Request, data: Any?, callbackId: String, callback: Action.Callback<*>) {
        throw UnsupportedOperationException("$this: app must handle callback: $callbackId - $request")
    }

    @Deprecated("""As of 1.4.2, use RequestHandler.onFinal""", ReplaceWith("onFinal"))
    open fun onComplete(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)?.onComplete(manager, requestCode, request, produced)
    }

    open fun onFinal(manager: Manager<*>, requestCode: Long?, request: Request, produced: Any?) {
        ClientUtil.requestHandler(manager.client.clientOptions, this)?.onFinal(manager, requestCode, request, produced)
    }

    /**
     * Unlike the forwarding callbacks, failure goes straight to raiseFailureException with the
     * request rather than to a handler.
     */
    open fun onFailure(manager: Manager<*>, request: Request, failure: Failure) {
        failure.raiseFailureException(request)
    }

    open fun onSuccess(request: Request, result: Any?) {
        throw UnsupportedOperationException("$this: app must handle success: $request")
    }

    internal fun <T> arg1(type: Class<T>, nullable: Boolean = true): T? {
        return checkArg(1, firstArg, type, nullable)
    }

    internal fun <T> arg2(type: Class<T>, nullable: Boolean = true): T? {
        return checkArg(2, secondArg, type, nullable)
    }

    /**
     * The third argument uses bit 4, so each argument owns a separate bit in invalid.
     */
    internal fun <T> arg3(type: Class<T>, nullable: Boolean = true): T? {
        return checkArg(4, thirdArg, type, nullable)
    }

    private fun <T> checkArg(i: Int, arg: Any?, type: Class<T>, nullable: Boolean): T? {

        // A primitive Class never matches a boxed value in isInstance, so the matching wrapper is
        // also accepted. Asking for Int::class.javaPrimitiveType with an argument of 5 passes
        // through Integer.
        val primitiveWrapperType: Class<*>? = if (!type.isPrimitive) {
            null
        } else {
            when (type) {
                Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
                Int::class.javaPrimitiveType -> Int::class.javaObjectType
                Float::class.javaPrimitiveType -> Float::class.javaObjectType
                Long::class.javaPrimitiveType -> Long::class.javaObjectType
                Short::class.javaPrimitiveType -> Short::class.javaObjectType
                Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
                Char::class.javaPrimitiveType -> Char::class.javaObjectType
                Double::class.javaPrimitiveType -> Double::class.javaObjectType
                else -> null
            }
        }

        // Null is accepted quietly when nullable, and otherwise marks the bit. A wrong type marks
        // the bit and also returns null, so callers see null either way. For example,
        // arg2(String::class.java) on the value 7 sets invalid to 2.
        when (arg) {
            null -> {
                if (!nullable) {
                    invalid = invalid or i
                }
            }
            else -> {
                if ((!type.isInstance(arg)) && (primitiveWrapperType == null || !primitiveWrapperType.isInstance(arg))) {
                    invalid = invalid or i
                } else {
                    return arg as T
                }
            }
        }

        return null

    }

    fun stringify(name: String) = toStringified(name, null)

    fun stringify(name: String, args: String?) = toStringified(name, args)


    private fun toStringified(name: String, args: String?): String {
        var tagFormatted = name
        // Prefixes a fixed word to the name unless the name already contains it, ignoring case.
        if (!tagFormatted.contains("Xamarin", true)) {
            tagFormatted = "Xamarin".plus(tagFormatted)
        }
        // With no failed checks, a given args text replaces the three raw arguments in the
        // description.
        if (invalid == 0x00) {

            return if (args != null) {
                Describer.describe(
                        this,
                        tagFormatted,
                        null,
                        requestCode,
                        args

                )
            } else
                Describer.describe(
                        this,
                        tagFormatted,
                        null,
                        requestCode,
                        firstArg,
                        secondArg,
                        thirdArg
                )
        } else {

            // Describes an argument only when its bit is marked invalid
            fun arg(i: Int, value: Any?): String? {

                // Describes only arguments whose bit is set, as "null" or as the value in angle
                // brackets followed by its qualified class name; all others give null.
                return if (invalid != 0x00 && (i != 0x00) && ((invalid and i) == i)) {
                    when (value) {
                        null -> "null"
                        else -> "<$value>:${value::class.qualifiedName}"
                    }
                } else {
                    null
                }
            }

            // The verbose form adds the mask as at least three binary digits, so invalid 5 gives
            // 101 for failed first and third arguments.
            return Describer.describe(
                    this,
                    tagFormatted,
                    null,
                    requestCode,
                    args,
                    Integer.toBinaryString(invalid).padStart(3, '0'),
                    arg(1, firstArg),
                    arg(2, secondArg),
                    arg(4, thirdArg),
                    verbose = true
            )

        }

    }


    override fun toString(): String {
        return stringify(type.simpleName)
    }
}
