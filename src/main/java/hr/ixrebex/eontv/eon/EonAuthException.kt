/*
 * Exception for authentication failures, catchable on its own or as EonException.
 */
package hr.ixrebex.eontv.eon

class EonAuthException(message: String) : EonException(message)
