/*
 * Shows three photo slots, with a progress bar and a delete button for each. After the activity is
 * created it obtains InsurancePhotoModel through a factory and observes each slot's URL and
 * progress flag. It wires a tap on a frame to an image pick, each delete button to its slot, and
 * the done button to closing the activity. Activity results come back to this fragment and are
 * forwarded to the view model. Slot indices in the handlers are 0-based, while the view ids are
 * numbered 1 to 3.
 */
package com.valberex.arch.presentation.insurance

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.valberex.matebike.R
import com.squareup.picasso.Picasso

class InsurancePostPhotosFragment : Fragment() {
    private lateinit var viewModel: InsurancePhotoModel

    companion object {
        fun newInstance(): InsurancePostPhotosFragment {
            return InsurancePostPhotosFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_post_photos, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The factory gets the application context because the view model can outlive this
        // fragment and its activity.
        val factory = InsurancePhotoModelFactory(requireContext().applicationContext)
        // Scoped to this fragment, so the same instance and its photo subscription survive
        // configuration changes.
        viewModel = ViewModelProvider(this, factory).get(InsurancePhotoModel::class.java)
        // Observers are bound to viewLifecycleOwner, so they stop with the view, and each emission
        // looks up the views again through requireView.
        viewModel.photo1.observe(viewLifecycleOwner, Observer { imageUrl ->
            updateView(imageUrl, requireView().findViewById(com.valberex.architecture.R.id.photos_delete_1), requireView().findViewById(com.valberex.architecture.R.id.image_view_1))
        })
        viewModel.photo2.observe(viewLifecycleOwner, Observer { imageUrl ->
            updateView(imageUrl, requireView().findViewById(com.valberex.architecture.R.id.photos_delete_2), requireView().findViewById(com.valberex.architecture.R.id.image_view_2))
        })
        viewModel.photo3.observe(viewLifecycleOwner, Observer { imageUrl ->
            updateView(imageUrl, requireView().findViewById(com.valberex.architecture.R.id.photos_delete_3), requireView().findViewById(com.valberex.architecture.R.id.image_view_3))
        })
        // Each showProgress call builds a new LiveData, so every time this method runs it starts a
        // fresh upstream subscription.
        viewModel.showProgress1().observe(viewLifecycleOwner, Observer { showProgress ->
            requireView().findViewById<ProgressBar>(com.valberex.architecture.R.id.image_progress_1).visibility = if (showProgress) View.VISIBLE else View.GONE
        })
        viewModel.showProgress2().observe(viewLifecycleOwner, Observer { showProgress ->
            requireView().findViewById<ProgressBar>(com.valberex.architecture.R.id.image_progress_2).visibility = if (showProgress) View.VISIBLE else View.GONE
        })
        viewModel.showProgress3().observe(viewLifecycleOwner, Observer { showProgress ->
            requireView().findViewById<ProgressBar>(com.valberex.architecture.R.id.image_progress_3).visibility = if (showProgress) View.VISIBLE else View.GONE
        })
        // The index given here must match the slot order used by photo1 to photo3 and deleteImage,
        // so frame 1 maps to index 0.
        requireView().findViewById<FrameLayout>(com.valberex.architecture.R.id.image_frame_1).setOnClickListener { viewModel.imageClicked(0, this@InsurancePostPhotosFragment) }
        requireView().findViewById<FrameLayout>(com.valberex.architecture.R.id.image_frame_2).setOnClickListener { viewModel.imageClicked(1, this@InsurancePostPhotosFragment) }
        requireView().findViewById<FrameLayout>(com.valberex.architecture.R.id.image_frame_3).setOnClickListener { viewModel.imageClicked(2, this@InsurancePostPhotosFragment) }
        requireView().findViewById<Button>(com.valberex.architecture.R.id.photos_delete_1).setOnClickListener { viewModel.delete1Clicked() }
        requireView().findViewById<Button>(com.valberex.architecture.R.id.photos_delete_2).setOnClickListener { viewModel.delete2Clicked() }
        requireView().findViewById<Button>(com.valberex.architecture.R.id.photos_delete_3).setOnClickListener { viewModel.delete3Clicked() }
        // Done closes the whole hosting activity, not just this fragment.
        requireView().findViewById<Button>(com.valberex.architecture.R.id.insurance_photo_done).setOnClickListener { requireActivity().finish() }
    }

    /**
     * The delete button shows only when the slot has a URL, and fit() scales the image to the
     * ImageView's measured size.
     */
    private fun updateView(imageUrl: String?, photosDelete: Button, imageView: ImageView) {
        photosDelete.visibility = if (imageUrl == null) View.GONE else View.VISIBLE
        Picasso.get().load(imageUrl).fit().into(imageView)
    }

    /**
     * This relies on viewModel having been set in onActivityCreated, because reading a lateinit
     * property before it is set throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(requestCode, resultCode, data)
    }
}
