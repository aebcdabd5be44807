/*
 * Screen for naming a device before it is saved. It shows the device name from the shared model,
 * sends every edit of the friendly-name field to the model, and saves when the button is pressed.
 * The model's friendlyNameValid LiveData drives the save button state and the field error. Setup
 * runs in onStart, so the text watcher is swapped on each start, while the LiveData observer is
 * registered only once per fragment instance.
 */
package com.valberex.architecture

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.valberex.arch.presentation.devices.BaseDeviceFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class DeviceConnectingFragment : BaseDeviceFragment() {

    /**
     * Stays false until the first text change, so an invalid starting name disables saving without
     * showing an error.
     */
    private var hasEdited = false

    /**
     * Kept so the next onStart can detach the old watcher instead of stacking another one that
     * would report every edit twice.
     */
    private var friendlyNameWatcher: TextWatcher? = null

    /**
     * Prevents adding one more observer on each onStart, since the observer is bound to the
     * fragment's lifecycle rather than to a single start.
     */
    private var observingFriendlyName = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_device_connecting, container, false)
    }

    override fun onStart() {
        super.onStart()

        val textView = requireView().findViewById<TextView>(R.id.device_name)
        textView.text = model.savingDeviceName

        val textInputEditText = requireView().findViewById<TextInputEditText>(R.id.device_friendly_name)
        friendlyNameWatcher?.let { textInputEditText.removeTextChangedListener(it) }
        val watcher = object: TextWatcher{
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                hasEdited = true
                model.deviceFriendNameTextUpdated(charSequence.toString())
            }

        }
        friendlyNameWatcher = watcher
        textInputEditText.addTextChangedListener(watcher)

        val saveButton = requireView().findViewById<Button>(R.id.save_device)
        saveButton.setOnClickListener {
                // The field is read again at click time, so the saved name is the current text,
                // not just the last value the watcher forwarded.
                val textInputEditText = requireView().findViewById<TextInputEditText>(R.id.device_friendly_name)
                model.setSavingDeviceFriendlyName(textInputEditText.text.toString())
                model.deviceSave()
            }

        if (!observingFriendlyName) {
        observingFriendlyName = true
        model.friendlyNameValid.observe(this, { valid ->
            if (!valid) {
                // Only show the error once the user has typed something
                if (hasEdited) {
                    requireView().findViewById<TextInputLayout>(R.id.device_friendly_name_layout).error = "Not valid"
                }
                saveButtonDisable()
            }
            else{
                requireView().findViewById<TextInputLayout>(R.id.device_friendly_name_layout).isErrorEnabled = false
                saveButtonEnable()
            }

        })
        }
    }

    private fun saveButtonEnable() {
        requireView().findViewById<Button>(R.id.save_device).isEnabled = true
        requireView().findViewById<Button>(R.id.save_device).setBackgroundResource(R.color.secondary_theme_color_dark)
        requireView().findViewById<Button>(R.id.save_device).setTextColor(Color.BLACK)
    }

    private fun saveButtonDisable(){
        requireView().findViewById<Button>(R.id.save_device).isEnabled = false
        requireView().findViewById<Button>(R.id.save_device).setBackgroundResource(R.color.device_button_disabled)
        requireView().findViewById<Button>(R.id.save_device).setTextColor(Color.WHITE)
    }
}
