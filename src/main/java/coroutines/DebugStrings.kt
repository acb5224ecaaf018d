/*
 * Debug text helpers: an object's identity hash in hex, and its simple class name.
 */
package coroutines

internal val Any.hexAddress: String
    get() = Integer.toHexString(System.identityHashCode(this))

internal val Any.classSimpleName: String
    get() = this::class.java.simpleName
