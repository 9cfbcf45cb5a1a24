package br.com.brirebex.sauver.model.firebase.storage

import java.io.File

/**
 * Modelo para receber o caminho no storage e o arquivo local
 */
data class StorageFile(val path: String?, val file: File?)
