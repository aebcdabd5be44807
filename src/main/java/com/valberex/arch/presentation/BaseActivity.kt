/*
 * Base activity whose onCreate sets the content first, then builds the model, and only then
 * subscribes to it, so subclasses can rely on that order.
 */
package com.valberex.arch.presentation

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity<M : BaseModel> : AppCompatActivity() {

    lateinit var model: M
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupContent()

        this.model = createModel()
        setUpSubscriptions(model)
    }

    abstract fun setupContent()
    abstract fun createModel(): M
    abstract fun setUpSubscriptions(model: M)
}
