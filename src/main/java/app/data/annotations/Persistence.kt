package app.data.annotations

import h.i.c.t.e0

/**
 * Omitting the argument gives e0.DEFAULT; only classes can carry this annotation.
 */
@Target(AnnotationTarget.CLASS)
@Retention(value = AnnotationRetention.RUNTIME)
annotation class Persistence(val value: e0 = e0.DEFAULT)
