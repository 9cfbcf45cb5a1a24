package app.data.annotations

import com.google.firebase.firestore.Source

/**
 * Omitting the argument gives Source.DEFAULT; only classes can carry this annotation.
 */
@Target(AnnotationTarget.CLASS)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Persistence(val value: Source = Source.DEFAULT)
