/*
 * Picks the insurance policy whose policy number has the highest numeric part; that part is the
 * text from index 5 up to, but not including, the last character.
 */
package com.valberex.arch

import com.valberex.arch.data.InsurancePolicy
import com.valberex.architecture.Utils

private fun toPolicyInt(policyId: String): Int {
    val strippedString = policyId.substring(5, policyId.length - 1)
    Utils.logd("stripped string = $strippedString")
    return Integer.parseInt(strippedString)
}


fun getNewestPolicy(policies: ArrayList<InsurancePolicy>): InsurancePolicy {
    return try {

        var newest = policies[0]
        for (policy in policies) {
            if (toPolicyInt(policy.policyNumber!!) > toPolicyInt(newest.policyNumber!!)) {
                newest = policy
            }
        }
        newest
    } catch (e: Exception) {
        policies[0]
    }
}
