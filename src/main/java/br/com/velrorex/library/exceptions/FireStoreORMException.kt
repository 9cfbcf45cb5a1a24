/*
 * Exception subclass that carries only a message string.
 */
package br.com.velrorex.library.exceptions

class FireStoreORMException(message: String) : Exception(message) {

}
