// Stand-in for SecVerify's VerifyResult (com.mob.secverify.datatype).
package com.mob.secverify.datatype

class VerifyResult(val opToken: String, val operator: String, val token: String)
