/*
 * Describes a PDF to open: name, url, a locality flag and optional images.
 */
package br.com.brirebex.sauver.model

data class OpenPdf(
    val name: String?,
    val url: String?,
    val isLocal : Boolean = false,
    val images : List<String>? = null
)
