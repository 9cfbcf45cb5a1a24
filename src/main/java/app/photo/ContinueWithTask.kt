package app.photo

import android.net.Uri

import h.i.c.c0.b0

/**
 * Gets the URL for a file previously uploaded to Firebase Storage.
 */
class ContinueWithTask<TResult, TContinuationResult>(private val reference: h.i.c.c0.h_2) :
    h.i.a.b.o.c<TResult, TContinuationResult?> {
    @Throws(Exception::class)
    override fun then(task: h.i.a.b.o.j_2<TResult>): TContinuationResult? {
        // If r() is false, m() is rethrown when present, otherwise a plain Exception, so the chain
        // fails.
        if (!task.r()) {
            if (task.m() != null) {
                throw task.m() ?: throw NullPointerException()
            }
            throw Exception()
        }
        val source = h.i.a.b.o.k_2<Uri>()
        b0.c.execute(h.i.c.c0.d(reference, source))
        return source.a as TContinuationResult
    }
}
