package com.valberex.arch.presentation.insurance.form

@Suppress("unused")
class InsuranceFormItems : ArrayList<InsuranceFormItem>() {

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, like get.
     */
    fun itemType(position: Int): InsuranceItemType {
        return this[position].itemType
    }


    /**
     * A screen-level flag carried with the rows. It defaults to hidden.
     */
    var showFloatingCreatePolicyButton: Boolean = false
}
