/*
 * Holds one optional invite code, which is null by default.
 */
package com.fenrarex.jjyl.entity

data class MyInviteCodeEntity(val inviteCode: String? = null)
