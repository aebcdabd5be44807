/*
 * Builds the item lists for the three form pages and the policy-details page, wiring each item to
 * InsuranceModel through getter, setter and action lambdas. A field's error shows only when two
 * sources agree: the set from model.validationProblems, and the shared
 * shouldShowValidationProblems flags, one EnumMap per page. A page builder first registers its
 * keys with false. A field's nextAction or a drop-down selection later sets its key to true, and
 * shouldShowValidationError combines the two sources per key. pageValid judges a whole page from
 * the registered keys.
 */
package com.valberex.arch.presentation.insurance.form

import android.content.res.Resources
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.map
import com.valberex.arch.data.InfoValue
import com.valberex.arch.data.InfoValue.*
import com.valberex.arch.data.InsurancePolicy
import com.valberex.arch.data.PaymentType
import com.valberex.arch.data.SignUpInfo
import com.valberex.arch.data.toInterval
import com.valberex.arch.data.toTariffType
import com.valberex.arch.interactor.toPaymentTypeIndex
import com.valberex.arch.presentation.insurance.InsuranceModel
import com.valberex.architecture.Utils
import com.valberex.matebike.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.EnumMap
import kotlin.Pair

/**
 * A plain ArrayList in which position order is display order; the adapter reads items and their
 * types by index.
 */
@Suppress("unused")
class InsuranceFormItems : ArrayList<InsuranceFormItem>() {

    /**
     * Delegates to the item's own itemType, which the adapter sends as the view type. A position
     * outside 0 until size throws IndexOutOfBoundsException.
     */
    fun itemType(position: Int): InsuranceItemType {
        return this[position].itemType
    }


    /**
     * Set only by createScreenPolicyDetails, to true when the policy is not active; the form page
     * builders leave it false.
     */
    var showFloatingCreatePolicyButton: Boolean = false
}

/**
 * Process-wide and shared by every screen and fragment instance. Indices 0, 1 and 2 hold the flags
 * of pages 0, 1 and 2, so any other page number throws ArrayIndexOutOfBoundsException. A key
 * absent from a page's map counts as unflagged and is skipped by pageValid. The maps are changed
 * in place and the same array is set again. setValue notifies observers even for the same
 * reference, which is what makes shouldShowValidationError re-evaluate. As with any
 * MutableLiveData, setValue must run on the main thread.
 */
val shouldShowValidationProblems = MutableLiveData<Array<EnumMap<InfoValue, Boolean>>>(
    arrayOf(EnumMap(InfoValue::class.java), EnumMap(InfoValue::class.java), EnumMap(InfoValue::class.java))
)

/**
 * The title value below calls getInfo right away, so model.signupInfoValue must be non-null when
 * this runs. The field getters call getInfo again each time they are read.
 */
fun createScreen0(model: InsuranceModel): InsuranceFormItems {

    val formItems = InsuranceFormItems()

    // Registers the page-0 keys with false, so their errors stay hidden until flagged;
    // pageValid(…, 0) checks exactly these keys. PERSON_ADDRESS_COUNTRY is not listed, so its
    // error never passes this gate and it does not count toward page validity. Calling this again,
    // for example on a rebuild, turns any true flag back to false.
    setUpShouldShowValidationProblems(0, arrayListOf(
        TITLE,
        FIRST_NAME,
        LAST_NAME,

        PERSON_DOB_DAY,
        PERSON_DOB_MONTH,
        PERSON_DOB_YEAR,

        PHONE_NUMBER,
        EMAIL,

        PERSON_STREET_ADDRESS,
        PERSON_CITY_SUBURB,
        PERSON_ADDRESS_ZIP
    ))

    //----------------- Header -----------------
    formItems.add(
        InsuranceItemHeader(
            titleId = R.string.insurance_form_title_0,
            description = SpannableStringBuilder().append(model.context.getString(R.string.insurance_form_body_0)),
            iconId = null
        )
    )

    //----------------- Group Full Name -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_full_name)
    )

    // getTitles(model)!! throws if model.titles is null. The stored title is preselected.
    val titlesDropDown: InsuranceItemBody = InsuranceItemBodyDropDown(
        title = null,
        preselectedPosition = 0,
        value = getValue(TITLE, getInfo(model)),
        onItemSelected = { item, _, _ ->
            model.setPersonTitle(item)
        },
        validationErrorId = R.string.insurance_general_validation_error,
        validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, TITLE) },
        data = toTextImagePair(getTitles(model)!!)
    )

    // The selection handler stores the chosen string and ignores position and signal, so picking a
    // title does not set the TITLE flag. It passes 0 as preselectedPosition along with the stored
    // title as value.
    formItems.add(titlesDropDown)
    
    // Every sub-field follows one pattern: valueGetter re-reads the stored value through getInfo
    // whenever called, valueSetter writes edits to the model, and nextAction flags its key on page
    // 0 so the error may appear. With switchMap, each new set from model.validationProblems swaps
    // in a fresh shouldShowValidationError LiveData for the key, and that LiveData also updates
    // when the flags change.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_first_name,
                valueGetter = { getValue(FIRST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, FIRST_NAME) },
                valueSetter = {
                    model.setPersonFirstName(it) },
                nextAction = { setShowValidationProblems(0, FIRST_NAME, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_last_name,
                valueGetter = { getValue(LAST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, LAST_NAME) },
                valueSetter = {
                    model.setPersonLastName(it) },
                nextAction = { setShowValidationProblems(0, LAST_NAME, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Birth Date -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_birth_date)
    )

    // Day, month and year are separate keys and setters, each flagged on its own. An invalid year
    // stays hidden until the year's nextAction runs, even if the day is already flagged.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_day,
                valueGetter = { getValue(PERSON_DOB_DAY, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_DOB_DAY) },
                valueSetter = {
                    model.setPersonDOBDay(it) },
                nextAction = { setShowValidationProblems(0, PERSON_DOB_DAY, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_month,
                valueGetter = { getValue(PERSON_DOB_MONTH, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_DOB_MONTH) },
                valueSetter = {
                    model.setPersonDOBMonth(it) },
                nextAction = { setShowValidationProblems(0, PERSON_DOB_MONTH, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_year,
                valueGetter = { getValue(PERSON_DOB_YEAR, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_DOB_YEAR) },
                valueSetter = {
                    model.setPersonDOBYear(it) },
                nextAction = { setShowValidationProblems(0, PERSON_DOB_YEAR, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Contact -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_contact)
    )

    // Phone and email each get their own row, while name and birth-date parts share a row. Each
    // nextAction flags only its own key.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_PHONE,
                hint = R.string.subfield_hint_phone,
                valueGetter = { getValue(PHONE_NUMBER, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PHONE_NUMBER) },
                valueSetter = {
                    model.setPhoneNumber(it) },
                nextAction = { setShowValidationProblems(0, PHONE_NUMBER, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                hint = R.string.subfield_hint_email,
                valueGetter = { getValue(EMAIL, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, EMAIL) },
                valueSetter = {
                    model.setEmailAddress(it) },
                nextAction = { setShowValidationProblems(0, EMAIL, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Full Address -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_full_address)
    )

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                hint = R.string.subfield_hint_street_apt,
                valueGetter = { getValue(PERSON_STREET_ADDRESS, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_STREET_ADDRESS) },
                valueSetter = {
                    model.setPersonAddressStreetApt(it) },
                nextAction = { setShowValidationProblems(0, PERSON_STREET_ADDRESS, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    // The city field allows 200 characters; zip and every other page-0 field allow 100.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                hint = R.string.subfield_hint_city,
                valueGetter = { getValue(PERSON_CITY_SUBURB, getInfo(model)) },
                valueLiveData = null,
                maxLength = 200,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_CITY_SUBURB) },
                valueSetter = {
                    model.setPersonAddressCitySuburb(it) },
                nextAction = { setShowValidationProblems(0, PERSON_CITY_SUBURB, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_zip,
                valueGetter = { getValue(PERSON_ADDRESS_ZIP, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_ADDRESS_ZIP) },
                valueSetter = {
                    model.setPersonAddressZip(it) },
                nextAction = { setShowValidationProblems(0, PERSON_ADDRESS_ZIP, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    // No setter and no nextAction are given, so this row has no way to write to the model or set
    // its flag. The key is also unregistered, so shouldShowValidationError keeps giving false for
    // it; readOnly is still false.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_POSTAL_ADDRESS,
                hint = R.string.subfield_hint_germany,
                valueGetter = { getValue(PERSON_ADDRESS_COUNTRY, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 0, PERSON_ADDRESS_COUNTRY) },
                valueSetter = null,
                nextAction = null,
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Footer -----------------
    formItems.add(
        InsuranceItemFooterNav(
            pageNr = 0,
            pageCount = 3,

            button1Action = {
                model.backClicked() },

            button2Action = {
                Utils.logEvent("contact_details_submitted", null)
                model.nextClicked() }
        )
    )

    // The list ends with a footer nav for page 0 of 3. button1 calls backClicked, and button2 logs
    // contact_details_submitted and then calls nextClicked, which decides whether the page
    // advances.
    return formItems
}

/**
 * Transformations.map computes only while the result is observed, and again for each new array.
 * Each string becomes a pair with a null image, e.g. [a, b] becomes [(a, null), (b, null)], and an
 * empty array stays empty.
 */
fun toTextImagePair(text: LiveData<Array<String>>): LiveData<Array<Pair<String, Int?>>> {

    return Transformations.map(text) {

        it.map { entry -> Pair<String, Int?>(entry, null) }.toTypedArray()
    }
}

/**
 * value!! relies on the initial three-map array. The flag is written into that array, and the same
 * array is set back so every shouldShowValidationError LiveData re-checks. Each call is logged
 * through Utils.logd.
 */
fun setShowValidationProblems(page: Int, key: InfoValue, value: Boolean) {
    Utils.logd("setShowValidationProblems $page : $key : $value")
    shouldShowValidationProblems.run {
        val problems = this.value!!
        problems[page][key] = value
        this.value = problems
    }
}

/**
 * Writes false for each key and sets value once per key, so observers fire once per listed key,
 * e.g. eleven times for page 2. Entries from earlier calls are never removed, only reset.
 */
fun setUpShouldShowValidationProblems(page: Int, pageInfoValues: ArrayList<InfoValue>) {
    pageInfoValues.forEach {
        shouldShowValidationProblems.run {
            val problems = value!!
            problems[page][it] = false
            value = problems
        }
    }
}

/**
 * validationProblems is a fixed snapshot handed in by the caller's switchMap. The returned
 * LiveData re-runs only when the flags change, and is true only if the key's flag is true and the
 * key is in the snapshot. Example: with flags {EMAIL=true, PHONE_NUMBER=false} and snapshot
 * {EMAIL, PHONE_NUMBER}, EMAIL gives true and PHONE_NUMBER gives false until its nextAction runs.
 * A key missing from the page map gives false.
 */
fun shouldShowValidationError(validationProblems: Set<InfoValue>, page: Int, key: InfoValue): LiveData<Boolean> {

    return Transformations.map(shouldShowValidationProblems) { it[page][key] == true }
        .map {
            if (it) {
                validationProblems.contains(key)
            } else {
                false
            }
        }
}

/**
 * Checks every registered key of the page whatever its flag, so an untouched but invalid key still
 * makes the page invalid. Unregistered keys in validationProblems, such as PERSON_ADDRESS_COUNTRY,
 * are ignored. Before setUpShouldShowValidationProblems has run for the page, its map is empty and
 * the result is true. The return inside forEach exits pageValid itself.
 */
fun pageValid(validationProblems: Set<InfoValue>, page: Int): Boolean {

    shouldShowValidationProblems.value!![page].forEach {
        if (validationProblems.contains(it.key)) {
            return false
        }
    }
    return true
}

/**
 * Registers ten page-1 keys. The two checkbox rows below never call setShowValidationProblems, yet
 * their keys are registered, so pageValid still counts them even while their errors stay
 * unflagged.
 */
fun createScreen1(model: InsuranceModel): InsuranceFormItems {

    setUpShouldShowValidationProblems(1, arrayListOf(
        BIKE_MODEL,
        BIKE_SERIAL,
        BIKE_BAT_SERIAL,
        BIKE_PRICE,

        BIKE_PURCHASE_DATE_DAY,
        BIKE_PURCHASE_DATE_MONTH,
        BIKE_PURCHASE_DATE_YEAR,

        AGREE_SPEED_LIMIT,
        AGREE_UNDAMAGED,

        BIKE_MANUFACTURER
    ) )

    val formItems = InsuranceFormItems()

    //----------------- Header -----------------
    formItems.add(
        InsuranceItemHeader(
            titleId = R.string.insurance_form_title_1,
            description = SpannableStringBuilder().append(model.context.getString(R.string.insurance_form_body_1)),
            iconId = null
        )
    )

    //----------------- Group Confirm -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_confirm)
    )

    // One error string serves most page-1 rows; only the purchase price uses its own.
    val errorId = R.string.insurance_general_validation_error

    // Arguments in order: the text, the error text, the error visibility, and the handler that
    // stores the checked state, then no link handler and no extra links.
    formItems.add(InsuranceItemBodyTextWCheck(
        R.string.check_max_speed,
        errorId,
        Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, AGREE_SPEED_LIMIT) },
        {
            model.setBikeSpeedLimitAgreed(it) },
        null,
        null )
    )

    //----------------- Group I undertand -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_i_understand)
    )

    formItems.add(InsuranceItemBodyTextWCheck(
        R.string.check_i_understand_undamaged,
        errorId,
        Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, AGREE_UNDAMAGED) },
        {
            model.setAgreedUndamaged(it) },
        null,
        null )
    )

    //----------------- Group Bike Details -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_bike_details)
    )

    // preselectedPosition is null here, and value carries the stored manufacturer. The handler
    // always stores the item, but flags BIKE_MANUFACTURER only when signal is true. A call with
    // false updates the model without revealing an error.
    formItems.add(InsuranceItemBodyDropDown(
        title = R.string.dropdown_title_manufacturer,
        preselectedPosition = null,
        value = getValue(BIKE_MANUFACTURER, getInfo(model)),
        onItemSelected = { item, _, signal ->
            model.setBikeManufacturer(item)
            //highlight field if not done yet
            if (signal) {
                setShowValidationProblems(1, InfoValue.BIKE_MANUFACTURER, true)
            }
        },
        validationErrorId = errorId,
        validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_MANUFACTURER) },
        data = toTextImagePair(getManufacturers(model))
    ))

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_model,
                valueGetter = { getValue(BIKE_MODEL, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_MODEL) },
                valueSetter = {
                    model.setBikeModel(it) },
                nextAction = { setShowValidationProblems(1, BIKE_MODEL, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_bike_serial,
                valueGetter = { getValue(BIKE_SERIAL, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_SERIAL) },
                valueSetter = {
                    model.setBikeSerial(it) },
                nextAction = { setShowValidationProblems(1, BIKE_SERIAL, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_battery_serial,
                valueGetter = { getValue(BIKE_BAT_SERIAL, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_BAT_SERIAL) },
                valueSetter = {
                    model.setBikeBatterySerial(it) },
                nextAction = { setShowValidationProblems(1, BIKE_BAT_SERIAL, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    // The price row uses insurance_bike_price_validation_error instead of the general error, with
    // numeric input; the setter receives the text.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_purchase_price,
                valueGetter = { getValue(BIKE_PRICE, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = R.string.insurance_bike_price_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_PRICE) },
                valueSetter = {
                    model.setBikePurchasePrice(it) },
                nextAction = { setShowValidationProblems(1, BIKE_PRICE, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Purchase date -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_purchase_date)
    )

    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_day,
                valueGetter = { getValue(BIKE_PURCHASE_DATE_DAY, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =   errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_PURCHASE_DATE_DAY) },
                valueSetter = {
                    model.setBikePurchaseDateDay(it) },
                nextAction = { setShowValidationProblems(1, BIKE_PURCHASE_DATE_DAY, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_month,
                valueGetter = { getValue(BIKE_PURCHASE_DATE_MONTH, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_PURCHASE_DATE_MONTH) },
                valueSetter = {
                    model.setBikePurchaseDateMonth(it) },
                nextAction = { setShowValidationProblems(1, BIKE_PURCHASE_DATE_MONTH, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_year,
                valueGetter = { getValue(BIKE_PURCHASE_DATE_YEAR, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 1, BIKE_PURCHASE_DATE_YEAR) },
                valueSetter = {
                    model.setBikePurchaseDateYear(it) },
                nextAction = { setShowValidationProblems(1, BIKE_PURCHASE_DATE_YEAR, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Insurance Start -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_insurance_start)
    )

    // The start date comes from model.insuranceStartDate rather than signup info. Every validation
    // set maps to a new MutableLiveData(false), so no error shows. With no setter and an empty
    // nextAction, edits have nowhere to go.
    formItems.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_DATETIME,
                hint = R.string.subfield_hint_date,
                valueGetter = { model.insuranceStartDate },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { MutableLiveData(false) },
                valueSetter = null,
                nextAction = { },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Footer -----------------
    formItems.add(
        InsuranceItemFooterText(R.string.insurance_foot_please_not_that)
    )

    // Page 1 of 3 follows the footer text row. Back calls backClicked; next logs
    // bike_details_submitted and then calls nextClicked.
    formItems.add(
        InsuranceItemFooterNav(
            pageNr = 1,
            pageCount = 3,

            button1Action = {
                model.backClicked() },

            button2Action = {
                Utils.logEvent("bike_details_submitted", null)
                model.nextClicked() }
        )
    )

    return formItems
}

/**
 * Builds page 2 from the stored payment type. A credit-card value adds the card rows and then the
 * shared bottom; an IBAN value adds the bank rows and then the bottom. Any other value, including
 * none, leaves only the header, the divider and the drop-down, with no footer nav and no create
 * button. The fragment rebuilds this list when the payment type changes.
 */
fun createScreen2(model: InsuranceModel): InsuranceFormItems {

    setUpShouldShowValidationProblems(2, arrayListOf(
        CC_NUMBER,
        CC_DATE,
        CC_CVC,
        BIC,
        IBAN_NUMBER,
        PAYMENT_FIRST_NAME,
        PAYMENT_LAST_NAME,
        AGREE_TARIFF,
        AGREE_SEPA,
        PAYMENT_TYPE,
        AGREE_DATA_PROTECTION
    ) )

    val formItems = InsuranceFormItems()

    //----------------- Header -----------------
    formItems.add(
        InsuranceItemHeader(
            titleId = R.string.insurance_form_title_2,
            description = SpannableStringBuilder().append(model.context.getString(R.string.insurance_form_body_2)),
            iconId = null
        )
    )

    //----------------- Group Payment -----------------
    formItems.add(
        InsuranceGroupDivider(R.string.group_payment)
    )

    // signupInfoValue?. passes null to toPaymentTypeIndex when there is no info. The branch
    // further down goes through getInfo, which throws in that case.
    val preselectedPosition = toPaymentTypeIndex(model.signupInfoValue?.getValue(PAYMENT_TYPE))

    val paymentTypes: InsuranceItemBody = InsuranceItemBodyDropDown(
        title = null,
        preselectedPosition = preselectedPosition,
        value = null,
        onItemSelected = { _, position, _ ->
            if (position == -1) {
                // Positions map straight onto PaymentType.values() in declaration order, so the
                // list from getPaymentMethods must keep that order. -1 means nothing is chosen and
                // stores NOT_SET; a position past the last constant throws.
                model.setPaymentMethod(PaymentType.NOT_SET)
            } else {
                model.setPaymentMethod(PaymentType.values()[position])
            }
        },
        validationErrorId = R.string.insurance_general_validation_error,
        validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, PAYMENT_TYPE) },
        data = getPaymentMethods(model)
    )

    formItems.add(paymentTypes)

    // The stored string is compared with PaymentType's toString() exactly. Any difference in case
    // or spelling falls through both branches and leaves the short list.
    if (getValue(PAYMENT_TYPE, getInfo(model)) == PaymentType.CREDIT_CARD.toString()) {
        createScreen2CreditCard(formItems, model)
        createScreen2bottom(formItems, model)
    } else if (getValue(PAYMENT_TYPE, getInfo(model)) == PaymentType.IBAN.toString()) {
        createScreen2BankTransfer(formItems, model)
        createScreen2bottom(formItems, model)
    }

    return formItems
}

/**
 * Appends the card number, cardholder name, expiry and CVC rows, then the legal divider that the
 * shared bottom follows. The cardholder name uses the PAYMENT_FIRST_NAME and PAYMENT_LAST_NAME
 * keys and the setIban… setters, just as the bank-transfer name does. AGREE_SEPA stays registered
 * for page 2 on this path too, so pageValid counts it if the model reports it.
 */
fun createScreen2CreditCard(result: InsuranceFormItems, model: InsuranceModel) {

    val errorId = R.string.insurance_general_validation_error

    //----------------- Group Credit Card Number -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_credit_card_number)
    )

    // Uses the card-number sub-field type with fullScreenKeyboard false; its other arguments
    // follow the text sub-field pattern.
    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceCCNumberSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_credit_card_number,
                valueGetter = { getValue(CC_NUMBER, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, CC_NUMBER) },
                valueSetter = {
                    model.setCCNumber(it) },
                nextAction = { setShowValidationProblems(2, CC_NUMBER, true) },
                fullScreenKeyboard = false
            )
        )
    ))

    //----------------- Group Cardholder Name -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_cardholder_name)
    )

    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_first_name,
                valueGetter = { getValue(PAYMENT_FIRST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, PAYMENT_FIRST_NAME) },
                valueSetter = {
                    model.setIbanFirstName(it) },
                nextAction = { setShowValidationProblems(2, PAYMENT_FIRST_NAME, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_last_name,
                valueGetter = { getValue(PAYMENT_LAST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, PAYMENT_LAST_NAME) },
                valueSetter = {
                    model.setIbanLastName(it) },
                nextAction = { setShowValidationProblems(2, PAYMENT_LAST_NAME, true) },
                readOnly = false,
                descriptionId = null
            ),
        )
    ))

    //----------------- Group Expiry Date -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_expiry_date)
    )

    // Expiry is the only row here that also gets a valueLiveData, model.ccDate, besides its
    // getter. The CVC value goes to setCVV under the key CC_CVC.
    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_DATETIME,
                hint = R.string.subfield_hint_data_format,
                valueGetter = { getValue(CC_DATE, getInfo(model)) },
                valueLiveData = model.ccDate,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, CC_DATE) },
                valueSetter = {
                    model.setCCDate(it) },
                nextAction = { setShowValidationProblems(2, CC_DATE, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_NUMBER,
                hint = R.string.subfield_hint_cvc,
                valueGetter = { getValue(CC_CVC, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId =  errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, CC_CVC) },
                valueSetter = {
                    model.setCVV(it) },
                nextAction = { setShowValidationProblems(2, CC_CVC, true) },
                readOnly = false,
                descriptionId = null
            ),
        )
    ))

    //----------------- Group I legal -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_i_legal)
    )
}

/**
 * Appends the IBAN, BIC and account-holder name rows, the SEPA checkbox and an unnamed divider;
 * the caller then adds the shared bottom.
 */
fun createScreen2BankTransfer(result: InsuranceFormItems, model: InsuranceModel) {

    val errorId = R.string.insurance_general_validation_error

    //----------------- Group IBAN -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_iban)
    )

    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_iban,
                valueGetter = { getValue(IBAN_NUMBER, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, IBAN_NUMBER) },
                valueSetter = {
                    model.setIBANNumber(it) },
                nextAction = { setShowValidationProblems(2, IBAN_NUMBER, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_CLASS_TEXT,
                hint = R.string.subfield_hint_bic,
                valueGetter = { getValue(BIC, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, BIC) },
                valueSetter = {
                    model.setBic(it) },
                nextAction = { setShowValidationProblems(2, BIC, true) },
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    //----------------- Group Full Name -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_full_name)
    )

    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_first_name,
                valueGetter = { getValue(PAYMENT_FIRST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, PAYMENT_FIRST_NAME) },
                valueSetter = {
                    model.setIbanFirstName(it) },
                nextAction = { setShowValidationProblems(2, PAYMENT_FIRST_NAME, true) },
                readOnly = false,
                descriptionId = null
            ),
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
                hint = R.string.subfield_hint_last_name,
                valueGetter = { getValue(PAYMENT_LAST_NAME, getInfo(model)) },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = errorId,
                validationProblems = Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, PAYMENT_LAST_NAME) },
                valueSetter = {
                    model.setIbanLastName(it) },
                nextAction = { setShowValidationProblems(2, PAYMENT_LAST_NAME, true) },
                readOnly = false,
                descriptionId = null
            ),
        )
    ))

    //----------------- Group I Legal -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_i_legal)
    )

    // Stores the SEPA agreement through setSepaAgree and shows its error under AGREE_SEPA. Like
    // the other checkboxes, it does not set its own flag.
    result.add(InsuranceItemBodyTextWCheck(
        R.string.check_sepa_understand,
        errorId,
        Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, AGREE_SEPA) },
        {
            model.setSepaAgree(it) },
        null,
        null )
    )

    // A null name gives a divider with empty text, since the divider holder clears its text and
    // then sets none.
    result.add(InsuranceGroupDivider(null))
}

/**
 * Shared tail of page 2 for both payment types. It holds the terms and declaration checkboxes, the
 * chosen package and cost, the payment interval, the create-policy button and a nav with only
 * back.
 */
fun createScreen2bottom(result: InsuranceFormItems, model: InsuranceModel) {

    val errorId = R.string.insurance_general_validation_error

    // Each entry pairs a link text resource with the model call for that link; `to` builds the
    // Pair, and the array order is passed to the checkbox unchanged.
    val infoLinks = arrayOf(
        R.string.insurance_i_agree_terms_link_consumer_info to {model.consumerInfoLinkClicked()},
        R.string.insurance_i_agree_terms_link_consumer_data_protection_regulation to {model.consumerDataProtectionLinkClicked()},
        R.string.insurance_i_agree_terms_link_consumer_ipid to {model.consumerIpidLinkClicked()},
        R.string.insurance_i_agree_terms_link_consumer_avb to {model.consumerAvbLinkClicked()}
    )

    // The AGREE_TARIFF box stores into model.cCAgree for both payment types, because this
    // bottom section is shared by the credit-card and IBAN branches. The second lambda handles
    // taps on the terms link, and infoLinks adds the extra links.
    result.add(InsuranceItemBodyTextWCheck(
        R.string.check_i_have_read_cc,
        errorId,
        Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, AGREE_TARIFF) },
        {
            model.setCCAgree(it) },
        {
            model.insuranceAgreeTermsLinkClicked() },
        infoLinks )
    )

    result.add(InsuranceGroupDivider(null))

    // The AGREE_DATA_PROTECTION box stores into model.ibanIHaveRead for both payment types.
    result.add(InsuranceItemBodyTextWCheck(
        R.string.check_i_have_made_application_myself,
        errorId,
        Transformations.switchMap(model.validationProblems) { shouldShowValidationError(it, 2, AGREE_DATA_PROTECTION) },
        {
            model.setIbanIHaveRead(it) },
        null,
        null )
    )

    //----------------- Group You have selected -----------------
    result.add(
        InsuranceGroupDivider(R.string.group_you_have_selected)
    )

    // Shows model.packageName(). TYPE_NULL requests no soft-keyboard input, and the row has no
    // setter, validation or nextAction.
    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_NULL,
                hint = R.string.subfield_hint_pack_name,
                valueGetter = { model.packageName() },
                valueLiveData = null,
                maxLength = 100,
                validationErrorId = errorId,
                validationProblems = null,
                valueSetter = null,
                nextAction = null,
                readOnly = false,
                descriptionId = null
            )
        )
    ))

    // The cost getter formats model.packageCost() with Utils.toCurrencyString, and
    // packagePriceLiveData is also given. The interval drop-down beside it starts at
    // currentIntervalIndex(), takes model.intervals as items, and its validation is always false.
    result.add(InsuranceItemBodyFields(
        arrayListOf(
            InsuranceTextSubField(
                inputType = EditorInfo.TYPE_NULL,
                hint = R.string.subfield_hint_cost,
                valueGetter = { Utils.toCurrencyString(model.context, model.packageCost()) },
                valueLiveData = model.packagePriceLiveData,
                maxLength = 100,
                validationErrorId = null,
                validationProblems = null,
                valueSetter = null,
                nextAction = null,
                readOnly = false,
                descriptionId = null
            ),
            InsuranceDropDownSubField(
                maxLength = 100,
                hint = null,
                preselectedPosition = model.currentIntervalIndex(),
                onItemSelected = { _, position, signal ->
                    if (signal) {
                        // Only a selection with signal true reaches intervalChanged; with false,
                        // the interval stays as it is.
                        model.intervalChanged(position)
                    }
                },
                validationErrorId = R.string.insurance_general_validation_error,
                validationProblems = Transformations.switchMap(model.validationProblems) { MutableLiveData(false) },
                items = model.intervals
            )
        )
    ))

    result.add(InsuranceGroupDivider(null))

    // The trailing lambda calls createPolicyClicked; the null middle argument is passed as is.
    result.add(
        InsuranceItemFooterButton(R.string.create_policy,null)
        { model.createPolicyClicked() }
    )

    // button2Action is null on the last page, so the nav offers only back, and creation goes
    // through the button above.
    result.add(
        InsuranceItemFooterNav(
            pageNr = 2,
            pageCount = 3,

            button1Action = {
                model.backClicked() },

            button2Action = null
        )
    )
}

/**
 * Builds the read-only policy view. active is true only for a non-null policy whose active flag is
 * true, so a null policy counts as inactive. justAfterSignup picks the confirmation header with
 * the check icon. Otherwise the header shows the policy-number text followed by the bold status,
 * with an icon chosen by active.
 */
fun createScreenPolicyDetails(model: InsuranceModel, policy: InsurancePolicy?, justAfterSignup: Boolean): InsuranceFormItems {

    val formItems = InsuranceFormItems()

    val active = policy?.active == true

    if (justAfterSignup) {
        formItems.add(InsuranceItemHeader(
            titleId = R.string.insurance_policy_title_after_signup,
            description = SpannableStringBuilder().append(model.context.getString(R.string.insurance_form_body_after_signup)),
            iconId = R.drawable.insurance_check))
    } else {
        formItems.add(InsuranceItemHeader(
            titleId = R.string.insurance_policy_title,
            description = SpannableStringBuilder().append(model.context.getString(R.string.insurance_form_body, model.policyNumber)).apply {
                // the status text is appended in bold
                val start = length
                // start is the length before the status is appended, so the bold span covers just
                // the status. With a 30-character body and a 6-character status, the span runs
                // from 30 to 36. SPAN_INCLUSIVE_EXCLUSIVE lets text inserted at the start join the
                // span, but not text at the end.
                append(insuranceStatus(active, model.context.resources))
                setSpan(StyleSpan(Typeface.BOLD), start, length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE) },
            iconId = if (active) R.drawable.insurance_check else com.valberex.architecture.R.drawable.insurance_inactive_icon))
    }

    // Kept on the item list; the fragment shows or hides its floating frame from the newest policy
    // by itself.
    formItems.showFloatingCreatePolicyButton = !active

    formItems.add(InsuranceGroupDivider(R.string.group_report))

    // An active policy gets accident, theft and cancel rows whose handlers log an event and call
    // the model. An inactive policy gets the same three rows with null handlers. The
    // customer-support row follows in both cases.
    if (active) {
        formItems.add(InsuranceItemBodyAction(R.string.insurance_accident_make_claim) {
            Utils.logEvent("report_accident_claim_clicked", null)
            model.makeAccidentClaimClicked() })
        formItems.add(InsuranceItemBodyAction(R.string.insurance_theft_make_claim) {
            Utils.logEvent("report_theft_claim_clicked", null)
            model.makeTheftClaimClicked() })
        formItems.add(InsuranceItemBodyAction(R.string.insurance_cancel_insurance) {
            Utils.logEvent("cancel_insurance_clicked", null)
            model.cancelInsuranceClicked() })
    } else {
        formItems.add(InsuranceItemBodyAction(R.string.insurance_accident_make_claim, null))
        formItems.add(InsuranceItemBodyAction(R.string.insurance_theft_make_claim, null))
        formItems.add(InsuranceItemBodyAction(R.string.insurance_cancel_insurance, null))
    }

    formItems.add(InsuranceItemBodyAction(R.string.insurance_customer_support) {
        Utils.logEvent("customer_support_clicked", null)
        model.customerSupportClicked()
    })

    formItems.add(InsuranceGroupDivider(R.string.group_bike))

    // The bike rows read through policy?., so their getters return null for a null policy. Each
    // row is readOnly with a descriptionId and has no setter or validation.
    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_CLASS_TEXT,
            hint = R.string.dropdown_title_manufacturer,
            valueGetter = { policy?.bikeManufacturer },
            valueLiveData = null,
            maxLength = 100,
            validationErrorId = null,
            validationProblems = null,
            valueSetter = null,
            nextAction = null,
            readOnly = true,
            descriptionId = R.string.insurance_details_manufacturer)
    )))

    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(inputType = EditorInfo.TYPE_CLASS_TEXT,
        hint = R.string.subfield_hint_model,
        valueGetter = { policy?.bikeModel },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = R.string.insurance_details_model)
    )))

    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_CLASS_TEXT,
            hint = R.string.subfield_hint_bike_serial,
            valueGetter = { policy?.bikeFrameNumber },
            valueLiveData = null,
            maxLength = 100,
            validationErrorId = null,
            validationProblems = null,
            valueSetter = null,
            nextAction = null,
            readOnly = true,
            descriptionId = R.string.insurance_details_serial)
    )))

    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_CLASS_TEXT,
        hint = R.string.subfield_hint_battery_serial,
        valueGetter = { policy?.bikeBatteryId },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = R.string.insurance_details_battery_serial)
    )))

    formItems.add(InsuranceGroupDivider(R.string.group_personal_data))

    // First and last name are two sub-fields that share the hint_first_and_last_name hint.
    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
            hint = R.string.hint_first_and_last_name,
            valueGetter = { policy?.firstName },
            valueLiveData = null,
            maxLength = 100,
            validationErrorId = null,
            validationProblems = null,
            valueSetter = null,
            nextAction = null,
            readOnly = true,
            descriptionId = null),
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_TEXT_VARIATION_PERSON_NAME,
            hint = R.string.hint_first_and_last_name,
            valueGetter = { policy?.lastName },
            valueLiveData = null,
            maxLength = 100,
            validationErrorId = null,
            validationProblems = null,
            valueSetter = null,
            nextAction = null,
            readOnly = true,
            descriptionId = null)
    )))

    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
            hint = R.string.subgfield_hint_email_address,
            valueGetter = { policy?.insuranceHolderEmail },
            valueLiveData = null,
            maxLength = 100,
            validationErrorId = null,
            validationProblems = null,
            valueSetter = null,
            nextAction = null,
            readOnly = true,
            descriptionId = null)
    )))

    formItems.add(InsuranceGroupDivider(R.string.policy_details))

    // These getters use policy!!, unlike the ?. getters above, so they throw NullPointerException
    // if policy is null when they run. The tariff type and interval pass through toTariffType and
    // toInterval before model.toLocalisedString, and both rows share one hint.
    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_CLASS_TEXT,
        hint = R.string.subfield_hint_monthly_yearly_premium_fee,
        valueGetter = { model.toLocalisedString(toTariffType(policy!!.tariffType)) },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = null),
        InsuranceTextSubField(
            inputType = EditorInfo.TYPE_CLASS_TEXT,
        hint = R.string.subfield_hint_monthly_yearly_premium_fee,
        valueGetter = { model.toLocalisedString(policy!!.paymentInterval.toInterval()) },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = null)
    )))

    // This getter also uses policy!!; the price is formatted by Utils.toCurrencyString with the
    // model's context.
    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(inputType = EditorInfo.TYPE_CLASS_NUMBER,
        hint = R.string.subfield_hint_ebike_purchase_price,
        valueGetter = {
            Utils.toCurrencyString(model.context, policy!!.bikePurchasePrice)
        },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = R.string.insurance_details_purchase_price)
    )))

    // The start date goes through longToDateString, so a null date shows as an empty string.
    formItems.add(InsuranceItemBodyFields(arrayListOf(
        InsuranceTextSubField(inputType = EditorInfo.TYPE_CLASS_DATETIME,
        hint = R.string.subfield_hint_insurance_start_date,
        valueGetter = {
            longToDateString(policy?.insuranceStartDate) },
        valueLiveData = null,
        maxLength = 100,
        validationErrorId = null,
        validationProblems = null,
        valueSetter = null,
        nextAction = null,
        readOnly = true,
        descriptionId = R.string.insurance_details_start_date)
    )))

    return formItems
}

/**
 * Picks the active or inactive string resource, which the policy header appends in bold.
 */
fun insuranceStatus(active: Boolean, resources: Resources): String {

    return resources.getString(if (active) R.string.insurance_active else R.string.insurance_inactive)
}

/**
 * Treats the value as milliseconds since the epoch and formats it as day/month/two-digit year.
 * SimpleDateFormat uses the default locale and time zone, so the shown day depends on the device's
 * time zone. Null gives an empty string, and each call creates a new formatter.
 */
fun longToDateString(insuranceStartDate: Long?): String =

    insuranceStartDate?.let { SimpleDateFormat("dd/MM/yy").format(Date(it)) } ?: ""

fun getManufacturers(model: InsuranceModel): LiveData<Array<String>> = model.vehicleTypes

/**
 * titles may be null, and screen 0 dereferences it with !!. The manufacturer and payment-type
 * getters pass the model's LiveData through unchanged.
 */
fun getTitles(model: InsuranceModel): LiveData<Array<String>>? = model.titles

fun getPaymentMethods(model: InsuranceModel) = model.insurancePaymentTypes

/**
 * Throws NullPointerException when model.signupInfoValue is null. Every form getter that reads
 * signup info calls this each time it runs, so the info must stay set while those pages are bound.
 */
fun getInfo(model: InsuranceModel) : SignUpInfo {

    return model.signupInfoValue!!
}

/**
 * A null info yields null instead of throwing, but the callers here pass getInfo(model), which
 * throws first in that case.
 */
fun getValue(key: InfoValue, info: SignUpInfo?): String? {
    return info?.getValue(key)
}

/**
 * Turns the view type sent by getItemViewType back into the InsuranceItemType whose value produced
 * it.
 */
fun intoType(viewType: Int) : InsuranceItemType {

    return InsuranceItemType.fromInt(viewType)
}
