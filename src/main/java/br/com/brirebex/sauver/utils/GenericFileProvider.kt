package br.com.brirebex.sauver.utils

import f.i.d.b

/**
 * Adds no members and changes no behaviour of its superclass.
 */
class GenericFileProvider : b() {

}
