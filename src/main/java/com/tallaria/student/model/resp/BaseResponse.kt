/*
 * An open class with no members, which response types may extend.
 */
package com.tallaria.student.model.resp

open class BaseResponse
