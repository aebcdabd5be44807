/*
 * Holds the state for three photo slots. On creation it subscribes to the interactor's photo URL
 * list and publishes its first three entries, or null for missing ones, as three LiveData values.
 * Image picks go through InsuranceImageHelper, and the fragment hands activity results back
 * through onActivityResult so the helper can finish the pick. Deletes pass slot indices 0 to 2 to
 * the interactor, and per-slot progress flags are exposed as LiveData built from the interactor's
 * streams. Every subscription made here goes into one CompositeDisposable, which is disposed in
 * onCleared.
 */
package com.valberex.arch.presentation.insurance

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.LiveDataReactiveStreams
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.valberex.DisposableOwner
import com.valberex.arch.getDummyConsumer
import com.valberex.arch.interactor.InsuranceInteractorImp
import io.reactivex.BackpressureStrategy
import io.reactivex.disposables.CompositeDisposable

class InsurancePhotoModel(val context: Context) : ViewModel(), DisposableOwner {

    private val insuranceInteractor: InsuranceInteractorImp = InsuranceInteractorImp(context)

    private var insuranceImageHelper = InsuranceImageHelper(context)
    private val disposables = CompositeDisposable()

    private val _photo1: MutableLiveData<String?> = MutableLiveData()
    private val _photo2: MutableLiveData<String?> = MutableLiveData()
    private val _photo3: MutableLiveData<String?> = MutableLiveData()

    val photo1: LiveData<String?>
        get() = _photo1
    val photo2: LiveData<String?>
        get() = _photo2
    val photo3: LiveData<String?>
        get() = _photo3

    init {
        // postValue lets the emission arrive on any thread; for example, a two-item list sets
        // photo1 and photo2 and posts null to photo3.
        disposables.add(insuranceInteractor.getPhotoUrl(context).subscribe { list ->
            val imageUrl1 = if (list.size > 0) list[0] else null
            val imageUrl2 = if (list.size > 1) list[1] else null
            val imageUrl3 = if (list.size > 2) list[2] else null
            _photo1.postValue(imageUrl1)
            _photo2.postValue(imageUrl2)
            _photo3.postValue(imageUrl3)
        })
    }

    fun imageClicked(index: Int, fragment: InsurancePostPhotosFragment) {
        insuranceImageHelper.getImage(index, fragment, insuranceInteractor)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        insuranceImageHelper.onActivityResult(requestCode, resultCode, data)
    }

    fun delete1Clicked() {
        // Slot indices are 0-based, so the first slot deletes index 0.
        disposables.add(insuranceInteractor.deleteImage(0).subscribe(getDummyConsumer()))
    }

    fun delete2Clicked() {
        disposables.add(insuranceInteractor.deleteImage(1).subscribe(getDummyConsumer()))
    }

    fun delete3Clicked() {
        disposables.add(insuranceInteractor.deleteImage(2).subscribe(getDummyConsumer()))
    }


    /**
     * Each call creates a new LiveData and a new upstream subscription, and LATEST keeps only the
     * newest flag if the observer falls behind.
     */
    fun showProgress1(): LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.showProgressImage1().toFlowable(BackpressureStrategy.LATEST))
    fun showProgress2(): LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.showProgressImage2().toFlowable(BackpressureStrategy.LATEST))
    fun showProgress3(): LiveData<Boolean> = LiveDataReactiveStreams.fromPublisher(insuranceInteractor.showProgressImage3().toFlowable(BackpressureStrategy.LATEST))

    /**
     * Once disposed, the CompositeDisposable also disposes anything added to it later, so it is
     * not reused.
     */
    override fun dispose() {
        disposables.dispose()
    }

    override fun onCleared() {
        dispose()
        super.onCleared()
    }
}
