/*
 * Serves the user id from the UserModel_ instance as a single-item Observable. just() reads the id
 * when getUserId is called, not when the Observable is subscribed.
 */
package com.valberex.arch.access

import android.content.Context
import com.valberex.architecture.component.user.repository.model.UserModel
import com.valberex.architecture.component.user.repository.model.UserModel_
import io.reactivex.Observable

class UserAccessImp(context: Context) : UserAccess {
    var userModel: UserModel


    init {
        this.userModel = UserModel_.getInstance_(context)
    }

    override fun getUserId(): Observable<Long> {
        return Observable.just(userModel.getUserId())
    }
}
