// Stand-in for SecVerify's VerifyException (com.mob.secverify.common.exception).
package com.mob.secverify.common.exception

class VerifyException(val code: Int, message: String) : Exception(message)
