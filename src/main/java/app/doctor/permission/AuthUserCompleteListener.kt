package app.doctor.permission

import br.com.brirebex.sauver.Application
import br.com.brirebex.sauver.model.firebase.firestore.User
import h.i.a.b.o.e_2
import h.i.a.b.o.j_2
import h.i.c.l.d

class AuthUserCompleteListener<TResult>(val callback: PhoneAuthHelper.LoginCallback) : e_2<d> {
    override fun onComplete(task: j_2<d>) {
        if (task.r()) {
            val firebaseUser = Application.getInstance().firebaseUser
            // A successful task with no current user still fails, with a null exception.
            if (firebaseUser == null)
                callback.onFailure(null)
            else {
                val uid = firebaseUser.v0()
                val user = User(uid)
                // The User is loaded by id, and UserSaveCallback completes the login.
                user.get(UserSaveCallback(callback, user))
            }
        } else callback.onFailure(task.m())
    }
}
