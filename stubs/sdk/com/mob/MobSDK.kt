// Stand-in for MobTech MobSDK (com.mob): nothing to report the privacy grant to.
package com.mob

object MobSDK {
    fun submitPolicyGrantResult(granted: Boolean, callback: Any?) {}
}
