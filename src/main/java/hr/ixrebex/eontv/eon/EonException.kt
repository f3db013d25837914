/*
 * Open base exception for EON client errors, extended for authentication failures.
 */
package hr.ixrebex.eontv.eon

open class EonException(message: String) : Exception(message)
