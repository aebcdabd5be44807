package com.valberex.arch.access

/**
 * The server refused to create a policy; errorCode is the server's code.
 */
class InsuranceCreationThrowable(message: String, val errorCode: Int) : Throwable(message)
