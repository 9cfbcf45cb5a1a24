/*
 * Carries a dialog-ready error whose title and content default to string resources.
 */
package br.com.brirebex.sauver.exceptions

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.R

/**
 * Defaults resolve on each construction, and content also becomes the exception message.
 */
class UIErrorException(
    val code: Int = 0,
    val title: String = Application.getInstance().appContext.getString(
        R.string.dialog_error_title_default
    ),
    val content: String = Application.getInstance().getString(R.string.dialog_error_content_default),
    val origin: Exception? = null
) : Exception(content)
