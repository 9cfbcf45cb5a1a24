/*
 * FileProvider subclass that adds no behaviour of its own.
 */
package br.com.brirebex.sauver.utils

import androidx.core.content.FileProvider

class GenericFileProvider : FileProvider() {

}
